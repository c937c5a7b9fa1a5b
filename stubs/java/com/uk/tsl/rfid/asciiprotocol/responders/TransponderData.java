// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): one transponder of an
// inventory reply, as read from its "EP:" (EPC), "RI:" (RSSI), "PC:", "CR:" and "TD:" (TID) lines.
package com.uk.tsl.rfid.asciiprotocol.responders;

public class TransponderData {
    private final String mEpc;
    private final Integer mRssi;
    private final Integer mPc;
    private final Integer mCrc;
    private final byte[] mTidData;

    public TransponderData(String epc, Integer rssi, Integer pc, Integer crc, byte[] tidData) {
        mEpc = epc;
        mRssi = rssi;
        mPc = pc;
        mCrc = crc;
        mTidData = tidData;
    }

    public String getEpc() {
        return mEpc;
    }

    public Integer getRssi() {
        return mRssi;
    }

    public Integer getPc() {
        return mPc;
    }

    public Integer getCrc() {
        return mCrc;
    }

    public byte[] getTidData() {
        return mTidData;
    }
}
