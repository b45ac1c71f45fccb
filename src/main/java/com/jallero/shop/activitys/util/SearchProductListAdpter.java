/*
 * Binds a list of Resource items to search-result rows. Each row shows a placeholder bitmap from
 * assets while an AsyncLoadImageView fetches the item's image URL, and it also shows the price
 * with a currency suffix and the item text. getView inflates a fresh row on every call and builds
 * a new ViewHolder into a shared field, so no row state carries over between calls.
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

import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.util.AsyncLoadImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SearchProductListAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private List<Resource> mList;
	private Context mcontext;
	
	/**
	 * The list is stored by reference, so addItem and the caller share one list.
	 */
	public SearchProductListAdpter(Context context,List<Resource> productsResourcecontext) {
		
		this.mcontext = context;
		this.inflater = LayoutInflater.from(context);
		this.mList = productsResourcecontext;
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
		// This is rebuilt on every call. convertView is replaced by a new inflation and never
		// tagged, so the holder field only points at the row drawn last.
		holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.search_product_list_item, null);
		holder.cartProudctImag = (ImageView) convertView.findViewById(R.id.searchProducts_imgItem);
		holder.showPrice=(TextView) convertView.findViewById(R.id.searchProductsPrice);
		holder.showProductName=(TextView) convertView.findViewById(R.id.searchProdutcsInfo_textview);

		InputStream img_loading;
		try {
			img_loading = mcontext.getAssets().open("image_placeholder.png");
			holder.cartProudctImag.setImageBitmap(BitmapFactory.decodeStream(img_loading));
		} catch (IOException e) {
            e.printStackTrace();
		}
        // The placeholder is set first so the row shows something until the loader's result
        // replaces it.
        AsyncLoadImageView imageLoader = new AsyncLoadImageView(mcontext,holder.cartProudctImag,mList.get(position).getImageURL());
        imageLoader.execute("");
        
		// getFloat is joined as text, so 12.5 becomes "12.5元".
		holder.showPrice.setText(mList.get(position).getFloat()+"元");
		holder.showProductName.setText(mList.get(position).getText());
		// The Resource link must be a plain decimal integer, or parseInt throws
		// NumberFormatException out of getView.
		holder.productId=Integer.parseInt(mList.get(position).getLink());
		return convertView;
	}

	/**
	 * Appends to the shared list; as with any BaseAdapter, the list view shows it only after
	 * notifyDataSetChanged.
	 */
	public void addItem(Resource item) {

		mList.add(item);
	}
	

	public static class ViewHolder {
		
	    int productId=0;
		ImageView cartProudctImag;
		TextView showPrice;
		TextView showProductName;

	}
    
}
