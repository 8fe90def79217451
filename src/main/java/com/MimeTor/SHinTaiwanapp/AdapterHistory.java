/*
 * Lists past orders, one row per entry in CAllData.m_historyHashMap keyed by the decimal string of
 * its index, with CAllData.m_numHistory as the row count. getView turns an order's user status,
 * store status and payment-type codes into fixed labels, then builds the id line from them and
 * fills in the status, date and total fields.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AdapterHistory extends BaseAdapter{ 
	/**
	 * Static, so a new instance replaces the activity and inflater for all instances.
	 */
	static Activity m_activity = null;
	static int m_imageWidth, m_imageHeight;
	static LayoutInflater m_inflater=null;
	
    public AdapterHistory(Activity a) 
    {
    	m_activity = a;
        m_inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() 
    {
    	// Every index below this count must have an entry in the history map, because getView
    	// reads that entry without a null check.
    	return CAllData.m_numHistory;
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
    	View vi = convertView;
        ViewHolder holder;     
        
        // The TextViews are looked up only when a row is inflated. Recycled rows reuse the holder
        // kept in the view's tag.
        if (convertView==null)
        {
            vi = m_inflater.inflate(R.layout.history_item, null);
            holder = new ViewHolder();
            holder.id = (TextView)vi.findViewById(R.id.id);
            holder.status = (TextView)vi.findViewById(R.id.status);
            holder.date = (TextView)vi.findViewById(R.id.date);
            holder.total = (TextView)vi.findViewById(R.id.total);
            
            vi.setTag(holder);
        }
        else
        {
        	holder=(ViewHolder)vi.getTag();
        }
        
        HistoryData history = CAllData.m_historyHashMap.get(Integer.toString(position));
        
        // User status codes "0", "1" and "2" each get a label. Any other value, including a
        // missing code, falls to a fourth label.
        String userStatus = "";        
        if (history.userStatus.equals("0"))
        {
        	userStatus = "待付款";
        }
        else if (history.userStatus.equals("1"))
        {
        	userStatus = "已付款";
        }
        else if (history.userStatus.equals("2"))
        {
        	userStatus = "貨到付款";
        }
        else
        {
        	userStatus = "訂單未完成";
        }
        
        // Store status codes "0" to "3" are labelled. Any other value leaves the status field
        // empty.
        String storeStatus = "";
        if (history.storeStatus.equals("0"))
        {
        	storeStatus = "處理中";
        }
        else if (history.storeStatus.equals("1"))
        {
        	storeStatus = "確認收款";
        }
        else if (history.storeStatus.equals("2"))
        {
        	storeStatus = "待出貨";
        }
        else if (history.storeStatus.equals("3"))
        {
        	storeStatus = "已出貨";
        }
        
        // Payment types are matched as the strings cod, remit, paypal and "3". Anything else
        // leaves the payment label empty.
        String cashType = "";
        if (history.cashType.equals("cod"))
        {
        	cashType = "貨到付款";
        }
        else if (history.cashType.equals("remit"))
        {
        	cashType = "匯款";
        }
        else if (history.cashType.equals("paypal"))
        {
        	cashType = "Paypal";
        }
        else if (history.cashType.equals("3"))
        {
        	cashType = "未選擇";
        }
        
        // Branches on the derived label text rather than the code. Code "2" and the fallback put
        // only their label after the id. Codes "0" and "1" show both the user label and the
        // payment label, so code "1" with remit puts both labels in parentheses.
        if (userStatus.equals("貨到付款"))
        {
        	holder.id.setText(history.id + " (貨到付款)");
        }
        else if (userStatus.equals("訂單未完成"))
        {
        	holder.id.setText(history.id + " (訂單未完成)");
        }
        else
        {
	        holder.id.setText(history.id + " (" + userStatus + "，付款方式: " + cashType + ")");
        }
        holder.status.setText(storeStatus);
        holder.date.setText(history.created_at);
        holder.total.setText(history.total + " 元");
        
        return vi;
    }
    
    /**
     * The four row fields, found once at inflation and kept as the view's tag.
     */
    public static class ViewHolder
    {
    	public TextView id;
    	public TextView status;
    	public TextView date;
    	public TextView total;
    }
}
