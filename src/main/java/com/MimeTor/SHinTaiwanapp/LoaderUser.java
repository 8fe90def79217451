/*
 * Looks up the profile for the current session with a GET that carries the store id and the
 * URL-encoded uid and sid. On status "0" the account, name, address, phone and nick name from
 * "data" overwrite the user fields in CAllData, and the user counts as logged in. Any other status
 * ends the session by blanking uid and sid, and the server msg is kept. CAllData.m_isUserLoading
 * allows one request at a time, and callbackUser receives the result code, msg and status.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderUser extends AsyncTask<String,Integer,Integer> {

	DefaultHttpClient  mHttpClient;
	String mMsg = "";
	String mStatus = "";
	
	@Override
	protected Integer doInBackground(String... serverURL) {

		// returned as-is when a user request is already running
		int resultCode = CAllData.NETWORK_RUNNING;

		if( !CAllData.m_isUserLoading ) {
			
			CAllData.m_isUserLoading = true;
			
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
		        
		        // uid and sid are encoded as UTF-8 so characters such as & or = in them cannot
		        // split the query string.
		        HttpGet mGet = new HttpGet("http://shop-api.example/api_user?store_id=" + CAllData.STORE_ID + "&uid="+URLEncoder.encode(CAllData.m_userUid, HTTP.UTF_8)+"&sid="+URLEncoder.encode(CAllData.m_userSid, HTTP.UTF_8));
		        
		        HttpResponse response = mHttpClient.execute(mGet);
				
				if(response.getStatusLine().getStatusCode() == 200) {
					
					InputStream inputStream = response.getEntity().getContent();
					
					byte[] mData = new byte[1024];
					int     readCnt = 0;
					
					ByteArrayBuffer mBackBuffer = new ByteArrayBuffer(1024);
					
					// Collects the body in 1024-byte reads until -1 and decodes it only once the
					// stream is drained.
					while( true ) {
						readCnt = inputStream.read(mData);
						if( readCnt == -1 )
							break;
						mBackBuffer.append(mData, 0, readCnt);
					}
					
					String mBackString = new String(mBackBuffer.toByteArray(), HTTP.UTF_8);
					
					try {
						
						JSONObject result_obj = new JSONObject(mBackString);
						
						mStatus = result_obj.getString("status");
							
						if( mStatus.equals("0")) {
							
							JSONObject mb_data = result_obj.getJSONObject("data");
							
							CAllData.m_isLogin = true;
							// The server's account value becomes m_userEmail, the same field
							// LoaderRegister sends as account.
							CAllData.m_userEmail = mb_data.getString("account");
							CAllData.m_userName = mb_data.getString("name");
							CAllData.m_userAddress = mb_data.getString("addr");
							CAllData.m_userPhone = mb_data.getString("tel");
							CAllData.m_userNick = mb_data.getString("nick_name");
													
						}
						else {
							
							// After this, later requests that send uid and sid, such as a remit,
							// carry empty values until a new session is set.
							CAllData.m_isLogin = false;
							CAllData.m_userUid = "";
							CAllData.m_userSid = "";
							mMsg = result_obj.getString("msg");
							
						}
						
						// Set for rejections too; m_isLogin, not this flag, tells whether the
						// session is valid.
						CAllData.m_isUserLoaded = true;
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
		// Releases the flag only when this task owned it; after a cancel the service gets no
		// callback.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isUserLoading = false;
		if( mHttpClient != null )
			mHttpClient.getConnectionManager().shutdown();
		super.onCancelled();
	}
	
    protected void onPostExecute(Integer result) {

		// A NETWORK_RUNNING result came from a task that found another one running, so the flag
		// stays with that one.
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isUserLoading = false;
		
		if( CAllData.m_myService !=  null )
			CAllData.m_myService.callbackUser(result, mMsg, mStatus);

		
    }

}
