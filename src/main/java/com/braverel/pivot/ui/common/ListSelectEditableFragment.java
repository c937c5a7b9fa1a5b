/*
 * Lets the user type a value or pick it from a list that narrows as they type, then closes with
 * that value as the result. init builds the list adapter from the arguments, or from the
 * registration screen's static lists, and wires the input box, the optional scan button and the
 * list. Typing flows through onInputTextChanged into the adapter's filter, and a tap, the
 * keyboard's done key or the done menu item each end in finishWithText. The adapter field is
 * shared by init, refreshSelectorData and onInputTextChanged, so the last adapter set is the one
 * both shown and filtered.
 */
package com.braverel.pivot.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ModelSummary;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.fragment.RegistrationFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A text that is typed, or picked from the list below it (filtered by the typed text). A pick or
 * "done" returns RESULT_OK with the text under "com.braverel.pivot.ui.details.ListSelectActivity";
 * a picked model is also returned whole under "MODEL_LIST_SELECT_RESULT_KEY". Subclasses load the
 * list themselves through refreshSelectorData and may answer typing in onInputTextChanged.
 */
public class ListSelectEditableFragment extends HttpRequestFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Extra under which finishWithText puts a picked ModelSummary; it is absent when the text was
     * typed or when the picked item's _data is not a ModelSummary.
     */
    public static final String MODEL_RESULT_KEY = "MODEL_LIST_SELECT_RESULT_KEY";

    private EditText mEditText;
    private ListView mListView;
    private ListSelectFragment.ListSelectAdapter mAdapter;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.list_select_editable_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this onCreateOptionsMenu is not called, and the done item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Missing arguments are read as an empty bundle, so every option falls back to its
        // default: no scan button, no length limit and empty text.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean canScan = args.getBoolean(SingleTextEditFragment.IS_CAN_SCAN_KEY, false);
        // An adapter that already exists on this instance is kept when the view is built again,
        // together with its items, filter and selection flags.
        if (mAdapter == null) {
            ArrayList<ListSelectFragment.SelectedItem> items = args.getParcelableArrayList(ListSelectFragment.LIST_SELECTED_ITEMS_KEY);
            if (items == null) {
                // The registration screen keeps its long lists in static fields instead of the
                // arguments: the system ids for the scannable system id field, else the models.
                items = canScan ? RegistrationFragment.systemList : RegistrationFragment.modelItems;
            }
            mAdapter = new ListSelectFragment.ListSelectAdapter(items);
        }

        mListView = (ListView) findViewById(R.id.list_select_editable_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        View scan = findViewById(R.id.list_select_editable_scan);
        scan.setVisibility(canScan ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.list_select_editable_input);
        // A limit of 0 or less, including the default -1, leaves the input unlimited; a limit of
        // 20 cuts typed or pasted text at 20 characters. setFilters replaces any filters the view
        // already had.
        int maxLength = args.getInt(SingleTextEditFragment.MAX_LENGTH_LIMIT_KEY, -1);
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // The initial text is set only on a fresh start, with the cursor moved to its end. This
        // happens before the watcher is added, so setting it does not filter the list.
        if (savedInstanceState == null) {
            mEditText.setText(StrUtil.strNotNull(args.getString(SingleTextEditFragment.EDIT_CONTENT_KEY)));
            mEditText.setSelection(mEditText.getText().length());
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputTextChanged(s.toString());
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Typed text is trimmed, so " ab " is returned as "ab", and no model is sent
                    // with typed text.
                    finishWithText(mEditText.getText().toString().trim(), null);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the given items in place of the list.
     */
    protected void refreshSelectorData(ArrayList<ListSelectFragment.SelectedItem> items) {
        // The new adapter shows all given items unfiltered until the next keystroke. If the view
        // is not built yet, init attaches this adapter, because the field is no longer null.
        mAdapter = new ListSelectFragment.ListSelectAdapter(items);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Called as the text is typed; by default the list shows the items containing it.
     */
    protected void onInputTextChanged(String newText) {
        mAdapter.setFilterText(newText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the filtered rows, so getItem returns the row the user actually
        // saw.
        ListSelectFragment.SelectedItem item = mAdapter.getItem(position);
        // A picked name is returned as shown, without trimming. The model is sent only when _data
        // is a ModelSummary, so a list of strings returns text alone.
        finishWithText(item._displayName, item._data instanceof ModelSummary ? (ModelSummary) item._data : null);
    }

    @Override
    public void onClick(View v) {
        // The scan result comes back through onActivityResult under this same request code.
        Utils.scanBarcode(getContext(), this, SingleTextEditFragment.SCAN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass call above.
        if (requestCode == SingleTextEditFragment.SCAN_REQUEST_CODE) {
            SingleTextEditFragment.readScan(this, resultCode, data, mEditText);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_edit_done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list_edit_done) {
            finishWithText(mEditText.getText().toString().trim(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithText(String text, ModelSummary model) {
        hideSoftKeyboard(mEditText);
        Intent data = new Intent();
        data.putExtra(ListSelectFragment.RESULT_KEY, text);
        if (model != null) {
            data.putExtra(MODEL_RESULT_KEY, (Serializable) model);
        }
        // The result is set first and onBackClicked is called afterwards, so the result is already
        // in place when the screen leaves.
        setResult(Activity.RESULT_OK, data);
        onBackClicked();
    }
}
