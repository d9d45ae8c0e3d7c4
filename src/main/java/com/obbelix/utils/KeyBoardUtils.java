/*
 * Shows or hides the soft keyboard for an EditText through the input method service. Showing first
 * makes the field focusable and focused, then posts the keyboard request on the field's queue to
 * run after SHOW_DELAY milliseconds.
 */
package com.obbelix.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏。
 */
public class KeyBoardUtils {

    /**
     * 界面刚创建时窗口还没有焦点，输入法会忽略请求，所以稍后再显示。
     */
    private static final long SHOW_DELAY = 200;

    private KeyBoardUtils() {
    }

    public static void showKeybord(final EditText editText, Context context) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, SHOW_DELAY);
    }

    public static void hideKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the field's window token and needs no delay or focus change.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
