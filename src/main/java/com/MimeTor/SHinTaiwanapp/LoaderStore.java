/*
 * Fetches the shop's summary by posting an empty request with the store id. It copies name, news,
 * news_on and the item, category, feature and question counts from the reply's "data" object into
 * CAllData.m_store. CAllData.m_isStoreLoading keeps only one such request in flight. onPostExecute
 * clears it unless the result is NETWORK_RUNNING, calls CAllData.m_myService.callbackStore, and
 * refreshes the main list when ActivityMain is the current activity.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderStore extends AsyncTask<String,Integer,Integer> {

	DefaultHttpClient  mHttpClient;
	
	@Override
	protected Integer doInBackground(String... serverURL) {

		// returned as-is when a store request is already running
		int resultCode = CAllData.NETWORK_RUNNING;

		if( !CAllData.m_isStoreLoading ) {
			
			CAllData.m_isStoreLoading = true;
			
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
		        
		        // No form body is attached; the store id in the query string is the only input.
		        HttpPost mPost = new HttpPost("http://shop-api.example/api_store?store_id=" + CAllData.STORE_ID);
		        
		        HttpResponse response = mHttpClient.execute(mPost);
				
				if(response.getStatusLine().getStatusCode() == 200) {
					
					InputStream inputStream = response.getEntity().getContent();
					
					byte[] mData = new byte[1024];
					int     readCnt = 0;
					
					ByteArrayBuffer mBackBuffer = new ByteArrayBuffer(1024);
					
					// Chunks are collected whole and decoded as UTF-8 in one pass, so characters
					// split across reads stay intact.
					while( true ) {
						readCnt = inputStream.read(mData);
						if( readCnt == -1 )
							break;
						mBackBuffer.append(mData, 0, readCnt);
					}
					
					String mBackString = new String(mBackBuffer.toByteArray(), HTTP.UTF_8);
					
					try {
						
						JSONObject result_obj = new JSONObject(mBackString);
						
						// Every field is read as a string, counts included. A missing key throws
						// JSONException and leaves NETWORK_FAILED, though fields copied before it
						// keep their new values.
						JSONObject mb_data = result_obj.getJSONObject("data");
							
						CAllData.m_store.name = mb_data.getString("name");
						CAllData.m_store.news = mb_data.getString("news");
						CAllData.m_store.news_on = mb_data.getString("news_on");
						CAllData.m_store.items_cnt = mb_data.getString("items_cnt");
						CAllData.m_store.cates_cnt = mb_data.getString("cates_cnt");
						CAllData.m_store.features_cnt = mb_data.getString("features_cnt");
						CAllData.m_store.questions_cnt = mb_data.getString("questions_cnt");

						// Reached only after all seven fields were copied.
						CAllData.m_isStoreLoaded = true;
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
		// Frees the flag only if this task owned it; no callback or list refresh happens after a
		// cancel.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isStoreLoading = false;
		if( mHttpClient != null )
			mHttpClient.getConnectionManager().shutdown();
		super.onCancelled();
	}
	
    protected void onPostExecute(Integer result) {

		// A NETWORK_RUNNING result means another task holds the flag, so it is left set.
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isStoreLoading = false;
		
		if( CAllData.m_myService !=  null )
			CAllData.m_myService.callbackStore(result);
		
		// 檢查目前活動是否有列表，有的話就更新
		if(CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityMain") ) 
			Utility.updateMainList(false);
		
    }

}
