/*
 * Builds a list whose rows each hold four square images, with the data set picked from
 * CAllData.m_funcSelection: all items, categories, featured entries, questions, or items in the
 * selected category. getCount turns the chosen set's size into a row count. getView maps row p to
 * data indices 4p to 4p+3, loads each slot's picture through the shared ImageLoader and hides
 * slots past the end. The image size set in the constructor and the row values written in getView
 * are static fields, so every instance shares them. Each image has a ProgressBar that the load
 * listener shows while the picture loads.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class AdapterGrid extends BaseAdapter{
    
	/**
	 * Static, so constructing a new AdapterGrid replaces the activity and inflater seen by every
	 * existing instance.
	 */
	static Activity m_activity = null;
	/**
	 * Overwritten on every getView call with the row being bound and its first data index (row
	 * times four); each call reads only the values it has just written.
	 */
	static int m_item1Position, m_listPosition;
	static int m_imageWidth, m_imageHeight;
	static LayoutInflater m_inflater=null;
	
    public AdapterGrid(Activity a) 
    {
    	m_activity = a;
        m_inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Screen width minus 30 density-scaled pixels, split four ways and truncated: a 1080-pixel
        // screen at density 3 gives (1080 - 90) / 4 = 247.5, stored as 247.
        m_imageWidth = (int) ((Utility.getScreenX() - 30*Utility.getScreenDensity())/4.0);
        // Cells are square, so the height copies the width.
        m_imageHeight = m_imageWidth;
    }
    @Override
    public int getCount() 
    {
    	// Each row holds four images.
    	int res = 0;
    	
    	// Rows are ceil(count / 4): 10 entries give ceil(2.5) = 3 rows, 8 give 2, and 0 give 0.
    	if (CAllData.m_funcSelection == CAllData.FUNC_ITEM)
    	{
    		res = (int)Math.ceil(CAllData.m_numItem/4.0);    		
    	}
    	else if (CAllData.m_funcSelection == CAllData.FUNC_CATE)
    	{
    		res = (int)Math.ceil(CAllData.m_numCates/4.0);    		
    	}
    	else if (CAllData.m_funcSelection == CAllData.FUNC_FEATURE)
    	{
    		res = (int)Math.ceil(CAllData.m_numFeature/4.0);    		
    	}
    	else if (CAllData.m_funcSelection == CAllData.FUNC_QUESTION)
       	{
       		res = (int)Math.ceil(CAllData.m_numQuestions/4.0);    		
       	}
    	else if (CAllData.m_funcSelection == CAllData.FUNC_ITEM_IN_CATE)
       	{
       		// getView finds this category's items by scanning m_itemHashMap for a matching cateId.
       		// If this count differs from that scan, trailing rows come out blank or some items
       		// never get a slot.
       		res = (int)Math.ceil(Utility.getNumItemInCateByID(CAllData.m_cateSelection)/4.0);    		
       	}
    	else
        	res = (int)Math.ceil(CAllData.m_numItem/4.0);
    	
    	return res; 
    }
    
    int getPosition(int position)
    {
    	return position;
    }

    @Override
    public Object getItem(int position) 
    {
    	// Returns the boxed row index itself, not an entry from the data maps.
    	return position; 
    }
    
    @Override
    public long getItemId(int position) 
    {
    	return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// Runs before any ImageLoader call below, and is repeated for every row that is bound.
    	Utility.initImageLoader();
    	
    	View vi=convertView;
        final ViewHolder holder;     
        
        // Only a freshly inflated row pays for findViewById and sizing. A recycled row reuses the
        // ViewHolder stored in its tag and keeps the cell size it was given at inflation.
        if (convertView==null)
        {
            vi = m_inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.m_image1 = (ImageView)vi.findViewById(R.id.image1);
            holder.m_image2 = (ImageView)vi.findViewById(R.id.image2);
            holder.m_image3 = (ImageView)vi.findViewById(R.id.image3);
            holder.m_image4 = (ImageView)vi.findViewById(R.id.image4);
            holder.m_progress1 = (ProgressBar)vi.findViewById(R.id.progress1);
            holder.m_progress2 = (ProgressBar)vi.findViewById(R.id.progress2);
            holder.m_progress3 = (ProgressBar)vi.findViewById(R.id.progress3);
            holder.m_progress4 = (ProgressBar)vi.findViewById(R.id.progress4);
            
            holder.m_image1.setLayoutParams(new RelativeLayout.LayoutParams(m_imageWidth, m_imageHeight));
            holder.m_image2.setLayoutParams(new RelativeLayout.LayoutParams(m_imageWidth, m_imageHeight));
            holder.m_image3.setLayoutParams(new RelativeLayout.LayoutParams(m_imageWidth, m_imageHeight));
            holder.m_image4.setLayoutParams(new RelativeLayout.LayoutParams(m_imageWidth, m_imageHeight));
                      
            vi.setTag(holder);
        }
        else
        {
        	holder=(ViewHolder)vi.getTag();
        }
        
        m_listPosition = position;
        // Row p covers indices 4p to 4p+3. Row 2 covers 8 to 11, so with 10 entries slots 10 and
        // 11 are hidden.
        m_item1Position = m_listPosition * 4; 
        
		// Arrays let each branch below handle the four slots by index i.
		ImageView[] im_array = new ImageView[4];
		im_array[0] = holder.m_image1;
		im_array[1] = holder.m_image2;
		im_array[2] = holder.m_image3;
		im_array[3] = holder.m_image4;
		
		final ProgressBar[] progress_array = new ProgressBar[4];
		progress_array[0] = holder.m_progress1;
		progress_array[1] = holder.m_progress2;
		progress_array[2] = holder.m_progress3;
		progress_array[3] = holder.m_progress4;
		
		if (CAllData.m_funcSelection == CAllData.FUNC_ITEM)
		{	        		        
	        for (int i=0;i<4;i++)
	        {
	        	final ImageView im = im_array[i];
				final ProgressBar progress = progress_array[i];

				// Reset first because a recycled row may still show a spinner. The listener turns
				// it back on only when this slot's own load starts.
				progress.setVisibility(View.GONE); 
	        	int pos = m_item1Position + i;

	        	if (pos < CAllData.m_numItem)
	        	{
	        		// Entries are keyed by the decimal string of their index. Every index below
	        		// m_numItem needs an entry, or item.id throws.
	        		ItemData item = CAllData.m_itemHashMap.get(Integer.toString(pos));
	        		String url = "http://store.example/item_imgs/" + item.id + "_1.jpg";		            
		        	
		            // The listener captures this slot's own progress bar, so its callbacks touch
		            // only this cell. onLoadingCancelled leaves the spinner unchanged.
		            ImageLoader.getInstance().displayImage(url, im, Utility.m_options, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									progress.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
		            
		            // Set explicitly because a recycled view may have hidden this slot when it
		            // last showed a shorter final row.
		            im.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		// Past the end of the data set, the slot is hidden rather than left blank, so
	        		// a short last row shows fewer cells.
	        		im.setVisibility(View.GONE);
	        	}
	        }
		}
		else if (CAllData.m_funcSelection == CAllData.FUNC_CATE)
		{	        		        
	        for (int i=0;i<4;i++)
	        {
	        	final ImageView im = im_array[i];
				final ProgressBar progress = progress_array[i];

				progress.setVisibility(View.GONE);
	        	int pos = m_item1Position + i;

	        	if (pos < CAllData.m_numCates)
	        	{
	        		CatesData cate = CAllData.m_catesHashMap.get(Integer.toString(pos));
	        		// Category pictures are named by the category id alone, without the _1 suffix
	        		// that item pictures use.
	        		String url = "http://store.example/cate_imgs/" + cate.id + ".jpg";		            
		        	            
		            ImageLoader.getInstance().displayImage(url, im, Utility.m_options, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									progress.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
		            
		            im.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		im.setVisibility(View.GONE);
	        	}
	        }
		}
		else if (CAllData.m_funcSelection == CAllData.FUNC_FEATURE)
		{	        		        
	        for (int i=0;i<4;i++)
	        {
	        	final ImageView im = im_array[i];
				final ProgressBar progress = progress_array[i];

				progress.setVisibility(View.GONE);
	        	int pos = m_item1Position + i;

	        	if (pos < CAllData.m_numFeature)
	        	{
	        		FeatureData feature = CAllData.m_featureHashMap.get(Integer.toString(pos));
	        		// Featured entries refer to items by id. Utility.getItemPosByID supplies the
	        		// index key into m_itemHashMap, and when no item is stored under that key, get
	        		// returns null and the stub branch runs.
	        		ItemData item = CAllData.m_itemHashMap.get(Integer.toString(Utility.getItemPosByID(feature.id)));
	        		if (item!=null)
	        		{
	        			String url = "http://store.example/item_imgs/" + item.id + "_1.jpg";		            
		        	            
			            ImageLoader.getInstance().displayImage(url, im, Utility.m_options, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									progress.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
	        		}
	        		else
	        		{
	        			// Cancelling first stops a load started for this recycled view's previous
	        			// slot from later replacing the stub image.
	        			ImageLoader.getInstance().cancelDisplayTask(im);
	        			im.setImageDrawable(CAllData.m_activity.getResources().getDrawable(R.drawable.stub));
	        		}
		            
		            // The slot stays visible even when it only shows the stub.
		            im.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		im.setVisibility(View.GONE);
	        	}
	        }
		}
		else if (CAllData.m_funcSelection == CAllData.FUNC_QUESTION)
		{	        		        
	        for (int i=0;i<4;i++)
	        {
	        	final ImageView im = im_array[i];
				final ProgressBar progress = progress_array[i];

				progress.setVisibility(View.GONE);
	        	int pos = m_item1Position + i;

	        	if (pos < CAllData.m_numQuestions)
	        	{
	        		QuestionsData question = CAllData.m_questionsHashMap.get(Integer.toString(pos));
	        		// Same lookup as featured entries, going from question.id to the item's index
	        		// key.
	        		ItemData item = CAllData.m_itemHashMap.get(Integer.toString(Utility.getItemPosByID(question.id)));
	        		if (item != null)
	        		{
	        			String url = "http://store.example/item_imgs/" + item.id + "_1.jpg";		            
		      		            
			            ImageLoader.getInstance().displayImage(url, im, Utility.m_options, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									progress.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									progress.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
	        		}
	        		else
	        		{
	        			// As with featured entries, the pending load for this view is cancelled so
	        			// it cannot overwrite the stub.
	        			ImageLoader.getInstance().cancelDisplayTask(im);
	        			im.setImageDrawable(CAllData.m_activity.getResources().getDrawable(R.drawable.stub));
	        		}
		            
		            im.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		im.setVisibility(View.GONE);
	        	}
	        }
		}
		else if (CAllData.m_funcSelection == CAllData.FUNC_ITEM_IN_CATE)
		{	        		        
	        for (int i=0;i<4;i++)
	        {
	        	final ImageView im = im_array[i];
	        	// Hidden up front. It becomes visible only if the scan below reaches the pos-th
	        	// matching item, so slots past the category's end stay hidden.
	        	im.setVisibility(View.GONE);
				final ProgressBar progress = progress_array[i];

				progress.setVisibility(View.GONE);
	        	int pos = m_item1Position + i;

	        	// Find the pos-th item belonging to the selected category.
	        	int cnt = 0;
	        	// A linear scan over every item, run for each of the four slots. Matches are
	        	// counted in index order: if items 2, 5 and 9 match and pos is 1, the item at
	        	// index 5 is shown.
	        	for (int j=0;j<CAllData.m_numItem;j++)
	        	{
	        		ItemData item = CAllData.m_itemHashMap.get(Integer.toString(j));
	        		// Every item up to m_numItem must exist and have a non-null cateId, or this
	        		// comparison throws.
	        		if (item.cateId.equals(CAllData.m_cateSelection))
	        		{
	        			if (cnt == pos)
	        			{
	        				String url = "http://store.example/item_imgs/" + item.id + "_1.jpg";		            
		     		            
				            ImageLoader.getInstance().displayImage(url, im, Utility.m_options, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										progress.setVisibility(View.VISIBLE);
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										progress.setVisibility(View.GONE);
									}
									
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										progress.setVisibility(View.GONE);
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});
				            
				            im.setVisibility(View.VISIBLE);
	        			}
	        			
	        			cnt++;
	        		}
	        	}
	        }
		}
        
        return vi;
    }
    
    /**
     * Holds the four image and progress-bar pairs found when the row is inflated. It is stored as
     * the row view's tag so recycled rows skip the lookups.
     */
    public static class ViewHolder
    {
    	public ImageView m_image1, m_image2, m_image3, m_image4;
    	public ProgressBar m_progress1, m_progress2, m_progress3, m_progress4;
    }
}
