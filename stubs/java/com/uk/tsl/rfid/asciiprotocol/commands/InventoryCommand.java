// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): ".iv", the inventory.
// Its reply lists each transponder seen as an "EP: <epc>" line followed by its "RI: <rssi>",
// "PC: <hex>", "CR: <hex>" and "TD: <hex>" lines; each transponder goes to the transponder
// delegate once its lines are complete.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

public class InventoryCommand extends AsciiCommandBase {
    private TriState mIncludeTransponderRssi = TriState.NOT_SPECIFIED;
    private TriState mIncludeChecksum = TriState.NOT_SPECIFIED;
    private TriState mIncludePC = TriState.NOT_SPECIFIED;
    private TriState mIncludeDateTime = TriState.NOT_SPECIFIED;
    private TriState mTakeNoAction = TriState.NOT_SPECIFIED;
    private TriState mUseAlert = TriState.NOT_SPECIFIED;
    private QuerySession mQuerySession = QuerySession.NOT_SPECIFIED;
    private int mOutputPower = -1;
    private ITransponderReceivedDelegate mTransponderReceivedDelegate;

    // The transponder whose lines are being read.
    private String mEpc;
    private Integer mRssi;
    private Integer mPc;
    private Integer mCrc;
    private byte[] mTid;

    /**
     * A command to be run with the commander's synchronous responder: its reply is in once
     * executeCommand returns.
     */
    public static InventoryCommand synchronousCommand() {
        return new InventoryCommand();
    }

    public void setIncludeTransponderRssi(TriState value) {
        mIncludeTransponderRssi = value;
    }

    public void setIncludeChecksum(TriState value) {
        mIncludeChecksum = value;
    }

    public void setIncludePC(TriState value) {
        mIncludePC = value;
    }

    public void setIncludeDateTime(TriState value) {
        mIncludeDateTime = value;
    }

    public TriState getTakeNoAction() {
        return mTakeNoAction;
    }

    public void setTakeNoAction(TriState value) {
        mTakeNoAction = value;
    }

    public void setUseAlert(TriState value) {
        mUseAlert = value;
    }

    public void setOutputPower(int outputPower) {
        mOutputPower = outputPower;
    }

    public void setQuerySession(QuerySession session) {
        mQuerySession = session;
    }

    public void setTransponderReceivedDelegate(ITransponderReceivedDelegate delegate) {
        mTransponderReceivedDelegate = delegate;
    }

    @Override
    public String getCommandLine() {
        StringBuilder sb = new StringBuilder(".iv");
        option(sb, "-r", mIncludeTransponderRssi);
        option(sb, "-c", mIncludeChecksum);
        option(sb, "-e", mIncludePC);
        option(sb, "-dt", mIncludeDateTime);
        option(sb, "-n", mTakeNoAction);
        option(sb, "-al", mUseAlert);
        if (mOutputPower >= 0) sb.append(" -o ").append(mOutputPower);
        if (mQuerySession != QuerySession.NOT_SPECIFIED) sb.append(" -qs s").append(mQuerySession.ordinal() - 1);
        return sb.toString();
    }

    private static void option(StringBuilder sb, String name, TriState value) {
        if (value != TriState.NOT_SPECIFIED) sb.append(' ').append(name).append(value == TriState.YES ? " on" : " off");
    }

    @Override
    protected boolean isResponseStartHeader(String header) {
        return "EP".equals(header);
    }

    @Override
    protected boolean responseDidReceiveParameter(String header, String value, boolean moreLinesAvailable) {
        try {
            if ("EP".equals(header)) {
                reportTransponder(true);
                mEpc = value;
            } else if ("RI".equals(header)) {
                mRssi = Integer.valueOf(value);
            } else if ("PC".equals(header)) {
                mPc = Integer.valueOf(value, 16);
            } else if ("CR".equals(header)) {
                mCrc = Integer.valueOf(value, 16);
            } else if ("TD".equals(header)) {
                byte[] tid = new byte[value.length() / 2];
                for (int i = 0; i < tid.length; i++) {
                    tid[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
                }
                mTid = tid;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            // A malformed value is left out of the transponder.
        }
        return true;
    }

    @Override
    protected void responseDidFinish() {
        reportTransponder(false);
    }

    private void reportTransponder(boolean moreAvailable) {
        if (mEpc == null) return;
        TransponderData data = new TransponderData(mEpc, mRssi, mPc, mCrc, mTid);
        mEpc = null;
        mRssi = null;
        mPc = null;
        mCrc = null;
        mTid = null;
        if (mTransponderReceivedDelegate != null) {
            mTransponderReceivedDelegate.transponderReceived(data, moreAvailable);
        }
    }
}
