package com.braverel.pivot.ui.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

/**
 * Hosts one ChatRoomFragment. The intent extras (a conversation id, or a category for a new
 * conversation) become the fragment's arguments; the title comes from BaseActivity.TITLE_INTENT_KEY.
 */
public class ChatRoomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);
        // Added on first creation only; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            Fragment fragment = new ChatRoomFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }
}
