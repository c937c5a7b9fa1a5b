// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): told of each barcode the reader
// scanned ("BC:" line).
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface IBarcodeReceivedDelegate {
    void barcodeReceived(String barcode);
}
