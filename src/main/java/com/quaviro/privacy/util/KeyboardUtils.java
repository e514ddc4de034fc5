/*
 * Hides the soft keyboard for the window that holds the given view, through the application
 * context's input method service; a null view does nothing.
 */
package com.quaviro.privacy.util;

import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quaviro.privacy.MainApp;

public class KeyboardUtils {

    public static void hideKeyboard(View editView) {
        if (editView == null) {
            return;
        }
        ((InputMethodManager) MainApp.getAppContext().getSystemService(Service.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(editView.getWindowToken(),
                0);
    }
}
