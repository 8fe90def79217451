/*
 * Asks the server to price the current cart on a background thread and stores the total, the saved
 * amount and a discount message in CAllData. The service is then notified, and ActivityCart is
 * updated if it is the current screen. CAllData.m_isCartPriceLoading allows only one such request
 * at a time. doInBackground sets it, and the completion callbacks clear it unless this task
 * returned NETWORK_RUNNING. Any reply with status 200 counts as NETWORK_SUCCESS, even one whose
 * body cannot be parsed.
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
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderPrice extends AsyncTask<String, Integer, Integer> {

	DefaultHttpClient mHttpClient;
	
	@Override
	protected Integer doInBackground(String... serverURL) {
		if(CAllData.m_isCartPriceLoading)
			return CAllData.NETWORK_RUNNING;
		else
			CAllData.m_isCartPriceLoading = true;
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			mHttpClient = new DefaultHttpClient(httpParameters);
	    	
	    	// Only the cart items are sent; no user credentials go with this request.
	    	HttpPost mPost = new HttpPost("http://shop.example/api_checkout/precal?store_id=" + CAllData.STORE_ID);
	    	
	    	List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    		pairs.add(new BasicNameValuePair("items", Utility.cartToJson()));
    		mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
    		
    		HttpResponse response = mHttpClient.execute(mPost);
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
    			
    			String str = new String(buf.toByteArray(), "UTF-8");

    			// Counts as loaded even if the response cannot be parsed; defaults are kept then
    			CAllData.m_isCartPriceLoaded = true;
				// Resetting here keeps a message or amount from an earlier run from outliving this
				// reply.
				CAllData.m_cartInfo = "";
				CAllData.m_cartAmount = "0";
				CAllData.m_cartSave = "0";

    			try {
    				JSONObject result_obj = new JSONObject(str);
    				
    				String total = result_obj.getString("total");
    				
    				JSONArray discounts_array = result_obj.getJSONArray("discounts");

    				// save adds up the difference of every discount. Take a first entry of type A,
    				// discount 9, difference 50, and a second entry of another type, discount 100,
    				// difference 100. The first sets the message from its template ending in a
    				// comma, the second is appended with no separator, and m_cartSave becomes
    				// "150".
    				int save = 0;
    				
    				for(int i=0; i<discounts_array.length(); i++) {
    					JSONObject json_item = discounts_array.getJSONObject(i);

    					// Only the first discount replaces the message and starts save; later ones
    					// are appended to both.
    					if(i==0) {
        					if(json_item.getString("type").equals("A")) {
        						CAllData.m_cartInfo = "此次消費享"+json_item.getString("discount")+"折優惠，";
        					}
        					else {
        						CAllData.m_cartInfo = "此次消費享"+json_item.getString("discount")+"元折扣，";
        					}
        					save = Integer.valueOf(json_item.getString("difference"));
    					}
    					else {
        					if(json_item.getString("type").equals("A")) {
        						CAllData.m_cartInfo += json_item.getString("discount")+"折優惠";
        					}
        					else {
        						CAllData.m_cartInfo += json_item.getString("discount")+"元折扣";
        					}
        					save += Integer.valueOf(json_item.getString("difference"));
    					}
    				}

    				// The total and saved amount are stored only after the whole array parses. A
    				// JSONException partway through leaves them at their defaults, while
    				// m_cartInfo may already hold part of the message.
    				CAllData.m_cartAmount = total;
    				CAllData.m_cartSave = Integer.toString(save);
    			} catch (JSONException e) {
    			}
    			
    			return CAllData.NETWORK_SUCCESS;
		    }
		}
		catch(IOException e) {			
		} finally {
			if (mHttpClient != null)
				mHttpClient.getConnectionManager().shutdown();
		}
		
		return CAllData.NETWORK_FAILED;
	}
	
	@Override
	protected void onCancelled(Integer result) {
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isCartPriceLoading = false;
		if(mHttpClient != null)
			mHttpClient.getConnectionManager().shutdown();
		
	    super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isCartPriceLoading = false;
		if(CAllData.m_myService != null)
			CAllData.m_myService.callbackPrice(result);
		
		// Comparing the class name ensures the cast to ActivityCart happens only when that screen
		// is current; it then redraws and closes its loading dialog if one exists.
		if(CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityCart")) {
			((ActivityCart) CAllData.m_activity).updateData();
			if(((ActivityCart) CAllData.m_activity).mLoadingDialog != null)
				((ActivityCart) CAllData.m_activity).mLoadingDialog.dismiss();
		}
	}
}
