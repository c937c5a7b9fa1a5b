// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): a command that is also
// the responder for its reply. A reply is the lines "CS: <command>", any data lines, then "OK:"
// or "ER: <code>"; "ME: <text>" lines are kept as messages. With captureNonLibraryResponses set,
// the command also takes replies the reader sends on its own (trigger pulls) through the
// commander's responder chain.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.ICommandResponseLifecycleDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class AsciiCommandBase implements IAsciiCommandResponder {
    private boolean mCaptureNonLibraryResponses;
    private ICommandResponseLifecycleDelegate mResponseLifecycleDelegate;
    private boolean mInResponse;
    private boolean mResponseFinished;
    private boolean mSuccessful;
    private String mErrorCode = "";
    private final List<String> mMessages = new ArrayList<>();

    /**
     * The command as sent, e.g. ".iv"; a reply starting "CS: " with it belongs to this command.
     */
    public abstract String getCommandLine();

    /**
     * Handles one data line of this command's reply; false when the line is not one of its own.
     */
    protected abstract boolean responseDidReceiveParameter(String header, String value, boolean moreLinesAvailable);

    /**
     * Whether a data line with this header starts an unannounced reply of this command.
     */
    protected boolean isResponseStartHeader(String header) {
        return false;
    }

    protected void responseDidFinish() {
    }

    public void setCaptureNonLibraryResponses(boolean capture) {
        mCaptureNonLibraryResponses = capture;
    }

    public void setResponseLifecycleDelegate(ICommandResponseLifecycleDelegate delegate) {
        mResponseLifecycleDelegate = delegate;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public List<String> getMessages() {
        return mMessages;
    }

    @Override
    public void clearLastResponse() {
        mInResponse = false;
        mResponseFinished = false;
        mSuccessful = false;
        mErrorCode = "";
        mMessages.clear();
    }

    @Override
    public boolean isResponseFinished() {
        return mResponseFinished;
    }

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) {
        String header = fullLine;
        String value = "";
        int colon = fullLine.indexOf(':');
        if (colon >= 0) {
            header = fullLine.substring(0, colon).trim();
            value = fullLine.substring(colon + 1).trim();
        }

        if ("CS".equals(header)) {
            if (!value.split(" ")[0].equals(getCommandLine().split(" ")[0])) {
                return false;
            }
            beginResponse();
            return true;
        }
        if (!mInResponse) {
            if (!mCaptureNonLibraryResponses || !isResponseStartHeader(header)) {
                return false;
            }
            beginResponse();
        }

        if ("OK".equals(header)) {
            endResponse(true, "");
        } else if ("ER".equals(header)) {
            endResponse(false, value);
        } else if ("ME".equals(header)) {
            mMessages.add(value);
        } else {
            responseDidReceiveParameter(header, value, moreLinesAvailable);
        }
        return true;
    }

    private void beginResponse() {
        clearLastResponse();
        mInResponse = true;
        if (mResponseLifecycleDelegate != null) {
            mResponseLifecycleDelegate.responseBegan();
        }
    }

    private void endResponse(boolean successful, String errorCode) {
        responseDidFinish();
        mSuccessful = successful;
        mErrorCode = errorCode;
        mInResponse = false;
        mResponseFinished = true;
        if (mResponseLifecycleDelegate != null) {
            mResponseLifecycleDelegate.responseEnded();
        }
    }
}
