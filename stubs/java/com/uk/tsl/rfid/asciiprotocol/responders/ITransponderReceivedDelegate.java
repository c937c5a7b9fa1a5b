// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): told of each transponder an
// inventory reports; moreAvailable is false for the last one of a response.
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface ITransponderReceivedDelegate {
    void transponderReceived(TransponderData transponder, boolean moreAvailable);
}
