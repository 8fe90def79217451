/*
 * Posts the calling app's package name as a UTF-8 form field to a fixed HTTP endpoint on a
 * background thread. The response and any I/O failure are ignored. The caller passes a Context as
 * the first execute argument, and the client is built, used and shut down within one
 * doInBackground run.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LoaderStat extends AsyncTask<Context, Integer, Integer> {

    DefaultHttpClient mHttpClient;

    @Override
    protected Integer doInBackground(Context... params) {
    	try {
    		HttpParams httpParams = new BasicHttpParams();
	        // Connect and read waits are each capped at 15000 ms, so a stalled server ends the
	        // task after about 15 seconds per phase.
	        int timeoutConnection = 15000;
	        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
	        int timeoutSocket = 15000;
	        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

	        mHttpClient = new DefaultHttpClient(httpParams);
	        
	        String url = "http://stats.example/app/stat.php";

	        HttpPost mPost = new HttpPost(url);

	        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
	        // The caller must pass at least one Context, and only the first is read.
	        pairs.add(new BasicNameValuePair("package", params[0].getPackageName()));
	        mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
	        
	        mHttpClient.execute(mPost);

    	} catch (IOException e) {
    		// reporting failures are ignored
    	} finally {
    		// The null check covers a failure before the client is built, and shutdown releases
    		// its connections whether or not the post succeeded.
    		if (mHttpClient != null)
    			mHttpClient.getConnectionManager().shutdown();
    	}
        
        // The result is always 0, and onPostExecute does nothing with it.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer param) {
    }

    @Override
    protected void onCancelled() {
    }

}
