// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): ".bc", the barcode
// scan; each "BC: <data>" line of its reply goes to the barcode delegate.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;

public class BarcodeCommand extends AsciiCommandBase {
    private TriState mUseEscapeCharacter = TriState.NOT_SPECIFIED;
    private IBarcodeReceivedDelegate mBarcodeReceivedDelegate;

    public void setUseEscapeCharacter(TriState useEscapeCharacter) {
        mUseEscapeCharacter = useEscapeCharacter;
    }

    public void setBarcodeReceivedDelegate(IBarcodeReceivedDelegate delegate) {
        mBarcodeReceivedDelegate = delegate;
    }

    @Override
    public String getCommandLine() {
        return ".bc" + (mUseEscapeCharacter == TriState.YES ? " -e on" : mUseEscapeCharacter == TriState.NO ? " -e off" : "");
    }

    @Override
    protected boolean isResponseStartHeader(String header) {
        return "BC".equals(header);
    }

    @Override
    protected boolean responseDidReceiveParameter(String header, String value, boolean moreLinesAvailable) {
        if (!"BC".equals(header)) {
            return false;
        }
        if (mBarcodeReceivedDelegate != null) {
            mBarcodeReceivedDelegate.barcodeReceived(value);
        }
        return true;
    }
}
