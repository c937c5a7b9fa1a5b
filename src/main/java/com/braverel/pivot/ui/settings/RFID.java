/*
 * Settings screen that shows the RFID reader's connection state, lets the user connect a reader or
 * open tag search, and reconnects to the stored reader when Bluetooth turns back on. The commander
 * from the base class drives the display: its connect and disconnect callbacks update the status
 * and connect labels. The Bluetooth broadcast receiver is registered in onCreate and unregistered
 * in onDestroy, so those two calls must stay paired.
 */
package com.braverel.pivot.ui.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.common.RFID.FindATagActivity;
import com.braverel.pivot.ui.common.RFID.InventoryModel;
import com.braverel.pivot.ui.common.RFID.TSLBluetoothDeviceActivity;
import com.braverel.pivot.ui.common.Utils;

import java.util.Set;

public class RFID extends TSLBluetoothDeviceActivity implements View.OnClickListener{

    private TextView mTagToConnect;
    private TextView mConnectStatus;
    private TextView mFindATag;
    private BluetoothAdapter mBtAdapter;

    /**
     * Listens for adapter state changes. On STATE_ON it looks for the stored reader address among
     * the bonded devices and reconnects to it. On STATE_OFF it shows the disconnected state unless
     * the commander still reports a connection.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Reconnect to the remembered reader once Bluetooth comes back on
                        String deviceAddress = MyApplication.getDefaultPreferences().getString(
                                "RFID_DEVICE_ADDRESS", "");
                        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

                        // With no stored address nothing is reconnected. Both addresses are
                        // upper-cased before comparing, so a stored lower-case address still
                        // matches the bonded device.
                        if (!StrUtil.isEmpty(deviceAddress)) {
                            Set<BluetoothDevice> bondedDevices = mBtAdapter.getBondedDevices();
                            for (final BluetoothDevice device : bondedDevices) {
                                if (deviceAddress.toUpperCase().equals(device.getAddress().toUpperCase())) {
                                    // connect runs on a new thread so the connection attempt does
                                    // not block onReceive, which runs on the main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCommander().connect(device);
                                        }
                                    }).start();
                                }
                            }
                        }

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if(!getCommander().isConnected()){
                            mConnectStatus.setText(R.string.disconnect);
                            mConnectStatus.setTextColor(getResources().getColor(R.color.actionbar_bg));
                        }
                        break;
                }
            }
        }
    };

    /**
     * Registers mReceiver for adapter state changes. onDestroy unregisters it, and unregistering a
     * receiver that was never registered throws.
     */
    private void initReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver,intent);
    }

    @Override
    protected void initModel() {
        InventoryModel model = new InventoryModel();
        model.setCommander(getCommander());
        setmModel(model);
    }

    @Override
    protected void onCommanderConnected() {
        // The null check skips the update if this callback comes before onCreate has looked up the
        // views.
        if (mConnectStatus!= null){
            mConnectStatus.setText(R.string.connected);
            mConnectStatus.setTextColor(getResources().getColor(R.color.green));
            mTagToConnect.setText(getCommander().getConnectedDeviceName());
            mTagToConnect.setClickable(false);
        }
    }

    @Override
    protected void onCommanderDisConnected() {
        // Restores the disconnected text and makes the connect label clickable again, with the
        // same guard against views not yet found.
        if (mConnectStatus!= null){
            mConnectStatus.setText(R.string.disconnect);
            mConnectStatus.setTextColor(getResources().getColor(R.color.actionbar_bg));
            mTagToConnect.setText(getString(R.string.tagtoconnect));
            mTagToConnect.setClickable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid);

        mConnectStatus = (TextView) findViewById(R.id.textview_connect_rfid);

        mTagToConnect = (TextView) findViewById(R.id.textview_tap_to_connect);
        mFindATag = (TextView) findViewById(R.id.textview_find_a_tag);

        mFindATag.setOnClickListener(this);
        mTagToConnect.setOnClickListener(this);
        setTitle(R.string.title_rfid);
        initReceiver();
        // Syncs the labels with the state the commander is already in. With no commander, the
        // labels keep their layout defaults.
        if (getCommander()!=null){
            if (getCommander().isConnected()){
                onCommanderConnected();
            }else {
                onCommanderDisConnected();
            }
        }
    }


    @Override
    protected boolean logFlurryEvent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v == mFindATag){
            Intent intent = new Intent(this, FindATagActivity.class);
            startActivity(intent);
        }
        else if(v == mTagToConnect){
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();

            // If there is no Bluetooth adapter or it is switched off, Utils.connectRFIDReader is
            // called instead of the device picker.
            if(mBtAdapter==null|| !mBtAdapter.isEnabled()) {
                Utils.connectRFIDReader(this);
            } else {
                selectDevice();
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // getCommander can be null here, as in onCreate, so mResponder is only removed when a
        // commander exists.
        if (getCommander()!=null){
            getCommander().removeResponder(mResponder);
        }

        unregisterReceiver(mReceiver);
    }
}
