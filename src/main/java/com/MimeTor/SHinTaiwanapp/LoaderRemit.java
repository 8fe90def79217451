/*
 * Sends a remittance note for the current order. doInBackground posts uid, sid, CAllData.m_orderId
 * and the caller's text as a UTF-8 form and parses the JSON reply. It uses the same one-at-a-time
 * scheme as the other loaders through CAllData.m_isRemitLoading, set here and cleared in
 * onPostExecute or onCancelled unless the result is NETWORK_RUNNING. The outcome reaches
 * CAllData.m_myService.callbackRemit with the result code, the original text and the status.
 */
package com.MimeTor.SHinTaiwanapp;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderRemit extends AsyncTask<String,Integer,Integer> {

	DefaultHttpClient  mHttpClient;
	/**
	 * The text given to execute, echoed back to the callback so the caller can match the reply to
	 * what was sent.
	 */
	String mInfo;
	/**
	 * Only ever "0" or ""; any non-zero server status is reported as "".
	 */
	String mStatus = "";
	
	@Override
	protected Integer doInBackground(String... para) {

		// Execute needs at least one argument. The text is read before the running check, so even
		// a NETWORK_RUNNING callback carries it.
		mInfo = para[0];
		
		// returned as-is when a remit request is already running
		int resultCode = CAllData.NETWORK_RUNNING;

		if( !CAllData.m_isRemitLoading ) {
		
			CAllData.m_isRemitLoading = true;
			
			// returned if the request or the parsing fails
			resultCode = CAllData.NETWORK_FAILED;
			
			try {
				
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 15000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		        
		        mHttpClient = new DefaultHttpClient(httpParameters);
				
		        HttpPost mPost = new HttpPost("http://shop-api.example/api_checkout/remit?store_id=" + CAllData.STORE_ID);
		        
		        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		        // uid and sid are filled by a successful registration and set to "" after a
		        // rejected registration or user lookup.
		        nameValuePairs.add(new BasicNameValuePair("uid", CAllData.m_userUid));  
		        nameValuePairs.add(new BasicNameValuePair("sid", CAllData.m_userSid));
		        nameValuePairs.add(new BasicNameValuePair("order_id", CAllData.m_orderId));
		        nameValuePairs.add(new BasicNameValuePair("info", mInfo));
		        
		        mPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
		        
		        HttpResponse response = mHttpClient.execute(mPost);
				
		        if(response.getStatusLine().getStatusCode() == 200) {
					
					InputStream inputStream = response.getEntity().getContent();
					
					byte[] mData = new byte[1024];
					int     readCnt = 0;
					
					ByteArrayBuffer mBackBuffer = new ByteArrayBuffer(1024);
					
					// Same chunked read as the other loaders; the bytes are decoded once at the
					// end so split UTF-8 sequences survive.
					while( true ) {
						readCnt = inputStream.read(mData);
						if( readCnt == -1 )
							break;
						mBackBuffer.append(mData, 0, readCnt);
					}
					
					String mBackString = new String(mBackBuffer.toByteArray(), HTTP.UTF_8);
					
					try {

						JSONObject result_obj = new JSONObject(mBackString);
						// A non-zero status still falls through to NETWORK_SUCCESS; the rejection
						// shows only in mStatus staying "".
						if( result_obj.getString("status").equals("0")) {
							mStatus = "0";
						}
						
						CAllData.m_isRemitLoaded = true;
						resultCode = CAllData.NETWORK_SUCCESS;
						
					} 
					catch (JSONException e) {
					} 
					
				}
			} 
			catch (IOException e) {
			} finally {
				if (mHttpClient != null)
					mHttpClient.getConnectionManager().shutdown();
			}
		
		}
		return resultCode;
	}
	
	protected void onCancelled(Integer result) {
		// Frees the flag only if this task set it; after a cancel AsyncTask skips onPostExecute,
		// so callbackRemit never runs.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isRemitLoading = false;
		if( mHttpClient != null )
			mHttpClient.getConnectionManager().shutdown();
		super.onCancelled();
	}
	
	protected void onPostExecute(Integer result) {

		// A NETWORK_RUNNING task never owned the flag, so clearing it would free a request still
		// in flight.
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isRemitLoading = false;
		
		if( CAllData.m_myService !=  null )
			CAllData.m_myService.callbackRemit(result, mInfo, mStatus);
		
    }

}
