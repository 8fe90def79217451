/*
 * Shows one item's details from the shared CAllData.m_itemHashMap, looking the item up by the
 * position string derived from the launching intent's "ID" extra. onCreate turns the ID into a
 * position once. Every onResume re-registers this activity in CAllData.m_activity and calls
 * updateData. updateData always fills name and price, but fills description, stock, sizes, colours
 * and images only when the item's loaded field is "true". Both buttons share one listener that
 * refuses to navigate while the item is not loaded, and otherwise forwards the same ID to
 * ActivityQuestion or ActivityAddCart.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ActivityDetail extends FragmentActivity {
    /**
     * Tab index copied from CAllData.m_tab at creation and passed to Utility.initRadioGroup on
     * every resume, so later writes to CAllData.m_tab do not change this screen's tab.
     */
    int mTab;
    /**
     * Item ID from the intent, forwarded unchanged to the question and add-to-cart screens.
     */
    String mID;
    /**
     * Position returned by Utility.getItemPosByID; its decimal string is the key into
     * CAllData.m_itemHashMap, e.g. 3 becomes "3".
     */
    int mPos;

    // ===== OnCreate =========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // The bundle is null on a first launch and holds what Utility.saveLastState wrote when the
        // activity is being recreated.
        Utility.getLastState(savedInstanceState);
        // The button listener and the image and progress views are built from CAllData.m_activity,
        // so it must point at this activity before they run; onResume sets it again after
        // returning from another screen.
        CAllData.m_activity = ActivityDetail.this;

        // The same check runs again in onResume, so Utility.beginService is called whenever
        // Utility.isMyServiceRunning reports false on either entry.
        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        Utility.initTitlebar(getString(R.string.title_name));
        
        mTab = CAllData.m_tab;

        // The launching intent must carry an "ID" string; mPos is resolved only here and is not
        // recomputed on resume.
        Bundle bundle = this.getIntent().getExtras();
        mID = bundle.getString("ID");
        mPos = Utility.getItemPosByID(mID);
    }

    // ===== OnResume =========================================================
    @Override
    public void onResume() {
        super.onResume();
        CAllData.m_activity = ActivityDetail.this;

        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        // Uses the tab captured in onCreate, not the current CAllData.m_tab.
        Utility.initRadioGroup(mTab);

        // Runs on every resume, so data that finished loading while another screen was in front is
        // shown on return.
        updateData();
    }

    // ===== OnPause =========================================================
    @Override
    public void onPause() {
        super.onPause();
        // Zero enter and exit animations, matching the FLAG_ACTIVITY_NO_ANIMATION used when
        // starting the next screens, so screens switch without transitions.
        overridePendingTransition(0, 0);
    }

    // ===== 保存暫存資料 =====================================================
    // Note: If the system determines that your Activity must be destroyed due to
    // low memory, the method onSaveInstanceState() will be called before the
    // activity is destroyed, and there you can save state data to the instance
    // state Bundle. If the activity needs to be recreated, the saved state
    // Bundle is passed to your onCreate() method
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);

        // Counterpart of Utility.getLastState in onCreate; both take the same bundle.
        Utility.saveLastState(savedInstanceState);
    }

    /**
     * Re-reads the item from the shared map on each call, so a later resume sees fields filled in
     * after the first display; name and price are set even before the item is loaded.
     */
    void updateData() {
        ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(mPos));

        TextView name = (TextView) findViewById(R.id.name);
        TextView price = (TextView) findViewById(R.id.price);

        name.setText(itemData.name);
        price.setText("價格: " + itemData.price + "元");

        Button questionBtn = (Button) findViewById(R.id.questionBtn);
        Button addBtn = (Button) findViewById(R.id.addBtn);

        questionBtn.setOnClickListener(btnListener);
        addBtn.setOnClickListener(btnListener);

        // loaded is compared as a string; any value other than "true" leaves the detail views and
        // images untouched.
        if (itemData.loaded.equals("true")) {
            String sizeString = "";
            for(int i = 0; i < itemData.size.size(); i++) {
                // Each entry is followed by a space, e.g. sizes S and M give "S M ", with a
                // trailing space; an empty list gives "".
                sizeString += itemData.size.get(i) + " ";
            }

            String colorString = "";
            for(int i = 0; i < itemData.color.size(); i++) {
                colorString += itemData.color.get(i) + " ";
            }

            TextView content = (TextView) findViewById(R.id.content);
            TextView stock = (TextView) findViewById(R.id.stock);
            TextView size = (TextView) findViewById(R.id.size);
            TextView color = (TextView) findViewById(R.id.color);

            content.setText(itemData.content);
            stock.setText("庫存數量: " + itemData.stock);
            size.setText("尺寸: " + sizeString);
            color.setText("顏色: " + colorString);

            // Images are added only on the loaded path, so an unloaded item shows no image rows.
            addImages(itemData);
        }
    }

    /**
     * Adds one centred row per image, each holding an ImageView and a spinner on top of it. The
     * number of rows comes from imgs_cnt parsed as an integer, so imgs_items must have at least
     * that many entries.
     */
    void addImages(ItemData itemData) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.imagesLayout);
        // Clears earlier rows first, because updateData runs on every resume and would otherwise
        // append duplicate images.
        layout.removeAllViews();

        for(int i = 0; i < Integer.valueOf(itemData.imgs_cnt); i++) {
            RelativeLayout layoutRow = new RelativeLayout(ActivityDetail.this);
            // The file name is the item id and the image entry joined by an underscore, e.g. id 12
            // and entry 2 give 12_2.jpg.
            String url = "http://shop.example/item_imgs/"
                    + itemData.id + "_" + itemData.imgs_items.get(i) + ".jpg";
            
            // ===== imageView =====
            ImageView image = new ImageView(CAllData.m_activity);

            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            para.addRule(RelativeLayout.CENTER_IN_PARENT);
            // A 480 by 480 minimum reserves space for each row before its bitmap arrives.
            image.setMinimumHeight(480);
            image.setMinimumWidth(480);
            image.setPadding(10, 0, 10, 0);
            image.setLayoutParams(para);

            RelativeLayout.LayoutParams paraRow = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutRow.setGravity(Gravity.CENTER);

            image.setLayoutParams(paraRow);
            layoutRow.addView(image);

            // ===== progressBar =====
            final ProgressBar progressBar = new ProgressBar(CAllData.m_activity, null, android.R.attr.progressBarStyleInverse);
            // The spinner is centred in the same RelativeLayout as the image and added after it,
            // so it is drawn over the image while loading.
            RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            para2.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setMinimumHeight(200);
            progressBar.setMinimumWidth(200);

            progressBar.setLayoutParams(para2);
            progressBar.setIndeterminate(true);
            layoutRow.setGravity(Gravity.CENTER);
            layoutRow.addView(progressBar);

            layout.addView(layoutRow);

            // The load runs asynchronously with Utility.m_options; the listener shows the spinner
            // when loading starts and hides it on success or on failure.
            ImageLoader.getInstance().displayImage(url, image, Utility.m_options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }        
    }

    /**
     * Looks the item up again at click time so it sees the current loaded flag; until it is
     * "true", either button only shows a toast.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            ItemData itemData = CAllData.m_itemHashMap.get(Integer.toString(mPos));
            if (!itemData.loaded.equals("true")) {
                Toast.makeText(CAllData.m_activity, "商品載入中，請稍候", Toast.LENGTH_SHORT).show();
            }
            else if (v.getId() == R.id.questionBtn) {
                Intent intent = new Intent();
                intent.setClass(CAllData.m_activity, ActivityQuestion.class);
                
                Bundle bundle = new Bundle();
                bundle.putString("ID", mID);
                intent.putExtras(bundle);

                // The next screen is started from CAllData.m_activity, which onResume has set to
                // this activity.
                Activity oldActivity = CAllData.m_activity;
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                oldActivity.startActivity(intent);
            }
            else if (v.getId() == R.id.addBtn) {
                Intent intent = new Intent();
                intent.setClass(CAllData.m_activity, ActivityAddCart.class);
                
                Bundle bundle = new Bundle();
                bundle.putString("ID", mID);
                intent.putExtras(bundle);

                Activity oldActivity = CAllData.m_activity;
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                oldActivity.startActivity(intent);
            }
        }
    };
}
