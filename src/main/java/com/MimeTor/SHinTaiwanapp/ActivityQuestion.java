/*
 * Shows the question-and-answer thread for one item and lets a logged-in user post a new question.
 * The item's id comes from the starting intent and becomes a position key for
 * CAllData.m_itemHashMap. Each onResume asks the service to load the questions for that position
 * and then redraws. Until the item's questionLoaded flag is "true", only a loading dialog is
 * shown. After that, the item name, its first image and one bubble row per question are built in
 * code. Without a login, the send button opens the login screen instead.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityQuestion extends FragmentActivity{
	ProgressDialog 		mLoadingDialog;
	
	/**
	 * The item id from the "ID" extra, which ActivityMain's question branch supplies.
	 */
	String				mID;
	/**
	 * Decimal-string key into CAllData.m_itemHashMap, looked up by id through
	 * Utility.getItemPosByID.
	 */
	int					mPos;
	int					mTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		Utility.getLastState(savedInstanceState);

		CAllData.m_activity = this;
		if (Utility.isMyServiceRunning() == false)	Utility.beginService();
		Utility.initImageLoader();
		Utility.initTitlebar(getString(R.string.title_name));

        mTab = CAllData.m_tab;

		// getExtras() must not be null here, so every start of this screen has to carry the "ID"
		// extra.
		mID = getIntent().getExtras().getString("ID");
		mPos = Utility.getItemPosByID(mID);

		Button sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(btnListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		CAllData.m_activity = this;
		if (Utility.isMyServiceRunning() == false)	Utility.beginService();
		Utility.initImageLoader();
		Utility.initRadioGroup(mTab);

		// The load is requested before updateData, which draws whatever the shared item holds at
		// this moment.
		if (CAllData.m_myService != null)
			CAllData.m_myService.doLoadQuestionsContent(Integer.toString(mPos));
		updateData(true);
	}

	public void onPause() {
		super.onPause();

		overridePendingTransition(0, 0);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    Utility.saveLastState(savedInstanceState);
	}

	void addImages(ItemData item)
	{
    	LinearLayout layout = (LinearLayout) findViewById(R.id.imagesLayout);
    	layout.removeAllViews();

    	for (int i = 0; i < Integer.valueOf(item.imgs_cnt); i++)
    	{
			String url = "http://storehost.example/item_imgs/" + item.id + "_" + item.imgs_items.get(i) + ".jpg";
	    	
			ImageView image = new ImageView(CAllData.m_activity);

			LayoutParams para;
			para = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			para.leftMargin = 10;
			para.rightMargin = 10;

			image.setLayoutParams(para);
			layout.addView(image);
				
			ImageLoader.getInstance().displayImage(url, image, Utility.m_options);
    	}
	}

    void updateData(boolean isDrawImage)
	{
		ItemData item = CAllData.m_itemHashMap.get(Integer.toString(mPos));
		
		// The flags are strings, so only the exact text "true" counts as loaded.
		if (item.questionLoaded.equals("true") == false)
			mLoadingDialog = ProgressDialog.show(ActivityQuestion.this, "載入中", "請稍候...", true, true);
		else
		{
			TextView name = (TextView) findViewById(R.id.name);

			// When isDrawImage is false, the name and image are left as they are and only the
			// question rows are rebuilt.
			if (isDrawImage)
			{
				ImageView im = (ImageView) findViewById(R.id.img);
				
				name.setText(item.name);

				// Once the item is loaded, the first entry of imgs_items names the picture;
				// otherwise the view gets a flat grey fill.
				if (item.loaded.equals("true"))
				{
					String url = "http://storehost.example/item_imgs/" + item.id + "_" + item.imgs_items.get(0) + ".jpg";
					ImageLoader.getInstance().displayImage(url, im, Utility.m_options);
				}
				else
					im.setBackgroundColor(0xFFAAAAAA);
			}
			
			addQuestion(item);
		}
	}

    void addQuestion(ItemData item)
	{
    	LinearLayout layoutAll = (LinearLayout) findViewById(R.id.qaLayout);
    	// Cleared first, so a repeated onResume rebuilds the rows instead of adding copies.
    	layoutAll.removeAllViews();
    	
    	// numQuestions is a string parsed on each pass, and entries are keyed "0", "1" and so on
    	// in m_questionHashMap.
    	for (int i = 0; i < Integer.valueOf(item.numQuestions); i++)
    	{
    		QuestionsContentData q = item.m_questionHashMap.get(Integer.toString(i));
    		
    		RelativeLayout layout = new RelativeLayout(CAllData.m_activity);

    		TextView content = new TextView(CAllData.m_activity);
    		TextView time = new TextView(CAllData.m_activity);
    		ImageView edge = new ImageView(CAllData.m_activity);
    		
    		// Each question uses a block of four ids starting at 100; for i=2 these are 108 to
    		// 111. The RIGHT_OF, LEFT_OF and BELOW rules below point at these ids.
    		layout.setId(i*4+100);
    		content.setId(i*4+101);
    		time.setId(i*4+102);
    		edge.setId(i*4+103);
    		 
    		content.setText(q.comment);
    		content.setTextColor(0xFFFFFFFF);
    		content.setGravity(Gravity.CENTER);
    		content.setPadding(20, 10, 20, 10);

            time.setText(q.created_at + " by " + q.user_name);
            time.setTextColor(0xFF8D908F);
            time.setGravity(Gravity.CENTER);
            time.setPadding(20, 10, 20, 10);

			LayoutParams paraC = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The edge graphic has a fixed size of 20 by 55 pixels.
			LayoutParams paraE = new RelativeLayout.LayoutParams(20, 55);
			LayoutParams paraT = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    		// When reply is anything other than "0", the edge sits at the left, the bubble to its
    		// right, and the time is left-aligned. When reply is "0", the row is mirrored to the
    		// right. Both bubbles share one background colour.
    		if (q.reply.equals("0") == false)
    		{
        		content.setBackgroundColor(0xFF393332);
        		edge.setBackgroundResource(R.drawable.a_edge);

                paraE.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paraE.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                
                paraC.addRule(RelativeLayout.RIGHT_OF, i*4+103);
                paraC.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paraC.setMargins(0, 0, 30, 0);    	                
                
                paraT.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		}
    		else
    		{
        		content.setBackgroundColor(0xFF393332);
        		edge.setBackgroundResource(R.drawable.q_edge);

        		paraE.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paraE.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                
                paraC.addRule(RelativeLayout.LEFT_OF, i*4+103);
                paraC.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paraC.setMargins(30, 0, 0, 0);

                paraT.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		}		

    		// In both layouts the time line sits below the bubble.
    		paraT.addRule(RelativeLayout.BELOW, i*4+101);
    		
    		content.setLayoutParams(paraC);
    		edge.setLayoutParams(paraE);
    		time.setLayoutParams(paraT);

    		layout.addView(content);
    		layout.addView(edge);
    		layout.addView(time);
            
    		layoutAll.addView(layout);
    	}
	}
	    
    /**
     * Shows a confirmation whose single button only closes the dialog.
     */
    void showSuccess()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(CAllData.m_activity);
		builder.setTitle("問於答");
		builder.setMessage("新增成功");
		builder.setPositiveButton("確定", new  DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		}).show();	
    }

    private View.OnClickListener btnListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			// Without a login, the typed question stays in the field while the login screen opens.
			if (CAllData.m_isLogin == true)
			{
				EditText inputQuestion = (EditText) findViewById(R.id.inputQuestion);
				
				if (inputQuestion.getText().toString().equals("") == false)
				{
					if (CAllData.m_myService != null)
						CAllData.m_myService.doLoadAsk(Integer.toString(mPos), inputQuestion.getText().toString());
					
					// The input is cleared as soon as the request is made; the dialog shows even
					// when the service is not bound.
					inputQuestion.setText("");

					mLoadingDialog = ProgressDialog.show(ActivityQuestion.this, "載入中", "請稍候...", true, true);
				}
			}
			else
			{
	    		Intent intent = new Intent();
	    		intent.setClass(CAllData.m_activity, ActivityLogin.class);
	
	    		Bundle bundle = new Bundle();
	    		bundle.putString("FINISH_WHEN_DONE", "true");
	    		bundle.putString("WHICH_ACTIVITY", "");
	    		intent.putExtras(bundle);
	    		CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		}
    };
}
