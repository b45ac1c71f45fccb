/*
 * Lists payment options from maps carrying "online" and "name". Online "0" shows a fixed
 * cash-on-delivery label. Online "1" whose name contains the fixed online-payment text shows a
 * fixed label, plus a promotion badge when StoreHelper's "showPrivilege" is "1". Any other online
 * "1" entry shows its own name. One StoreHelper, created in the constructor, is read on each draw.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.shop.R;

import java.util.List;
import java.util.Map;

/**
 * 支付方式  列表
 * 
 */
public class ShippingMethodListAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Map<String, Object>> mList;
	private ViewHolder holder;
	private Context mContext;
	private StoreHelper storeHelper;

	public ShippingMethodListAdpter(Context context,List<Map<String, Object>> orderProduct_list) {
		this.inflater = LayoutInflater.from(context);
		this.mContext=context;
			this.mList = orderProduct_list;
			storeHelper  = new StoreHelper(mContext);
	}

	@Override
	public int getCount() {

		 return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
           // This holder is discarded when convertView is recycled, since the tagged one replaces
           // it.
           holder=new ViewHolder();
          if(convertView==null){      	  
        	  convertView=inflater.inflate(R.layout.shipping_address_items, null);
        	  holder.textView = (TextView) convertView.findViewById(R.id.shipping_address_name);
        	  holder.alipayPromotion = (ImageView) convertView.findViewById(R.id.alipay_promotion);
        	  // Set only on inflation; recycled rows keep the black color.
        	  holder.textView.setTextColor(Color.BLACK);
        	  convertView.setTag(holder);
          } else{
        	  holder=(ViewHolder) convertView.getTag();
          }
          

          // "online" is compared as text, so a numeric 0 and the string "0" both match.
          if(mList.get(position).get("online").toString().equals("0")){
          		holder.textView.setText("货到付款");
          		holder.alipayPromotion.setVisibility(View.GONE);
          }else if(mList.get(position).get("online").toString().equals("1")){
          		// Matching is by substring, so any name that contains the online-payment text gets
          		// the fixed label.
          		if(mList.get(position).get("name").toString().contains("在线支付")){
          			holder.textView.setText("支付宝"); 
          			String hasAlipayPromotion = storeHelper.getString("showPrivilege");
          			// The badge shows only for the exact string "1".
          			if(hasAlipayPromotion.equals("1")){
          				holder.alipayPromotion.setVisibility(View.VISIBLE);
          			}else{
          				holder.alipayPromotion.setVisibility(View.GONE);
          			}
          		}else{
          			holder.textView.setText(mList.get(position).get("name").toString()); 
          			// Hidden explicitly so that a recycled row which showed the badge does not
          			// keep it.
          			holder.alipayPromotion.setVisibility(View.GONE);
          		}  		
          }          
          return convertView;
	}

	public static class ViewHolder {
		
		TextView  textView=null;
		ImageView alipayPromotion = null;

	}

}
