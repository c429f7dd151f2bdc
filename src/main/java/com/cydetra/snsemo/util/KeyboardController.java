/*
 * Shows or hides the soft keyboard for an EditText through a singleton that keeps the Activity
 * most recently passed to getInstance.
 */
package com.cydetra.snsemo.util;

import android.app.Activity;
import android.app.Service;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardController {
	private static KeyboardController instance = null;
	static Activity mActivity; 
	
	public static KeyboardController getInstance(Activity activity) {
		if (instance == null) {
            instance = new KeyboardController();
        }
		
		// Replaced on every call, so the methods always use the latest caller's activity; using
		// them before any getInstance call leaves it null.
		mActivity = activity;

		return instance;
	}
	
	//키보드 강제로 내리기.
	public void closeKeyboard(EditText mEditText) {
		if (mEditText != null) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 키패드 내리기
		}
	}  

	//키보드 올리기
	public void showKeyboard(EditText mEditText) {
        if (mEditText != null) {
            InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
            // force show the IME
            im.showSoftInputFromInputMethod(mEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
            // Both calls are made; the second asks the input method to show for this view with no
            // extra flags.
            im.showSoftInput(mEditText, 0);
        }
	}
}
