/*
 * Lets the user choose a shipping method. onCreate writes "ebShippingMethod" to StoreHelper and
 * loads the method rows from Shipping.getShippingList using the proID, cityID and countryID
 * extras. It shows them through ShippingMethodAdpter, and tapping a row marks it selected on the
 * adapter and closes the screen. The title bar has a back button and a more button, which opens a
 * popup with home and group-buying entries; both the title bar and the popup are served by one
 * click listener class.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.ShippingMethodAdpter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.Shipping;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class ShippingMethodActivity extends Activity {

    private ListView shippngMenthodView;
    private ShippingMethodAdpter methodAdpter;
    /**
     * Despite its name this is a list of row maps, one per shipping method.
     */
    private List<Map<String, Object>> hashMap;
    private ImageButton method_of_shiping_back_imgbtn, method_of_shiping_more;
    /**
     * The popup currently shown, or null; the popup items dismiss it and clear this field before
     * acting.
     */
    private PopupWindow pop_menu;
    private StoreHelper storeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_method_of_shipping);
        ShopApplication.getApplicationInstance().addActivity(this);
        shippngMenthodView = (ListView) findViewById(R.id.shippngMenthodView);
        method_of_shiping_back_imgbtn = (ImageButton) findViewById(R.id.method_of_shiping_back_imgbtn);
        method_of_shiping_more = (ImageButton) findViewById(R.id.method_of_shiping_more);
        storeHelper = new StoreHelper(getApplicationContext());
        // Stores the key "ebShippingMethod" with itself as the value each time the screen is
        // created.
        storeHelper.setString("ebShippingMethod", "ebShippingMethod");
        // 返回事件点击监听
        method_of_shiping_back_imgbtn
                .setOnClickListener(new PaymentMethodOnClickListener());
        // 更多按钮的点击事件
        method_of_shiping_more
                .setOnClickListener(new PaymentMethodOnClickListener());
        // A missing extra is read as 0.
        hashMap = Shipping.getShippingList(this,
                getIntent().getIntExtra("proID", 0),
                getIntent().getIntExtra("cityID", 0),
                getIntent().getIntExtra("countryID", 0));
        // When the list is null the adapter stays null, and setAdapter(null) leaves the list
        // empty.
        if (hashMap != null) {
            methodAdpter = new ShippingMethodAdpter(getApplicationContext(),
                    hashMap);
        }
        shippngMenthodView.setAdapter(methodAdpter);
        shippngMenthodView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                    long arg3) {
                // Setting the adapter again makes the list rebuild its rows with the new selection
                // before finish closes the screen.
                methodAdpter.setSelectedPosition(index);
                shippngMenthodView.setAdapter(methodAdpter);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShippingMethodActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShippingMethodActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * One class serves the title bar and the popup items, each with its own instance, and it
     * dispatches on the view id; other ids are ignored.
     */
    class PaymentMethodOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.method_of_shiping_back_imgbtn:
                    finish();
                    break;
                case R.id.method_of_shiping_more:
                    showPopMenu();
                    break;
                case R.id.pop_title_home:
                    // The popup is dismissed and forgotten before the next screen or dialog opens.
                    if (pop_menu != null) {
                        pop_menu.dismiss();
                        pop_menu = null;
                    }
                    Intent homeIntent = new Intent(ShippingMethodActivity.this,
                            HomeActivity.class);
                    // HomeActivity is told which tab to show by the "home" extra.
                    homeIntent.putExtra("home", "home");
                    startActivity(homeIntent);
                    break;
                case R.id.pop_title_groupbuy:
                    if (pop_menu != null) {
                        pop_menu.dismiss();
                        pop_menu = null;
                    }
                    GroupBuyingDialog dialog = new GroupBuyingDialog(
                            ShippingMethodActivity.this);
                    dialog.ShowGroupBuyingDialog();
                    break;
            }
        }
    }

    /**
     * Inflates a new popup on every call. The focusable flag, together with a background drawable
     * and outside touches, lets a tap outside close it.
     */
    public void showPopMenu() {
        View title_menu = LayoutInflater.from(this).inflate(
                R.layout.pop_title_menu, null);
        pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop_menu.setBackgroundDrawable(new PaintDrawable());
        pop_menu.setOutsideTouchable(true);
        TextView pop_title_home = (TextView) title_menu
                .findViewById(R.id.pop_title_home);
        LinearLayout pop_other_layout = (LinearLayout) title_menu
                .findViewById(R.id.pop_other_layout);
        LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
                .findViewById(R.id.pop_title_groupbuy);
        pop_title_home.setOnClickListener(new PaymentMethodOnClickListener());
        pop_title_groupbuy.setOnClickListener(new PaymentMethodOnClickListener());
        // The other layout is hidden, so the menu shows only the home and group-buying entries.
        pop_other_layout.setVisibility(View.GONE);
        // Drops down below the more button.
        pop_menu.showAsDropDown(method_of_shiping_more);
    }
}
