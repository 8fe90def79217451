/*
 * Filters the item catalogue by a name substring. The search button copies the input into
 * CAllData.m_search and redraws the list through its AdapterSearch, and tapping a row opens
 * ActivityDetail with that item's id. The filter is reset each time the screen is created. Because
 * rows are positions in the filtered list, the tap handler maps a row back to an index in
 * CAllData.m_itemHashMap by counting items whose name contains the search string.
 */
package com.MimeTor.SHinTaiwanapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class ActivitySearch extends FragmentActivity {
    int mTab;
	EditText mInput;
    public ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		
		Utility.getLastState(savedInstanceState);
		
		CAllData.m_activity = this;
		if(!Utility.isMyServiceRunning())
		{
			Utility.beginService();
		}
		Utility.initImageLoader();
		Utility.initTitlebar(getString(R.string.title_name));
		
		
		mTab = CAllData.m_tab;
		
		// Reset on each creation so an earlier query does not carry over into a new search screen.
		CAllData.m_search = "";
		
		mInput = (EditText)findViewById(R.id.input);
		Button searchBtn = (Button)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(btnListener);
		
		initListView();
	}
    
    @Override
	public void onResume()
	{	
		super.onResume();
		CAllData.m_activity = this;
		if(!Utility.isMyServiceRunning())
		{
			Utility.beginService();
		}
		Utility.initImageLoader();	
		Utility.initRadioGroup(mTab);	
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		overridePendingTransition(0,0);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
  	{
      super.onSaveInstanceState(outState);
      Utility.saveLastState(outState);
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        	// Only the shared search string changes here; the list is redrawn through
        	// notifyDataSetChanged on the adapter instance set in initListView.
        	CAllData.m_search = mInput.getText().toString();
        	 ((AdapterSearch)(mListView.getAdapter())).notifyDataSetChanged();
        }
    };
    
    void initTitlebar()
    {
    }
    
    void initListView()
	{
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setAdapter(new AdapterSearch(this));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// map the filtered list position back to the item index
				int realPos = position;
				int cnt = 0;
				
				// realPos takes the value i while cnt equals the tapped position, and cnt grows
				// after each matching item, so the last value assigned is the index of the
				// (position+1)-th match. Example with names A, B, AB, search "B" and position 1:
				// i=0 no match; i=1 matches and cnt becomes 1; i=2 sees cnt==1, so realPos is 2.
				for(int i = 0; i < CAllData.m_numItem; i++)
				{
					if(cnt == position)
					{
						realPos = i;
					}
					
					if(CAllData.m_itemHashMap.get(Integer.toString(i)).name.contains(CAllData.m_search))
					{
						cnt++;
					}
				}
				
				Intent intent = new Intent(ActivitySearch.this, ActivityDetail.class);
				Bundle bundle = new Bundle();
		        // The item id is passed under the key "ID" for ActivityDetail to read.
		        bundle.putString("ID", CAllData.m_itemHashMap.get(Integer.toString(realPos)).id);
		        intent.putExtras(bundle);
		        startActivity(intent);
			}
		});
	}
}
