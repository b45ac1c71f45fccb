/*
 * Lists shipping options from maps holding "name" and "id" and marks one row as chosen. Whenever
 * the chosen row is drawn, its id and name are written to StoreHelper as "ebShippingId" and
 * "ebShippingName". The selected index starts at 0, so the first option is stored as soon as it is
 * rendered. Rows are recycled through the tagged holder.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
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
 * 配送方式 选择列表
 * 
 */
public class ShippingMethodAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Map<String, Object>> mList;
	private ViewHolder holder;
	private Context context;
	/**
	 * Index of the chosen row; it starts on the first entry.
	 */
	private int selectedPosition = 0;

	public ShippingMethodAdpter( Context context,List<Map<String, Object>> orderProduct_list) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
			// An empty list is not kept, which leaves mList null; getCount treats null as zero
			// rows.
			if (orderProduct_list.size() != 0) {
				this.mList = orderProduct_list;
			}
	}
	

	@Override
	public int getCount() {

		 return mList == null ? 0 : mList.size();
	}

	/**
	 * Only updates the index; the store is written when that row is next drawn by getView.
	 */
	public void setSelectedPosition(int position) {
		
		selectedPosition = position;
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
          if(convertView==null){
        	  
        	  holder=new ViewHolder();
        	  convertView=inflater.inflate(R.layout.payment_method_item, null);
        	  holder.radioButton=(TextView) convertView.findViewById(R.id.paymentMethodRbtn);
        	  holder.imageView=(ImageView) convertView.findViewById(R.id.checkedpayMethod);
        	  convertView.setTag(holder);
          } else {
        	  holder=(ViewHolder) convertView.getTag();
          }
          holder.radioButton.setText(mList.get(position).get("name").toString()); 
 		  if (selectedPosition == position) {
 			  // Saving happens during rendering, so the stored choice follows whichever row at
 			  // selectedPosition was drawn last.
 			  StoreHelper storeHelper = new StoreHelper(context);
 			 if(mList.get(position).get("id")!=null){
 			  // The id's string form must parse as an int. "3" stores 3, while "3.0" throws
 			  // NumberFormatException.
 			  storeHelper.setInteger("ebShippingId", Integer.parseInt(mList.get(position).get("id").toString()));
 			 }
 			 if(mList.get(position).get("name")!=null){
 				 String shippingName= mList.get(position).get("name").toString();
 			     storeHelper.setString("ebShippingName", shippingName);
 			 }
			 // Both the checked and unchecked backgrounds are set, so a recycled row never keeps
			 // the other state.
			 holder.imageView.setBackgroundResource(R.drawable.choose_true_bg);
 		  } else {
 			 holder.imageView.setBackgroundResource(R.drawable.choose_flase_bg);
 		  }
          
          return convertView;
	}

	public static class ViewHolder {
		
		ImageView imageView;
		TextView radioButton;

	}

}
