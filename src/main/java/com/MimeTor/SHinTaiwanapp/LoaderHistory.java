/*
 * Fetches the signed-in user's order history in the background and rebuilds the shared order map
 * in CAllData from the JSON reply. doInBackground uses CAllData.m_isHistoryLoading as a guard so
 * only one fetch runs at a time. It sends the uid and sid as query parameters, reads the whole
 * body, then parses each order with its discounts and line items into fresh maps that replace the
 * old ones in one step. onPostExecute runs on the UI thread: it clears the guard, notifies the
 * service and, when the history screen is in front, refreshes its list and empty view.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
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

public class LoaderHistory extends AsyncTask<String, Integer, Integer> {
	
	/**
	 * Kept as a field so that onCancelled can shut down the same client that doInBackground
	 * opened.
	 */
	DefaultHttpClient mHttpClient;
	
	protected Integer doInBackground(String... serverURL) {
		// Checks and then sets the shared flag. A second task that finds it set skips the request
		// and returns NETWORK_RUNNING, and onPostExecute uses that value to leave the first task's
		// flag alone.
		if (!CAllData.m_isHistoryLoading) {
			CAllData.m_isHistoryLoading = true;
			Integer r = CAllData.NETWORK_RUNNING;
			try {
				// connect server
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect and the socket read time out after 15000 ms, which surfaces as
				// an IOException and then NETWORK_FAILED.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				mHttpClient = new DefaultHttpClient(httpParameters);

				// The request body is empty, and store, uid and sid travel in the query string.
				// The uid and sid are URL-encoded as UTF-8, so CAllData.m_userUid and m_userSid
				// must be non-null, as LoaderLogin leaves them.
				HttpPost mPost = new HttpPost("http://shop.example/api_user/order?store_id=" + CAllData.STORE_ID 
						+ "&uid=" + URLEncoder.encode(CAllData.m_userUid, "UTF-8") + "&sid=" + URLEncoder.encode(CAllData.m_userSid, "UTF-8"));
				// get data
				HttpResponse response = mHttpClient.execute(mPost);
				// status code 200 is success
				int res = response.getStatusLine().getStatusCode();
				if (res == 200) {
					// get into, download result
					InputStream is = response.getEntity().getContent();
					byte[] tmpData = new byte[1024];
					ByteArrayBuffer buf = new ByteArrayBuffer(1024);
					// download result
					while (true) {
						// Reads 1024-byte chunks until the stream reports -1, and the buffer grows
						// as needed. Decoding happens only once the whole body is in, so a
						// multi-byte UTF-8 character split across two chunks still decodes
						// correctly.
						int n = is.read(tmpData);
						if (n == -1)
							break;
						buf.append(tmpData, 0, n);
					}
					// conver result to json and update data
					String str = new String(buf.toByteArray(), "UTF-8");
					try {
						JSONObject result_obj = new JSONObject(str);
						JSONArray history_array = result_obj.getJSONArray("data");
						
						// Built as a new map and swapped in only after every order parses, so a
						// JSONException partway leaves the previous history intact. Keys are
						// positions as strings ("0", "1", ...), which is how
						// LoaderHistoryItemDetail later looks orders up.
						HashMap<String, HistoryData> historyHashMap = new HashMap<String, HistoryData>();
						
						for (int i = 0; i < history_array.length(); i++) {
							// override data
							JSONObject json_history = history_array.getJSONObject(i);
							HistoryData history = new HistoryData();
							history.id = json_history.getString("id");
							history.transportCost = json_history.getString("transport_cost");
							history.transportType = json_history.getString("transport_type");
							JSONArray discounts_array = json_history.getJSONArray("discounts");
							for (int j = 0; j < discounts_array.length(); ++j) {
								JSONObject json_item = discounts_array.getJSONObject(j);
								// The first discount starts the summary sentence with a fixed
								// prefix, and later ones are appended after a full-width comma.
								// Type "A" picks one suffix and any other type picks the other.
								// With an empty discounts array, discountsString keeps whatever
								// HistoryData starts it with.
								if (j == 0) {
									if (json_item.getString("type").equals("A")) {
										history.discountsString = "此次消費享" + json_item.getString("discount") + "折優惠";
									} else {
										history.discountsString = "此次消費享" + json_item.getString("discount") + "元折扣";
									}
								} else {
									if (json_item.getString("type").equals("A")) {
										history.discountsString += ("，" + json_item.getString("discount") + "折優惠");
									} else {
										history.discountsString += ("，" + json_item.getString("discount") + "元折扣");
									}
								}
							}
							history.storeStatus = json_history.getString("store_status");
							history.userStatus = json_history.getString("user_status");
							history.cashType = json_history.getString("cash_type");
							history.cashInfo = json_history.getString("cash_info");
							history.name = json_history.getString("name");
							history.address = json_history.getString("addr");
							history.phone = json_history.getString("tel");
							history.amount = json_history.getString("amount");
							history.total = json_history.getString("total");
							history.created_at = json_history.getString("created_at");
							JSONArray item_array = json_history.getJSONArray("items");
							HashMap<String, HistoryItemData> itemHashMap = new HashMap<String, HistoryItemData>();
							for (int j = 0; j < item_array.length(); j++) {
								JSONObject json_item = item_array.getJSONObject(j);
								HistoryItemData item = new HistoryItemData();
								item.id = json_item.getString("id");
								item.size = json_item.getString("size");
								item.color = json_item.getString("color");
								item.amount = json_item.getString("amount");
								item.name = json_item.getString("name");
								item.price = json_item.getString("price");
								// Items are also keyed by their position string within the order,
								// so the first item is "0".
								itemHashMap.put(Integer.toString(j), item);
							}
							// Empties the map the new HistoryData object was created with, then
							// points the field at the parsed one.
							history.m_itemHashMap.clear();
							history.m_itemHashMap = itemHashMap;
							history.numItem = history.m_itemHashMap.size();
							historyHashMap.put(Integer.toString(i), history);
						}
						// Empties the old map, so any holder of the old reference sees it empty,
						// then publishes the new map and its count.
						CAllData.m_historyHashMap.clear();
						CAllData.m_historyHashMap = historyHashMap;
						CAllData.m_numHistory = CAllData.m_historyHashMap.size();
						CAllData.m_isHistoryLoaded = true;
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
				// Runs on every path, failures included, so the connections are released once the
				// request ends.
				if (mHttpClient != null)
					mHttpClient.getConnectionManager().shutdown();
			}
			return r;
		}
		return CAllData.NETWORK_RUNNING;
	}
	
	protected void onCancelled(Integer result) {
		// Follows the same rule as onPostExecute: a task that found another fetch running must not
		// clear that fetch's flag.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isHistoryLoading = false;
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		super.onCancelled();
	}

	protected void onPostExecute(Integer result) {
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isHistoryLoading = false;
		if (CAllData.m_myService != null) {
			CAllData.m_myService.callbackHistory(result);
		}
		// Compares the class name before casting, so the cast only happens when the history screen
		// is the current activity.
		if (CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityHistory")) {
			if (((ActivityHistory)CAllData.m_activity).mListView != null && ((ActivityHistory)CAllData.m_activity).mListView.getAdapter() != null) {
				((AdapterHistory)((ActivityHistory)CAllData.m_activity).mListView.getAdapter()).notifyDataSetChanged();
			}
			if (((ActivityHistory)CAllData.m_activity).mEmpty != null) {
				// Shows the empty-state view only when no orders were loaded.
				if (CAllData.m_numHistory == 0) {
					((ActivityHistory)CAllData.m_activity).mEmpty.setVisibility(View.VISIBLE);
				} else {
					((ActivityHistory)CAllData.m_activity).mEmpty.setVisibility(View.GONE);
				}
			}
		}
	}
}
