/*
 * Shows one shake reward, either a coupon or points, from values passed in the intent extras, and
 * lets the user claim it. onCreate builds the screen by adding an inflated content view into the
 * main layout, reads the extras, fills the fields in initView, then looks the item up in
 * ShakeHistory to label the claim button as claimable or already claimed. A claim goes through
 * sendReq, which hands a ShakeClaimPage and a Messenger to HttpRequestIntentService; MyHandler
 * later receives the response page and, on "OK", marks the item claimed in ShakeHistory and
 * relabels the button. The button's text doubles as the claimed flag that onClick checks before
 * sending.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.ShakeClaimPage;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.Shake;
import com.jallero.trade.ShakeHistory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class ShakeClaimActivity extends Activity implements View.OnClickListener {
    private ImageButton back, shake_claim_more;
    private TextView title, claimInstruction, claimPrice, claimStartTime, claimEndTime, claimBtn, shakeBtn, priceTitle;
    private TextView start, end;
    private LayoutInflater inflater;
    private LinearLayout contentLinearlayout;
    /**
     * Type of the reward; "SHAKE_COUPON" selects the coupon layout and any other value the points
     * layout.
     */
    private String showType;
    private int showId;
    private double showAmount;
    private String description;
    /**
     * Creation time in milliseconds, used as the coupon's start; the end shown is one day later.
     */
    private long createTime;
    /**
     * Identifies the item both in ShakeHistory and in the claim request.
     */
    private String applyId;
    /**
     * Claim state read from ShakeHistory; zero means not yet claimed.
     */
    private int deal;
    /**
     * Resources of type "shake_claim" from the latest claim response.
     */
    private List<Resource> resources;
    private PopupWindow pop_menu;// 弹出菜单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShopApplication.getApplicationInstance().addActivity(this);
        boolean b = true;
        if (b) {
            inflater = getLayoutInflater();
            View claimView = inflater.inflate(R.layout.shake_claim_main, null);
            title = (TextView) claimView.findViewById(R.id.shake_claim_maintile);
            back = (ImageButton) claimView.findViewById(R.id.shake_claim_back);
            shake_claim_more = (ImageButton) claimView.findViewById(R.id.shake_claim_more);
            contentLinearlayout = (LinearLayout) claimView.findViewById(R.id.shake_claim_contentlinear);

            View claimContent = inflater.inflate(R.layout.shake_claim_view, null);
            claimInstruction = (TextView) claimContent.findViewById(R.id.shake_claim_instruction);
            claimPrice = (TextView) claimContent.findViewById(R.id.shake_claim_price);
            claimStartTime = (TextView) claimContent.findViewById(R.id.shake_claim_starttime);
            claimEndTime = (TextView) claimContent.findViewById(R.id.shake_claim_endtime);
            claimBtn = (TextView) claimContent.findViewById(R.id.shake_claim_claimbtn);
            shakeBtn = (TextView) claimContent.findViewById(R.id.shake_claim_shakebtn);
            priceTitle = (TextView) claimContent.findViewById(R.id.shake_claim_price_title);
            start = (TextView) claimContent.findViewById(R.id.shake_claim_start);
            end = (TextView) claimContent.findViewById(R.id.shake_claim_end);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The margin values are in pixels, so the 40-pixel top gap looks different on screens
            // of different density.
            ll.setMargins(0, 40, 0, 0);
            claimContent.setLayoutParams(ll);
            // The content is added to the main layout before setContentView, so both layouts
            // appear as one screen.
            contentLinearlayout.addView(claimContent);
            setContentView(claimView);

            Bundle bundle = getIntent().getExtras();
            showType = bundle.getString("showType");
            showId = bundle.getInt("showId");
            showAmount = bundle.getDouble("showAmount");
            createTime = bundle.getLong("createTime");
            description = bundle.getString("description");
            applyId = bundle.getString("applyId");
            Log.d("createtime2=======", createTime + "");
            initView();
            b = false;
        }
        // 判断是否已经领取过了
        // 如果已经领取过，那么就显示已经领取
        if (!b) {
            // 我的摇一摇记录
            ShakeHistory shakeHistory = new ShakeHistory(this);
            // 获取每个摇一摇的item，并判断是否已经领取
            Shake shake = shakeHistory.getItemShake(applyId);
            // The label set here is what onClick later reads to decide whether a claim may be
            // sent.
            deal = shake.getDeal();
            Log.d("deal=========================", deal + "");
            if (deal == 0) {
                claimBtn.setText("认　领");
                claimBtn.setBackgroundResource(R.drawable.shake_goods_cart_bg);
            } else {
                claimBtn.setText("已认领");
                claimBtn.setBackgroundResource(R.drawable.shake_goods_nobg);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShakeClaimActivity");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        // Formats createTime as the start text, parses that text back into a Date, adds one
        // calendar day and formats the result as the end text. The round trip drops milliseconds,
        // so the end shows the same clock time one day later. If parsing fails, the end text stays
        // empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = sdf.format(createTime);
        String endTime = "";
        try {
            Date date = sdf.parse(startTime);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            date = calendar.getTime();
            endTime = sdf.format(date);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        if (showType.equals("SHAKE_COUPON")) {
            title.setText("优惠券领取");
            claimInstruction.setText(description);
            priceTitle.setText("金额：");
            // The amount is cast to int, which truncates, so 12.9 shows as "12元".
            claimPrice.setText((int) showAmount + "元");
            start.setVisibility(View.VISIBLE);
            end.setVisibility(View.VISIBLE);
            claimStartTime.setText(startTime);
            claimEndTime.setText(endTime);
        } else {
            title.setText("积分领取");
            claimInstruction.setText(description);
            priceTitle.setText("积分：");
            // Points show the truncated number with no unit, and the validity dates are hidden
            // because they do not apply.
            claimPrice.setText((int) showAmount + "");
            claimStartTime.setText("");
            claimEndTime.setText("");
            start.setVisibility(View.GONE);
            end.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShakeClaimActivity");
        MobclickAgent.onResume(this);
        // Listeners are set again on every resume; setting one replaces the previous one, so there
        // are no duplicates.
        claimBtn.setOnClickListener(this);
        shakeBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        shake_claim_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shake_claim_back:
                finish();
                break;
            case R.id.shake_claim_more:
                showPopMenu();
                break;
            case R.id.pop_title_home:
                if (pop_menu != null) {
                    pop_menu.dismiss();
                    pop_menu = null;
                }
                Intent homeIntent = new Intent(ShakeClaimActivity.this, HomeActivity.class);
                homeIntent.putExtra("home", "home");
                startActivity(homeIntent);

                break;
            case R.id.shake_claim_claimbtn:
                // The trimmed button text is compared with the claimed label, so a claimed item
                // sends no further request.
                if (!claimBtn.getText().toString().trim().equals("已认领")) {
                    sendReq();
                }
                break;
            case R.id.shake_claim_shakebtn:
                // The shake button just finishes this screen, returning to whatever started it.
                finish();
                break;
            default:
                break;
        }

    }

    public void showPopMenu() {

        View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
        // Built anew on each call; focusable, with a background so outside taps dismiss it.
        pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        pop_menu.setBackgroundDrawable(new PaintDrawable());
        pop_menu.setOutsideTouchable(true);
        TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
        LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
        // 点击监听
        pop_title_home.setOnClickListener(this);
        pop_other_layout.setVisibility(View.GONE);

        pop_menu.showAsDropDown(shake_claim_more);

    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        public MyHandler() {

        }

        public MyHandler(Looper L) {
            super(L);
        }

        /**
         * Parsing runs after the normal dispatch, on the looper the handler was built on. It takes
         * the "responsePage" parcelable, reads result, message and applyId from the first
         * "shake_claim" resource, and acts on result: "OK" marks the item claimed, while "FAIL"
         * and any other value show the server message.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ShakeClaimPage shakeClaimPage = (ShakeClaimPage) msg.getData().getParcelable("responsePage");
            resources = shakeClaimPage.getPageResourceListByType("shake_claim");
            String result = (String) resources.get(0).getProperty().getM().get("result");
            String message = (String) resources.get(0).getProperty().getM().get("message");
            String Id = (String) resources.get(0).getProperty().getM().get("applyId");
            Log.d("result=====", result);
            if (result.equals("OK")) {
                Toast.makeText(ShakeClaimActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                // 我的摇一摇记录
                ShakeHistory shakeHistory = new ShakeHistory(ShakeClaimActivity.this);
                // The applyId from the response, not this screen's field, selects the history
                // entry to mark as claimed.
                shakeHistory.updateShakeDeal(Id);
                // Relabelling the button blocks any later claim from this screen through the check
                // in onClick.
                claimBtn.setText("已认领");
                claimBtn.setBackgroundResource(R.drawable.shake_goods_nobg);
            } else if (result.equals("FAIL")) {
                Toast.makeText(ShakeClaimActivity.this, message, Toast.LENGTH_SHORT).show();
                Log.d("message=====", message);
            } else {
                Toast.makeText(ShakeClaimActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the request from the user id, name and token read through LoginPage plus this
     * reward's type, id, amount and applyId, wraps them in a ShakeClaimPage and starts
     * HttpRequestIntentService with it.
     */
    public void sendReq() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", LoginPage.getUserid(this));
        map.put("userName", LoginPage.getUsername(this));
        map.put("token", LoginPage.getUserToken(this));
        map.put("showType", showType);
        Log.d("showType1==========", showType + "");
        map.put("showId", showId);
        Log.d("showId1==========", showId + "");
        map.put("showAmount", showAmount);
        Log.d("showAmount1==========", showAmount + "");
        map.put("applyId", applyId);
        Log.d("applyId1==========", applyId + "");
        ShakeClaimPage shakeClaimPage = new ShakeClaimPage(this, map);

        Intent intent = new Intent(this, HttpRequestIntentService.class);
        intent.putExtra("requestPage", shakeClaimPage);
        // The no-argument handler binds to the calling thread's looper, the main thread here, so
        // the reply can update views; the Messenger lets the service post the response back to it.
        intent.putExtra("messenger", new Messenger(new MyHandler()));
        startService(intent);
    }
}
