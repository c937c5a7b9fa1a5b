// Stand-in for the zxing barcode scanner screen (a camera): the text typed into the field, or a
// "SCAN_RESULT" extra handed in by the caller, stands for what the camera read. Returns RESULT_OK
// with "SCAN_RESULT" and "SCAN_RESULT_FORMAT", or result code 100 with "switch_to" = "OCR" to hand
// over to the OCR reader.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra("SCAN_RESULT");
        if (given != null) {
            returnResult(given);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        mInput = new EditText(this);
        mInput.setHint("Barcode");
        mInput.setSingleLine(true);
        layout.addView(mInput);

        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(mInput.getText().toString());
            }
        });
        layout.addView(scan);

        Button ocr = new Button(this);
        ocr.setText("OCR");
        ocr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(100, new Intent().putExtra("switch_to", "OCR"));
                finish();
            }
        });
        layout.addView(ocr);
        setContentView(layout);
    }

    private void returnResult(String contents) {
        Intent data = new Intent("com.google.zxing.client.android.SCAN");
        data.putExtra("SCAN_RESULT", contents);
        data.putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        setResult(RESULT_OK, data);
        finish();
    }
}
