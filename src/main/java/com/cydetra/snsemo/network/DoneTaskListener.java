/*
 * ProtocolAsyncTask calls onTaskComplete when the reply body's result is "200" and onTaskError
 * otherwise.
 */
package com.cydetra.snsemo.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface DoneTaskListener {

	public void onTaskComplete(JSONObject bodyData) throws JSONException;
	public void onTaskError(JSONObject bodyData) throws JSONException;
}
