/*
 * Fetches the list of question categories on a background thread with a POST that has no body. It
 * replaces CAllData.m_questionsHashMap with the parsed entries. CAllData.m_isQuestionsLoading
 * prevents overlapping requests: doInBackground sets it, and the completion callbacks clear it
 * unless this task returned NETWORK_RUNNING. After the service is notified, the main list is
 * refreshed when ActivityMain is the current screen.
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

public class LoaderQuestions extends AsyncTask<String, Integer, Integer> {

	DefaultHttpClient mHttpClient;
	
	@Override
	protected Integer doInBackground(String... serverURL) {
		if(CAllData.m_isQuestionsLoading)
			return CAllData.NETWORK_RUNNING;
		else
			CAllData.m_isQuestionsLoading = true;
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			mHttpClient = new DefaultHttpClient(httpParameters);
	    	
	    	// No form entity is set, so the store id in the query string is the only parameter
	    	// sent.
	    	HttpPost mPost = new HttpPost("http://shop.example/api_question?store_id=" + CAllData.STORE_ID);
    		HttpResponse response = mHttpClient.execute(mPost);
    		int res = response.getStatusLine().getStatusCode();
    		
    		// Any status other than 200 skips parsing and returns NETWORK_FAILED.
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
    				JSONArray items_array = result_obj.getJSONArray("items");

    				HashMap<String, QuestionsData> questionsHashMap = new HashMap<String, QuestionsData>();

    				for(int i=0; i<items_array.length(); i++) {
    					JSONObject json_item = items_array.getJSONObject(i);

    					QuestionsData questions = new QuestionsData();
    					questions.id = json_item.getString("id");
    					questions.name = json_item.getString("name");
    					// questions_cnt is kept as the string the server sent and is not parsed as
    					// a number here.
    					questions.questions_cnt = json_item.getString("questions_cnt");

    					// Entries are keyed "0", "1" and so on in array order. An empty items
    					// array gives an empty map and a count of 0, but still returns
    					// NETWORK_SUCCESS.
    					questionsHashMap.put(Integer.toString(i), questions);
    				}

    				// Clearing first empties the previous map object itself, not just the field's
    				// reference to it.
    				CAllData.m_questionsHashMap.clear();
    				CAllData.m_questionsHashMap = questionsHashMap;
    				CAllData.m_numQuestions = CAllData.m_questionsHashMap.size();
    				CAllData.m_isQuestionsLoaded = true;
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
		// A null result means doInBackground gave no value, so the flag is left alone.
		if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isQuestionsLoading = false;
		if(mHttpClient != null)
			mHttpClient.getConnectionManager().shutdown();
		
	    super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (result != CAllData.NETWORK_RUNNING) CAllData.m_isQuestionsLoading = false;
		if(CAllData.m_myService != null)
			CAllData.m_myService.callbackQuestions(result);
		
		// The list is refreshed only on ActivityMain; the argument is true exactly when the
		// question function is the current selection.
		if(CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityMain")) {
			if(CAllData.m_funcSelection == CAllData.FUNC_QUESTION)
				Utility.updateMainList(true);
			else
				Utility.updateMainList(false);
		}
	}
}
