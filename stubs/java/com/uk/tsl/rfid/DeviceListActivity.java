// Stand-in for the TSL SDK's reader picker (Bluetooth device discovery): lists the paired
// Bluetooth devices and returns the tapped one's address, or a typed address, as RESULT_OK with
// EXTRA_DEVICE_ADDRESS. An EXTRA_DEVICE_ADDRESS handed in by the caller is returned at once.
package com.uk.tsl.rfid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final List<String> mAddresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra(EXTRA_DEVICE_ADDRESS);
        if (given != null) {
            returnAddress(given);
            return;
        }
        setTitle("Select a reader");

        List<String> labels = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null) {
                // Only paired devices are listed; the library's picker also scans for nearby
                // devices through discovery, which this stub never starts.
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    mAddresses.add(device.getAddress());
                    labels.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            // Without Bluetooth permission only a typed address can be chosen.
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        final EditText input = new EditText(this);
        input.setHint("00:11:22:AA:BB:CC");
        input.setSingleLine(true);
        layout.addView(input);
        Button connect = new Button(this);
        connect.setText("Connect");
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = input.getText().toString().trim().toUpperCase();
                if (BluetoothAdapter.checkBluetoothAddress(address)) returnAddress(address);
            }
        });
        layout.addView(connect);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnAddress(mAddresses.get(position));
            }
        });
        layout.addView(list);
        setContentView(layout);
    }

    private void returnAddress(String address) {
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, address));
        finish();
    }
}
