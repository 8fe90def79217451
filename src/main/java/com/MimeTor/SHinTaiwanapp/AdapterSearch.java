/*
 * Supplies the rows of the item search list. With an empty CAllData.m_search every item is listed
 * in key order; otherwise only items whose name contains the search text as a case-sensitive
 * substring are listed. getCount and getView apply the same filter over keys "0" to m_numItem-1,
 * so the nth row is the nth matching item. Like the category list, it keeps its activity and
 * inflater in static fields, reuses rows through a ViewHolder and loads each image asynchronously
 * behind a progress bar.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class AdapterSearch extends BaseAdapter {
    static Activity m_activity;
	static LayoutInflater m_inflater=null; 
	
    static int m_imageWidth, m_imageHeight;

    public AdapterSearch(Activity a) {
        m_activity = a;
        m_inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    /**
     * Counts the items whose name contains the search text; with an empty search the count is
     * every item.
     */
    public int getCount() {
        int itemCnt = 0;
        
        if(CAllData.m_search.equals("")) {
            itemCnt = CAllData.m_numItem;
        } else {
            for(int i=0; i<CAllData.m_numItem; i++) {
            	ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(i));
		   		if(itemData.name.contains(CAllData.m_search))
		   			itemCnt++;
		   	}
        }

		return itemCnt;
	}
    int getPosition(int position) {
    	return position;
    }
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder{
        public ImageView m_image; 
        public TextView m_name; 
        public TextView m_price; 
        public ProgressBar m_progress;   
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Utility.initImageLoader();
		
        View vi=convertView;
        final ViewHolder holder;
        if(convertView==null) {
            vi = m_inflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.m_image = (ImageView)vi.findViewById(R.id.image); 
            holder.m_progress = (ProgressBar)vi.findViewById(R.id.progress);
            holder.m_name = (TextView)vi.findViewById(R.id.name);
            holder.m_price = (TextView)vi.findViewById(R.id.price);
            vi.setTag(holder);
        }            
        else
            holder = (ViewHolder)vi.getTag();

		// The item under this position's key is shown unchanged when the search text is empty.
		ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(position));

		if(CAllData.m_search.equals("")) {
    		
        } else {
        	// Picks the match whose running count equals position; with search "ab" and names
        	// "abc", "x", "cab", position 1 selects item 2.
        	int posCnt = 0;
            for(int i=0; i<CAllData.m_numItem; i++) {
        		ItemData candidate = CAllData.m_itemHashMap.get(Integer.toString(i));
		   		if(candidate.name.contains(CAllData.m_search)) {
		   			if(posCnt == position) {
		   				itemData = CAllData.m_itemHashMap.get(Integer.toString(i));
		   			}
		   			posCnt++;
		   		}
		   	}
        }
        
		final ProgressBar progress = holder.m_progress;
        // Hidden first because a recycled row may still show the bar from an earlier load.
        progress.setVisibility(View.GONE);
        holder.m_name.setText(itemData.name);
		holder.m_price.setText(itemData.price+"元");
		
		String path = "http://shop.example/item_imgs/"+itemData.id+"_1.jpg";
        // The bar is shown when loading starts and hidden on failure or completion.
        ImageLoader.getInstance().displayImage(path, holder.m_image, Utility.m_options, new ImageLoadingListener() {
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
			
		return vi;
	}
}
