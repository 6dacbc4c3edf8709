/*
 * Hides the soft keyboard for the window that the given view belongs to, through the
 * InputMethodManager system service.
 */
package com.dalsara.box.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * <b>@description: 软键盘工具类 <br>
 */
public class KeyBoardUtils {

    public static void closeKeybord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, because its window token names which window's
        // input to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
