/*
 * Implements a press-twice-to-exit back handler. A press more than 2000 ms after the last recorded
 * one stores the time, shows a toast and returns false. A press within that window finishes the
 * wrapped activity and returns true.
 */
package com.cydetra.snsemo.util;

import android.app.Activity;

import com.cydetra.snsemo.R;

public class OnBackPressedKeyCloseHandler {
    private long backKeyPressedTime = 0;
    private Activity activity;

    public OnBackPressedKeyCloseHandler(Activity context){
        activity = context;
    }

    public boolean onBackPressed() {
        boolean result = false;
        // Since the start time is 0, the first press always lands here. Example: a press at 10000
        // records 10000, a press at 11500 finishes, and a press at 12500 starts a new window.
        if(System.currentTimeMillis() > backKeyPressedTime + 2000){
            backKeyPressedTime = System.currentTimeMillis();
            result = false;
            showText();
        }else if(System.currentTimeMillis() > backKeyPressedTime + 2000){
            result = true;
        }else if(System.currentTimeMillis() <= backKeyPressedTime + 2000){
            activity.finish();
            result = true;
        }
        return result;
    }

    private void showText(){
        CToast.showToast(activity, activity.getString(R.string.str_com_back));
    }

}
