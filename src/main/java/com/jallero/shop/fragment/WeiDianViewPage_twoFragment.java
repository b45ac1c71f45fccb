/*
 * Second page of the background-picture pager. It reuses the single-inflation, sizing and
 * tap-toggle logic of the first page, with its own layout and caption. The view is cached in a
 * field across onCreateView calls and detached from its parent in onDestroyView, so the pager can
 * attach it again. flag tracks whether the selection marker is shown.
 */
package com.jallero.shop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.activitys.WeiDianSelectBackGroundPictureActivity;

public class WeiDianViewPage_twoFragment extends Fragment implements View.OnClickListener {
	private WeiDianSelectBackGroundPictureActivity activity;
	private View view;
	private ImageView viewPage_img;
	private TextView select_bg_honggou;
	private boolean flag;
	private TextView viewPage_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting here means this fragment works only inside
		// WeiDianSelectBackGroundPictureActivity.
		activity = (WeiDianSelectBackGroundPictureActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.weidian_viewpage_item_two, null);
			viewPage_img = (ImageView) view.findViewById(R.id.viewPage_img);
			viewPage_img.setOnClickListener(this);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidthPX = dm.widthPixels;
			// The width is the screen width minus 40 px, and the height is 4/3 of that minus 20
			// px; a 720 px screen gives 680 by 886 (906-20).
			int imageWidthPX = screenWidthPX - 40;
			int imageHeightPX = imageWidthPX * 4 / 3 - 20;
			ViewGroup.LayoutParams layoutParams = viewPage_img.getLayoutParams();
			layoutParams.width = imageWidthPX;
			layoutParams.height = imageHeightPX;
			viewPage_img.setLayoutParams(layoutParams);
			viewPage_img.setImageResource(R.drawable.signphoto);
			viewPage_text = (TextView) view.findViewById(R.id.viewPage_text);
			// Replaces the caption from the layout; it is set only on the first inflation because
			// the view is cached after that.
			viewPage_text.setText("羽毛球拍");
			select_bg_honggou = (TextView) view.findViewById(R.id.select_bg_honggou);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view lets the same instance be attached again when the pager
		// recreates this page.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewPage_img:
			// Flips the marker visibility on every tap, and flag keeps the state across view
			// reuse.
			if (!flag) {
				select_bg_honggou.setVisibility(View.VISIBLE);
				flag = true;
			} else {
				select_bg_honggou.setVisibility(View.GONE);
				flag = false;
			}
			break;
		default:
			break;
		}
	}
}
