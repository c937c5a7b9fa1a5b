// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): the connection to the
// reader. There is no radio link: connect() reports "Connecting" and, a moment later on the main
// thread (as a Bluetooth link comes up), marks the given Bluetooth device as the connected reader,
// which answers with its version lines (including "BA: <address>"); each state change is broadcast
// locally as "TSLAsciiCommanderStateChangedNotification". What the reader sends on
// its own (a trigger pull's inventory or barcode reply) is fed in with receiveLines(...), line by
// line as the reader would deliver them, e.g. "CS: .iv", "EP: 3000...", "RI: -55", "OK:"; each
// line goes through the responders in the order they were added until one consumes it.
// Commands run with executeCommand(...) get the reader's reply ("CS: <command>", "OK:") before
// the call returns.
package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.commands.AsciiCommandBase;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

import java.util.ArrayList;
import java.util.List;

public class AsciiCommander {
    public static final String STATE_CHANGED_NOTIFICATION = "TSLAsciiCommanderStateChangedNotification";
    public static final String REASON_KEY = "reason_key";

    private final Context mContext;
    private final List<IAsciiCommandResponder> mResponders = new ArrayList<>();
    private final DeviceProperties mDeviceProperties = new DeviceProperties();
    private BluetoothDevice mDevice;
    private String mDeviceName;
    private volatile boolean mConnected;

    public AsciiCommander(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Connects to the reader; null reconnects to the last one.
     */
    public void connect(BluetoothDevice device) {
        if (device == null) device = mDevice;
        if (device == null) return;
        mDevice = device;
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // No Bluetooth permission to read the name: the address names the reader.
        }
        mDeviceName = name != null ? name : device.getAddress();
        notifyStateChanged("Connecting");
        final String address = device.getAddress();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                receiveLines("CS: .vr", "MF: TSL", "US: " + address.replace(":", ""),
                        "PV: 2.0", "AS: 1.0", "BA: " + address, "OK:");
                notifyStateChanged("Connected");
            }
        });
    }

    public void disconnect() {
        if (!mConnected) return;
        mConnected = false;
        notifyStateChanged("Disconnected");
    }

    public boolean isConnected() {
        return mConnected;
    }

    public String getConnectedDeviceName() {
        return mConnected ? mDeviceName : null;
    }

    public DeviceProperties getDeviceProperties() {
        return mDeviceProperties;
    }

    public synchronized void addResponder(IAsciiCommandResponder responder) {
        mResponders.add(responder);
    }

    public synchronized void removeResponder(IAsciiCommandResponder responder) {
        mResponders.remove(responder);
    }

    public synchronized void clearResponders() {
        mResponders.clear();
    }

    /**
     * The synchronous responder routes replies to the command being executed; here executeCommand
     * hands each command its reply itself.
     */
    public void addSynchronousResponder() {
    }

    public void executeCommand(AsciiCommandBase command) {
        if (!mConnected) return;
        String[] reply = {"CS: " + command.getCommandLine(), "OK:"};
        for (int i = 0; i < reply.length; i++) {
            command.processReceivedLine(reply[i], i < reply.length - 1);
        }
    }

    /**
     * Feeds lines the connected reader sends; ignored while disconnected.
     */
    public void receiveLines(String... lines) {
        if (!mConnected) return;
        List<IAsciiCommandResponder> responders;
        synchronized (this) {
            responders = new ArrayList<>(mResponders);
        }
        for (int i = 0; i < lines.length; i++) {
            for (IAsciiCommandResponder responder : responders) {
                if (responder.processReceivedLine(lines[i], i < lines.length - 1)) break;
            }
        }
    }

    private void notifyStateChanged(String reason) {
        Intent intent = new Intent(STATE_CHANGED_NOTIFICATION);
        intent.putExtra(REASON_KEY, reason);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
