/*
 * Lists the payment methods from a map of id to name and ticks the stored choice. The selection
 * lives in StoreHelper rather than in the adapter. setSelectedPosition writes paymentID and
 * PaymentMethod there and redraws, and getView compares each row's id with the stored paymentID to
 * pick the checked or unchecked background.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 支付方式选择列表。选中的支付方式存入StoreHelper（paymentID、PaymentMethod），
 * 确认订单页从那里读取；当前已选的一项打勾。
 */
public class PaymentMethodAdpter extends BaseAdapter {
	private LayoutInflater inflater;
	private StoreHelper storeHelper;
	private Object[] mList;

	public PaymentMethodAdpter(Context context, HashMap<Integer, String> payments) {
		inflater = LayoutInflater.from(context);
		storeHelper = new StoreHelper(context);
		// The entries are put into an array once, so row order follows HashMap iteration, and
		// later additions to or removals from the map are not seen.
		mList = payments.entrySet().toArray();
	}

	public void setSelectedPosition(int position) {
		@SuppressWarnings("unchecked")
		Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) mList[position];
		// Both keys are written before notifyDataSetChanged, so the redraw already sees the new
		// id; the row that was ticked before loses its tick the same way.
		storeHelper.setInteger("paymentID", entry.getKey());
		storeHelper.setString("PaymentMethod", entry.getValue());
		notifyDataSetChanged();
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
		ViewHolder holder;
		// The holder stored as the view tag saves two findViewById calls for each recycled row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.payment_method_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.paymentMethodRbtn);
			holder.checked = (ImageView) convertView.findViewById(R.id.checkedpayMethod);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) mList[position];
		holder.name.setText(entry.getValue());
		if (entry.getKey() == storeHelper.getInteger("paymentID")) {
			holder.checked.setBackgroundResource(R.drawable.choose_true_bg);
		} else {
			holder.checked.setBackgroundResource(R.drawable.choose_flase_bg);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView checked;
	}
}
