/*
 * Supplies the rows of a list whose content depends on the shared mode CAllData.m_funcSelection:
 * all items, categories, featured entries, question entries, or the items of the selected
 * category. getCount and getView branch on the same mode, so the row count and the rows shown must
 * come from the same mode and data. Rows are looked up in CAllData's maps by the row position as a
 * decimal string key. Each row reuses a ViewHolder, fills its name and price text, and starts an
 * asynchronous image load that shows the row's progress bar while loading.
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

public class AdapterList extends BaseAdapter {
    /**
     * These fields are static, so they are shared by every instance, and constructing another
     * adapter replaces the activity and inflater used by all of them.
     */
    static Activity m_activity;
	static LayoutInflater m_inflater=null; 
	
    static int m_imageWidth, m_imageHeight;

	public AdapterList(Activity a) {
        m_activity = a;
        m_inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Any mode not matched below falls back to the item count, the same as the final else branch
	 * of getView.
	 */
	public int getCount() {
		if(CAllData.m_funcSelection == CAllData.FUNC_ITEM)
			return CAllData.m_numItem;
		else if(CAllData.m_funcSelection == CAllData.FUNC_CATE)
			return CAllData.m_numCates;
		else if(CAllData.m_funcSelection == CAllData.FUNC_FEATURE)
			return CAllData.m_numFeature;
		else if(CAllData.m_funcSelection == CAllData.FUNC_QUESTION)
			return CAllData.m_numQuestions;
		else if(CAllData.m_funcSelection == CAllData.FUNC_ITEM_IN_CATE)
			return Utility.getNumItemInCateByID(CAllData.m_cateSelection);
		else
			return CAllData.m_numItem;
	}
    int getPosition(int position) {
    	return position;
    }
	/**
	 * Returns the position itself boxed as an Integer, not a data object, so callers look up the
	 * data themselves.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder{
        public ImageView m_image; 
        public TextView m_name; 
        public TextView m_price; 
        public ProgressBar m_progress;   
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs on every row, before any displayImage call below, so the shared ImageLoader is set
		// up before it is used.
		Utility.initImageLoader();
		
        View vi=convertView;
        final ViewHolder holder;
        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its holder stored as the tag; otherwise the holder comes back from the tag.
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

        final ProgressBar progress = holder.m_progress;
        // A recycled row may still show the bar from an earlier load, so it starts hidden and
        // onLoadingStarted shows it again.
        progress.setVisibility(View.GONE);
        
		if(CAllData.m_funcSelection == CAllData.FUNC_ITEM) {
			// Position 3 reads the entry under key "3".
			ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(position));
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
		} else if(CAllData.m_funcSelection == CAllData.FUNC_CATE) {
			CatesData cateData = CAllData.m_catesHashMap.get(Integer.toString(position));
			holder.m_name.setText(cateData.name);
			// Categories carry no price, so the field is cleared; otherwise a recycled row would
			// keep an earlier price.
			holder.m_price.setText("");
			
			String path = "http://shop.example/cate_imgs/"+cateData.id+".jpg";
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
			
		} else if(CAllData.m_funcSelection == CAllData.FUNC_FEATURE) {
			FeatureData featureData = CAllData.m_featureHashMap.get(Integer.toString(position));
			// A featured entry holds an item id, which Utility.getItemPosByID turns into the
			// position key of the item map; the image then uses that item's id.
			ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(Utility.getItemPosByID(featureData.id)));
			
			holder.m_name.setText(featureData.name);
			holder.m_price.setText(featureData.price+"元");
			
			if(itemData != null) {
				String path = "http://shop.example/item_imgs/"+itemData.id+"_1.jpg";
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
			} else {
				// Without a matching item a stub image is set, so a recycled row does not keep the
				// previous row's picture.
				holder.m_image.setImageDrawable(CAllData.m_activity.getResources().getDrawable(R.drawable.stub));
			}
		} else if(CAllData.m_funcSelection == CAllData.FUNC_QUESTION) {
			QuestionsData questionsData = CAllData.m_questionsHashMap.get(Integer.toString(position));
			ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(Utility.getItemPosByID(questionsData.id)));
			
			holder.m_name.setText(questionsData.name);
			// The price field shows the question count followed by a fixed suffix.
			holder.m_price.setText(questionsData.questions_cnt+"則留言");
			
			if(itemData != null) {
				String path = "http://shop.example/item_imgs/"+itemData.id+"_1.jpg";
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
			} else {
				holder.m_image.setImageDrawable(CAllData.m_activity.getResources().getDrawable(R.drawable.stub));
			}
		} else if(CAllData.m_funcSelection == CAllData.FUNC_ITEM_IN_CATE) {
			// Walks every item in key order and counts only those in the selected category, so the
			// row at position p is the (p+1)-th match. With categories A, B, A, A, B and A
			// selected, position 2 is the third A, which is item 3. The loop runs to the end after
			// a match, so each row costs a pass over all items.
			int posCnt = 0;
			for(int i=0; i<CAllData.m_numItem; i++) {
				ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(i));
				if(itemData.cateId.equals(CAllData.m_cateSelection)) {
					if(posCnt == position) {
						holder.m_name.setText(itemData.name);
						holder.m_price.setText(itemData.price+"元");
						
						String path = "http://shop.example/item_imgs/"+itemData.id+"_1.jpg";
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
					}
					posCnt++;
				}
			}
		} else {
			ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(position));
		}
			
		// Returns the same view object, new or recycled, that now holds this row's content.
		return vi;
	}
}
