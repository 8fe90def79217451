/*
 * Posts a user's question about one item to the store's question API and, when the server accepts
 * it, records the question locally so the lists update without a reload. doInBackground takes the
 * item's position key and the comment text and sends them with the session uid/sid from CAllData.
 * The shared CAllData.m_isAskLoading flag lets only one post run at a time. onPostExecute releases
 * that flag, hands the outcome to the service callback, and tells ActivityQuestion to show success
 * when it is in front.
 */
package com.MimeTor.SHinTaiwanapp;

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

public class LoaderAsk extends AsyncTask<String, Integer, Integer>{
	DefaultHttpClient mHttpClient;
    String mMsg;
    String mStatus;
    String m_itemPos;
    String m_comment;
    
    public LoaderAsk(){
    	mMsg="";
    	mStatus="";
    }
	
    @Override
    protected Integer doInBackground(String... para) {
        // Needs two arguments: para[0] is a key into CAllData.m_itemHashMap and para[1] is the
        // comment body; both are kept for the callback.
        m_itemPos=para[0];
        m_comment=para[1];
        // A second task that arrives while one is in flight returns NETWORK_RUNNING without
        // touching the flag, so only the task that set it clears it later.
        if(CAllData.m_isAskLoading==false)
        {
        	CAllData.m_isAskLoading=true;
	        try {
	        	HttpParams httpParameters = new BasicHttpParams();
	            // Connect and read each time out after 15 s; a timeout surfaces as an IOException
	            // and ends as NETWORK_FAILED.
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
	            mHttpClient = new DefaultHttpClient( httpParameters);
	            HttpPost mPost = new HttpPost("http://shop.example/api_question/item/"+CAllData.m_itemHashMap.get(m_itemPos).id+"?store_id="+CAllData.STORE_ID);
	            
	            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(); 
	            nameValuePairs.add(new BasicNameValuePair("uid", CAllData.m_userUid));
	            nameValuePairs.add(new BasicNameValuePair("sid", CAllData.m_userSid));
	            nameValuePairs.add(new BasicNameValuePair("comment", m_comment));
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
		        		JSONObject result_obj=new JSONObject(responseText);
		        		mStatus=result_obj.getString("status");
		        		// Any reply that parses gives NETWORK_SUCCESS, but only status "0" means
		        		// accepted. For any other status the server's msg goes to mMsg, so callers
		        		// must check mStatus.
		        		if(mStatus.equals("0"))
		        		{
		        			ItemData item=CAllData.m_itemHashMap.get(m_itemPos);
		        			QuestionsContentData q=new QuestionsContentData();
			        		q.id=item.id;
			        		q.user_name="我";
			        		q.created_at="剛剛";
			        		q.reply="0";
			        		q.comment=m_comment;
			        		// The key is the current count as a string, which keeps keys
			        		// "0".."n-1": with 3 questions the new one goes under "3" and
			        		// numQuestions becomes 4.
			        		item.m_questionHashMap.put(Integer.toString(item.numQuestions),q);
			        		item.numQuestions=item.m_questionHashMap.size();
			        		
			        		boolean done=false;
		        			// Walks the global summary by its index keys and bumps the count on
		        			// the row for this item, so "2" becomes "3".
		        			for(int i=0;i<CAllData.m_numQuestions;i++)
		        			{
		        				QuestionsData questions=CAllData.m_questionsHashMap.get(Integer.toString(i));
		        				if(questions.id.equals(item.id))
		        				{
		        					questions.questions_cnt=Integer.toString(Integer.valueOf(questions.questions_cnt).intValue()+1);
		        					done=true;
		        				}
		        			}
		        			// There is no row for this item yet, so one is appended under the next
		        			// index with a count of "1".
		        			if(done==false)
		        			{
		        				QuestionsData questions=new QuestionsData();
		        				questions.id=item.id;
		        				questions.name=item.name;
		        				questions.questions_cnt="1";
		        				CAllData.m_questionsHashMap.put(Integer.toString(CAllData.m_numQuestions),questions);
		        				CAllData.m_numQuestions=CAllData.m_questionsHashMap.size();
		        			}
		        		}
		        		else
		        		{
		        			mMsg=result_obj.getString("msg");
		        		}
		        		CAllData.m_isAskLoaded=true;
		        		return CAllData.NETWORK_SUCCESS;
		        	}catch(JSONException ex){
		        		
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
        // Releases the flag only if this task set it, meaning its result is neither null nor
        // NETWORK_RUNNING.
        if (result != null && result != CAllData.NETWORK_RUNNING) CAllData.m_isAskLoading=false;
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(result!=CAllData.NETWORK_RUNNING) CAllData.m_isAskLoading=false;
    	if(CAllData.m_myService!=null)
			CAllData.m_myService.callbackAsk(result,mMsg,mStatus,m_itemPos,m_comment);
    	// showSuccess runs on any NETWORK_SUCCESS, including replies whose status was not "0".
    	if(CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityQuestion")&&result==CAllData.NETWORK_SUCCESS)
    		((ActivityQuestion) CAllData.m_activity).showSuccess();
    }
}
