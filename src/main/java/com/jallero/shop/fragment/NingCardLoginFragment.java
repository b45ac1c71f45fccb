/*
 * Logs a member in with a physical card number plus a password or phone number, then routes them
 * on by the server's reply. The layout is built once in onCreate and handed back by onCreateView.
 * A tap on the login button is checked by MyOnClickListener, which calls requestHttp to post a
 * "memberLogin" request. MyHttpResponseHandler shows a progress dialog while the request runs,
 * parses the reply and copies the member fields into StoreHelper. It then opens HomeActivity or
 * NingCardPersonInfoActivity. The handler writes the shared fields memberInfo, isTrue, isRegister
 * and myProgressDialog, which the fragment reads again when it is destroyed.
 */
package com.jallero.shop.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.NingCardPersonInfoActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.MemberInfo;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NingCardLoginFragment extends Fragment{
	private View view;
    private HttpUtils httpUtils;
    private MyProgressDialog myProgressDialog;
	private LinearLayout ningcard_login_phone;
	private ImageView ningcard_no_bg;
	private EditText ningcard_login_edit_cardnum,ningcard_login_edit_passwd;
	private Button ningcard_login_btn;
	/**
	 * Rebuilt only when a reply carries a "memberInfo" object; otherwise it keeps whatever an
	 * earlier reply left.
	 */
	private MemberInfo memberInfo;
	private boolean isTrue=false;
	/**
	 * Set from the reply's "isRegister" flag and not reset, so a reply without the flag reuses the
	 * last value.
	 */
	private boolean isRegister=false;
	private StoreHelper storeHelper;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeHelper=new StoreHelper(getActivity());
		// Inflated with no parent and kept in a field, so the same view is returned by
		// onCreateView every time; getActivity is already available here for sizing.
		view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ning_card_login, null);
		ningcard_login_phone=(LinearLayout) view.findViewById(R.id.ningcard_login_phone);
		ningcard_login_edit_cardnum=(EditText) view.findViewById(R.id.ningcard_login_edit_cardnum);
		ningcard_login_edit_passwd=(EditText) view.findViewById(R.id.ningcard_login_edit_passwd);
		ningcard_login_btn=(Button) view.findViewById(R.id.ningcard_login_btn);
		ningcard_no_bg=(ImageView) view.findViewById(R.id.ningcard_no_bg);
		// Sized before first display so the banner shows at its final height.
		updateView(ningcard_no_bg);
		ningcard_login_phone.setOnClickListener(new MyOnClickListener());
		ningcard_login_btn.setOnClickListener(new MyOnClickListener());
		fragmentManager = getFragmentManager();
		transaction = fragmentManager.beginTransaction();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Ignores inflater and container and returns the view inflated in onCreate.
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("NingCardLoginFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NingCardLoginFragment");
	}
   /**
    * 动态设置view的大小与手机屏幕比例相当
    * @param view
    */
	public void updateView(View view) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		Resources res = getActivity().getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ningcard_no_login);
		int width = screenWidth;
		// Scale factor that stretches the decoded bitmap to screen width; e.g. a 1080 px screen
		// and a 540×300 bitmap give 2.0, so the height becomes 600.
		float bfb = (float) width / (float) bitmap.getWidth();

		float height = bitmap.getHeight() * bfb;
		// Resizes the ningcard_no_bg field rather than the passed view, keeping the image's aspect
		// ratio at full screen width.
		ViewGroup.LayoutParams para = ningcard_no_bg.getLayoutParams();
		para.height = (int) height;
		para.width = width;
		ningcard_no_bg.setLayoutParams(para);
	}
	/**
	 * 实体卡登录接口请求
	 */
	public void requestHttp(){
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("memberLogin");
			request.setNewWay(true);
			// The card number and the second field's text (sent under "phone") are JSON-encoded
			// into one "param" entry.
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("memberCardNo", ningcard_login_edit_cardnum.getText().toString());
			params.put("phone", ningcard_login_edit_passwd.getText().toString());
			request.putParams("param", JsonUtil.MapToJSON(params));
			
			httpUtils = new HttpUtils(
					getActivity() );
			httpUtils.setNewWay(request.isNewWay());
			// The endpoint is derived from the "memberLogin" scope; the params and newWay flag are
			// also copied from the request.
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new MyHttpResponseHandler());
			
			Log.i("会员登录请求地址："+httpUtils.getHttpRequestURL());
		} catch (JSONException e) {
			
			// If encoding fails, nothing is posted, so no dialog appears and the user gets no
			// message.
			e.printStackTrace();
		}
	}
	
	class MyHttpResponseHandler extends JsonHttpResponseHandler{
	    
	    @Override
	    public void onStart() {
	    	super.onStart();
	    	// A new dialog is made per request and replaces the field, so onDestroy dismisses only
	    	// the latest one.
	    	myProgressDialog = new MyProgressDialog(getActivity());
	    	myProgressDialog.show();
		}
		
		public void onSuccess(int statusCode, org.apache.http.Header[] headers,
				org.json.JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			try {
				// Dismissed first, so the dialog closes even if parsing below throws. A screen
				// that has been left took the dialog's window with it.
				if(getActivity()!=null){
					myProgressDialog.dismiss();
				}
				
				Log.i("会员登录接口返回信息:"+response);
				// A reply without "data" ends here with no toast and no navigation.
				if(response.has("data")){
					JSONObject data=response.getJSONObject("data");
					if(data.has("isRegister")){
						isRegister=data.getBoolean("isRegister");
					}
					if(data.has("memberInfo")){
						JSONObject memberobj=data.getJSONObject("memberInfo");
						memberInfo=new MemberInfo();
						// getString throws on any missing key, which jumps to the catch. The
						// stored fields below are then skipped and no screen opens.
						memberInfo.setMemberCardNo(memberobj.getString("memberCardNo"));
						memberInfo.setMemberName(memberobj.getString("memberName"));
						memberInfo.setMemberIdCardNo(memberobj.getString("memberIdCardNo"));
						memberInfo.setIncome(memberobj.getString("income"));
						memberInfo.setEmail(memberobj.getString("email"));
						memberInfo.setQQ(memberobj.getString("QQ"));
						memberInfo.setPhone(memberobj.getString("phone"));
						memberInfo.setJob(memberobj.getString("job"));
						memberInfo.setHobby(memberobj.getString("hobby"));
						memberInfo.setAddress(memberobj.getString("address"));
						memberInfo.setMemberIntegration(memberobj.getString("memberIntegration"));
						memberInfo.setMemberRank(memberobj.getString("memberRank"));
						
						// Persisted under "ningcard"-prefixed keys so other screens can read the
						// member without this reply.
						storeHelper.setString("ningcardMemberCardNo", memberobj.getString("memberCardNo"));
						storeHelper.setString("ningcardMemberName", memberobj.getString("memberName"));
						storeHelper.setString("ningcardMemberIdCardNo", memberobj.getString("memberIdCardNo"));
						storeHelper.setString("ningcardIncome", memberobj.getString("income"));
						storeHelper.setString("ningcardEmail", memberobj.getString("email"));
						storeHelper.setString("ningcardQQ", memberobj.getString("QQ"));
						storeHelper.setString("ningcardPhone", memberobj.getString("phone"));
						storeHelper.setString("ningcardJob", memberobj.getString("job"));
						storeHelper.setString("ningcardHobby", memberobj.getString("hobby"));
						storeHelper.setString("ningcardAddress", memberobj.getString("address"));
						storeHelper.setString("ningcardMemberIntegration", memberobj.getString("memberIntegration"));
						storeHelper.setString("ningcardMemberRank", memberobj.getString("memberRank"));
					}
					// Each reply decides anew: a false or absent flag means no match.
					isTrue=false;
					if(data.has("isTrue")){
						// Only an explicit true counts; e.g. {"isTrue":false} or a missing key
						// leaves isTrue false and shows the mismatch toast.
						if(data.getBoolean("isTrue")){
							isTrue=data.getBoolean("isTrue");
						}
					}
					
					if(isTrue){
						// Reads the card number from the field at reply time, so an edit made
						// while waiting is what gets saved.
						storeHelper.setString("ningcardNum", ningcard_login_edit_cardnum.getText().toString());
						// A reply that comes after the user has left the screen keeps the card and opens nothing.
						if(getActivity()==null){
							return;
						}
						if(isRegister){//已经注册直接去首页
							Intent intent=new Intent(getActivity(),HomeActivity.class);
							// The "ning" extra marks that HomeActivity was reached through card
							// login.
							intent.putExtra("ning", "ning");
							if(memberInfo!=null){
								intent.putExtra("personInfo", memberInfo);
							}
							startActivity(intent);
						}else{//没有注册直接去注册页面
							Intent intent=new Intent(getActivity(),NingCardPersonInfoActivity.class);
							// An explicit false tells the info screen to register this member; the
							// parsed member info is attached when present.
							intent.putExtra("isRegister", false);
							if(memberInfo!=null){
								intent.putExtra("personInfo", memberInfo);
							}
							startActivity(intent);
						}
					}else if(getActivity()!=null){
						Toast.makeText(getActivity(), "实体卡卡号与密码不匹配", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
		}
		
		public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Logs the HTTP status and any JSON error body before telling the user.
			Log.i("============="+"statusCode"+statusCode);
			Log.i("会员登录接口返回errorResponse:"+errorResponse);
			// Skipped when the fragment is detached, since both the dialog and the toast need a
			// live activity.
			if(getActivity()!=null){
				myProgressDialog.dismiss();
				Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * 控件点击事件
	 */
	class MyOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ningcard_login_phone:
				// ACTION_CALL dials straight away rather than opening the dialer, so it needs the
				// CALL_PHONE permission.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
				startActivity(intent);		
				break;

			case R.id.ningcard_login_btn:
				// Checks run in order (card empty, card shorter than 10, second field empty) and
				// only the first failure is shown; e.g. "123456789" has 9 characters and gets the
				// length toast. The text is not trimmed, so spaces count.
				if(!TextUtils.isEmpty(ningcard_login_edit_cardnum.getText().toString())){
					if(ningcard_login_edit_cardnum.getText().toString().length()>=10){
						if(!TextUtils.isEmpty(ningcard_login_edit_passwd.getText().toString())){
							requestHttp();	
						}else{
							Toast.makeText(getActivity(), "请输入您的实体卡密码或手机号", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), "卡号不小于10位", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "请输入您的实体卡卡号", Toast.LENGTH_SHORT).show();

				}
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onDestroy() {
		// Null when no request has started; dismissing here keeps the dialog from outliving the
		// fragment.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
