/*
 * Keeps one fragment per tab alive once it is made, switching tabs by hiding every added fragment
 * and showing the chosen one in a single transaction. Fragments are tagged, so a recreated
 * activity takes back the ones the system restored instead of adding copies. The chosen tab and
 * each list's sort button survive in the saved state. The sort bar is visible only for the two
 * goods lists and always shows onofferSort or downshelfSort; a click on it records the order for
 * the shown list and broadcasts it, while a list's update broadcast resets that list's order to
 * newest first.
 */
package com.jallero.shop.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.ItemdownshelfFragment;
import com.jallero.shop.fragment.OnofferFragment;
import com.jallero.shop.fragment.Sort_Fragment;

/**
 * 微店商品管理：出售中 / 已下架 / 分类 三个标签，各标签的碎片在同一容器里显示/隐藏（同 HomeActivity）。
 * The extra "WhichFragmrnt" (spelled so by its callers) chooses the tab shown first: "SortFragment"
 * opens the categories, "ItemdownshelfFragment" the goods off the shelf, anything else (or none)
 * the goods on the shelf.
 * The fragments cast their host to this class and use it as their Context: they register their
 * receivers on it and send it broadcasts. This screen answers two of them: "title.view.hide" and
 * "title.view.show" (sent by the goods lists as they are scrolled) hide and show the title bar.
 * Its sort bar sends the orders the goods lists listen for: "onoffer.use.*" or
 * "itemdownshelf.use.*" with ".time.desc.sort", ".time.asc.sort" or ".sell.sort".
 */
public class WeidianGoodsActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Public so callers can build the extra; these values are the only ones tabFor recognises.
	 */
	public static final String EXTRA_WHICH = "WhichFragmrnt";
	public static final String SORT_FRAGMENT = "SortFragment";
	public static final String ITEMDOWNSHELF_FRAGMENT = "ItemdownshelfFragment";

	/**
	 * Fragment tags; the findFragmentByTag calls in onCreate rely on showTab adding with these
	 * same tags.
	 */
	private static final String TAG_ONOFFER = "onoffer";
	private static final String TAG_DOWNSHELF = "itemdownshelf";
	private static final String TAG_SORT = "sort";
	/**
	 * Saved-state keys; the tab key holds a radio button id, with 0 meaning no tab was shown yet.
	 */
	private static final String STATE_TAB = "weidian_goods_tab";
	private static final String STATE_SORT_ONOFFER = "weidian_goods_sort_onoffer";
	private static final String STATE_SORT_DOWNSHELF = "weidian_goods_sort_downshelf";

	private View titleBar;
	private RadioGroup tabs;
	private RadioGroup sortBar;
	private OnofferFragment onofferFragment;
	private ItemdownshelfFragment itemdownshelfFragment;
	private Sort_Fragment sortFragment;
	/**
	 * Id of the tab button whose fragment is shown; 0 until the first showTab, which lets that
	 * first call pass its guard.
	 */
	private int checkedTab;
	// The sort button last chosen for each goods list; both lists start newest first.
	private int onofferSort = R.id.weidian_goods_sort_new;
	private int downshelfSort = R.id.weidian_goods_sort_new;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_goods);
		ShopApplication.getApplicationInstance().addActivity(this);

		titleBar = findViewById(R.id.weidian_goods_title);
		findViewById(R.id.weidian_goods_back).setOnClickListener(this);
		sortBar = (RadioGroup) findViewById(R.id.weidian_goods_sortbar);
		findViewById(R.id.weidian_goods_sort_new).setOnClickListener(this);
		findViewById(R.id.weidian_goods_sort_old).setOnClickListener(this);
		findViewById(R.id.weidian_goods_sort_sale).setOnClickListener(this);

		// Fragments the system restored after a recreation are taken back instead of added again.
		FragmentManager fm = getSupportFragmentManager();
		onofferFragment = (OnofferFragment) fm.findFragmentByTag(TAG_ONOFFER);
		itemdownshelfFragment = (ItemdownshelfFragment) fm.findFragmentByTag(TAG_DOWNSHELF);
		sortFragment = (Sort_Fragment) fm.findFragmentByTag(TAG_SORT);

		int tab;
		// A saved tab of 0 means the state was saved before any tab was shown, so the intent
		// decides again and the saved sorts are not read.
		if (savedInstanceState != null && savedInstanceState.getInt(STATE_TAB) != 0) {
			tab = savedInstanceState.getInt(STATE_TAB);
			onofferSort = savedInstanceState.getInt(STATE_SORT_ONOFFER, onofferSort);
			downshelfSort = savedInstanceState.getInt(STATE_SORT_DOWNSHELF, downshelfSort);
		} else {
			tab = tabFor(getIntent().getStringExtra(EXTRA_WHICH));
		}

		// Runs on the main thread, so it may touch the views and fields directly.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("title.view.hide".equals(action)) {
					titleBar.setVisibility(View.GONE);
				} else if ("title.view.show".equals(action)) {
					titleBar.setVisibility(View.VISIBLE);
				} else if ("OnofferFragment.update".equals(action)) {
					// the on-shelf list reloads newest first on this broadcast
					onofferSort = R.id.weidian_goods_sort_new;
					// Re-checks the bar for the shown tab; if the off-shelf tab is shown, its own
					// order is checked again unchanged.
					showSortFor(checkedTab);
				} else if ("ItemdownshelfFragment.Update".equals(action)) {
					downshelfSort = R.id.weidian_goods_sort_new;
					showSortFor(checkedTab);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("title.view.hide");
		filter.addAction("title.view.show");
		filter.addAction("OnofferFragment.update");
		filter.addAction("ItemdownshelfFragment.Update");
		registerReceiver(receiver, filter);

		tabs = (RadioGroup) findViewById(R.id.weidian_goods_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// Checking fires onCheckedChanged, which calls showTab; the direct call below then stops
		// at its guard because checkedTab already equals tab.
		tabs.check(tab);
		// check() reports nothing when the button is already checked, so show the tab as well
		showTab(tab);
	}

	/**
	 * Maps the extra to a tab button id; null and unknown values fall to the on-shelf tab.
	 */
	private static int tabFor(String which) {
		if (SORT_FRAGMENT.equals(which)) {
			return R.id.weidian_goods_tab_sort;
		}
		if (ITEMDOWNSHELF_FRAGMENT.equals(which)) {
			return R.id.weidian_goods_tab_downshelf;
		}
		return R.id.weidian_goods_tab_onoffer;
	}

	private void showTab(int checkedId) {
		// RadioGroup also reports the button being unchecked; only a checked, new tab switches.
		if (checkedId == checkedTab || !((RadioButton) findViewById(checkedId)).isChecked()) {
			return;
		}
		// Every added fragment is hidden first, so only the chosen one is visible after the
		// commit, even if restored fragments came back shown.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment f : new Fragment[] { onofferFragment, itemdownshelfFragment, sortFragment }) {
			if (f != null && f.isAdded()) {
				transaction.hide(f);
			}
		}
		Fragment current;
		if (checkedId == R.id.weidian_goods_tab_downshelf) {
			// A tab's fragment is created and added the first time the tab is chosen; later it is
			// only shown again, keeping its loaded list.
			if (itemdownshelfFragment == null) {
				itemdownshelfFragment = new ItemdownshelfFragment();
				transaction.add(R.id.weidian_goods_content, itemdownshelfFragment, TAG_DOWNSHELF);
			}
			current = itemdownshelfFragment;
		} else if (checkedId == R.id.weidian_goods_tab_sort) {
			if (sortFragment == null) {
				sortFragment = new Sort_Fragment();
				transaction.add(R.id.weidian_goods_content, sortFragment, TAG_SORT);
			}
			current = sortFragment;
		} else {
			if (onofferFragment == null) {
				onofferFragment = new OnofferFragment();
				transaction.add(R.id.weidian_goods_content, onofferFragment, TAG_ONOFFER);
			}
			current = onofferFragment;
		}
		transaction.show(current);
		transaction.commit();
		// Recorded after the commit so the next showTab compares against the tab now on screen.
		checkedTab = checkedId;
		// a title hidden by scrolling one list comes back on another tab
		titleBar.setVisibility(View.VISIBLE);
		showSortFor(checkedId);
	}

	// The sort bar belongs to the two goods lists and shows the order the shown list was given.
	private void showSortFor(int tab) {
		if (tab == R.id.weidian_goods_tab_onoffer) {
			sortBar.setVisibility(View.VISIBLE);
			// check() on the sort bar sends no click, so this only marks the button and does not
			// broadcast a new order.
			sortBar.check(onofferSort);
		} else if (tab == R.id.weidian_goods_tab_downshelf) {
			sortBar.setVisibility(View.VISIBLE);
			sortBar.check(downshelfSort);
		} else {
			sortBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.weidian_goods_back) {
			finish();
		} else if (id == R.id.weidian_goods_sort_new || id == R.id.weidian_goods_sort_old
				|| id == R.id.weidian_goods_sort_sale) {
			sendSort(id);
		}
	}

	// Asks the shown goods list to reload from page 1 in the chosen order.
	private void sendSort(int sortId) {
		String prefix;
		if (checkedTab == R.id.weidian_goods_tab_onoffer) {
			prefix = "onoffer";
			onofferSort = sortId;
		} else if (checkedTab == R.id.weidian_goods_tab_downshelf) {
			prefix = "itemdownshelf";
			downshelfSort = sortId;
		} else {
			// The categories tab has no order to send, and its sort bar is hidden.
			return;
		}
		String order;
		if (sortId == R.id.weidian_goods_sort_old) {
			order = ".use.time.asc.sort";
		} else if (sortId == R.id.weidian_goods_sort_sale) {
			order = ".use.sell.sort";
		} else {
			order = ".use.time.desc.sort";
		}
		// Example: on the off-shelf tab, a click on the sales button sends
		// "itemdownshelf.use.sell.sort"; the newest button sends ".use.time.desc.sort" after the
		// prefix.
		sendBroadcast(new Intent(prefix + order));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as the button ids themselves and read back in onCreate.
		outState.putInt(STATE_TAB, checkedTab);
		outState.putInt(STATE_SORT_ONOFFER, onofferSort);
		outState.putInt(STATE_SORT_DOWNSHELF, downshelfSort);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			// Matches the registration in onCreate; without it the receiver would outlive the
			// activity.
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Undoes the addActivity done in onCreate.
		ShopApplication.getApplicationInstance().removeActivity(this);
		super.onDestroy();
	}
}
