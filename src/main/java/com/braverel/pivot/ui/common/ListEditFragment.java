package com.braverel.pivot.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.HttpRequestFragment;

/**
 * Base of the screens that edit a list of fields, each field in its own text edit or list select
 * screen. A request code made by genRequestCode carries both the kind of screen (the base code,
 * e.g. 100 text edit, 101 list select, 102 editable list) and the field's item id; results, from
 * an activity or from a pane's OnFinishListener, come back split into onProcessResult. The action
 * bar shows a "done" item unless setIsNeedDoneItem(false) is called before onCreate.
 */
public abstract class ListEditFragment extends HttpRequestFragment implements BaseFragment.OnFinishListener {
    /**
     * Item id multiplier of a request code; the base code is the part below it, so a plain code
     * under 1000 arrives as (code, 0).
     */
    private static final int ITEM_ID_FACTOR = 1000;

    private boolean mIsNeedDoneItem = true;

    protected void setIsNeedDoneItem(boolean isNeedDoneItem) {
        mIsNeedDoneItem = isNeedDoneItem;
    }

    /**
     * Request codes must fit in 16 bits, so item ids stay below 65.
     */
    protected int genRequestCode(int itemId, int baseCode) {
        return itemId * ITEM_ID_FACTOR + baseCode;
    }

    protected abstract void onActionDoneClicked();

    protected abstract void onProcessResult(int baseCode, int itemId, int resultCode, Intent data);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(mIsNeedDoneItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_edit_done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list_edit_done) {
            onActionDoneClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onProcessResult(requestCode % ITEM_ID_FACTOR, requestCode / ITEM_ID_FACTOR, resultCode, data);
    }

    @Override
    public void onFinishEdit(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
