/*
 * Hosts a single SearchFragment and fills its search box from RFID reads. initModel builds an
 * InventoryModel on the base activity's commander and sends the model's messages to a weak
 * handler. That handler turns a read beginning with "EPC:" into a bare value and writes it into
 * the fragment's search field. onCreate shows the screen as a modal view on tablets. It then adds
 * the fragment, or after a restore looks it up by its tag, so the handler can reach it.
 */
package com.braverel.pivot.ui.home;

import android.os.Bundle;
import android.os.Message;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.common.RFID.InventoryModel;
import com.braverel.pivot.ui.common.RFID.TSLBluetoothDeviceActivity;
import com.braverel.pivot.ui.common.RFID.WeakHandler;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Equipment search activity.
 */
public class EquipmentSearchActivity extends TSLBluetoothDeviceActivity implements TabletCompat.ModalViewInterface{
    private SearchFragment fragment;
    
    @Override
    protected void initModel() {
        // Create the inventory model, pass the commander to it and route its messages to the handler
        InventoryModel model = new InventoryModel();
        model.setCommander(this.getCommander());
        model.setHandler(mGenericModelHandler);
        // Alerts are switched off and the device reset and reconfigured only when the model has a
        // command; otherwise the model is stored unconfigured.
        if (model.getCommand() != null) {
            model.getCommand().setUseAlert(TriState.NO);
            model.resetDevice();
            model.updateConfiguration();
        }
        setmModel(model);
    }
    
    private final WeakHandler<EquipmentSearchActivity> mGenericModelHandler = new WeakHandler<EquipmentSearchActivity>(this) {
        @Override
        public void handleMessage(Message msg, EquipmentSearchActivity target) {
            try {
                if (msg.what == 2) {
                    String epc = (String) msg.obj;
                    if (!StrUtil.isEmpty(epc) && epc.startsWith("EPC:")) {
                        // Takes the first line and the text after its first colon, trimmed: "EPC:
                        // 00012AB\nRSSI: -40" gives "00012AB". A bare "EPC:" splits to one
                        // element, so index 1 throws and the catch below drops the read.
                        epc = epc.split("\n")[0].split(":")[1].trim();
                        if (StrUtil.isEmpty(epc) || epc.length() > 30) {
                            return;
                        }
                        // Leading zeros are stripped, so "00012AB" becomes "12AB"; an all-zero
                        // value ends up empty and is still written.
                        while(epc.startsWith("0")){
                            epc = epc.substring(1,epc.length());
                        }
                        // fragment is set in onCreate, either newly created or found by tag
                        // after a restore.
                        fragment.mSearchHelper.mSearchViewEditText.setText(epc);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window feature and modal setup run before any content is set, which requestWindowFeature
        // requires; isStartAsModal is true only on tablets.
        if(isStartAsModal()) {
            requestWindowFeature(8);
            TabletCompat.showAsModalView(this);
        }

        setTheme(R.style.Theme_App);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_single_fragment_activity);
        // On a restore the fragment manager re-creates the fragment, so adding a new one would
        // stack a second copy; it is looked up by tag instead.
        if (savedInstanceState == null) {
            // Create the search fragment and add it as our sole content.
            fragment = new SearchFragment();
            fragment.setArguments(getIntent().getExtras());
           getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    fragment, EquipmentSearchCategoryHelper.TAG_SEARCH).commit();
        } else {
            fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(EquipmentSearchCategoryHelper.TAG_SEARCH);
        }
        setNeedResumeDialog(false);
    }
    
    @Override
    public boolean isStartAsModal() {
        if (isTablet()) {
            return true;
        }
        return false;
    }
    
    /**
     * Connection changes need no handling on this screen.
     */
    @Override
    protected void onCommanderConnected() {

    }

    @Override
    protected void onCommanderDisConnected() {

    }

}
