/*
 * Help screen that hosts help category fragments inside a sliding-menu activity. onCreate adds
 * ShopHelpClassifiedFragment under the tag "classified" to R.id.content, builds a right-hand
 * sliding menu and wires a tab bar. Each tab opens HomeActivity with an extra naming the tab,
 * except "my" while the login is expired, which opens LoginActivity instead. When the category
 * fragment calls onArticleSelected, a product list fragment for that catId is added and shown
 * while the category fragment is hidden. onResume shows or hides home_hongdian from the stored
 * "pushPoint" flag.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.RightSideslippingFragment;
import com.jallero.shop.fragment.ShopHelpClassifiedFragment;
import com.jallero.shop.fragment.ShopHelpClassifiedProductsListFragment;
import com.jallero.shop.fragment.sideslipping.BaseSlidingFragmentActivity;
import com.jallero.shop.fragment.sideslipping.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 服务页面
 */
public class ShopHelpActivity extends BaseSlidingFragmentActivity implements
        View.OnClickListener,
        ShopHelpClassifiedFragment.OnHeadlineSelectedListener {
    private RadioButton tab_btn_home, tab_btn_brand, tab_btn_my, tab_btn_ning,
            tab_btn_shop;
    private RadioGroup radioGroup;
    /**
     * The tab checked when the screen is built; the tab listener checks it again after each tap,
     * so the bar returns to it.
     */
    private int defaultTabId = -1;
    private ShopHelpClassifiedFragment classifiedFragment;
    /**
     * Built anew in each onArticleSelected call.
     */
    private ShopHelpClassifiedProductsListFragment classifiedProductsListFragment;
    private FragmentManager fragmentManager;
    private ImageButton help_title_menu, help_back_imgbtn;

    private RightSideslippingFragment right;
    /**
     * The menu from the base activity, configured in initSlidingMenu and opened from the title
     * menu button.
     */
    private SlidingMenu mSlidingMenu;
    private StoreHelper storeHelper;
    /**
     * Shown only while the stored "pushPoint" flag is true.
     */
    private TextView home_hongdian;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_help);
        ShopApplication.getApplicationInstance().addActivity(this);
        storeHelper = new StoreHelper(this);
        //各种按钮的初始化
        tab_btn_home = (RadioButton) findViewById(R.id.tab_btn_home);
        tab_btn_brand = (RadioButton) findViewById(R.id.tab_btn_brand);
        tab_btn_my = (RadioButton) findViewById(R.id.tab_btn_my);
        tab_btn_ning = (RadioButton) findViewById(R.id.tab_btn_ning);
        tab_btn_shop = (RadioButton) findViewById(R.id.tab_btn_shop);
        help_title_menu = (ImageButton) findViewById(R.id.help_title_menu);
        help_back_imgbtn = (ImageButton) findViewById(R.id.help_back_imgbtn);
        home_hongdian = (TextView) findViewById(R.id.home_hongdian);
        
        
        // This listener is later replaced by the one set at the end of onCreate; both open the
        // right-hand menu.
        help_title_menu.setOnClickListener(this);
        help_back_imgbtn.setOnClickListener(this);
        initSlidingMenu();
        // ---获取碎片管理者----
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        
         // Reuses a fragment the manager already keeps under "classified", for example after the
         // activity is recreated, and only builds a new one when none is found. That way the
         // container never gets a second copy.
         classifiedFragment = (ShopHelpClassifiedFragment) fragmentManager.findFragmentByTag("classified");
        if (classifiedFragment == null) {
            classifiedFragment = new ShopHelpClassifiedFragment();
        }
        if (classifiedFragment.isAdded()) {
        	classifiedFragment.onResume();
        } else {
            transaction.add(R.id.content, classifiedFragment, "classified");
        }
        transaction.commit();
        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        defaultTabId = radioGroup.getCheckedRadioButtonId();

        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Intent intent = new Intent();
                        switch (checkedId) {
                            case R.id.tab_btn_home:// 首页
                                intent.setClass(ShopHelpActivity.this, HomeActivity.class);
                                intent.putExtra("home", "home");
                                startActivity(intent);
                                break;
                            case R.id.tab_btn_brand:// 品牌
                                intent.setClass(ShopHelpActivity.this, HomeActivity.class);
                                intent.putExtra("brand", "brand");
                                startActivity(intent);
                                break;
                            case R.id.tab_btn_ning:
                                intent.setClass(ShopHelpActivity.this, HomeActivity.class);
                                intent.putExtra("ning", "ning");
                                startActivity(intent);
                                break;
                            case R.id.tab_btn_shop:
                                intent.setClass(ShopHelpActivity.this, HomeActivity.class);
                                intent.putExtra("shop", "shop");
                                startActivity(intent);
                                break;
                            case R.id.tab_btn_my:// 我的
                                // The expiry is stored in seconds, so it is scaled to milliseconds
                                // before comparing it with the clock.
                                if (LoginPage.getExpire(ShopHelpActivity.this)*1000L < System.currentTimeMillis()) {//判断登录是否已过期
                                    intent = new Intent(ShopHelpActivity.this, com.jallero.shop.activitys.LoginActivity.class);
                                    intent.putExtra("unLogin", 7);
                                    startActivity(intent);
                                } else {
                                    intent.setClass(ShopHelpActivity.this, com.jallero.shop.activitys.HomeActivity.class);
                                    intent.putExtra("my", "my");
                                    startActivity(intent);
                                }
                                break;
                        }
                        // The listener is detached while the default tab is checked again.
                        // Otherwise check() would call this method once more and could start a
                        // second activity.
                        group.setOnCheckedChangeListener(null);
                        group.check(defaultTabId);
                        group.setOnCheckedChangeListener(this);
                    }
                });
        
        help_title_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 mSlidingMenu.showSecondaryMenu(true);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dot follows the stored flag each time the screen comes back.
        if (storeHelper.getBoolean("pushPoint")) {
            home_hongdian.setVisibility(View.VISIBLE);
        } else {
            home_hongdian.setVisibility(View.GONE);
        }
        MobclickAgent.onPageStart("ShopHelpActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShopHelpActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Puts RightSideslippingFragment into the behind view from R.layout.right and sets up the
     * menu. The offset is a quarter of the screen width; for example, a screen 1080 px wide gives
     * 270 px.
     */
    private void initSlidingMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        // ----设置右滑菜单----
        setBehindContentView(R.layout.right);
        // 得到FragmentManager
        FragmentManager mFragementManager = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction mFragementTransaction = mFragementManager
                .beginTransaction();
        right = new RightSideslippingFragment();
        mFragementTransaction.replace(R.id.main_right_fragment, right);
        mFragementTransaction.commit();

        // 配置SlidingMenu
        mSlidingMenu = getSlidingMenu();

        // 设置右滑菜单模式
        mSlidingMenu.setMode(1);

        // 设置滑动菜单视图的偏移量
        mSlidingMenu.setBehindOffset(mScreenWidth / 4);

        // 设置渐入渐出效果的值
        mSlidingMenu.setFadeDegree(1.0f);

        // 设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(2);

        // 为侧滑菜单设置阴影的图像资源
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);

        // 设置滑动时菜单的是否淡入淡出
        mSlidingMenu.setFadeEnabled(true);

        // 设置滑动时拖拽效果
        mSlidingMenu.setBehindScrollScale(0.001f);
    }

    /**
     * 按钮点击事件监听
     */
    @Override
    public void onClick(View v) {
        // The menu button case matches the anonymous listener set in onCreate.
        switch (v.getId()) {
            case R.id.help_back_imgbtn:
                finish();
                break;
            case R.id.help_title_menu://菜单按钮
            	 mSlidingMenu.showSecondaryMenu(true);
                break;
        }
    }

    @Override
    public void onArticleSelected(Map params) {
        Log.i("========fragment传递的参数=======" + params);
        // Because the fragment is new, isAdded is false and the add branch runs.
        classifiedProductsListFragment = new ShopHelpClassifiedProductsListFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("catId", params.get("catId").toString());
        classifiedProductsListFragment.setArguments(bundle);
        if (classifiedProductsListFragment.isAdded()) {
        	classifiedProductsListFragment.onResume();
        } else {
            transaction.add(R.id.content, classifiedProductsListFragment);
        }
        // Both fragments stay in R.id.content, with the list shown and the categories hidden. The
        // transaction is not added to the back stack.
        transaction.show(classifiedProductsListFragment);
        transaction.hide(classifiedFragment);
        transaction.commit();
    }
}
