package com.braverel.pivot.ui.common.RFID;

import android.os.Handler;
import android.os.Message;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

/**
 * Base of the reader models: holds the commander the model talks to and the handler its text
 * notifications are posted to.
 */
public class ModelBase {
	/**
	 * Message.what of a text notification; the message's obj holds the text.
	 */
	public static final int MESSAGE_NOTIFICATION = 2;

	private AsciiCommander mCommander;
	private Handler mHandler;

	public AsciiCommander getCommander() {
		return mCommander;
	}

	public void setCommander(AsciiCommander commander) {
		mCommander = commander;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Posts the text to the handler; dropped when no handler is set.
	 */
	protected void sendMessageNotification(String message) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MESSAGE_NOTIFICATION, message);
			mHandler.sendMessage(msg);
		}
	}
}
