/*
 * Shows one text field set up from the fragment arguments. The content type picks the keyboard, a
 * flag switches multi-line, and there is an optional length limit, tip line and scan button. The
 * scan button starts the barcode reader, and onActivityResult passes its answer to readScan, which
 * either fills the field or restarts with the other reader. The "done" menu item runs onDone,
 * which trims the text and checks it against the content type; valid text sets the result and goes
 * back, while invalid text shows an error and keeps the screen open.
 */
package com.braverel.pivot.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.common.Utils;

/**
 * Edits one text: "done" returns it under "com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY"
 * with RESULT_OK, leaving otherwise returns RESULT_CANCELED. The content type (0 text, 2 phone,
 * 3 e-mail addresses separated by ";") sets the keyboard and what "done" accepts.
 */
public class SingleTextEditFragment extends BaseFragment implements View.OnClickListener {
    public static final String EDIT_CONTENT_KEY = "com.braverel.pivot.ui.details.EDIT_CONTENT";
    public static final String MAX_LENGTH_LIMIT_KEY = "com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY";
    public static final String EDIT_CONTENT_TYPE_KEY = "com.braverel.pivot.ui.details.EDIT_CONTENT_TYPE_KEY";
    public static final String IS_MULTILINE_KEY = "com.braverel.pivot.ui.details.IS_MULTILINE_KEY";
    public static final String TIPS_KEY = "com.braverel.pivot.ui.details.TIPS_KEY";
    public static final String IS_CAN_SCAN_KEY = "com.braverel.pivot.ui.common.IS_CAN_SCAN_INTENT_KEY";
    public static final String RESULT_KEY = "com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY";
    private static final int CONTENT_TYPE_PHONE = 2;
    private static final int CONTENT_TYPE_EMAIL = 3;
    /**
     * Package-visible so that readScan restarts either reader with the same code this fragment
     * listens for.
     */
    static final int SCAN_REQUEST_CODE = 1;

    private EditText mEditText;
    private int mContentType;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.single_text_edit_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the "done" item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle, so every option takes its default: plain text,
        // single line, no limit, no tips and no scan.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mContentType = args.getInt(EDIT_CONTENT_TYPE_KEY, 0);
        boolean isMultiLine = args.getBoolean(IS_MULTILINE_KEY, false);

        mEditText = (EditText) findViewById(R.id.single_text_edit_input);
        // Content type 0, and any value other than 2 or 3, falls through to plain text.
        if (mContentType == CONTENT_TYPE_PHONE) {
            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (mContentType == CONTENT_TYPE_EMAIL) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    | (isMultiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        } else {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | (isMultiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        }
        // Single-line mode is the opposite of the multi-line flag, so it agrees with the input
        // type chosen above.
        mEditText.setSingleLine(!isMultiLine);
        // Callers leave the key out to mean no limit; the default -1, like 0, adds no filter.
        int maxLength = args.getInt(MAX_LENGTH_LIMIT_KEY, -1);
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Only on first creation, so text restored after recreation is not overwritten by the
        // original content; the cursor is placed at the end.
        if (savedInstanceState == null) {
            mEditText.setText(StrUtil.strNotNull(args.getString(EDIT_CONTENT_KEY)));
            mEditText.setSelection(mEditText.getText().length());
        }

        TextView tips = (TextView) findViewById(R.id.single_text_edit_tips);
        String tipsText = args.getString(TIPS_KEY);
        tips.setVisibility(StrUtil.isEmpty(tipsText) ? View.GONE : View.VISIBLE);
        tips.setText(StrUtil.strNotNull(tipsText));

        View scan = findViewById(R.id.single_text_edit_scan);
        scan.setVisibility(args.getBoolean(IS_CAN_SCAN_KEY, false) ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The scan button is the only view that uses this fragment as its click listener.
        Utils.scanBarcode(getContext(), this, SCAN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are left to the base class.
        if (requestCode == SCAN_REQUEST_CODE) {
            readScan(this, resultCode, data, mEditText);
        }
    }

    /**
     * Puts what the barcode or OCR reader read into the field, or starts the other reader when it
     * asks to switch (result code 100). ListSelectEditableFragment reads its scans the same way.
     */
    static void readScan(Fragment fragment, int resultCode, Intent data, EditText editText) {
        // A reader that returns no intent leaves the field untouched.
        if (data == null) {
            return;
        }
        if (resultCode == 100) {
            // Any switch_to value other than "OCR", in any letter case and including none, goes
            // back to the barcode reader.
            if ("OCR".equalsIgnoreCase(data.getStringExtra("switch_to"))) {
                Utils.initOCR(fragment.getContext(), fragment, SCAN_REQUEST_CODE);
            } else {
                Utils.scanBarcode(fragment.getContext(), fragment, SCAN_REQUEST_CODE);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // An OCR answer is preferred; otherwise the barcode answer is used, and a missing
            // answer becomes an empty field.
            String text = data.hasExtra("OCR_RESULT") ? data.getStringExtra("OCR_RESULT") : data.getStringExtra("SCAN_RESULT");
            editText.setText(StrUtil.strNotNull(text).trim());
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_edit_done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list_edit_done) {
            onDone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDone() {
        String text = mEditText.getText().toString().trim();
        // An empty phone number is accepted; only non-empty text must pass StrUtil.isPhone.
        if (mContentType == CONTENT_TYPE_PHONE && !StrUtil.isEmpty(text) && !StrUtil.isPhone(text)) {
            showAlertDialog(R.string.alertbox_title_error, R.string.single_text_edit_invalid_phone);
            return;
        }
        if (mContentType == CONTENT_TYPE_EMAIL) {
            for (String address : text.split(";")) {
                if (!StrUtil.isEmptyWithoutBlank(address) && !StrUtil.isEmail(address.trim())) {
                    showAlertDialog(R.string.alertbox_title_error, R.string.single_text_edit_invalid_email);
                    return;
                }
            }
        }
        // The keyboard is hidden while the field is still attached, before the screen goes back.
        hideSoftKeyboard(mEditText);
        Intent data = new Intent();
        data.putExtra(RESULT_KEY, text);
        // The result holds the trimmed text and is set before onBackClicked, so the caller
        // receives RESULT_OK together with it.
        setResult(Activity.RESULT_OK, data);
        onBackClicked();
    }
}
