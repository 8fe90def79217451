/*
 * Downloads the store's item catalogue in the background and replaces CAllData.m_itemHashMap with
 * a fresh map holding id, name and price for each item. CAllData.m_isItemLoading stops fetches
 * from overlapping, and the task that set it clears it in onPostExecute or onCancelled. After the
 * service callback, the main screen's list is rebuilt if ActivityMain is current. LoaderItemDetail
 * later fills in per-item details using the same position keys.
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
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderItem extends AsyncTask<String, Integer, Integer> {
	
	DefaultHttpClient mHttpClient;
	
	protected Integer doInBackground(String... serverURL) {
		// A task that finds a fetch already running returns NETWORK_RUNNING without touching the
		// network or the flag.
		if (!CAllData.m_isItemLoading) {
			CAllData.m_isItemLoading = true;
			Integer r = CAllData.NETWORK_RUNNING;
			try {
				// connect server
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read each time out after 15000 ms and end as NETWORK_FAILED.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				mHttpClient = new DefaultHttpClient(httpParameters);
				
				// Only the store id is sent, in the query string; the POST has no body.
				HttpPost mPost = new HttpPost("http://shop.example/api_item?store_id=" + CAllData.STORE_ID);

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
						// Reads in chunks into a growing buffer until end of stream, then decodes
						// the whole body once as UTF-8.
						int n = is.read(tmpData);
						if (n == -1)
							break;
						buf.append(tmpData, 0, n);
					}
					// conver result to json and update data
					String str = new String(buf.toByteArray(), "UTF-8");
					try {
						JSONObject result_obj = new JSONObject(str);
						JSONArray items_array = result_obj.getJSONArray("items");
						
						// Keys are the item's position as a string, so the first item is "0". The
						// map is built aside and swapped in only after all items parse, so a
						// JSONException leaves the old catalogue in place.
						HashMap<String, ItemData> itemHashMap = new HashMap<String, ItemData>();
						for (int i = 0; i < items_array.length(); i++) {
							JSONObject json_item = items_array.getJSONObject(i);
							ItemData item = new ItemData();
							item.id = json_item.getString("id");
							item.name = json_item.getString("name");
							item.price = json_item.getString("price");
							itemHashMap.put(Integer.toString(i), item);
						}
						// The old map is emptied before the field is repointed, so stale
						// references to it see no items.
						CAllData.m_itemHashMap.clear();
						CAllData.m_itemHashMap = itemHashMap;
						CAllData.m_numItem = CAllData.m_itemHashMap.size();
						
						CAllData.m_isItemLoaded = true;
						r = CAllData.NETWORK_SUCCESS;
					} catch (JSONException e) {
						r = CAllData.NETWORK_FAILED;
					}
				} else {
					r = CAllData.NETWORK_FAILED;
				}
			} catch (IOException e) {
				r = CAllData.NETWORK_FAILED;
			} finally {
				// Releases connections on every exit path from the request.
				if (mHttpClient != null)
					mHttpClient.getConnectionManager().shutdown();
			}
			return r;
		}
		return CAllData.NETWORK_RUNNING;
	}
	
	protected void onCancelled(Integer result) {
		// Leaves the flag set when this task was the one that skipped because another fetch was
		// running.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isItemLoading = false;
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		super.onCancelled();
	}

	protected void onPostExecute(Integer result) {
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isItemLoading = false;
		if (CAllData.m_myService != null) {
			CAllData.m_myService.callbackItem(result);
		}
		if (CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityMain")) {
			// Tells updateMainList whether the item function is the one currently selected on the
			// main screen.
			if (CAllData.m_funcSelection == CAllData.FUNC_ITEM) {
				Utility.updateMainList(true);
			} else {
				Utility.updateMainList(false);
			}
		}
	}
}
