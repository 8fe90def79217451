/*
 * Fetches the image list for one line item of one past order and stores it on the HistoryItemData
 * already held in CAllData.m_historyHashMap. The two parameters are the order's and the item's
 * position keys. They are kept in fields so onPostExecute can hand them to the service callback
 * and then refresh the order-cart list if that screen is showing. Unlike the other loaders, this
 * one has no in-progress guard.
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
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderHistoryItemDetail extends AsyncTask<String, Integer, Integer> {
	
	DefaultHttpClient mHttpClient;
	/**
	 * The position key of the order in CAllData.m_historyHashMap, for example "0" for the first
	 * order.
	 */
	String m_historyPos;
	String m_itemPos;
	
	protected Integer doInBackground(String... itemPos) {
		m_historyPos = itemPos[0];
		m_itemPos = itemPos[1];
		
		// Starts as NETWORK_FAILED, so a non-200 status, which has no else branch here, also
		// reports failure.
		Integer r = CAllData.NETWORK_FAILED;
		try {
			// connect server
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			mHttpClient = new DefaultHttpClient(httpParameters);
			// Looks up the item by both position strings before the request, because its id is
			// part of the URL.
			HistoryItemData item = (CAllData.m_historyHashMap.get(m_historyPos)).m_itemHashMap.get(m_itemPos);
			
			HttpPost mPost = new HttpPost("http://shop.example/api_item/single/" + item.id 
					+ "?store_id=" + CAllData.STORE_ID);

			// get data
			HttpResponse response = mHttpClient.execute(mPost);
			// 200 is success
			int res = response.getStatusLine().getStatusCode();
			if (res == 200) {
				// get into, download result
				InputStream is = response.getEntity().getContent();
				// Reads the body in 1024-byte chunks into a growing buffer and decodes it as UTF-8
				// only after end of stream.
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
					item.imgs_cnt = json_item.getString("imgs_cnt");
					String imgs = json_item.getString("imgs_items");
					// Turning both brackets into commas lets every entry be taken as the text
					// between consecutive commas. For "[a,b]" this gives ",a,b,". From idx 0 the
					// next comma is at 2, yielding "a". From idx 2 the next is at 4, yielding "b".
					// No comma follows 4, so the loop ends with [a, b].
					imgs = imgs.replace("[", ",");
					imgs = imgs.replace("]", ",");
					int idx = 0;
					item.imgs_items = new ArrayList<String>();
					while (imgs.indexOf(",", idx + 1) >= 0) {
						item.imgs_items.add(imgs.substring(idx + 1, imgs.indexOf(",", idx + 1)));
						idx = imgs.indexOf(",", idx+1);
					}
					r = CAllData.NETWORK_SUCCESS;
				} catch (JSONException e) {
					r = CAllData.NETWORK_FAILED;
					// Logs the parse error under the "Service" tag before reporting failure.
					Log.i("Service", e.toString());
				}
			}
		} catch (IOException e) {
			r = CAllData.NETWORK_FAILED;
		} finally {
			// Releases connections on every exit path, including a failed lookup or request.
			if (mHttpClient != null)
				mHttpClient.getConnectionManager().shutdown();
		}
		return r;
	}
	
	protected void onCancelled() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		super.onCancelled();
	}

	protected void onPostExecute(Integer result) {
		if (CAllData.m_myService != null) {
			CAllData.m_myService.callbackHistoryItemDetail(result, m_historyPos, m_itemPos);
		}
		// Casts only after the class-name check confirms the cart screen is current.
		if (CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityHistoryCart")) {
			if (((ActivityHistoryCart)CAllData.m_activity).mListView != null && ((ActivityHistoryCart)CAllData.m_activity).mListView.getAdapter() != null) {
				((AdapterHistoryCart)((ActivityHistoryCart)CAllData.m_activity).mListView.getAdapter()).notifyDataSetChanged();
			}
		}
	}
}
