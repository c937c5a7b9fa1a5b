package com.braverel.pivot.ui.common.RFID;

import android.app.Application;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

/**
 * Holds a singleton Commander object so it can be used by an Activity in a way that
 * avoids leaking a Context object and also survives rotation without having to be
 * restored.
 *
 */
public class TSLBluetoothDeviceApplication extends Application {
	
	/**
	 * Static, so every instance and activity shares one commander. The setter writes this same
	 * field.
	 */
	public static AsciiCommander commander;

	public AsciiCommander getCommander() {
		return commander;
	}

	public void setCommander(AsciiCommander commander) {
		TSLBluetoothDeviceApplication.commander = commander;
	}
}
