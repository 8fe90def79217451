/*
 * List adapter for the cart screen that shows only cart entries whose quantity is above zero.
 * Entries live in CAllData.m_cartHashMap under keys "0" to m_numCart - 1. getCount, getView and
 * the delete button each rescan that map to turn a list position into the n-th entry with a
 * positive quantity. Each row looks up its product in the item table to show the name, the price
 * and an image loaded over the network. Deleting sets the entry's quantity to 0 instead of
 * removing it, which drops it from the count on the next refresh.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class AdapterCart extends BaseAdapter {
	
	/**
	 * The inflater and activity are static fields, so each new adapter replaces them for every
	 * instance.
	 */
	public AdapterCart(Activity a) {
		m_activity = a;
		m_inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	@Override
	public int getCount() {
		// Example: quantities 2, 0 and 1 under keys "0", "1" and "2" give a count of 2.
		int cnt = 0, i = 0;
		while (i < CAllData.m_numCart) {
			CartData data = CAllData.m_cartHashMap.get(Integer.toString(i));
			if (data.quant > 0) cnt++;
			i++;
		}
		return cnt;
		}
	int getPosition(int position) {
		return position;
		}
	@Override
	public Object getItem(int position) {
		return position;
		}
	@Override
	public long getItemId(int position) {
		return position;
		}
	
	static int m_imageWidth, m_imageHeight;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Utility.initImageLoader();

		// get view holder
		View vi = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			vi = m_inflater.inflate(R.layout.cart_item, null);
			holder = new ViewHolder();
			holder.m_image = (ImageView) vi.findViewById(R.id.image);
			holder.m_progress = (ProgressBar) vi.findViewById(R.id.progress);
			holder.m_name = (TextView) vi.findViewById(R.id.name);
			holder.m_price = (TextView) vi.findViewById(R.id.price);
			holder.m_quant = (TextView) vi.findViewById(R.id.quant);
			holder.m_size = (TextView) vi.findViewById(R.id.size);
			holder.m_deleteBtn = (Button) vi.findViewById(R.id.deleteBtn);
			// set delete button
			View.OnClickListener btnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.deleteBtn) {
						// the row position is stored on the button, since rows are recycled
						int rowPos = (Integer) v.getTag();
						// Rescans the same way as getView to turn the row position into a cart
						// key, then zeroes that entry.
						int i = 0, cnt = 0;
						CartData data = CAllData.m_cartHashMap.get(Integer.toString(rowPos));
						while (i < CAllData.m_numCart) {
							CartData data1 = CAllData.m_cartHashMap.get(Integer.toString(i));
							if (data1.quant > 0) {
								if (cnt == rowPos) {
									data = CAllData.m_cartHashMap.get(Integer.toString(i));
									data.quant = 0;
									// Reset both cart price flags, then refresh the list through
									// ActivityCart.updateData if that is the current screen; the
									// class name is compared as a string.
									CAllData.m_isCartPriceLoading = false;
									CAllData.m_isCartPriceLoaded = false;
									if (CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityCart")) {
										((ActivityCart)CAllData.m_activity).updateData();
									}
									return;
								}
								cnt++;
							}
							i++;
						}
					}
				}
			};
			holder.m_deleteBtn.setOnClickListener(btnListener);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();
		// Set on every bind, recycled rows included, so the listener made at inflation reads the
		// row's current position.
		holder.m_deleteBtn.setTag(position);
		
		// Same scan as getCount: with quantities 2, 0 and 1, position 1 skips key "1" and lands on
		// key "2".
		int i = 0, cnt = 0;
		CartData data = CAllData.m_cartHashMap.get(Integer.toString(position));
		while (i < CAllData.m_numCart) {
			CartData data1 = CAllData.m_cartHashMap.get(Integer.toString(i));
			if (data1.quant > 0)
				if (cnt == position) {
					data = CAllData.m_cartHashMap.get(Integer.toString(i));
					break;
				}
				else
					cnt++;
			i++;
		}
		// Cart entries hold only a product id; getItemPosByID gives the item table key for it.
		int itemPos = Utility.getItemPosByID(data.id);
		ItemData item = CAllData.m_itemHashMap.get(Integer.toString(itemPos));

		// set data
		holder.m_name.setText(item.name);
		holder.m_price.setText("價格: " + item.price + " 元");
		holder.m_quant.setText("數量: " + Integer.toString(data.quant));
		holder.m_size.setText("尺寸: " + data.size + "    顏色: " + data.color);

		// loading display
        final ProgressBar progress = holder.m_progress;
		// Start hidden because the holder may come from a recycled row; the listener shows it only
		// while this load runs.
		progress.setVisibility(View.GONE);
		// The thumbnail uses the product's first image name, so imgs_items must hold at least one
		// entry.
		String url = "http://shop-server.example/item_imgs/" + item.id + "_" +
				item.imgs_items.get(0) + ".jpg";

		// display image
   		ImageLoader.getInstance().displayImage(url, holder.m_image, Utility.m_options, new ImageLoadingListener(){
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
	
	/**
	 * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
			public ImageView m_image;
			public ProgressBar m_progress;
			public TextView m_name;
			public TextView m_price;
			public TextView m_quant;
			public TextView m_size;
			public Button m_deleteBtn;
			}
	static LayoutInflater m_inflater = null;
	static Activity m_activity;
	}
