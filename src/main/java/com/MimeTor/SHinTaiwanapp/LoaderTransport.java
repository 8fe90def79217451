/*
 * Loads the shop's shipping options. A bodyless POST with the store id returns a "data" array, and
 * each entry gives a type and a cost. Entries go into a fresh map keyed by array position as
 * strings ("0", "1", ...). Only after the whole array parses is that map swapped into
 * CAllData.m_transportHashMap, with m_numTransport set to its size. CAllData.m_isTransportLoading
 * guards against overlapping runs as in the other loaders, and onPostExecute reports through
 * callbackTransport.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderTransport extends AsyncTask<String,Integer,Integer> {

	DefaultHttpClient  mHttpClient;
	
	@Override
	protected Integer doInBackground(String... serverURL) {

		// returned as-is when a transport request is already running
		int resultCode = CAllData.NETWORK_RUNNING;

		if( !CAllData.m_isTransportLoading ) {
			
			CAllData.m_isTransportLoading = true;
			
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
		        HttpPost mPost = new HttpPost("http://shop-api.example/api_store/transport?store_id=" + CAllData.STORE_ID);
		        
		        HttpResponse response = mHttpClient.execute(mPost);
		        
		        int statusCode = response.getStatusLine().getStatusCode();
		        
				if(statusCode == 200) {
					
					InputStream inputStream = response.getEntity().getContent();
					
					byte[] mData = new byte[1024];
					int     readCnt = 0;
					
					ByteArrayBuffer mBackBuffer = new ByteArrayBuffer(1024);
					
					// Appends only the bytes actually read, then decodes once so multi-byte
					// characters across chunk edges survive.
					while( true ) {
						readCnt = inputStream.read(mData);
						if( readCnt == -1 )
							break;
						mBackBuffer.append(mData, 0, readCnt);
					}
					
					String mBackString = new String(mBackBuffer.toByteArray(), HTTP.UTF_8);
					
					try {
						
						JSONObject result_obj = new JSONObject(mBackString);

						JSONArray mb_data = result_obj.getJSONArray("data");
						
						// Built apart from the shared map, so a JSONException partway through the
						// array leaves the previous options untouched.
						HashMap<String, TransportData>  mHashMap = new HashMap<String, TransportData>();
						
						for( int i = 0; i < mb_data.length(); ++i ) {
							
							JSONObject  json_item = mb_data.getJSONObject(i);
							
							TransportData    transport = new TransportData();
							transport.type = json_item.getString("type");
							transport.cost = json_item.getString("cost");
							
							// An array of three entries gives the keys "0", "1" and "2"; because
							// keys are positions, indices 0 to m_numTransport-1 reach every entry.
							mHashMap.put(Integer.toString(i), transport);
							
						}
						
						// Empties the old instance before the reference moves, so any code still
						// holding it sees no entries.
						CAllData.m_transportHashMap.clear();
						CAllData.m_transportHashMap = mHashMap;
				
						// An empty "data" array still succeeds, giving zero options.
						CAllData.m_numTransport = CAllData.m_transportHashMap.size();
						
						CAllData.m_isTransportLoaded = true;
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
		// Frees the flag only if this task set it; callbackTransport is not called after a cancel.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isTransportLoading = false;
		if( mHttpClient != null )
			mHttpClient.getConnectionManager().shutdown();
		super.onCancelled();
	}
	
    protected void onPostExecute(Integer result) {

		// A NETWORK_RUNNING task never owned the flag, so it must not clear it.
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isTransportLoading = false;
		
		if( CAllData.m_myService !=  null )
			CAllData.m_myService.callbackTransport(result);
		
    }

}
