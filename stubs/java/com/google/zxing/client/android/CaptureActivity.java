// Stand-in for the zxing barcode scanner screen (a camera): the text typed into the field, or a
// "SCAN_RESULT" extra handed in by the caller, stands for what the camera read. Returns RESULT_OK
// with "SCAN_RESULT" and "SCAN_RESULT_FORMAT", or result code 100 with "switch_to" = "OCR" to hand
// over to the OCR reader. The OCR stand-in (CaptureActivityOCR) is this screen with its own names.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    /** The extra that hands in (and returns) the reading, and the reader offered instead. */
    protected String mResultKey = "SCAN_RESULT";
    protected String mSwitchTo = "OCR";
    protected String mHint = "Barcode";
    protected String mReadLabel = "Scan";
    protected String mSwitchLabel = "OCR";

    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra(mResultKey);
        if (given != null) {
            returnResult(given);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        mInput = new EditText(this);
        mInput.setHint(mHint);
        mInput.setSingleLine(true);
        layout.addView(mInput);

        Button read = new Button(this);
        read.setText(mReadLabel);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(mInput.getText().toString());
            }
        });
        layout.addView(read);

        Button other = new Button(this);
        other.setText(mSwitchLabel);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(100, new Intent().putExtra("switch_to", mSwitchTo));
                finish();
            }
        });
        layout.addView(other);
        setContentView(layout);
    }

    private void returnResult(String contents) {
        setResult(RESULT_OK, resultOf(contents));
        finish();
    }

    protected Intent resultOf(String contents) {
        Intent data = new Intent("com.google.zxing.client.android.SCAN");
        data.putExtra("SCAN_RESULT", contents);
        data.putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        return data;
    }
}
