/*
 * Adapts an array of order trace records for a ListView. Each row shows one record's content as
 * its title and its time as its info line, in array order. Rows are recycled through convertView,
 * so both texts are rewritten on every call.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.trade.Order;

/**
 * 订单跟踪：每条处理记录一行，内容和时间。
 */
public class OrderDatailsTrajectoryAdpter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept as passed; getCount reads its length, so a null array fails at the first layout.
	 */
	private Order.OrderTrace[] mList;

	public OrderDatailsTrajectoryAdpter(Context context, Order.OrderTrace[] trace) {
		inflater = LayoutInflater.from(context);
		mList = trace;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.widget_order_detail_item, null);
		}
		((TextView) convertView.findViewById(R.id.order_detail_item_title)).setText(mList[position].getContent());
		((TextView) convertView.findViewById(R.id.order_detail_item_info)).setText(mList[position].getTime());
		return convertView;
	}
}
