/*
 * A side menu fragment whose six buttons open six activities. IDS and TARGETS are parallel arrays,
 * so index i pairs a button with the activity it opens. onCreateView wires every id to this
 * fragment, and onClick looks up the clicked id.
 */
package com.jallero.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallero.shop.R;
import com.jallero.shop.activitys.AboutActivity;
import com.jallero.shop.activitys.ClubActivity;
import com.jallero.shop.activitys.MessageCenterActivity;
import com.jallero.shop.activitys.SetupActivity;
import com.jallero.shop.activitys.ShopHelpActivity;
import com.jallero.shop.activitys.StoreListActivity;
import com.jallero.shop.fragment.sideslipping.BaseSlidingFragmentActivity;

/**
 * 右侧滑菜单：俱乐部、门店、服务、消息中心、设置、关于我们。
 * 打开的页面带rightSlip="right"，这些页面据此隐藏底部菜单栏。
 */
public class RightSideslippingFragment extends Fragment implements View.OnClickListener {
	private static final int[] IDS = { R.id.right_menu_club, R.id.right_menu_store, R.id.right_menu_help,
			R.id.right_menu_message, R.id.right_menu_setup, R.id.right_menu_about };
	private static final Class<?>[] TARGETS = { ClubActivity.class, StoreListActivity.class, ShopHelpActivity.class,
			MessageCenterActivity.class, SetupActivity.class, AboutActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_right_menu, container, false);
		for (int id : IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		((BaseSlidingFragmentActivity) getActivity()).getSlidingMenu().showContent(false);
		for (int i = 0; i < IDS.length; i++) {
			// The start is skipped when the host already is the target class, so tapping the
			// current page's entry only closes the menu.
			if (IDS[i] == v.getId() && getActivity().getClass() != TARGETS[i]) {
				Intent intent = new Intent(getActivity(), TARGETS[i]);
				intent.putExtra("rightSlip", "right");
				startActivity(intent);
			}
		}
	}
}
