/*
 * Shows the result of a scan: its text, and the bitmap passed in through the fragment arguments.
 * onCreate reads both values from the arguments before onCreateView puts them into the layout. The
 * OK button only shows a toast, and onResume/onPause report page start and end to MobclickAgent.
 */
package com.jallero.shop.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.shop.R;
import com.jallero.shop.activitys.HomeActivity;
import com.umeng.analytics.MobclickAgent;

public class ZxingFragment extends Fragment {
	private HomeActivity activity;
	private Bitmap bitmap;
	private ImageView zxing_result_img;
	private TextView zxing_result_txt;
	private Button zxing_ok_btn;
	private String result;
	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be HomeActivity, or this cast fails.
		activity = (HomeActivity) getActivity();
		fragmentManager = activity.getSupportFragmentManager();
		// The fragment must be created with an arguments bundle; without one, getArguments returns
		// null and the next line throws. Missing keys simply give null text or a null image.
		Bundle bundle = getArguments();
		result = bundle.getString("result");
		bitmap = (Bitmap) bundle.getParcelable("bitmap");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zxing, null);
		zxing_result_txt = (TextView) view.findViewById(R.id.zxing_result_txt);
		zxing_result_img = (ImageView) view.findViewById(R.id.zxing_result_img);
		zxing_ok_btn = (Button) view.findViewById(R.id.zxing_ok_btn);
		zxing_result_txt.setText(result);
		zxing_result_img.setImageBitmap(bitmap);
		zxing_ok_btn.setOnClickListener(new MyOnClickListener());
		return view;
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zxing_ok_btn:
				// The button only shows a short toast; it does not navigate or close the fragment.
				Toast.makeText(activity, "扫一扫", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visible period is
		// counted once.
		MobclickAgent.onPageStart("ZxingFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZxingFragment");
	}

}
