package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.view.Window;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.ui.BaseActivity;

/**
 * Shows an Activity which allows the deletion of a piece of equipment.
 */
public class DeleteEquipmentActivity extends BaseActivity implements TabletCompat.ModalViewInterface {
    /** Intent key for the equipment data */
    public static final String EQUIPMENT_DATA_INTENT_KEY = "com.braverel.pivot.ui.details.EQUIPMENT_DATA_INTENT_KEY";
    
    @Override
    public boolean isStartAsModal() {
        return isTablet(); // Start as modal if tablet
    }
    
    @Override
    public int getRootFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isStartAsModal()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            
            TabletCompat.showAsModalView(this);
        }
        
        setTheme(R.style.Theme_App);
        
        // setTheme and requestWindowFeature must run before super.onCreate and setContentView,
        // since window features and the theme are fixed once the content view is installed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);
        // Only add the fragment on a fresh start; after recreation the fragment manager restores
        // the existing fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // Create the detail fragment and pass along the intent extras as arguments 
            DeleteEquipmentFragment fragment = new DeleteEquipmentFragment();            
            // The intent extras, including EQUIPMENT_DATA_INTENT_KEY, become the fragment's
            // arguments, so they survive recreation.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

    }
}
