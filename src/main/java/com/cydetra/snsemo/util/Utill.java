/*
 * Holds one private SharedPreferences file, shared through a lazily built singleton, for login
 * keys and cached app and device strings. It also offers static helpers for screen size, dp
 * conversion, app version, the soft keyboard and simple alert dialogs. String getters return an
 * in-memory field when it is non-null and otherwise read the stored preference, whose default is
 * "". Writes go through commitSharedPreferences, which commits at once. Before each preference
 * access, nullcheck reopens the file from the held application context when either handle is
 * missing.
 */
package com.cydetra.snsemo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cydetra.snsemo.GoogleAnalyticsApplication;
import com.cydetra.snsemo.R;

public class Utill {
    private static final String SHARED_PREFERENCE_CONFIG_DATA = "SHARED_PREFERENCE_CONFIG_DATA";
    /**
     * Built on the first getInstance call and returned to every later caller; contexts passed
     * afterwards do not change the held context.
     */
    private static Utill instance = null;
    /**
     * Kept as the application context so the singleton can outlive any activity passed to
     * getInstance.
     */
    private Context mContext = null;
    private String app_ver = null;
    private String app_name = null;
    private String device_id = null;
    private String device_language = null;
    private String device_os_version = null;
    private String device_name = null;
    private SharedPreferences m_settings = null;
    /**
     * One editor is reused for every commit.
     */
    private SharedPreferences.Editor m_prefEditor = null;

    private Utill(Context context) {
        mContext = context.getApplicationContext();

        initConfig(context);
    }

    public static Utill getInstance(Context context) {
        if (instance == null) {
            instance = new Utill(context);
        }
        return instance;
    }

    public void initConfig(Context context) {
        // Reopens only when a handle is missing, so repeated calls keep the same editor.
        if ( m_settings == null || m_prefEditor == null ) {
            m_settings = context.getSharedPreferences(SHARED_PREFERENCE_CONFIG_DATA, Context.MODE_PRIVATE);
            m_prefEditor = m_settings.edit();
        }
    }

    /**
     * Logged in means the stored "duserseq" is non-empty; a missing key reads back as "" and so
     * counts as logged out.
     */
    public boolean checkLogin(Context mContext){
        String dUserSeq = getInstance(mContext).getSharedPreferences("duserseq");
        if(!dUserSeq.equals("") && dUserSeq != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Writes the two keys one after the other, each with its own commit; checkLogin looks only at
     * "duserseq".
     */
    public void setUserInfo(Context context, String authKey, String dUserSeq) {
        getInstance(context).commitSharedPreferences("authkey", authKey);
        getInstance(context).commitSharedPreferences("duserseq", dUserSeq);
    }

    /**
     * Putting a null string removes the key, so later reads return "" and checkLogin reports
     * false.
     */
    public void removeUserInfo(Context context){
        getInstance(context).commitSharedPreferences("duserseq", null);
        getInstance(context).commitSharedPreferences("authkey", null);
    }

    /**
     * Returns eight digits, year, month and day with no separators, for the current time in the
     * default time zone.
     */
    public String getNowTime(){
        String strDT = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        return strDT;
    }

    /**
     * Returns null when the package lookup fails, unlike GetAppVersion, which returns "" and
     * prints the trace.
     */
    public String getVersion(Context context){
        String ver = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return ver;
    }

    private String getDeviceSdcardPath() {
        // Returns the literal "unmounted" in place of a path when external storage is not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "unmounted";
    }

    public String getAppVer() {
        // Uses the value given to setAppVer when present; otherwise it asks the package manager on
        // every call and may get null.
        return app_ver == null ? getVersion(this.mContext) : app_ver;
    }

    public void setAppVer(String app_ver) {
        this.app_ver = app_ver;
    }

    // APP_NAME
    public String getAppName() {
        return _getStringValue("app_name", this.app_name);
    }

    public void setAppName(String app_name) {
        // The write happens whenever the field is null or differs from the new value; the field
        // itself is not updated here.
        _setStringValue("app_name", this.app_name, app_name);
    }

    // DEVICE ID
    public String getDeviceId() {
        return _getStringValue("device_id", this.device_id);
    }
    public void setDeviceId(String device_id) {
        _setStringValue("device_id", this.device_id, device_id);
    }
    public String getDeviceId(Context context) {
        // Reads the system ANDROID_ID directly instead of the stored "device_id" preference.
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // DEVICE OS VERSION
    public String getDeviceOsVersion() {
        return _getStringValue("device_os_ver", this.device_os_version);
    }
    public void setDeviceOsVersion(String device_os_version) {
        _setStringValue("device_os_ver", this.device_os_version, device_os_version);
    }

    // DEVICE NAME
    public String getDeviceName() {
        return _getStringValue("device_name", this.device_name);
    }
    public void setDeviceName(String device_name) {
        _setStringValue("device_name", this.device_name, device_name);
    }

    // DEVICE LANGUAGE
    public String getDeviceLanguage() {
        return _getStringValue("device_lang", this.device_language);
    }
    public void setDeviceLanguage(String device_language) {
        _setStringValue("device_lang", this.device_language, device_language);
    }

    public static int getDeviceWidth(Context context) {
        // Measured in pixels from the current display metrics.
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        return deviceWidth;
    }

    public static int getDeviceHeight(Context context) {
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
        return deviceHeight;
    }

    public static String GetAppVersion(Context activity) {
        String version = "";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns "" if the package cannot be found.
        return version;
    }

    /**
     * Converts DP to PX
     * @param context
     * @param dpi
     * @return
     */
    public static int dp2px(Context context, final int dpi) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4
        // because 4.5 is cut.
        return (int) (dpi * scale);
    }

    /**
     * Reopens from the held application context, so the instance methods that take no context
     * still get working handles.
     */
    private void nullcheck() {
        if ( m_settings == null || m_prefEditor == null ) {
            if (mContext == null) Log.i("aaaaaa","aaaaaa Application context null");
            m_settings = mContext.getSharedPreferences(SHARED_PREFERENCE_CONFIG_DATA, Context.MODE_PRIVATE);
            m_prefEditor = m_settings.edit();
        }
    }
    private void _setStringValue(String key, String variable, String value) {
        // Example: a field of "ko" and a value of "ko" skips the write, while a null field always
        // writes.
        if ( variable == null || variable.equals(value) == false ) commitSharedPreferences(key, value);
    }
    private String _getStringValue(String key, String variable) {
        nullcheck();
        // A null field falls through to the stored value, or "" when the key is absent.
        return variable == null ? getSharedPreferences(key) : variable;
    }
    /**
     * Set the Shared Preferences
     */
    public void commitSharedPreferences(String key, String value) {
        nullcheck();
        m_prefEditor.putString(key, value);
        // commit() writes synchronously on the calling thread; every setter, setUserInfo and
        // removeUserInfo go through here.
        m_prefEditor.commit();
    }
    public String getSharedPreferences(String key) {
        nullcheck();
        // Missing keys yield "" rather than null.
        return m_settings.getString(key, "");
    }

    public void setGoogleAnalytics(Activity mActivity, String sName){
        // Get tracker.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) mActivity.getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Set screen name.
        // Where path is a String representing the screen name.
        mTracker.setScreenName(sName);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public static void showKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    public static void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is used only for its window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @SuppressLint("NewApi")
    public static AlertDialog createInflaterDialog(final Activity context, String title,final EditText editText) {

        String strOk = context.getString(R.string.str_com_ok);
        AlertDialog.Builder ab;
        try{
            // The themed two-argument constructor is tried first; if it is absent,
            // NoSuchMethodError is caught and the default theme is used.
            ab = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }catch(NoSuchMethodError e){
            ab = new AlertDialog.Builder(context);
        }
        ab.setMessage(title);
        // OK sits in the negative slot; pressing it dismisses the dialog and asks
        // KeyboardController to show the keyboard for editText.
        ab.setNegativeButton(strOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                KeyboardController.getInstance(context).showKeyboard(editText);
            }
        });

        // The dialog is returned unshown; the caller must call show().
        return ab.create();
    }

    @SuppressLint("NewApi")
    public static AlertDialog showDialogNormal(final Activity context, String title){

        String strOk = context.getString(R.string.str_com_ok);
        AlertDialog.Builder ab;
        try{
            ab = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }catch(NoSuchMethodError e){
            ab = new AlertDialog.Builder(context);
        }
        ab.setMessage(title);
        ab.setNegativeButton(strOk, new DialogInterface.OnClickListener() {
            // The empty listener means the button only dismisses the dialog.
            public void onClick(DialogInterface dialog, int which) {}
        });

        return ab.create();
    }
}
