/*
 * Lets the user pick a goods display style from a grid of three style cards, where a check image
 * marks the chosen one. The screen also links to the sort-rule screen and to the title-bar popup
 * menu. onCreate runs initView and then setGridViewData, which fills shoppingShowList and binds it
 * to ShoppingShowGridViewAdapter. The activity and the adapter share that list by reference. The
 * item-click listener flips each entry's flag, records the tapped position in the adapter and
 * calls notifyDataSetChanged. getView then decides whether to show the check image from both the
 * flag and that position.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.entity.ShoppingShowEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: WeiDianShoppingShowActivity
 * @Description: 微店展示 ----选择商品展示
 */
public class WeiDianShoppingShowActivity extends Activity implements
		View.OnClickListener {
	private ImageView myweidianBack;
	private TextView weidian_head_title;
	private ImageButton login_more; // 微店展示
	private LinearLayout selectSortRegulation; // 选择“选择商品排序规则”、
	private GridView shoppingShow_gridView;
	private ShoppingShowGridViewAdapter showAdapter;

	/**
	 * The adapter keeps this same list instance, so flag changes made here show up after
	 * notifyDataSetChanged.
	 */
	List<ShoppingShowEntity> shoppingShowList = new ArrayList<ShoppingShowEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_shopping_show);
		initView();
		setGridViewData();
	}

	private void setGridViewData() {
		shoppingShow_gridView = (GridView) findViewById(R.id.shoppingShow_gridView);
		// All three entries use the same pair of drawables, unselected then selected, and differ
		// only in their label.
		shoppingShowList.add(new ShoppingShowEntity(R.drawable.style_no,
				R.drawable.style_yes, "一列式"));
		shoppingShowList.add(new ShoppingShowEntity(R.drawable.style_no,
				R.drawable.style_yes, "大图式"));
		shoppingShowList.add(new ShoppingShowEntity(R.drawable.style_no,
				R.drawable.style_yes, "一列式"));

		showAdapter = new ShoppingShowGridViewAdapter(this, shoppingShowList);
		shoppingShow_gridView.setAdapter(showAdapter);

		shoppingShow_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Toggles the tapped entry and clears all others, so at most one flag is true;
				// e.g. tapping card 1 twice sets its flag true then false, and tapping card 0
				// after card 1 leaves only card 0 true.
				for (int i = 0; i < shoppingShowList.size(); i++) {
					ShoppingShowEntity shoppingShowEntity = shoppingShowList
							.get(i);
					if (i == position) {
						if (shoppingShowEntity.isFlag()) {
							shoppingShowEntity.setFlag(false);
						} else {
							shoppingShowEntity.setFlag(true);
						}
					} else {
						shoppingShowEntity.setFlag(false);
					}
				}

				// getView shows the check only where the position matches and the flag is true, so
				// a second tap on the same card hides it again.
				showAdapter.setSelectedPosttion(position);
				showAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initView() {
		myweidianBack = (ImageView) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("商品展示");
		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setOnClickListener(this);
		selectSortRegulation = (LinearLayout) findViewById(R.id.selectSortRegulation);
		selectSortRegulation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
		// 微店展示 -----下拉框
		case R.id.login_more:
			// A new popup view is inflated on each tap and both entries are bound to this
			// listener.
			View weidian_title_pop_view = LayoutInflater.from(this).inflate(
					R.layout.weidian_title_popwindow, null);
			// The true flag makes the popup focusable; with the transparent background and
			// outside-touch flag, a touch outside dismisses it.
			weidian_title_pop = new PopupWindow(weidian_title_pop_view,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);

			smallweidian = (LinearLayout) weidian_title_pop_view
					.findViewById(R.id.smallweidian);
			smallweidian.setOnClickListener(this);
			liningShopping = (LinearLayout) weidian_title_pop_view
					.findViewById(R.id.liningShopping);
			liningShopping.setOnClickListener(this);

			weidian_title_pop.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			weidian_title_pop.setOutsideTouchable(true);
			weidian_title_pop.setAnimationStyle(R.style.popupAnimation);
			if (weidian_title_pop.isShowing()) {
				weidian_title_pop.dismiss();
			} else {
				weidian_title_pop.showAsDropDown(login_more);
			}
			break;
		// 选择排序规则
		case R.id.selectSortRegulation:
			// Opens the sort-rule screen on top and leaves this one running underneath.
			intent.setClass(this, WeiDianChoiceSortRularActivity.class);
			startActivity(intent);
			break;
		// Reachable only from the popup, so weidian_title_pop was set by the login_more branch
		// first.
		case R.id.smallweidian:
			weidian_title_pop.dismiss();
			intent.setClass(this, ShopManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.liningShopping:
			weidian_title_pop.dismiss();
			// HomeActivity gets the extra "shop" set to "shop"; this screen is not finished.
			Intent intent1 = new Intent(this, HomeActivity.class);
			intent1.putExtra("shop", "shop");
			startActivity(intent1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Adapts the shared list to grid cells and reuses inflated cells through ViewHolder tags.
	 * selectedPosttion starts at -1, so no cell shows the check image before the first tap.
	 */
	class ShoppingShowGridViewAdapter extends BaseAdapter {
		private Context context;
		private List<ShoppingShowEntity> mList;
		private int selectedPosttion = -1;

		public ShoppingShowGridViewAdapter(Context context,
				List<ShoppingShowEntity> mList) {
			this.context = context;
			this.mList = mList;
		}

		public int getSelectedPosttion() {
			return selectedPosttion;
		}

		public void setSelectedPosttion(int selectedPosttion) {
			this.selectedPosttion = selectedPosttion;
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
			ViewHolder holder;

			// Only a new cell is inflated and has its views looked up; a recycled cell takes its
			// holder from the tag, so every field below must be set again for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.weidian_shoppingshow_gridview_item, null);
				holder = new ViewHolder();

				holder.noUseImage = (ImageView) convertView
						.findViewById(R.id.shoppingshow_noUse);
				holder.UsedImage = (ImageView) convertView
						.findViewById(R.id.shoppingshow_Used);
				holder.listStyleTV = (TextView) convertView
						.findViewById(R.id.listStyle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShoppingShowEntity entity = mList.get(position);

			// Each image is half of the screen width minus 40 px, at 4:3 height; e.g. on a 720 px
			// screen that is (720-40)/2 = 340 wide and 340*4/3 = 453 tall.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidthPX = dm.widthPixels;
			int imageWidthPX = (screenWidthPX - 40) / 2;
			int imageHeihgtPX = imageWidthPX * 4 / 3;
			ViewGroup.LayoutParams layoutParams = holder.noUseImage
					.getLayoutParams();
			ViewGroup.LayoutParams layoutParams2 = holder.UsedImage
					.getLayoutParams();
			layoutParams.width = imageWidthPX;
			layoutParams.height = imageHeihgtPX;
			layoutParams2.width = imageWidthPX;
			layoutParams2.height = imageHeihgtPX;
			holder.noUseImage.setLayoutParams(layoutParams);
			holder.UsedImage.setLayoutParams(layoutParams2);

			holder.noUseImage.setImageResource(entity.getNoUseImage());
			holder.UsedImage.setImageResource(entity.getUsedImage());
			holder.listStyleTV.setText(entity.getListTypeString());

			// Visibility is set on every branch because a recycled cell may still show the check
			// from its previous position.
			if (selectedPosttion == position) {
				if (mList.get(position).isFlag()) {
					holder.UsedImage.setVisibility(View.VISIBLE);

				} else {
					holder.UsedImage.setVisibility(View.GONE);
				}
			} else {
				holder.UsedImage.setVisibility(View.GONE);

			}
			return convertView;
		}
	}

	/**
	 * Caches a grid cell's three child views so getView skips findViewById when a cell is reused.
	 */
	class ViewHolder {
		ImageView noUseImage, UsedImage;
		TextView listStyleTV;
	}

	/**
	 * Assigned in onClick when the menu is opened, and dismissed by the entry branches.
	 */
	private PopupWindow weidian_title_pop;
	private LinearLayout smallweidian; // 小微店
	private LinearLayout liningShopping; // 返回商城

}
