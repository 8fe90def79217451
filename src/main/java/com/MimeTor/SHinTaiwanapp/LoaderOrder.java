/*
 * Posts the user's credentials, the cart as JSON and the delivery details to the checkout
 * calculation on a background thread. It stores the returned order id, costs and checkout options
 * in CAllData. CAllData.m_isOrderLoading keeps only one such request running: doInBackground sets
 * it and the completion callbacks clear it. The flag is kept when this task returned
 * NETWORK_RUNNING because another request held it. The outcome code goes to the service through
 * callbackOrder.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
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

public class LoaderOrder extends AsyncTask<String, Integer, Integer> {

	DefaultHttpClient mHttpClient;
	
	@Override
	protected Integer doInBackground(String... serverURL) {
		if(CAllData.m_isOrderLoading)
			return CAllData.NETWORK_RUNNING;
		else
			CAllData.m_isOrderLoading = true;
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			mHttpClient = new DefaultHttpClient(httpParameters);
	    	
	    	HttpPost mPost = new HttpPost("http://shop.example/api_checkout/calculate?store_id=" + CAllData.STORE_ID);
	    	
	    	List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    		pairs.add(new BasicNameValuePair("uid", CAllData.m_userUid));
    		pairs.add(new BasicNameValuePair("sid", CAllData.m_userSid));
    		// The whole cart travels as one JSON string inside a single form field.
    		pairs.add(new BasicNameValuePair("items", Utility.cartToJson()));
    		pairs.add(new BasicNameValuePair("transport_type", CAllData.m_orderTransportType));
    		pairs.add(new BasicNameValuePair("name", CAllData.m_orderName));
    		pairs.add(new BasicNameValuePair("addr", CAllData.m_orderAddress));
    		pairs.add(new BasicNameValuePair("tel", CAllData.m_orderPhone));
    		mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
    		
    		HttpResponse response = mHttpClient.execute(mPost);
    		int res = response.getStatusLine().getStatusCode();
    		
    		// Any status other than 200 skips parsing and ends in NETWORK_FAILED, which still
    		// clears the loading flag in onPostExecute.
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

    			try {
    				JSONObject result_obj = new JSONObject(str);

    				// These fields are written one at a time. A reply that lacks checkouts
    				// therefore still updates them, keeps the old checkout map and returns
    				// NETWORK_FAILED.
    				CAllData.m_orderId = result_obj.getString("order_id");
    				// The transport type sent in the request is replaced by the one the server
    				// returns.
    				CAllData.m_orderTransportType = result_obj.getString("transport_type");
    				CAllData.m_orderTransportCost = result_obj.getString("transport_cost");
    				CAllData.m_orderTotalCost = result_obj.getString("total");
    				
    				JSONArray checkout_array = result_obj.getJSONArray("checkouts");

    				HashMap<String, CheckoutData> checkoutHashMap = new HashMap<String, CheckoutData>();

    				for(int i=0; i<checkout_array.length(); i++) {
    					JSONObject json_item = checkout_array.getJSONObject(i);

    					CheckoutData checkout = new CheckoutData();
    					checkout.type = json_item.getString("type");

    					// Keys are array indices as strings, so entries can be looked up by
    					// Integer.toString(i) for i below m_numCheckout. For example, three
    					// checkouts give keys "0" to "2" and a count of 3.
    					checkoutHashMap.put(Integer.toString(i), checkout);
    				}

    				// The old map object is emptied before the field is pointed at the new one, so
    				// any code still holding the old reference sees no entries.
    				CAllData.m_checkoutHashMap.clear();
    				CAllData.m_checkoutHashMap = checkoutHashMap;
    				CAllData.m_numCheckout = CAllData.m_checkoutHashMap.size();
    				CAllData.m_isOrderLoaded = true;
    				return CAllData.NETWORK_SUCCESS;
    			} catch (JSONException e) {
    			}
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
		// Clears the flag under the same rule as onPostExecute; a null result means doInBackground
		// gave no value, so the flag is left alone.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isOrderLoading = false;
		if(mHttpClient != null)
			mHttpClient.getConnectionManager().shutdown();
		
	    super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Only a task that set the flag clears it; a NETWORK_RUNNING result leaves the other
		// request's flag in place.
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isOrderLoading = false;
		if(CAllData.m_myService != null)
			CAllData.m_myService.callbackOrder(result);
	}
}
