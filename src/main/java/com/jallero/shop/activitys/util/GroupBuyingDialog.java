package com.jallero.shop.activitys.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jallero.shop.activitys.GroupPurchaseActivity;


/**
 * 标题栏下拉菜单里的“团购优惠大全”：提示对话框，确定后进入团购页面。
 */
public class GroupBuyingDialog {
	private Context context;

	public GroupBuyingDialog(Context context) {
		this.context = context;
	}

	public void ShowGroupBuyingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("团购优惠大全");
		builder.setMessage("限时团购，超值优惠，马上去看看吧！");
		builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(context, GroupPurchaseActivity.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
