package com.jallero.shop.activitys.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.jallero.shop.R;

/**
 * 加载中对话框：转圈加一行提示文字，点外面不消失，返回键可取消。
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		this(context, "正在加载...");
	}

	public MyProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_my_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.dialog_my_progress_message)).setText(message);
	}
}
