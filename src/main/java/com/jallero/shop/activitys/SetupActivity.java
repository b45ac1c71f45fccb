/*
 * Shows the shop's settings screen: a no-picture checkbox, a push-message checkbox, a cache-clear
 * action, a cart-count badge and a bottom navigation bar. onCreate reads the current state
 * (whether the push service appears among running services, and the application's no-picture flag)
 * into the checkboxes before attaching their listeners, so the initial setChecked calls run no
 * handlers. The title buttons and the popup menu share BackOnClickListener, which dispatches on
 * the clicked view's id; the five bottom-bar items share MenuOnClickListener. onResume refreshes
 * the badge from the stored "qty" value each time the screen returns, and the options menu leads
 * to help, history, feedback, orders, favourites and an exit dialog.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.AsyncLoadImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SetupActivity extends Activity {

    private CheckBox startNullImage;// 无图
    private CheckBox startMessage;// 程序推送
    /**
     * Held in a field so that the popup items' click handler can dismiss it; that handler sets it
     * back to null after dismissing.
     */
    private PopupWindow pop_menu;
    /**
     * The bottom navigation bar, hidden in onCreate when the launching intent's "rightSlip" extra
     * equals "right".
     */
    private LinearLayout channel;

    private ImageButton setup_more;
    private ImageButton back_imageBtn;
    private TextView clearCanche;
    private TextView showShoppingCount;
    private ShoppingCart shoppingCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        // Registers this screen with the application object, which keeps the activities it can
        // close from ShopApplication.exit().
        ShopApplication.getApplicationInstance().addActivity(this);
        shoppingCart = ShoppingCart.getShoppingCartInstance(this);

        back_imageBtn = (ImageButton) findViewById(R.id.setup_back_imgbtn);
        setup_more = (ImageButton) findViewById(R.id.setup_more);
        showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
        startNullImage = (CheckBox) findViewById(R.id.start_img);
        startMessage = (CheckBox) findViewById(R.id.start_message);
        channel = (LinearLayout) findViewById(R.id.channel);
        clearCanche = (TextView) findViewById(R.id.clear_slipping);

        // The push box reflects whether a service with this exact class name is running, not a
        // stored preference.
        if (isServiceRunning(SetupActivity.this, "com.jallero.shop.JalleroPushService")) {
            startMessage.setChecked(true);
        } else {
            startMessage.setChecked(false);
        }

        if (ShopApplication.getApplicationInstance().isNoPicMode()) {
            startNullImage.setChecked(true);
        } else {
            startNullImage.setChecked(false);
        }

        // One listener instance per item; they hold no state, so each simply switches on the
        // clicked id.
        findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
        findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
        findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
        findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
        findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());

        // 返回按钮监听
        back_imageBtn.setOnClickListener(new BackOnClickListener());
        // The more button shares the back listener; the id switch routes it to showPopMenu instead
        // of finish.
        setup_more.setOnClickListener(new BackOnClickListener());

        startNullImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The no-picture mode lives in the application object, so the change applies
                    // across the app, not only to this screen.
                    ShopApplication.getApplicationInstance().enableNopicMode();
                } else {
                    ShopApplication.getApplicationInstance().disableNopicMode();
                }

            }
        });

        // 启动消息推送
        startMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle only writes the "MessageStartting" flag; nothing here starts or stops
                // the service. The flag is written only when the wanted state differs from the
                // service's running state, so checking the box while the service already runs
                // stores nothing.
                StoreHelper store = new StoreHelper(SetupActivity.this);
                if (isChecked) {
                    if (!isServiceRunning(SetupActivity.this, "com.jallero.shop.JalleroPushService")) {
                        store.setString("MessageStartting", "Startting");
                    }
                } else {
                    if (isServiceRunning(SetupActivity.this, "com.jallero.shop.JalleroPushService")) {
                        store.setString("MessageStartting", "Stopped");
                    }
                }
            }
        });

        // Comparing from the literal side means a missing extra yields false instead of a
        // NullPointerException.
        if ("right".equals(getIntent().getStringExtra("rightSlip"))) {
            channel.setVisibility(View.GONE);
        }
        clearCanche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toast is shown before the cache is cleared, so it appears whatever
                // clearCache does.
                Toast.makeText(SetupActivity.this, "缓存已经成功清除", Toast.LENGTH_SHORT).show();
                AsyncLoadImageView asyncLoadImageView = new AsyncLoadImageView(SetupActivity.this);
                asyncLoadImageView.clearCache();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetupActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 判断服务是否开启
     */
    public boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    // 返回监听事件
    class BackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back closes only this screen; the previous activity on the stack shows again.
                case R.id.setup_back_imgbtn:
                    finish();
                    break;
                case R.id.setup_more:
                    showPopMenu();
                    break;
                case R.id.pop_title_home:
                    // The popup may already be gone or never shown, so it is dismissed only when
                    // the field still holds one.
                    if (pop_menu != null) {
                        pop_menu.dismiss();
                        pop_menu = null;
                    }
                    Intent homeIntent = new Intent(SetupActivity.this, HomeActivity.class);
                    // The "home" extra is passed to HomeActivity along with the launch.
                    homeIntent.putExtra("home", "home");
                    startActivity(homeIntent);
                    break;
                case R.id.pop_title_groupbuy:
                    if (pop_menu != null) {
                        pop_menu.dismiss();
                        pop_menu = null;
                    }
                    GroupBuyingDialog dialog = new GroupBuyingDialog(SetupActivity.this);
                    dialog.ShowGroupBuyingDialog();
                    break;
                default:
                    break;
            }
        }

    }

    // 底部栏监听事件
    class MenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.channel5:
                    // Returning here also skips the zoom transition after the switch; every other
                    // case reaches it.
                    return;
                case R.id.channel4:
                    Intent myAccoutIntent = new Intent();
                    // The stored expiry is treated as seconds and scaled to milliseconds before
                    // comparing with the clock, e.g. 1000 becomes 1,000,000 ms. A session already
                    // past expiry goes to the login screen.
                    if (LoginPage.getExpire(SetupActivity.this) * 1000L < System.currentTimeMillis()) {
                        myAccoutIntent.setClass(SetupActivity.this, LoginActivity.class);
                        startActivity(myAccoutIntent);
                    } else {
                        // The login check runs on a separate thread while MyAccountActivity is
                        // started at once, so the account screen opens without waiting for the
                        // check.
                        Thread thread = new Thread(new AsyncCheckLogin(SetupActivity.this));
                        thread.start();
                        myAccoutIntent.setClass(SetupActivity.this, MyAccountActivity.class);
                        startActivity(myAccoutIntent);
                    }
                    break;
                case R.id.channel3:
                    Intent shoppingCartIntent = new Intent();
                    shoppingCartIntent.setClass(SetupActivity.this, ShopingCartActivity.class);
                    startActivity(shoppingCartIntent);
                    // This case sets its own enter animation, and the transition call after the
                    // switch runs afterwards as well.
                    overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
                    break;
                case R.id.channel2:
                    Intent shppingCartIntent = new Intent();
                    shppingCartIntent.setClass(SetupActivity.this, ClassifiedActivity.class);
                    startActivity(shppingCartIntent);
                    break;
                case R.id.channel1:
                    Intent classifiedIntent = new Intent();
                    classifiedIntent.setClass(SetupActivity.this, ShopHomeActivity.class);
                    startActivity(classifiedIntent);
                    // Only the first item finishes this screen after starting its target.
                    finish();
                    break;
            }
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SetupActivity");
        MobclickAgent.onResume(this);
        StoreHelper helper = new StoreHelper(this);

        try {
            // A badge shows only for a count above zero. Counts 1 to 99 use the small background
            // and 100 or more the wider one, e.g. qty 5 shows "5" on cart_num and qty 150 shows
            // "150" on num_hundred; zero or less hides it.
            if (helper.getInteger("qty") > 0) {
                if (helper.getInteger("qty") < 100) {
                    showShoppingCount.setBackgroundResource(R.drawable.cart_num);
                } else {
                    showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
                }

                showShoppingCount.setText(helper.getInteger("qty") + "");
                showShoppingCount.setVisibility(View.VISIBLE);
            } else {
                showShoppingCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示下拉菜单
     */
    public void showPopMenu() {

        // Each call inflates and builds a new popup, replacing the field's previous one.
        View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
        // The final true makes the popup focusable, and setting a background drawable lets the
        // outside-touch setting dismiss it on a tap outside.
        pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        pop_menu.setBackgroundDrawable(new PaintDrawable());
        pop_menu.setOutsideTouchable(true);
        TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
        LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
        LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
        // 点击监听
        pop_title_home.setOnClickListener(new BackOnClickListener());
        pop_title_groupbuy.setOnClickListener(new BackOnClickListener());
        // This screen hides the popup's other section, so only home and group buying are
        // reachable.
        pop_other_layout.setVisibility(View.GONE);

        pop_menu.showAsDropDown(setup_more);

    }

    /** tab菜单中的点击事件 **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1 to 6 given here are the keys onOptionsItemSelected switches on.
        menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
        menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
        menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
        menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
        menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
        menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent = new Intent();
        switch (item.getItemId()) {
            case 1:
                // The help page is opened with catId "0" and the title text in the "context"
                // extra.
                myIntent.putExtra("catId", "0");
                myIntent.putExtra("context", "使用帮助");
                myIntent.setClass(SetupActivity.this, HelpCenterActivity.class);
                startActivity(myIntent);
                break;
            case 2:
                myIntent.setClass(SetupActivity.this, RecentlyViewedActivity.class);
                startActivity(myIntent);
                break;
            case 3:
                myIntent.setClass(SetupActivity.this, FeedBackActivity.class);
                startActivity(myIntent);
                break;
            case 4:
                // Orders and favourites use the same expiry test as the account tab and redirect
                // to login when the session has lapsed.
                if (LoginPage.getExpire(SetupActivity.this) * 1000L < System.currentTimeMillis()) {
                    myIntent.setClass(SetupActivity.this, LoginActivity.class);
                    startActivity(myIntent);
                } else {
                    myIntent.setClass(SetupActivity.this, MyOrderActivity.class);
                    startActivity(myIntent);
                }
                break;
            case 5:
                if (LoginPage.getExpire(SetupActivity.this) * 1000L < System.currentTimeMillis()) {
                    myIntent.setClass(SetupActivity.this, LoginActivity.class);
                    startActivity(myIntent);
                } else {
                    myIntent.setClass(SetupActivity.this, MyCollectionActivity.class);
                    startActivity(myIntent);
                }
                break;
            case 6:
                ExitDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 退出对话框 **/
    protected void ExitDialog() {
        // The positive button carries the cancel label and only dismisses; the negative button
        // carries the confirm label and calls ShopApplication.exit().
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出程序吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShopApplication.getApplicationInstance().exit();
            }
        });
        builder.create().show();
    }
}
