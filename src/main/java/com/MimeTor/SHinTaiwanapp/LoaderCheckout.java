/*
 * Submits checkout for the current order and keeps the payment info the server returns.
 * doInBackground posts the session uid/sid with CAllData.m_orderId and m_orderCheckoutType. On a
 * 200 reply it stores the reply's info text in CAllData.m_orderInfo and saves it to shared
 * preferences under REMIT_INFO. The shared CAllData.m_isCheckoutLoading flag allows one checkout
 * at a time, and onPostExecute releases it and reports to the service.
 */
package com.MimeTor.SHinTaiwanapp;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class LoaderCheckout extends AsyncTask<String, Integer, Integer>{
	DefaultHttpClient mHttpClient;
    
    @Override
    protected Integer doInBackground(final String... serverURL) {
        // A call made while a checkout is running returns NETWORK_RUNNING and leaves the flag to
        // the task that set it.
        if(CAllData.m_isCheckoutLoading==false)
        {
        	CAllData.m_isCheckoutLoading=true;
        	
	        try {
	        	HttpParams httpParameters = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
	            mHttpClient = new DefaultHttpClient( httpParameters);
	            HttpPost mPost = new HttpPost("http://shop.example/api_checkout/checkout?store_id=" + CAllData.STORE_ID);
	            
	            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(); 
	            nameValuePairs.add(new BasicNameValuePair("uid", CAllData.m_userUid));
	            nameValuePairs.add(new BasicNameValuePair("sid", CAllData.m_userSid));
	            nameValuePairs.add(new BasicNameValuePair("order_id", CAllData.m_orderId));
	            // Both order values are read from CAllData when the request is sent, so they must
	            // be set before this task executes.
	            nameValuePairs.add(new BasicNameValuePair("checkout_type", CAllData.m_orderCheckoutType));
	            mPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));         
	            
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

		        		// Because this runs before parsing, a 200 reply whose body is not JSON or
		        		// lacks info leaves m_orderInfo and REMIT_INFO at their previous values.
		        		CAllData.m_isCheckoutLoaded=true;
		        		
	        			JSONObject result_obj=new JSONObject(responseText);            	
		        		CAllData.m_orderInfo=result_obj.getString("info");
		        		// The preferences file is named by R.string.setting_name and opened
		        		// through the current activity with mode 0, which is private.
		        		SharedPreferences settings = CAllData.m_activity.getSharedPreferences(CAllData.m_activity.getString(R.string.setting_name), 0);
		        		SharedPreferences.Editor PE = settings.edit();
		        		PE.putString("REMIT_INFO", CAllData.m_orderInfo);
		        		// commit writes before it returns, so the saved info is on disk before
		        		// success is reported.
		        		PE.commit();
		        		return CAllData.NETWORK_SUCCESS;
		        	}catch(JSONException ex){
		        		// the checkout already counts as loaded here
		        		return CAllData.NETWORK_SUCCESS;
		        	}  
	            }
	        } catch (IOException ex) {
	        	
	        } finally {
	        	if (mHttpClient != null)
	        		mHttpClient.getConnectionManager().shutdown();
	        }
	        // Reached on a non-200 status or an IOException, including the 15 s connect and read
	        // timeouts.
	        return CAllData.NETWORK_FAILED;
        }
        return CAllData.NETWORK_RUNNING;
    }

    @Override
    protected void onCancelled(Integer result) {
        // Releases the flag only when this task had taken it, judged by a non-null result other
        // than NETWORK_RUNNING.
        if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isCheckoutLoading=false;
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(result!=CAllData.NETWORK_RUNNING) CAllData.m_isCheckoutLoading=false;
    	if(CAllData.m_myService!=null)
			CAllData.m_myService.callbackCheckout(result);
    	
    }
}
