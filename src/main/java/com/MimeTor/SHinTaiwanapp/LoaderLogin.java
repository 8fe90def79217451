/*
 * Signs the user in with the stored email and password and records the outcome in CAllData. The
 * credentials go as a UTF-8 form body. A reply with status "0" sets the login flag, stores uid and
 * sid for later requests such as the order history, and saves the credentials to shared
 * preferences. Any other status clears uid and sid and keeps the server's message. The two string
 * parameters are passed through untouched to the service callback together with the result and the
 * message.
 */
package com.MimeTor.SHinTaiwanapp;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderLogin extends AsyncTask<String, Integer, Integer> {
	
	DefaultHttpClient mHttpClient;
	String mFinishWhenDone;
	String mWhichActivity;
	/**
	 * Starts empty, so the callback gets "" unless the server refused the login.
	 */
	String mMsg = "";
	
	protected Integer doInBackground(String... para) {
		// Both are set from the parameters before the guard, so they reach the callback even when
		// this task skips the request.
		mFinishWhenDone = para[0];
		mWhichActivity = para[1];
		
		// CAllData.m_isLoginLoading keeps a second login from running while one is in flight; such
		// a task returns NETWORK_RUNNING.
		if (!CAllData.m_isLoginLoading) {
			CAllData.m_isLoginLoading = true;
			Integer r = CAllData.NETWORK_RUNNING;
			try {
				// connect server
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				mHttpClient = new DefaultHttpClient(httpParameters);

				HttpPost mPost = new HttpPost("http://shop.example/api_user/login?store_id=" + CAllData.STORE_ID);
				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("account", CAllData.m_userEmail));
				pairs.add(new BasicNameValuePair("pwd", CAllData.m_userPassword));
				// Sends account and pwd URL-encoded as a UTF-8 form body; only the store id is in
				// the query string.
				mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				
				// get data
				HttpResponse response = mHttpClient.execute(mPost);
				// status code 200 is success
				int res = response.getStatusLine().getStatusCode();
				if (res == 200) {
					// get into, download result
					InputStream is = response.getEntity().getContent();
					byte[] tmpData = new byte[1024];
					ByteArrayBuffer buf = new ByteArrayBuffer(1024);
					// download result
					while (true) {
						int n = is.read(tmpData);
						if (n == -1)
							break;
						buf.append(tmpData, 0, n);
					}
					// conver result to json and update data
					String str = new String(buf.toByteArray(), "UTF-8");
					try {
						JSONObject result_obj = new JSONObject(str);
						String status = result_obj.getString("status");
						// NETWORK_SUCCESS below only means the reply was read and parsed. Whether
						// the login was accepted is carried by CAllData.m_isLogin and mMsg.
						if (status.equals("0")) {
							CAllData.m_isLogin = true;
							CAllData.m_userUid = result_obj.getString("uid");
							CAllData.m_userSid = result_obj.getString("sid");
							// The preferences file name comes from R.string.setting_name and is
							// opened in private mode 0. commit writes it synchronously on this
							// background thread.
							SharedPreferences.Editor PE = CAllData.m_activity.getSharedPreferences(CAllData.m_activity.getString(R.string.setting_name), 0).edit();
							PE.putString("EMAIL", CAllData.m_userEmail);
							PE.putString("PASSWORD", CAllData.m_userPassword);
							PE.commit();
						} else {
							// A refused login empties uid and sid, so later requests built from
							// them, such as the history query, carry empty values.
							CAllData.m_isLogin = false;
							mMsg = result_obj.getString("msg");
							CAllData.m_userUid = "";
							CAllData.m_userSid = "";
						}
						CAllData.m_isLoginLoaded = true;
						r = CAllData.NETWORK_SUCCESS;
					} catch (JSONException e) {
						r = CAllData.NETWORK_FAILED;
					}
				} else {
					r = CAllData.NETWORK_FAILED;
				}
			} catch (IOException e) {
				r = CAllData.NETWORK_FAILED;
			} finally {
				// Releases connections on every exit path from the request.
				if (mHttpClient != null)
					mHttpClient.getConnectionManager().shutdown();
			}
			return r;
		}
		return CAllData.NETWORK_RUNNING;
	}
	
	protected void onCancelled(Integer result) {
		// Only the task that set the flag clears it; a task that skipped returned NETWORK_RUNNING
		// and leaves it alone.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isLoginLoading = false;
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		super.onCancelled();
	}

	protected void onPostExecute(Integer result) {
		// Clears the guard before the callback, so the service may start another login from inside
		// callbackLogin.
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isLoginLoading = false;
		if (CAllData.m_myService != null) {
			CAllData.m_myService.callbackLogin(result, mMsg, mFinishWhenDone, mWhichActivity);
		}
	}
}
