/*
 * Turns a list of Resource address records into rows of the address_admin_list layout for an
 * AdapterView. getView reuses recycled rows through a ViewHolder stored as the view tag, then
 * reads each record's map for the consignee, phone and area text. addItem appends to the same list
 * the caller passed in, without calling notifyDataSetChanged.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallero.pages.Resource;
import com.jallero.shop.R;

import java.util.List;

public class AdminAdressAdpter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * The caller's list is kept by reference, so changes made through addItem or by the caller
     * show up in getCount and getView.
     */
    private List<Resource> mList;
    /**
     * Holds the row most recently bound; getView overwrites it on every call.
     */
    private ViewHolder holder = null;
    private Context mcontext;

    public AdminAdressAdpter(Context context, List<Resource> deliverResources, int deliveryId) {
        mcontext = context;
        inflater = LayoutInflater.from(context);
        this.mList = deliverResources;
    }

    /**
     * Caches the three TextViews of one row so findViewById runs only when a row is first
     * inflated.
     */
    public static class ViewHolder {
        TextView address_ConsigneeInfo;
        TextView address_AreaInfo;
        TextView ConsigneePhone;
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
    public void setSelectedPosition(int pos) {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.address_admin_list, null);
            holder.address_ConsigneeInfo=(TextView)convertView.findViewById(R.id.admin_ConsigneeInfo);
            holder.address_AreaInfo= (TextView)convertView.findViewById(R.id.admin_AreaInfo);
            holder.ConsigneePhone= (TextView)convertView.findViewById(R.id.adminConsigneePhone);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set as its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Name and phone are set only when consignee is non-empty and mobile, or failing that tel,
        // is non-empty; mobile wins when both are present. Otherwise the row keeps whatever text a
        // recycled view already held.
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
            // When districtName's text is the string "null", the district is left out:
            // provinceName A, cityName B and street S give "A B S" instead of "A B D S".
            if (!"null".equals(mList.get(position).getMap().get("districtName").toString())) {
                holder.address_AreaInfo.setText(mList.get(position).getMap().get("provinceName").toString() + " " + mList.get(position).getMap().get("cityName").toString() + " " + mList.get(position).getMap().get("districtName").toString() + " " + mList.get(position).getMap().get("street").toString());
            }else {
                holder.address_AreaInfo.setText(mList.get(position).getMap().get("provinceName").toString() + " " + mList.get(position).getMap().get("cityName").toString() + " " + mList.get(position).getMap().get("street").toString());
            }
        }

        return convertView;
    }

    public void addItem(Resource mData) {
        mList.add(mData);
    }
}
