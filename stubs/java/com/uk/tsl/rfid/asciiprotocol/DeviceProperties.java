// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): what the connected reader
// can do.
package com.uk.tsl.rfid.asciiprotocol;

public class DeviceProperties {
    /** dBm; the reader's output power range is 10 to this. */
    private static final int MAXIMUM_CARRIER_POWER = 29;

    public int getMaximumCarrierPower() {
        return MAXIMUM_CARRIER_POWER;
    }
}
