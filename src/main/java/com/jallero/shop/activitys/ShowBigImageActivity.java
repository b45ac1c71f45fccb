/*
 * Shows full-size product pictures in a ViewPager, one ImageView per page loaded through
 * ImageLoader, with a "current/total" label kept in step with the selected page. The pager's pages
 * map one-to-one onto the URL list, so the incoming padded index is shifted down by one and
 * wrapped before use.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 商品大图：extras imageUrl (ArrayList<String>), position (the detail page's padded pager index:
 * the first image is 1, 0 and size+1 are its wrap pages). A tap closes the screen.
 */
public class ShowBigImageActivity extends Activity {
	private ArrayList<String> imageUrl;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_big_image);
		ShopApplication.getApplicationInstance().addActivity(this);
		imageUrl = getIntent().getStringArrayListExtra("imageUrl");
		indexText = (TextView) findViewById(R.id.big_image_index);
		final ImageLoader imageLoader = new ImageLoader(this);
		ViewPager pager = (ViewPager) findViewById(R.id.big_image_pager);
		// Each page's view is created on demand and removed in destroyItem, so only the pages the
		// pager keeps around hold an ImageView.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrl.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ShowBigImageActivity.this);
				imageLoader.DisplayImage(imageUrl.get(position), imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Example with 3 images: position 1 becomes page 0, the wrap page 0 becomes (0-1+3)%3 = 2,
		// the last image, and the wrap page 4 becomes (3+3)%3 = 0. A missing extra defaults to 1,
		// the first image.
		int current = (getIntent().getIntExtra("position", 1) - 1 + imageUrl.size()) % imageUrl.size();
		pager.setCurrentItem(current);
		// Called directly because setCurrentItem reports no selection when current is already the
		// pager's page 0.
		showIndex(current);
	}

	private void showIndex(int position) {
		// Pages are zero-based, so page 2 of 3 shows as "3/3".
		indexText.setText((position + 1) + "/" + imageUrl.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShowBigImageActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShowBigImageActivity");
		MobclickAgent.onPause(this);
	}
}
