/*
 * Loads the questions posted for one item, named by its key in CAllData.m_itemHashMap, with a GET
 * on a background thread. The results go into that item's m_questionHashMap. Each item has its own
 * loading guard, the string "true" or "false" in questionLoading. Different items can therefore
 * load at once, but each item loads only once at a time. While CAllData.m_isRefreshing is set, the
 * task returns NETWORK_CANCELED before touching anything, and the callbacks then skip all per-item
 * work.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderQuestionsContent extends AsyncTask<String, Integer, Integer> {

	DefaultHttpClient mHttpClient;
	/**
	 * Key of the item in CAllData.m_itemHashMap; it is assigned only after the refresh check
	 * passes.
	 */
	String m_itemPos;
	
	@Override
	protected Integer doInBackground(String... itemPos) {
		// This returns before m_itemPos is set, which is why both callbacks test for
		// NETWORK_CANCELED before using the key: it would still be null.
		if(CAllData.m_isRefreshing)
			return CAllData.NETWORK_CANCELED;
		
		m_itemPos = itemPos[0];
		// The key must be present in m_itemHashMap with a non-null questionLoading, or this line
		// throws.
		if(CAllData.m_itemHashMap.get(m_itemPos).questionLoading.equals("true"))
			return CAllData.NETWORK_RUNNING;
		else
			CAllData.m_itemHashMap.get(m_itemPos).questionLoading = "true";
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			mHttpClient = new DefaultHttpClient(httpParameters);
	    	
	    	// The item's id goes into the path, so one request shape serves every item.
	    	HttpGet mGet = new HttpGet("http://shop.example/api_question/item/"+CAllData.m_itemHashMap.get(m_itemPos).id+"?store_id="+CAllData.STORE_ID);
    		HttpResponse response = mHttpClient.execute(mGet);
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

    			try {
    				JSONObject result_obj = new JSONObject(str);

    				JSONArray questions_array = result_obj.getJSONArray("questions");
    				
    				ItemData item = CAllData.m_itemHashMap.get(m_itemPos);

    				HashMap<String, QuestionsContentData> questionHashMap = new HashMap<String, QuestionsContentData>();

    				for(int i=0; i<questions_array.length(); i++) {
    					JSONObject json_item = questions_array.getJSONObject(i);

    					QuestionsContentData q = new QuestionsContentData();
    					q.id = json_item.getString("id");
    					q.user_name = json_item.getString("user_name");
    					q.created_at = json_item.getString("created_at");
    					q.reply = json_item.getString("reply");
    					q.comment = json_item.getString("comment");

    					questionHashMap.put(Integer.toString(i), q);
    				}

    				// The item's map and count are replaced only after every question parses. A
    				// parse error leaves the old map and questionLoaded as they were and logs the
    				// exception.
    				item.m_questionHashMap.clear();
    				item.m_questionHashMap = questionHashMap;
    				item.numQuestions = item.m_questionHashMap.size();
    				item.questionLoaded = "true";
    				return CAllData.NETWORK_SUCCESS;
    			} catch (JSONException e) {
    				Log.i("Service", e.toString());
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
		// Only a task that set the item's flag clears it: NETWORK_RUNNING means another task owns
		// the flag, and NETWORK_CANCELED means m_itemPos was never set.
		if (result != null && result != CAllData.NETWORK_RUNNING && result != CAllData.NETWORK_CANCELED) CAllData.m_itemHashMap.get(m_itemPos).questionLoading = "false";
		if(mHttpClient != null)
			mHttpClient.getConnectionManager().shutdown();
		
	    super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// A request stopped by a refresh sends no callback to the service and leaves the item's
		// flag untouched.
		if(result != CAllData.NETWORK_CANCELED) {
			if (result != CAllData.NETWORK_RUNNING) CAllData.m_itemHashMap.get(m_itemPos).questionLoading = "false";
			if(CAllData.m_myService != null)
				CAllData.m_myService.callbackQuestionsContent(result, m_itemPos);
		}
	}
}
