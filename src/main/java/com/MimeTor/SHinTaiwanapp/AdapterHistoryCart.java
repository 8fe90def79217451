/*
 * Lists the line items of one past order, chosen by the historyPos passed to the constructor.
 * Because historyPos is a static field, a new instance switches the order for all instances. Each
 * row shows name, price, quantity, size and color from that order's own m_itemHashMap, keyed by
 * row index. When an item's image count is still "0", the row shows a spinner and asks
 * CAllData.m_myService to load that item's details. Otherwise the first image listed in imgs_items
 * is loaded through ImageLoader.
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

public class AdapterHistoryCart extends BaseAdapter{
    
	static Activity m_activity = null;
	static int m_historyPos;
	static int m_imageWidth, m_imageHeight;
	static LayoutInflater m_inflater=null;
	
    public AdapterHistoryCart(Activity a, int historyPos) 
    {
    	m_activity = a;
    	// Static and shared: every instance, and every later getCount or getView call, reads the
    	// order last set here.
    	m_historyPos = historyPos;
        m_inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() 
    {
    	HistoryData history = CAllData.m_historyHashMap.get(Integer.toString(m_historyPos));
    	// Re-read on every call, so the count follows any later change to this order's numItem. An
    	// entry must exist at m_historyPos, or this line throws.
    	return history.numItem;
    }
    
    int getPosition(int position)
    {
    	return position;
    }

    @Override
    public Object getItem(int position) 
    {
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
    	// Runs before any ImageLoader call in this method, on every row bind.
    	Utility.initImageLoader();
    	
    	View vi=convertView;
        ViewHolder holder;     
        
        // Views are looked up only when a row is inflated. Recycled rows reuse the holder stored
        // in the tag.
        if (convertView==null)
        {
            vi = m_inflater.inflate(R.layout.history_cart_item, null);
            holder = new ViewHolder();
            holder.m_image = (ImageView)vi.findViewById(R.id.image);
            holder.m_progress = (ProgressBar)vi.findViewById(R.id.progress);
            holder.m_name = (TextView)vi.findViewById(R.id.name);
            holder.m_price = (TextView)vi.findViewById(R.id.price);
            holder.m_quant = (TextView)vi.findViewById(R.id.quant);
            holder.m_size = (TextView)vi.findViewById(R.id.size);
            
            vi.setTag(holder);
        }
        else
        {
        	holder=(ViewHolder)vi.getTag();
        }
        
        HistoryData history = CAllData.m_historyHashMap.get(Integer.toString(m_historyPos));
        // Line items are keyed by the row index's decimal string within this order's own map,
        // separate from the top-level item map.
        HistoryItemData item = history.m_itemHashMap.get(Integer.toString(position));
        
        holder.m_name.setText(item.name);
        holder.m_price.setText("價格: " + item.price + " 元");
        holder.m_quant.setText("數量: " + item.amount);
        holder.m_size.setText("尺寸: " + item.size + "    顏色: " + item.color);
        
        final ProgressBar progress = holder.m_progress;
        // Item images not known yet: request the item details from the service.
        if (item.imgs_cnt.equals("0"))
        {
        	// The spinner stays on here with no listener attached, so only a later bind through
        	// the other branch can hide it.
        	progress.setVisibility(View.VISIBLE);
        	// Cancelling and clearing stop a picture loaded for this recycled view's previous row
        	// from showing on this item.
        	ImageLoader.getInstance().cancelDisplayTask(holder.m_image);
        	holder.m_image.setImageDrawable(null);
        	// Skipped when no service is set. Otherwise the request goes out again each time the
        	// row is bound while the count is still "0", passing the order and row indexes as
        	// decimal strings.
        	if (CAllData.m_myService!=null)
        		CAllData.m_myService.doLoadHistoryItemDetail(Integer.toString(m_historyPos), Integer.toString(position));
        }
        else
        {
        	// Hidden first. The listener below shows it only once this load actually starts.
        	progress.setVisibility(View.GONE);
        	// The file name joins the item id and the first entry of imgs_items: id 12 with first
        	// entry 3 gives 12_3.jpg. imgs_items must hold at least one entry whenever imgs_cnt is
        	// not "0".
        	String url = "http://store.example/item_imgs/" + item.id + "_" + item.imgs_items.get(0) + ".jpg";		            
        	            
	        // The listener captures this row's progress bar and toggles it as the load starts,
	        // fails or completes. A cancelled load leaves it as it was.
	        ImageLoader.getInstance().displayImage(url, holder.m_image, Utility.m_options, new ImageLoadingListener() {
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
        
        return vi;
    }
    
    /**
     * The row's image, spinner and four text fields, found once at inflation and kept as the
     * view's tag.
     */
    public static class ViewHolder
    {
    	public ImageView m_image;
    	public ProgressBar m_progress;
    	public TextView m_name;
    	public TextView m_price;
    	public TextView m_quant;
    	public TextView m_size;
    }
}
