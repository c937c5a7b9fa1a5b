package com.braverel.pivot.common.keyboard;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.text.Editable;
import android.widget.EditText;

/**
 * The app's on-screen A-Z / 0-9 keyboard (keys from an XML keyboard layout such as
 * R.xml.keyboard_abc), shown by {@link KeyboardManager}. Its enter key sends the
 * "keyboard_search" broadcast.
 */
public class ABCKeyboard extends Keyboard {

    public static final String ACTION_KEYBOARD_SEARCH = "keyboard_search";

    private Context mContext;

    public ABCKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        mContext = context;
    }

    /** Applies one key to the editor: types the character, deletes, or (enter) broadcasts. */
    void onKey(EditText editor, int primaryCode) {
        Editable text = editor.getText();
        int start = Math.max(editor.getSelectionStart(), 0);
        int end = Math.max(editor.getSelectionEnd(), 0);
        if (primaryCode == KEYCODE_DELETE) {
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (primaryCode == KEYCODE_DONE) {
            mContext.sendBroadcast(new Intent(ACTION_KEYBOARD_SEARCH).setPackage(mContext.getPackageName()));
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) primaryCode));
        }
    }
}
