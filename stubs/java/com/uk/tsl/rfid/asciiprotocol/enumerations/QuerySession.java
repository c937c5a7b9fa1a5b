// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): the Gen2 session an inventory
// uses.
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum QuerySession {
    NOT_SPECIFIED, SESSION_0, SESSION_1, SESSION_2, SESSION_3
}
