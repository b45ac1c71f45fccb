/*
 * Binds cart entries to rows showing an image, price, name and spec label. Each entry is a map
 * with "productImg", "salePrice", "productName" and "specLabel". Each row gets an asset
 * placeholder, which an AsyncLoadImageView replaces with the product image. getView inflates a new
 * row on every call and never reuses convertView.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.util.AsyncLoadImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCartListViewAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<HashMap<String, Object>> mList;

	public ShoppingCartListViewAdpter( Context context,ArrayList<HashMap<String, Object>> goods) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.mList = goods;

	}
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder and row are made on each call; nothing is tagged onto the view.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.shoping_cart_list, null);
		holder.imageView = (ImageView) convertView.findViewById(R.id.shopingcart_imgItem);
	    holder.single_price_textview=(TextView) convertView.findViewById(R.id.single_price_textview);
	    holder.shopingcart_goodsInfo_textview = (TextView) convertView.findViewById(R.id.shopingcart_goodsInfo_textview);
	    holder.skuCode = (TextView) convertView.findViewById(R.id.shopingcart_GoosLabe_textview);
	    try {
	    	// The asset stream is decoded directly. If the asset cannot be opened, the row gets no
	    	// placeholder and the exception is printed.
	    	holder.imageView .setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open("image_placeholder.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // Every call starts a new loader for the row's image URL.
	    AsyncLoadImageView imageLoader = new AsyncLoadImageView(context,holder.imageView,(String)mList.get(position).get("productImg"));
	    imageLoader.execute("");
	    // salePrice is joined as text, so 9.9 becomes "9.9元".
	    holder.single_price_textview.setText(mList.get(position).get("salePrice")+"元");
	    // productName and specLabel must be Strings; the casts throw ClassCastException for other
	    // types.
	    holder.shopingcart_goodsInfo_textview.setText((String) mList.get(position).get("productName"));
	    holder.skuCode.setText((String) mList.get(position).get("specLabel"));
		return convertView;
	}

	public final class ViewHolder {
		ImageView imageView;
		TextView single_price_textview;
		TextView shopingcart_goodsInfo_textview;
		TextView skuCode;
		TextView numberTextView;
	}
}
