// Stand-in for the Kakao SDK: a session for one local account, its id made once and kept in the app's preferences.
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class Session {
	private static final Session currentSession = new Session();

	private final ArrayList<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
	private String accessToken;

	public static Session getCurrentSession() {
		return currentSession;
	}

	public void addCallback(ISessionCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public void open(AuthType authType, Activity activity) {
		SharedPreferences prefs = KakaoSDK.getAdapter().getApplicationContext().getSharedPreferences("kakao_sdk", Context.MODE_PRIVATE);
		if (prefs.getLong("userid", 0) == 0) {
			prefs.edit().putLong("userid", 1000000000L + new Random().nextInt(1000000000)).commit();
		}
		accessToken = UUID.randomUUID().toString();
		for (ISessionCallback callback : callbacks) {
			callback.onSessionOpened();
		}
	}

	public boolean checkAndImplicitOpen() {
		if (accessToken == null) {
			return false;
		}
		for (ISessionCallback callback : callbacks) {
			callback.onSessionOpened();
		}
		return true;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void close() {
		accessToken = null;
	}
}
