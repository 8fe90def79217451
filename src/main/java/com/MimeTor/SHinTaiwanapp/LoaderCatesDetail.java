/*
 * Loads the item ids that belong to one category and tags the matching items in
 * CAllData.m_itemHashMap with that category's id. Each category's own loading string stops a
 * second fetch for the same category, in place of a global flag, and loaded becomes "true" once
 * tagging is done. While CAllData.m_isRefreshing is set the task does nothing and returns
 * NETWORK_CANCELED, which both onPostExecute and onCancelled skip.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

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

public class LoaderCatesDetail extends AsyncTask<String, Integer, Integer>{
	DefaultHttpClient mHttpClient;
	String m_itemPos;
	
    @Override
    protected Integer doInBackground(final String... itemPos) {
    	// Returns before m_itemPos is assigned, which is why the cancel and post-execute handlers
    	// bail out on NETWORK_CANCELED instead of looking up a null key.
    	if(CAllData.m_isRefreshing==true)
    		return CAllData.NETWORK_CANCELED;
    	m_itemPos=itemPos[0];
    	
        // itemPos[0] must be a key present in m_catesHashMap; loading is compared as the string
        // "true".
        if(CAllData.m_catesHashMap.get(m_itemPos).loading.equals("true")==false)
        {
        	CAllData.m_catesHashMap.get(m_itemPos).loading="true";
        	
	        try {
	        	HttpParams httpParameters = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
	            mHttpClient = new DefaultHttpClient( httpParameters);
	            HttpPost mPost = new HttpPost("http://shop.example/api_item/cate/"+CAllData.m_catesHashMap.get(m_itemPos).id+"?store_id="+CAllData.STORE_ID);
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
		        		JSONArray item_array=result_obj.getJSONArray("items");           		
		        		CatesData cate=CAllData.m_catesHashMap.get(m_itemPos);
		        		
		        		for(int i=0;i<item_array.length();i++){
		        			
		        			JSONObject json_item=item_array.getJSONObject(i);
		        			// Searches item keys "0" to m_numItem-1 in order for each returned id,
		        			// so the cost is returned items times loaded items; ids not among the
		        			// loaded items are skipped.
		        			for(int j=0;j<CAllData.m_numItem;j++){
		        				ItemData item = CAllData.m_itemHashMap.get(Integer.toString(j));
		        				// equals is called on the stored String id with the raw JSON
		        				// value, so the reply's id must be a JSON string to match.
		        				if(item.id.equals(json_item.get("id"))){
		        					item.cateId=cate.id;
		        					break;
		        				}
		        			}       			
		        		}
		        		// The category is marked loaded only after every returned id has been
		        		// handled.
		        		cate.loaded="true";
		        		return CAllData.NETWORK_SUCCESS;
		        	}catch(JSONException ex){
		                
		        		// The error is logged, then the code falls through to NETWORK_FAILED.
		        		Log.i("Service",ex.toString());
		        	}  
	            }
	        } catch (IOException ex) {
	        	
	        } finally {
	        	if (mHttpClient != null)
	        		mHttpClient.getConnectionManager().shutdown();
	        }
	        return CAllData.NETWORK_FAILED;
        }
        return CAllData.NETWORK_RUNNING;
    }

    @Override
    protected void onCancelled(Integer result) {
        if (result != null && result != CAllData.NETWORK_RUNNING && result != CAllData.NETWORK_CANCELED) CAllData.m_catesHashMap.get(m_itemPos).loading="false";
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(result==CAllData.NETWORK_CANCELED)
    		return;
    	// Resets this category's loading flag unless another task owned it.
    	if(result!=CAllData.NETWORK_RUNNING) CAllData.m_catesHashMap.get(m_itemPos).loading="false";
    	if(CAllData.m_myService!=null)
			CAllData.m_myService.callbackCatesDetail(result,m_itemPos);
    }
}
