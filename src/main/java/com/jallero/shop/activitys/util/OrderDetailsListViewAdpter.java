/*
 * Shows each order map as five labelled lines. getView walks two parallel arrays, reading keys
 * "ItemText1" to "ItemText5" and writing label plus value into the matching TextView. A recycled
 * row can be reused whole, because all five views are rewritten every time.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallero.shop.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的订单列表。每行一个Map：ItemText1 订单号，ItemText2 金额，ItemText3 下单时间，
 * ItemText4 收货人，ItemText5 订单状态。
 */
public class OrderDetailsListViewAdpter extends BaseAdapter {
	/**
	 * IDS and LABELS are parallel: index i pairs a view with its label and with map key "ItemText"
	 * + (i + 1), so both arrays must keep the same length and order.
	 */
	private static final int[] IDS = { R.id.my_order_item_id, R.id.my_order_item_sum, R.id.my_order_item_time,
			R.id.my_order_item_consignee, R.id.my_order_item_status };
	private static final String[] LABELS = { "订单号：", "订单金额：", "下单时间：", "收货人：", "订单状态：" };
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> mList;

	public OrderDetailsListViewAdpter(Context context, List<HashMap<String, Object>> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.widget_my_order_item, null);
		}
		HashMap<String, Object> map = mList.get(position);
		for (int i = 0; i < IDS.length; i++) {
			// A missing key shows the label alone; for example, no ItemText4 gives just "收货人："
			// rather than the word null.
			Object value = map.get("ItemText" + (i + 1));
			((TextView) convertView.findViewById(IDS[i])).setText(LABELS[i] + (value == null ? "" : value));
		}
		return convertView;
	}
}
