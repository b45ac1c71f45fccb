/*
 * Shows the user's delivery addresses as selectable rows, marks the chosen one and opens
 * ModifyAddressActivity to edit a row. The checked row comes from two sources. One is a delivery
 * id, given to the constructor or taken from StoreHelper when shippingAddressBackFlag is set. The
 * other is a position set through setSelectedPosition. The edit button copies the row's address
 * fields into StoreHelper under fixed keys, and the intent carries only deliverId.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.ModifyAddressActivity;

import java.util.List;

public class DeliverListAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Resource> mList;
	private ViewHolder holder = null;
	private Context mcontext;
	/**
	 * A value of -1 means no row was picked by position, and only then does the deliveryID match
	 * alone decide the check mark.
	 */
	private int selectedPosition = -1;

	/**
	 * Key-value store read for the return flag and written with the address fields when a row is
	 * edited.
	 */
	private StoreHelper StoreAdress;
	/**
	 * Id of the address to check, compared against each row's deliverId.
	 */
	private int deliveryID = 0;

	public DeliverListAdpter(Context context, List<Resource> deliverResources, int deliveryId) {
		mcontext = context;
		inflater = LayoutInflater.from(context);
		this.mList = deliverResources;
		this.deliveryID= deliveryId;
		StoreAdress = new StoreHelper(context);
	}

	public static class ViewHolder {
		TextView address_ConsigneeInfo;
		TextView address_AreaInfo;
		TextView ConsigneePhone;
		ImageView checkedAddressImage;
		private ImageButton modifyAddress;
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
	/**
	 * Stores the position only; rows show the new check mark the next time getView runs for them.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.address_choose_list, null);
			holder.address_ConsigneeInfo=(TextView)convertView.findViewById(R.id.address_ConsigneeInfo);
			holder.address_AreaInfo= (TextView)convertView.findViewById(R.id.address_AreaInfo);
			holder.checkedAddressImage = (ImageView) convertView.findViewById(R.id.checkedAddressImage);
			holder.ConsigneePhone= (TextView)convertView.findViewById(R.id.ConsigneePhone);
			holder.modifyAddress = (ImageButton)convertView.findViewById(R.id.modify_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("333333333333333333333333333333");
		if(!mList.get(position).getMap().get("consignee").equals("")) {
			if (!mList.get(position).getMap().get("mobile").equals("")) {
				holder.address_ConsigneeInfo.setText(mList.get(position).getMap().get("consignee").toString());
				holder.ConsigneePhone.setText(mList.get(position).getMap().get("mobile").toString());
			} else if(!mList.get(position).getMap().get("tel").equals("")){
				holder.address_ConsigneeInfo.setText(mList.get(position).getMap().get("consignee").toString());
				holder.ConsigneePhone.setText(mList.get(position).getMap().get("tel").toString());
			}
		}
		if(!mList.get(position).getMap().get("provinceName").equals("")) {
			if (!"null".equals(mList.get(position).getMap().get("districtName").toString())) {
				holder.address_AreaInfo.setText(mList.get(position).getMap().get("provinceName").toString() + " " + mList.get(position).getMap().get("cityName").toString() + " " + mList.get(position).getMap().get("districtName").toString() + " " + mList.get(position).getMap().get("street").toString());
			}else {
				holder.address_AreaInfo.setText(mList.get(position).getMap().get("provinceName").toString() + " " + mList.get(position).getMap().get("cityName").toString() + " " + mList.get(position).getMap().get("street").toString());
			}
		}
		// When the flag is set, deliveryID is replaced from storage and the flag is cleared, so
		// only the first row bound after that reads the stored id.
		if(StoreAdress.getBoolean("shippingAddressBackFlag")) {
			deliveryID = StoreAdress.getInteger("deliveryId");
			StoreAdress.setBoolean("shippingAddressBackFlag",false);
		}
		// The cast unboxes the row's deliverId; a missing or non-Integer value throws here.
		if (deliveryID == (Integer)mList.get(position).getMap().get("deliverId")) {
			holder.checkedAddressImage.setBackgroundResource(R.drawable.choose_true_bg);
		} else {
			holder.checkedAddressImage.setBackgroundResource(R.drawable.choose_flase_bg);
		}

		// A picked position overrides the id match. For example, with deliveryID matching row 0
		// and selectedPosition 2, row 0 gets choose_flase_bg and row 2 gets choose_true_bg.
		if (selectedPosition == position) {
			holder.checkedAddressImage.setBackgroundResource(R.drawable.choose_true_bg);
		} else if (selectedPosition != -1){
			holder.checkedAddressImage.setBackgroundResource(R.drawable.choose_flase_bg);
		}
		// A new listener is set on each bind so a recycled button acts on the current position
		// rather than the one it was inflated for.
		holder.modifyAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 更改默认选中地址
				 *
				 */
				StoreAdress.setString("defaultAddressID",position+"");
				// Marks the edited row as the picked one as well.
				setSelectedPosition(position);
				Resource addressModifyTarget=mList.get(position);
				StoreAdress.setString("consigneeName",addressModifyTarget.getMap().get("consignee").toString());
				StoreAdress.setString("Province",addressModifyTarget.getMap().get("provinceName").toString());
				StoreAdress.setInteger("provinceId",(Integer)addressModifyTarget.getMap().get("provinceid"));
				StoreAdress.setString("City",addressModifyTarget.getMap().get("cityName").toString());
				StoreAdress.setInteger("cityId",(Integer)addressModifyTarget.getMap().get("cityid"));
				// A districtName whose text is "null" stores an empty county, a countyId of 0 and
				// an area of province and city only, joined by two spaces.
				if (!"null".equals(addressModifyTarget.getMap().get("districtName").toString())) {
					StoreAdress.setString("County",addressModifyTarget.getMap().get("districtName").toString());
					StoreAdress.setInteger("countyId",(Integer)addressModifyTarget.getMap().get("districtId"));
					StoreAdress.setString("area",addressModifyTarget.getMap().get("provinceName").toString() +"  "+addressModifyTarget.getMap().get("cityName").toString()+"  "+addressModifyTarget.getMap().get("districtName").toString());
				} else {
					StoreAdress.setString("County","");
					StoreAdress.setInteger("countyId",0);
					StoreAdress.setString("area",addressModifyTarget.getMap().get("provinceName").toString() +"  "+addressModifyTarget.getMap().get("cityName").toString());
				}
				StoreAdress.setString("address",addressModifyTarget.getMap().get("street").toString());
				StoreAdress.setString("e_mail","");
				StoreAdress.setString("zipCode",addressModifyTarget.getMap().get("zipCode").toString());
				StoreAdress.setString("mobilePhone",addressModifyTarget.getMap().get("mobile").toString());
				StoreAdress.setString("phone",addressModifyTarget.getMap().get("tel").toString());
				Intent intent = new Intent();
				// Only deliverId goes into the intent, as a string; the other fields were written
				// to StoreHelper above.
				intent.putExtra("deliverId", addressModifyTarget.getMap().get("deliverId").toString());
				intent.setClass(mcontext,ModifyAddressActivity.class);
				// Needed because mcontext may be a non-Activity context, and startActivity from
				// such a context throws without the new-task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mcontext.startActivity(intent);
				// startActivity only queues the launch, so this value is stored before the new
				// screen is created.
				StoreAdress.setInteger("deliveryIdModifyAddress", (Integer)mList.get(position).getMap().get("deliverId"));
			}
		});

		return convertView;
	}

	public void addItem(Resource mData) {
		mList.add(mData);
	}
}
