package com.braverel.pivot.common.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.braverel.pivot.R;

/**
 * Shows an app keyboard ({@link ABCKeyboard}) at the bottom of an activity for the editors bound to
 * it, in place of the system keyboard. A bound editor brings it up when tapped while the system
 * keyboard is off for it; it closes when the focus leaves the editor.
 */
public class KeyboardManager implements KeyboardView.OnKeyboardActionListener {

    private Activity mActivity;
    private KeyboardView mKeyboardView;
    private EditText mEditor;

    public KeyboardManager(Context context) {
        mActivity = (Activity) context;
    }

    /** Binds the keyboard to the editor; the system keyboard no longer opens on focus. */
    public void bindToEditor(final EditText editor, ABCKeyboard keyboard) {
        editor.setTag(R.id.widget_keyboard, keyboard);
        editor.setShowSoftInputOnFocus(false);
        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !editor.getShowSoftInputOnFocus()) {
                    showSoftKeyboard(editor);
                }
                return false;
            }
        });
    }

    /** Unbinds the app keyboard; the editor uses the system keyboard again. */
    public void removeKeyBoardFromEditor(EditText editor) {
        editor.setTag(R.id.widget_keyboard, null);
        editor.setOnTouchListener(null);
        editor.setShowSoftInputOnFocus(true);
        if (editor == mEditor) {
            hideKeyboard();
        }
    }

    /** Lets the editor open the system keyboard on focus again (its app keyboard stays bound). */
    public static void showSystemSoftKeyboard(EditText editor) {
        editor.setShowSoftInputOnFocus(true);
    }

    /** Closes the system keyboard and shows the app keyboard bound to the editor. */
    public void showSoftKeyboard(EditText editor) {
        ABCKeyboard keyboard = (ABCKeyboard) editor.getTag(R.id.widget_keyboard);
        if (keyboard == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
        editor.setShowSoftInputOnFocus(false);
        mEditor = editor;
        ensureKeyboardView();
        mKeyboardView.setKeyboard(keyboard);
        mKeyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        if (mKeyboardView != null) {
            mKeyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE;
    }

    private void ensureKeyboardView() {
        if (mKeyboardView != null) {
            return;
        }
        FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
        mKeyboardView = new KeyboardView(mActivity, null);
        mKeyboardView.setBackgroundColor(Color.LTGRAY);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(this);
        content.addView(mKeyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        content.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus != mEditor) {
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (mEditor == null) {
            return;
        }
        if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            hideKeyboard();
            return;
        }
        ((ABCKeyboard) mKeyboardView.getKeyboard()).onKey(mEditor, primaryCode);
        if (primaryCode == Keyboard.KEYCODE_DONE) {
            hideKeyboard();
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
