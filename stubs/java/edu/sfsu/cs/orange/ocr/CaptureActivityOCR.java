// Stand-in for the OCR label reader screen (a camera): the barcode stand-in's screen, where the
// text typed into the field, or an "OCR_RESULT" extra handed in by the caller, stands for what the
// camera read. Returns RESULT_OK with "OCR_RESULT", or result code 100 with "switch_to" = "BARCODE"
// to go back to the barcode scanner.
package edu.sfsu.cs.orange.ocr;

import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

public class CaptureActivityOCR extends CaptureActivity {

    public CaptureActivityOCR() {
        mResultKey = "OCR_RESULT";
        mSwitchTo = "BARCODE";
        mHint = "Label text";
        mReadLabel = "Read";
        mSwitchLabel = "Barcode";
    }

    @Override
    protected Intent resultOf(String contents) {
        return new Intent().putExtra("OCR_RESULT", contents);
    }
}
