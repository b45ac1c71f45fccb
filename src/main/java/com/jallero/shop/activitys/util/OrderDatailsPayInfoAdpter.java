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
 * 订单详情里的支付信息：每种支付方式一行，名称和支付金额。
 */
public class OrderDatailsPayInfoAdpter extends BaseAdapter {
	private LayoutInflater inflater;
	private Order.OrderPayment[] mList;

	public OrderDatailsPayInfoAdpter(Context context, Order.OrderPayment[] payments) {
		inflater = LayoutInflater.from(context);
		mList = payments;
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
		((TextView) convertView.findViewById(R.id.order_detail_item_title)).setText(mList[position].getPaymentName());
		((TextView) convertView.findViewById(R.id.order_detail_item_info)).setText("支付金额：" + mList[position].getPaymentSum() + "元");
		return convertView;
	}
}
