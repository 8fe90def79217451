/*
 * Downloads the store's category list and swaps it into the shared CAllData category map, updating
 * the count and loaded flag. doInBackground runs only when CAllData.m_isCatesLoading is clear; it
 * sets the flag, and any other call returns NETWORK_RUNNING. onPostExecute clears the flag for the
 * owning task, notifies the service and, if ActivityMain is current, refreshes its list.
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

public class LoaderCates extends AsyncTask<String, Integer, Integer>{
	DefaultHttpClient mHttpClient;
	
    @Override
    protected Integer doInBackground(final String... serverURL) {
        // This check-and-set of the shared flag stops two category loads from both rebuilding the
        // map at once.
        if(CAllData.m_isCatesLoading==false)
        {
        	CAllData.m_isCatesLoading=true;
        	
	        try {
	        	HttpParams httpParameters = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
	            mHttpClient = new DefaultHttpClient( httpParameters);
	            HttpPost mPost = new HttpPost("http://shop.example/api_store/cate?store_id=" + CAllData.STORE_ID);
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
		        		JSONArray items_array=result_obj.getJSONArray("cates");           		
		        		// The new map is built off to the side, so a JSONException partway through
		        		// leaves the previous category map and count untouched.
		        		HashMap<String, CatesData> catesHashMap = new HashMap<String,CatesData>();
		        		
		        		for(int i=0;i<items_array.length();i++){
		        			
		        			JSONObject json_item=items_array.getJSONObject(i);
		            		
		        			CatesData cates=new CatesData();
		        			cates.id=json_item.getString("id");
		        			cates.name=json_item.getString("name");
		        			// Keys are array indexes as strings from "0" to length-1, matching
		        			// m_numCates set below; three categories give keys "0", "1" and "2".
		        			catesHashMap.put(Integer.toString(i), cates);
		        		}
		        		
		        		// Clearing before reassigning also empties the old map object, so anything
		        		// still holding it sees no categories.
		        		CAllData.m_catesHashMap.clear();
		        		CAllData.m_catesHashMap=catesHashMap;
		        		CAllData.m_numCates=CAllData.m_catesHashMap.size();
		        		CAllData.m_isCatesLoaded=true;	        		
		        		return CAllData.NETWORK_SUCCESS;
		        	}catch(JSONException ex){
		        		
		        	}  
	            }
	        } catch (IOException ex) {
	        	
	        } finally {
	        	if (mHttpClient != null)
	        		mHttpClient.getConnectionManager().shutdown();
	        }
	        // Reached on a non-200 status, an IOException or 15 s timeout, or a JSONException
	        // while parsing.
	        return CAllData.NETWORK_FAILED;
        }
        return CAllData.NETWORK_RUNNING;
    }

    @Override
    protected void onCancelled(Integer result) {
        // Only a task that took the flag may release it.
        if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isCatesLoading=false;
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(result!=CAllData.NETWORK_RUNNING) CAllData.m_isCatesLoading=false;
    	if(CAllData.m_myService!=null)
			CAllData.m_myService.callbackCates(result);
    	
    	// The list refresh is passed true only when the category function is the one selected.
    	if(CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityMain"))
    	{
    		if(CAllData.m_funcSelection==CAllData.FUNC_CATE)
    			Utility.updateMainList(true);
    		else
    			Utility.updateMainList(false);
    	}
    }
}
