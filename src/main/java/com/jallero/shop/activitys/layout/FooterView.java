/*
 * A list footer that inflates the load-more layout into itself and shows or hides itself according
 * to a status code. setStatus stores any code it is given, but only HIDE and LOADING change
 * visibility; MORE and BADNETWORK are recorded and leave the view as it was. init ends by setting
 * HIDE, so a new footer starts out gone.
 */
package com.jallero.shop.activitys.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jallero.shop.R;

public class FooterView extends LinearLayout{
	
	public static final int HIDE = 0;
	public static final int MORE = 1;
	public static final int LOADING = 2;
	public static final int BADNETWORK = 3;
	private Context mContext;
	private int curStatus;
	private LinearLayout loadMoreData;

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}

	public FooterView(Context context) {
		super(context);
		mContext=context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.look_more_data,this, true);
		loadMoreData=(LinearLayout) findViewById(R.id.loading_layout);
		loadMoreData.setVisibility(View.VISIBLE);
		
		setStatus(HIDE);
	}
	
	public void setStatus(int status){
		curStatus=status;
		switch (status) {
		case HIDE:
			setVisibility(View.GONE);
			break;
		case LOADING:
			loadMoreData.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			break;
		}
	}
	 
	public int getStatus(){
		return curStatus;
	}
	

}
