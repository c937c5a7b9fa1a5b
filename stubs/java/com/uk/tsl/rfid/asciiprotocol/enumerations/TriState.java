// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): a command option that is on, off
// or left to the reader.
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum TriState {
    NOT_SPECIFIED, YES, NO
}
