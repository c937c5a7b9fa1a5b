// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): receives each line the reader
// sends, in order; returning true means the line was consumed and later responders don't see it.
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface IAsciiCommandResponder {
    void clearLastResponse();

    boolean isResponseFinished();

    boolean processReceivedLine(String fullLine, boolean moreLinesAvailable);
}
