// Stand-in for the OCR label reader screen (a camera): the text typed into the field, or an
// "OCR_RESULT" extra handed in by the caller, stands for what the camera read. Returns RESULT_OK
// with "OCR_RESULT", or result code 100 with "switch_to" = "BARCODE" to go back to the barcode
// scanner.
package edu.sfsu.cs.orange.ocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivityOCR extends Activity {

    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra("OCR_RESULT");
        if (given != null) {
            returnResult(given);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        mInput = new EditText(this);
        mInput.setHint("Label text");
        mInput.setSingleLine(true);
        layout.addView(mInput);

        Button read = new Button(this);
        read.setText("Read");
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(mInput.getText().toString());
            }
        });
        layout.addView(read);

        Button barcode = new Button(this);
        barcode.setText("Barcode");
        barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(100, new Intent().putExtra("switch_to", "BARCODE"));
                finish();
            }
        });
        layout.addView(barcode);
        setContentView(layout);
    }

    private void returnResult(String contents) {
        setResult(RESULT_OK, new Intent().putExtra("OCR_RESULT", contents));
        finish();
    }
}
