/*
 * Binds product Resources to rows that show an image, a price and a name. Each getView inflates a
 * fresh classified_products_list_item row and shows the application's loading bitmap. It then
 * starts an AsyncLoadImageView for the product's image URL.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.util.AsyncLoadImageView;

import java.util.List;

public class ClassifiedProductListAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Resource> mList;
	private ViewHolder holder = null;
	private Context mcontext;

	public ClassifiedProductListAdpter(Context context, List<Resource> productsResourcecontext) {
		mcontext = context;
		inflater = LayoutInflater.from(context);
		this.mList = productsResourcecontext;
	}

	public static class ViewHolder {
		ImageView cartProudctImag;
		TextView showPrice;
		TextView showProductName;
		int productId = 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused: a new row and holder are built on every call, and the holder
		// is not stored as a tag.
		holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.classified_products_list_item,null);
		holder.cartProudctImag = (ImageView) convertView.findViewById(R.id.classifiedProducts_imgItem);
		holder.showPrice = (TextView) convertView.findViewById(R.id.showClassifiedProductsPrice);
		holder.showProductName = (TextView) convertView.findViewById(R.id.classifiedProdutcsInfo_textview);
		// The cast requires the application object to be a ShopApplication, else it throws
		// ClassCastException; the placeholder is set before the image load starts.
		holder.cartProudctImag.setImageBitmap((((ShopApplication)mcontext.getApplicationContext())).getLoadingBitmap());
		AsyncLoadImageView imageViews = new AsyncLoadImageView(mcontext,holder.cartProudctImag,mList.get(position).getImageURL());
		String imagLInk = "";
		imageViews.execute(imagLInk);
		// The price is the Resource's float followed by 元; for example 12.5 shows as 12.5元.
		holder.showPrice.setText(mList.get(position).getFloat() + "元");
        holder.showProductName.setText(mList.get(position).getText());
        // getLink must hold decimal integer text, or Integer.parseInt throws NumberFormatException
        // and no row is returned.
        holder.productId = Integer.parseInt(mList.get(position).getLink());
		return convertView;
	}
	
	public void addItem(Resource mData) {
		mList.add(mData);
	}
}
