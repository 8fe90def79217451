/*
 * Loads the full detail of one catalogue item (its images, stock, sizes, colours and content) into
 * the ItemData already held in CAllData.m_itemHashMap under the given position key. Each item
 * carries its own "true"/"false" loading string. Different items can therefore load at once, while
 * the same item is never fetched twice in parallel. A global refresh flag cancels the task before
 * it starts, and onPostExecute then stays silent. Otherwise onPostExecute resets the item's flag
 * and reports to the service.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderItemDetail extends AsyncTask<String, Integer, Integer> {
	
	DefaultHttpClient mHttpClient;
	String m_itemPos;
	
	protected Integer doInBackground(String... itemPos) {
		// Returns before m_itemPos is set, which is why onCancelled and onPostExecute skip the
		// per-item flag for NETWORK_CANCELED.
		if (CAllData.m_isRefreshing) return CAllData.NETWORK_CANCELED;
		m_itemPos = itemPos[0];
		Integer r = CAllData.NETWORK_RUNNING;
		// The key must exist in the map. If the item is already loading, r stays NETWORK_RUNNING
		// and the flag is left for the task that set it.
		if (!CAllData.m_itemHashMap.get(m_itemPos).loading.equals("true")) {
			CAllData.m_itemHashMap.get(m_itemPos).loading = "true";
			// From here on, any path that does not reach the end of parsing reports failure.
			r = CAllData.NETWORK_FAILED;
			try {
				// connect server
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				mHttpClient = new DefaultHttpClient(httpParameters);
				
				HttpPost mPost = new HttpPost("http://shop.example/api_item/single/" + CAllData.m_itemHashMap.get(m_itemPos).id 
						+ "?store_id=" + CAllData.STORE_ID);

				// get data
				HttpResponse response = mHttpClient.execute(mPost);
				// 200 is success
				int res = response.getStatusLine().getStatusCode();
				if (res == 200) {
					// get into, download result
					InputStream is = response.getEntity().getContent();
					byte[] tmpData = new byte[1024];
					ByteArrayBuffer buf = new ByteArrayBuffer(1024);
					// download result
					while (true) {
						int n = is.read(tmpData);
						if (n == -1)
							break;
						buf.append(tmpData, 0, n);
					}
					// conver result to json and update data
					String str = new String(buf.toByteArray(), "UTF-8");
					try {
						JSONObject result_obj = new JSONObject(str);
						JSONObject json_item = result_obj.getJSONObject("data");
						ItemData item = CAllData.m_itemHashMap.get(m_itemPos);
						
						item.imgs_cnt = json_item.getString("imgs_cnt");
						String imgs = json_item.getString("imgs_items");
						// Brackets become commas so each image entry lies between two commas.
						// "[a,b]" becomes ",a,b,", and the loop collects "a" then "b", stopping
						// when no comma follows the last one.
						imgs = imgs.replace("[", ",");
						imgs = imgs.replace("]", ",");
						int idx = 0;
						item.imgs_items = new ArrayList<String>();
						while (imgs.indexOf(",", idx + 1) >= 0) {
							item.imgs_items.add(imgs.substring(idx + 1, imgs.indexOf(",", idx + 1)));
							idx = imgs.indexOf(",", idx+1);
						}
						
						item.stock = json_item.getString("stock");
						
						// Sizes and colours are copied into new lists, and their counts are stored
						// as strings, so an empty array gives "0".
						JSONArray size_array = json_item.getJSONArray("size");
						item.size = new ArrayList<String>();
						for (int j = 0; j < size_array.length(); j++) {
							item.size.add(size_array.getString(j));
						}
						item.size_cnt = Integer.toString(size_array.length());
						
						JSONArray color_array = json_item.getJSONArray("color");
						item.color = new ArrayList<String>();
						for (int j = 0; j < color_array.length(); j++) {
							item.color.add(color_array.getString(j));
						}
						item.color_cnt = Integer.toString(color_array.length());
						item.content = json_item.getString("content");
						
						// Marked loaded only after every field has parsed. A JSONException partway
						// leaves earlier fields updated but loaded unchanged.
						item.loaded = "true";
						r = CAllData.NETWORK_SUCCESS;
					} catch (JSONException e) {
						r = CAllData.NETWORK_FAILED;
						Log.i("Service", e.toString());
					}
				} else {
					r = CAllData.NETWORK_FAILED;
				}
			} catch (IOException e) {
				r = CAllData.NETWORK_FAILED;
			} finally {
				// Runs whether the request succeeded or threw, so the client never outlives the
				// attempt.
				if (mHttpClient != null)
					mHttpClient.getConnectionManager().shutdown();
			}
		}
		return r;
	}
	
	protected void onCancelled(Integer result) {
		// Resets the item's flag only when this task set it. It skips that reset when the task
		// found the item busy or was cancelled by a refresh before m_itemPos was known.
		if (result != null && result != CAllData.NETWORK_RUNNING && result != CAllData.NETWORK_CANCELED) CAllData.m_itemHashMap.get(m_itemPos).loading = "false";
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		super.onCancelled();
	}

	protected void onPostExecute(Integer result) {
		if (result != CAllData.NETWORK_CANCELED) {
			// For refresh-cancelled tasks the callback is suppressed entirely.
			if (result != CAllData.NETWORK_RUNNING) CAllData.m_itemHashMap.get(m_itemPos).loading = "false";
			if (CAllData.m_myService != null) {
				CAllData.m_myService.callbackItemDetail(result, m_itemPos);
			}
		}
	}
}
