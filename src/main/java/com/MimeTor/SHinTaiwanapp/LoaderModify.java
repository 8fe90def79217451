/*
 * Sends the user's profile fields from CAllData to the server as a form-encoded PUT on a
 * background thread. It parses the JSON reply into login state and passes the outcome to the
 * service. CAllData.m_isModifyLoading is the shared guard: doInBackground sets it, and
 * onPostExecute or onCancelled clears it. The flag is left set when this task returned
 * NETWORK_RUNNING because another request already held it. mMsg and mStatus are filled in the
 * background and read by onPostExecute, which runs only after doInBackground returns.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderModify extends AsyncTask<String, Integer, Integer> {

	DefaultHttpClient mHttpClient;
	/**
	 * Server message and status passed to callbackModify; both stay empty when no reply is parsed.
	 */
	String mMsg = "";
	String mStatus = "";
	
	// Result codes: 1 = loaded, 2 = failed, 3 = already loading
	@Override
	protected Integer doInBackground(String... serverURL) {
		// Returning NETWORK_RUNNING without touching the flag tells the callbacks that this task
		// must not clear a flag owned by the request already in flight.
		if(CAllData.m_isModifyLoading)
			return CAllData.NETWORK_RUNNING;
		else
			CAllData.m_isModifyLoading = true;
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connecting and reading each wait up to 15000 ms; a timeout raises an IOException,
			// which ends in NETWORK_FAILED.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			mHttpClient = new DefaultHttpClient(httpParameters);
	    	
	    	HttpPut mPut = new HttpPut("http://shop.example/api_user/?store_id=" + CAllData.STORE_ID);
	    	
	    	List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    		pairs.add(new BasicNameValuePair("uid", CAllData.m_userUid));
    		pairs.add(new BasicNameValuePair("sid", CAllData.m_userSid));
    		pairs.add(new BasicNameValuePair("name", CAllData.m_userName));
    		pairs.add(new BasicNameValuePair("addr", CAllData.m_userAddress));
    		pairs.add(new BasicNameValuePair("tel", CAllData.m_userPhone));
    		pairs.add(new BasicNameValuePair("nick_name", CAllData.m_userNick));
    		pairs.add(new BasicNameValuePair("email", CAllData.m_userEmail));
    		mPut.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
    		
    		HttpResponse response = mHttpClient.execute(mPut);
    		int res = response.getStatusLine().getStatusCode();
    		
    		if(res == 200) {
    			InputStream is = response.getEntity().getContent();

    			byte[] tmpData = new byte[1024];
    			int n = 0;
    			ByteArrayBuffer buf = new ByteArrayBuffer(1024);
    			while (true) {
    				n = is.read(tmpData);
    				if (n == -1)
    					break;
    				buf.append(tmpData, 0, n);
    			}
    			// The bytes are gathered first and decoded once, so a multi-byte UTF-8 character
    			// split across two 1024-byte reads still decodes correctly.
    			String str = new String(buf.toByteArray(), "UTF-8");

    			try {
    				JSONObject result_obj = new JSONObject(str);
    				
    				// mStatus is set before msg is read, so if msg is missing, the JSONException
    				// yields NETWORK_FAILED yet the callback still receives the status.
    				mStatus = result_obj.getString("status");
    				
    				// Any status other than "0" logs the user out by clearing uid and sid.
    				if(mStatus.equals("0")) {
    					CAllData.m_isLogin = true;
    				}
    				else {
    					mMsg = result_obj.getString("msg");
    					CAllData.m_isLogin = false;
    					CAllData.m_userUid = "";
    					CAllData.m_userSid = "";
    				}
    				CAllData.m_isModifyLoaded = true;
    				return CAllData.NETWORK_SUCCESS;
    			} catch (JSONException e) {
    			}
		    }
		}
		catch(IOException e) {			
		} finally {
			// Runs on every exit, including the success return, so the client's connections are
			// always shut down before the result is delivered.
			if (mHttpClient != null)
				mHttpClient.getConnectionManager().shutdown();
		}
		
		return CAllData.NETWORK_FAILED;
	}
	
	@Override
	protected void onCancelled(Integer result) {
		// A null result means doInBackground gave no value, so the flag is left as it is.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isModifyLoading = false;
		if(mHttpClient != null)
			mHttpClient.getConnectionManager().shutdown();
		
	    super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isModifyLoading = false;
		if(CAllData.m_myService != null)
			CAllData.m_myService.callbackModify(result, mMsg, mStatus);
	}
}
