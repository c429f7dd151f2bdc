/*
 * Runs the app's startup screen. It stores app and device details, runs a CPermissionCheck over
 * two storage permissions on Android 6.0 and later, and then sends the category and version
 * requests; the Kakao link channel request goes out earlier, in onCreate. Replies come back
 * through onTaskComplete and onTaskError, sorted by protocol type, and several Const fields are
 * filled from them. The version reply decides the next step: go on to the login check, offer an
 * optional update, or require one. The login check waits one second on mIntroHandler, then either
 * sends the MEM_0030 request or opens MainActivity directly. A successful MEM_0030 reply also
 * opens MainActivity.
 */
package com.cydetra.snsemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.cydetra.snsemo.activity.MainActivity;
import com.cydetra.snsemo.activity.SetPermissionActivity;
import com.cydetra.snsemo.data.CategoriData;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CPermissionCheck;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.Utill;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements DoneTaskListener {
	private final int MOVE_MAIN = 10000;
	private final int MOVE_AUTO_LOGIN = 10001;// 자동로그인 / 미로그인
	private Activity mActivity;
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so its delayed messages run on the UI thread. It reads mActivity, which onCreate
	 * assigns before any message can be posted.
	 */
	private Handler mIntroHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MOVE_MAIN: {
					// The splash is finished so it does not stay in the back stack under
					// MainActivity.
					mActivity.finish();
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					break;
				}
				case MOVE_AUTO_LOGIN: {
					// No screen change happens here; the outcome arrives as the MEM_0030 reply in
					// onTaskComplete or onTaskError.
					Protocol.getInstance(mActivity).req_MEM_0030(mActivity);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		Intent intent = getIntent();
		try {
			// getStringExtra returns null when the extra is absent, so trim() throws; the empty
			// catch treats that as a normal launch and startup continues.
			if(intent.getStringExtra("type").trim().equals("setpermission")){
				Intent intent2 = new Intent(this, SetPermissionActivity.class);
				startActivity(intent2);
				finish();
				return;
			}
		} catch (Exception e) {
		}
		try {
			// Const.fromApp is set to null when no "from" extra was sent.
			Const.fromApp = intent.getStringExtra("from");
			Log.d("TEST", "from : "+Const.fromApp);
		}catch(Exception e){

		}

		// Must be set before the request below and before any handler message, since both use
		// mActivity; the setpermission branch above returns before this point.
		mActivity = this;

		// 카테고리 카카오링크 아이콘 호출
		Protocol.getInstance(mActivity).req_EMO_0080(mActivity);

		// init runs before the permission check, so the device details are already stored when
		// checkOK sends the version and category requests.
		init();

		startPerMissionCheck();
	}

	/**
	 * Logs a Base64 form of the SHA-1 digest ("SHA" in the standard Java providers) of each
	 * certificate the package is signed with; any failure is only logged.
	 */
	private void getAppKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the output with a newline.
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.d("TEST", "Hash key : " + keyHash);
			}
		} catch (Exception e) {
			Log.e("name not found", e.toString());
		}
	}

	/**
	 * Either path waits one second, so the splash stays up at least that long before moving on.
	 */
	private void loginCheck() {
		boolean isLogin = Utill.getInstance(this).checkLogin(this);
		if (isLogin) { // 자동 로그인
			mIntroHandler.sendEmptyMessageDelayed(MOVE_AUTO_LOGIN, 1000);
		} else { // 미로그인
			mIntroHandler.sendEmptyMessageDelayed(MOVE_MAIN, 1000);
		}
	}

	/**
	 * Each value is computed here at startup and kept in the Utill singleton for later screens.
	 */
	private void init() {
		Utill.getInstance(this).setAppVer(Utill.getInstance(this).getVersion(this)); // 어플 버전
		Utill.getInstance(this).setDeviceId(Utill.getInstance(this).getDeviceId(getApplicationContext())); // 디바이스 아이디
		Utill.getInstance(this).setAppName(getString(R.string.app_name)); // 어플 이름
		Utill.getInstance(this).setDeviceOsVersion(Build.VERSION.RELEASE); // 디바이스 OS 버전
		Utill.getInstance(this).setDeviceName(Build.MODEL); // 디바이스 이름
		Utill.getInstance(this).setDeviceLanguage(Locale.getDefault().getLanguage()); // 디바이스 언어
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// The checks below are separate ifs, not else-ifs; a reply runs each block whose constant
		// equals its type. A missing key makes getString or getJSONObject throw JSONException,
		// which leaves the method and skips the rest of that block.
		String protocolType = result.getString(Const.PROTOCOL_TYPE);

		// 버전 체크
		if (Const.PROTOCOL_MEM_0100.equals(protocolType)) {
			JSONObject data = result.getJSONObject("data");
			String vertype = data.getString("vertype"); // vertype - 0:최신버전, 1:최신버전 , 2:업데이트 권장, 3:최신버전 업데이트 필수
			Const.updateurl = data.getString("updateurl");// 업데이트 url
			Const.serverVersion = data.getString("version");// 서버 버전

			// For example, vertype "2" shows selectUpdate, whose cancel or Back still reaches
			// loginCheck, while "3" shows update, whose cancel closes the splash.
			if (vertype.equals("0") || vertype.equals("1")) {
				loginCheck(); // 자동로그인 여부
			}else if(vertype.equals("2")){
				selectUpdate(Const.updateurl);
			}else if(vertype.equals("3")){
				update(Const.updateurl, "", "");
			}
		}
		// 로그인
		if (Const.PROTOCOL_MEM_0030.equals(protocolType)) {
			JSONObject data = result.getJSONObject("data");

			String duserseq = data.getString("duserseq"); //유저 시퀀스
			Const.userID = data.getString("userid"); // 유저 아이디
			Const.userType = data.getString("type");
			// On login success MainActivity starts with CLEAR_TOP and SINGLE_TOP, so an existing
			// MainActivity in the task is brought forward instead of stacked again.
			mActivity.finish();
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// 카카오링크 사용 채널 호출
		if (Const.PROTOCOL_EMO_0080.equals(protocolType)) {
			JSONObject data = result.getJSONObject("data");
			JSONArray array = data.getJSONArray("list");
			// Only entries named KAKAOLINK count: limityn "Y" turns Kakao link off, any other
			// value turns it on. With several such entries the last one wins; with none,
			// Const.isKakaoLink keeps its earlier value.
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				String snsnm = json.getString("snsnm");
				String limityn = json.getString("limityn");

				if (snsnm.equals("KAKAOLINK")) {
					if (limityn.equals("Y")) {
						Const.isKakaoLink = false;
					} else {
						Const.isKakaoLink = true;
					}
				}
			}

		}
		if (Const.PROTOCOL_EMO_0060.equals(protocolType)) {
			JSONObject data = result.getJSONObject("data");
			Const.categoriEmoCD = data.getString("emocd");

			JSONArray array = data.getJSONArray("list");
			// The shared list is cleared first, so a repeated category reply replaces the
			// categories instead of appending to them.
			Const.arrCategori.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				String categoriCD = json.getString("catecd"); //카테고리 코드
				String categoriName = json.getString("code_nm"); //카테고리 명
				Const.arrCategori.add(new CategoriData(categoriCD, categoriName));
			}
		}
	}

	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		String protocolType = result.getString(Const.PROTOCOL_TYPE);

		if (Const.PROTOCOL_MEM_0030.equals(protocolType)) {
			// The server's message is shown, then MainActivity opens after one second, as for a
			// user who is not logged in.
			String strMessage = result.getString("message");
			CToast.showToast(this, "" + strMessage);
			mIntroHandler.sendEmptyMessageDelayed(MOVE_MAIN, 1000);
		}

		// The version reply drives startup, so if the version request fails, startup goes straight
		// to the login check. A failed category request leaves startup to that reply.
		if (Const.PROTOCOL_MEM_0100.equals(protocolType)) {
			loginCheck();
		}
	}

	// 권한 체크
	private String permission_1 = "android.permission.READ_EXTERNAL_STORAGE";
	private String permission_2 = "android.permission.WRITE_EXTERNAL_STORAGE";
	/**
	 * Filled with the permission explanation text in startPerMissionCheck; it must be set before
	 * getPcheck first builds the checker, which receives this value.
	 */
	private String message1 = "";
	/**
	 * Built when the fields are initialised, so reassigning permission_1 or permission_2 later
	 * would not change this array.
	 */
	private String[] mPermission = {permission_1, permission_2};

	/**
	 * Created lazily by getPcheck and dropped by clearPermission once the user has answered.
	 */
	CPermissionCheck pCheck = null;

	/**
	 * ok 이벤트 핸들러
	 **/
	private void checkOK() {
		// Sends the category and version requests; the version reply then drives the rest of
		// startup.
		Protocol.getInstance(mActivity).req_EMO_0060(mActivity);
		Protocol.getInstance(mActivity).req_MEM_0100(mActivity);

	}

	/**
	 * cancel 이벤트 핸들러
	 **/
	private void checkCancel() {
		// Declining the permissions ends startup by closing the splash.
		finish();
	}

	private void startPerMissionCheck() {
		// Below Android 6.0 (API 23), permissions are granted at install, so the requests go out
		// at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			message1 = getString(R.string.str_permission_save);
			getPcheck().permissionCheck();
		} else {
			checkOK();
		}
	}

	/**
	 * dispose runs before the reference is cleared; a later getPcheck then builds a new checker.
	 */
	private void clearPermission() {
		if (pCheck != null) {
			pCheck.dispose();
			pCheck = null;
		}
	}

	/**
	 * The single place the checker is built, so every caller shares the same instance until it is
	 * cleared.
	 */
	private CPermissionCheck getPcheck() {
		if (pCheck == null)
			pCheck = new CPermissionCheck(this, mPermissionHandler, mPermission, message1);
		return pCheck;
	}

	/**
	 * Each case acts first and then disposes the checker, so a later permission callback gets a
	 * fresh one.
	 */
	private Handler mPermissionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1001: // 권한 허용
					checkOK();
					clearPermission();
					break;
				case 1002: // 권한 거부
					checkCancel();
					clearPermission();
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded to the checker; if clearPermission already ran, getPcheck builds a new one
		// here.
		getPcheck().onActivityResult(requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the system's grant results on to the checker, creating it first if none exists.
		getPcheck().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 업데이트 하시겠습니까.
	private void selectUpdate(final String updateurl) {
		AlertDialog.Builder dialog;
		try {
			// The two-argument Builder needs API 11; on older platforms it is missing, and
			// NoSuchMethodError falls back to the default theme.
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle(getString(R.string.str_setting_3));
		dialog.setMessage(getString(R.string.str_setting_5));
		dialog.setPositiveButton(getString(R.string.str_setting_4), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens the update URL in whatever app handles it; NO_HISTORY keeps that screen
				// out of the back stack, and the splash is finished so startup ends here.
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse(updateurl));
				marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(marketLaunch);
				finish();
			}
		});
		dialog.setNegativeButton(getString(R.string.str_com_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Skipping the optional update continues startup as for a current version.
				loginCheck();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Back is acted on only at key release, so one press triggers one login check;
				// returning false lets the dialog's normal Back handling dismiss it.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					loginCheck();
				}
				return false;
			}
		});
		dialog.show();
	}

	// 업데이트 하시겠습니까.
	private void update(final String updateurl, String nowVersion, String newVersion) {
		AlertDialog.Builder dialog;
		try {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			dialog = new AlertDialog.Builder(this);
		}
		// Not cancelable, so Back and outside touches cannot skip a required update; the user must
		// choose update or cancel.
		dialog.setCancelable(false);
		dialog.setTitle(getString(R.string.str_setting_3));
		dialog.setMessage(getString(R.string.str_setting_6));
		dialog.setPositiveButton(getString(R.string.str_setting_4), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse(updateurl));
				marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(marketLaunch);
				finish();
			}
		});
		dialog.setNegativeButton(getString(R.string.str_com_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining a required update closes the splash without logging in.
				finish();
			}
		});
		dialog.show();
	}

}
