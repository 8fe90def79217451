/*
 * Fetches the store's featured items, each with an id, name and price, and swaps them into the
 * shared CAllData feature map. It uses the same one-load-at-a-time pattern as the other loaders.
 * CAllData.m_isFeatureLoading is checked and set in doInBackground and released in onPostExecute
 * or onCancelled only by the owning task, while a call made during a load gets NETWORK_RUNNING.
 * After a load the service is notified, and ActivityMain's list is refreshed if that activity is
 * current.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderFeature extends AsyncTask<String, Integer, Integer>{
	DefaultHttpClient mHttpClient;
	
    @Override
    protected Integer doInBackground(final String... serverURL) {
        if(CAllData.m_isFeatureLoading==false)
        {
        	CAllData.m_isFeatureLoading=true;
        	
	        try {
	        	HttpParams httpParameters = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
	            mHttpClient = new DefaultHttpClient( httpParameters);
	            // The store is chosen by the store_id query parameter, and the request has no
	            // body.
	            HttpPost mPost = new HttpPost("http://shop.example/api_item/feature?store_id=" + CAllData.STORE_ID);
	            HttpResponse response = mHttpClient.execute(mPost);
	            int res=response.getStatusLine().getStatusCode();
	            if(res ==HttpStatus.SC_OK)
	            {
	            	InputStream is=response.getEntity().getContent();
	            	byte[] tmpData = new byte[1024];
	                int n=0;   
	                ByteArrayBuffer buf = new ByteArrayBuffer(1024);    
	                while((n = is.read(tmpData)) != -1)
	                {
	                	buf.append(tmpData, 0, n);
	                }
	                String responseText = new String(buf.toByteArray(),"UTF-8");	
	                
	                try{
		        		
		        		JSONObject result_obj=new JSONObject(responseText);            	
		        		JSONArray items_array=result_obj.getJSONArray("items");           		
		        		// The map is filled completely before shared state is touched, so a
		        		// missing id, name or price in any entry throws JSONException and keeps
		        		// the old map.
		        		HashMap<String, FeatureData> featureHashMap = new HashMap<String,FeatureData>();
		        		
		        		for(int i=0;i<items_array.length();i++){
		        			
		        			JSONObject json_item=items_array.getJSONObject(i);
		            		
		        			FeatureData feature=new FeatureData();
		        			feature.id=json_item.getString("id");
		        			feature.name=json_item.getString("name");
		        			// Price stays as the server's string, not a number.
		        			feature.price=json_item.getString("price");
		        			// Index keys "0" to length-1 line up with m_numFeature; five features
		        			// give "0" through "4" and a count of 5.
		        			featureHashMap.put(Integer.toString(i), feature);
		        		}
		        		
		        		// Clearing first also empties the old map object for any code still
		        		// holding a reference to it.
		        		CAllData.m_featureHashMap.clear();
		        		CAllData.m_featureHashMap=featureHashMap;
		        		CAllData.m_numFeature=CAllData.m_featureHashMap.size();
		        		CAllData.m_isFeatureLoaded=true;	        		
		        		return CAllData.NETWORK_SUCCESS;
		        	}catch(JSONException ex){
		        		
		        	}  
	            }
	        } catch (IOException ex) {
	        	
	        } finally {
	        	if (mHttpClient != null)
	        		mHttpClient.getConnectionManager().shutdown();
	        }
	        // A non-200 status, an IOException, a timeout or bad JSON all end here.
	        return CAllData.NETWORK_FAILED;
        }
        return CAllData.NETWORK_RUNNING;
    }

    @Override
    protected void onCancelled(Integer result) {
        if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isFeatureLoading=false;
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(result!=CAllData.NETWORK_RUNNING) CAllData.m_isFeatureLoading=false;
    	if(CAllData.m_myService!=null)
			CAllData.m_myService.callbackFeature(result);
    	if(CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityMain"))
    	{
    		// true is passed only when the feature function is the one selected.
    		if(CAllData.m_funcSelection==CAllData.FUNC_FEATURE)
    			Utility.updateMainList(true);
    		else
    			Utility.updateMainList(false);
    	}
    }
}
