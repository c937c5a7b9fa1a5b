package com.braverel.pivot.ui.common.RFID;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.common.Utils;
import com.uk.tsl.rfid.DeviceListActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.DeviceProperties;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

import java.util.Set;

/**
 * A common Activity base class to provide access to the RFID AsciiCommander
 * <p>
 * Handles enabling, connection and disconnection of a Bluetooth RFID Reader.
 * <p>
 * Derived classes should implement the following methods:-
 * <ul>
 * <li>onCommanderConnected to enable UI elements and perform operations on the reader
 * <li>onCommanderDisConnected to disable UI elements that use the commander
 * <li>initModel to provide a model object if required to respond to Ascii events
 * </ul>
 */
public abstract class TSLBluetoothDeviceActivity extends BaseActivity {

    private static final String TAG = "TSLBTDeviceActivity";
    private static final boolean D = false;

    /**
     * Preference key for the reader address. The responder writes it, and tryToConnectToRFID reads
     * it to reconnect on start.
     */
    public static final String RFID_DEVICE_ADDRESS = "RFID_DEVICE_ADDRESS";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    /**
     * These codes route results in onActivityResult. selectDevice only ever uses the insecure
     * code.
     */
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mDevice = null;

    /**
     * Used until onResume reads "default_rfid_power". The same value is the fallback there.
     */
    private int mPowerLevel = 0x1D;
    /**
     * When true, being disconnected on resume or on a state notification opens the connect-reader
     * prompt.
     */
    private boolean needFirstDialog = true;
    private boolean needUseAlert = true;

    /**
     * Set once a device is picked from the list. It holds back the connect prompt until the next
     * disconnected notification clears it.
     */
    private boolean connecting = false;

    private InventoryModel mModel;

    /**
     * Added to the commander only in initRFID and after a picked device connects. A responder
     * passed to setCommandResponder takes effect at those points only.
     */
    protected IAsciiCommandResponder mResponder = new IAsciiCommandResponder() {

        @Override
        public void clearLastResponse() {
        }

        @Override
        public boolean isResponseFinished() {
            return false;
        }

        @Override
        public boolean processReceivedLine(String line, boolean atPrompt) {
            TSLBluetoothDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only lines starting "BA: " are acted on. The trimmed text after the
                    // separator is saved as the reader address, on the UI thread.
                    String[] arr = line.split(": ");
                    if ("BA".equals(arr[0])) {
                        MyApplication.getDefaultPreferences().edit().putString(RFID_DEVICE_ADDRESS, arr[1].trim()).commit();
                    }
                }
            });
            // The line is never reported as handled here. Saving the address is only a side
            // effect.
            return false;
        }
    };

    /**
     * The result intent must carry DeviceListActivity.EXTRA_DEVICE_ADDRESS. connecting is set
     * before the Bluetooth check.
     */
    private void connectToDevice(Intent data, final boolean secure) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        mDevice = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        connecting = true;
        // With Bluetooth off, only a toast is shown and no connect is attempted.
        if (mBluetoothAdapter.isEnabled()) {
            Toast.makeText(TSLBluetoothDeviceActivity.this, getString(R.string.title_connecting), Toast.LENGTH_LONG).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mDevice != null) {
                        getCommander().connect(mDevice);
                        if (mResponder != null)
                            getCommander().addResponder(mResponder);
                    }
                }
            }).start();
        } else {
            showToast(R.string.turn_on_bluetooth);
        }
    }

    /**
     * Report a fatal error by prompting to connect the RFID reader
     */
    private void fatalError(String errorMessage) {
        // Every fatal error leads to the same connect-reader prompt.
        Utils.connectRFIDReader(this);
    }

    /**
     * The commander is created once and kept on the application, so later activities reuse the
     * same connection.
     */
    private void initRFID() {
        if (getCommander() == null) {
            try {
                ((MyApplication) getApplication()).setCommander(new AsciiCommander(getApplicationContext()));
            } catch (Exception e) {
                fatalError("Unable to create AsciiCommander!");
            }
        }
        if (getCommander() != null) {
            // Drops responders left by an earlier activity, so only this activity's responder and
            // the synchronous one remain.
            getCommander().clearResponders();
            getCommander().addResponder(mResponder);
            getCommander().addSynchronousResponder();
            // Connect model
            // This needs to be done prior to the onCommanderConnected
            // as configuring the reader needs the model
            initModel();
            // The subclass is told the current state at once, because the shared commander may
            // already be connected.
            if (getCommander().isConnected()) {
                onCommanderConnected();
            } else {
                onCommanderDisConnected();
                // Also tries the saved reader address when not connected.
                tryToConnectToRFID();
            }

        }
    }

    /**
     * 连接阅读器
     */
    private void tryToConnectToRFID() {
        // An empty saved address means no reader is recorded, so nothing is attempted.
        final String savedAddress = MyApplication.getDefaultPreferences().getString(RFID_DEVICE_ADDRESS, "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled() && !StrUtil.isEmpty(savedAddress)) {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            for (final BluetoothDevice device : pairedDevices) {
                // Addresses are compared case-insensitively, and only bonded devices are
                // candidates.
                if (savedAddress.toUpperCase().equals(device.getAddress().toUpperCase())) {
                    if (getCommander().isConnected()) {
                        onCommanderConnected();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getCommander().connect(device);
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Report and fatal error trying to use Bluetooth
     *
     * @param errorMessage
     */
    protected void bluetoothNotAvailableError(String errorMessage) {
        fatalError(errorMessage);
    }

    /**
     * Disconnect from the curently selected RFID reader
     */
    public void disconnectDevice() {
        mDevice = null;
        getCommander().disconnect();
    }

    /**
     * Get the RFID AsciiCommander
     *
     * @return the AsciiCommander
     */
    protected AsciiCommander getCommander() {
        return ((MyApplication) getApplication()).getCommander();
    }

    public InventoryModel getmModel() {
        return mModel;
    }

    /**
     * Provide a model for the commander to used for responses
     * Should call: setmModel(new myModel());
     */
    protected abstract void initModel();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectToDevice(data, true);
                }
                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectToDevice(data, false);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) {
                    // User did not enable Bluetooth or an error occured
                    Log.d(TAG, "BT not enabled");
                    // Declining to enable Bluetooth ends in the connect-reader prompt.
                    bluetoothNotAvailableError("Bluetooth was not enabled\nApplication Quitting...");
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    /**
     * Called when the Application is first connected to a reader
     * Override as required
     */
    protected abstract void onCommanderConnected();

    /**
     * Called when the connection is disconnected
     * Override as required
     */
    protected abstract void onCommanderDisConnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            bluetoothNotAvailableError("Bluetooth is not available on this device\nApplication Quitting...");
            return;
        }
        initRFID();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Release the model if required
        if (this.mModel != null) {
            // The model is disabled while paused. The receiver is unregistered to pair with the
            // registration in onResume.
            this.mModel.setEnabled(false);
        }
        LocalBroadcastManager.getInstance(TSLBluetoothDeviceActivity.this).unregisterReceiver(mCommanderMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getCommander() != null) {
            // Re-read on every resume with 0x1D as the fallback. The connect notification falls
            // back to maximum carrier power instead.
            mPowerLevel = MyApplication.getDefaultPreferences().getInt("default_rfid_power", 0x1D);
            // mModel must already be set by initModel, which initRFID calls from onCreate.
            mModel.getCommand().setOutputPower(mPowerLevel);
            mModel.getCommand().setUseAlert(needUseAlert ? TriState.YES : TriState.NO);
            mModel.updateConfiguration();
            mModel.setEnabled(true);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommanderMessageReceiver, new IntentFilter("TSLAsciiCommanderStateChangedNotification"));
        // Prompts only when the commander exists, prompts are enabled, the reader is not connected
        // and no picked-device connect is pending.
        if (null != getCommander() && this.needFirstDialog && !getCommander().isConnected() && !connecting) {
            onCommanderDisConnected();
            Utils.connectRFIDReader(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Attempt to reconnect to the current device if one is found to be available
     */
    public void reconnectDevice() {
        getCommander().connect(null); // Should reconnect to the current address if one exists
    }

    /**
     * Ask the user to select a device
     */
    public void selectDevice() {
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
    }

    /**
     * Set an alternative Responder to get all the reader notifications
     *
     * @param newResponder
     */
    public void setCommandResponder(IAsciiCommandResponder newResponder) {
        mResponder = newResponder;
    }

    /**
     * Sets needFirstDialog. Passing false turns off the prompt both on resume and on disconnect
     * notifications.
     */
    public void setNeedResumeDialog(boolean needFirstDialog) {
        this.needFirstDialog = needFirstDialog;
    }

    /**
     * Applied at the next onResume or connect notification.
     */
    public void setNeedUseAlert(boolean needUseAlert) {
        this.needUseAlert = needUseAlert;
    }

    public void setmModel(InventoryModel mModel) {
        this.mModel = mModel;
    }

    protected BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("reason_key");
            // Power and alert are reapplied, and the model is reset and reconfigured, before
            // onCommanderConnected runs. The subclass therefore sees a configured reader.
            if (getCommander().isConnected()) {
                DeviceProperties deviceProperties = getCommander().getDeviceProperties();
                // Here the fallback is the reader's maximum carrier power, not 0x1D.
                mPowerLevel = MyApplication.getDefaultPreferences().getInt("default_rfid_power", deviceProperties.getMaximumCarrierPower());
                MyApplication.getDefaultPreferences().edit().putInt("default_rfid_power", mPowerLevel).apply();
                mModel.getCommand().setOutputPower(mPowerLevel);
                mModel.getCommand().setUseAlert(needUseAlert ? TriState.YES : TriState.NO);
                mModel.resetDevice();
                mModel.updateConfiguration();
                if (null != Utils.RFIDDialog && Utils.RFIDDialog.isShowing()) {
                    Utils.RFIDDialog.dismiss();
                }
                onCommanderConnected();
            } else {
                if (needFirstDialog) {
                    // The prompt check runs before connecting is cleared, so the first
                    // disconnected notice during a pending connect does not prompt.
                    if (!getCommander().isConnected() && !connecting) {
                        Utils.connectRFIDReader(TSLBluetoothDeviceActivity.this);
                        onCommanderDisConnected();
                    }
                }
                // Any disconnected notification clears the pending flag, so a later one may
                // prompt.
                connecting = false;
            }
        }
    };

}
