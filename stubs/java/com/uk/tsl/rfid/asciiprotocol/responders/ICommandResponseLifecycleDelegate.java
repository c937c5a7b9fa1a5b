// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): told when a command's response
// starts and when it has ended ("OK:" or "ER:").
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface ICommandResponseLifecycleDelegate {
    void responseBegan();

    void responseEnded();
}
