/*
 * Shows one shop channel as a paged product list that can be filtered by category and then by
 * type. Every load works the same way: a ChannelPage request carrying channelId, categoryId,
 * typeId, pageSize and pageIndex is sent to HttpRequestIntentService together with a Messenger.
 * MyHandler then replaces the list, rebuilds the category choices and reads the page count.
 * MoreHandler instead appends the next page to the same list object that the adapter holds. The
 * filter dialogs reset paging and issue a fresh request, and scrolling to the footer asks for the
 * following page.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.ChannelPage;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道产品列表
 */
public class ChannelProductsActivity extends Activity {

    /**
     * Has a footer view that stays at position listSize while it is attached; the scroll listener
     * relies on this to detect the end of the list.
     */
    private ListView channel_products_listview;
    private LinearLayout comm_loading_bar;// 加载动画

    // 数据相关
    private ChannelProductListAdpter listAdapter;
    /**
     * Rebuilt each time the category dialog opens, over the categoryList current at that moment.
     */
    private CagetoryAdpter cagetoryAdpter;
    /**
     * Rebuilt each time the type dialog opens, so it always reflects the typeList left by the last
     * category choice.
     */
    private TypeAdpter typeAdapter;
    private ImageLoader imageLoader;
    /**
     * Shared with listAdapter as its backing list, so MoreHandler can append to it and then only
     * notify the adapter.
     */
    private List<Resource> productsResourceContext;
    /**
     * Entry 0 is always a placeholder with id 0 (all types); the goods types of the selected
     * category follow it.
     */
    private List<Resource> typeList;

    /**
     * Footer row kept as a field so it can be removed when the last page is reached and re-added
     * when a new result has at least 10 products.
     */
    private View loadMoreView;// 加载更多
    private LinearLayout lookMoreLinear;// 加载更多层
    /**
     * Adapter position of the last visible row, updated on every scroll event.
     */
    private int lastItem; // list 最后索引
    /**
     * Number of product rows, not counting the footer; e.g. 10 products puts the footer at
     * position 10.
     */
    private int listSize; // list总长
    /**
     * Total number of pages, taken from the link of the response's pageCount resource.
     */
    private int pageCount = 0;
    /**
     * 0 means all categories and matches the placeholder at position 0 of the category dialog.
     */
    private int categoryId = 0;
    /**
     * 0 means all types and matches the typeList placeholder.
     */
    private int typeId = 0;
    private int pageSize = 10;
    /**
     * 1-based page number; reset to 1 on each filter change, overwritten from the response and
     * incremented before each load-more request.
     */
    private int pageIndex = 1;
    /**
     * Used when the launching intent carries no channelId extra.
     */
    private int channelId = 10;

    /**
     * Cleared the first time the end of the data is reached, so the end toast and footer removal
     * happen at most once.
     */
    private boolean flag = true;
    /**
     * False while a load-more request is in flight, which blocks a second request for the same
     * page; MoreHandler sets it back to true.
     */
    private boolean flag2 = true;
    private ImageHandler imageHandler;
    private Button channelProductsSpinner;
    private Button channelProductsSortSpinner;
    /**
     * Rebuilt from each MyHandler response, with an all-categories entry (id 0) always at index 0.
     */
    private List<Resource> categoryList = new ArrayList<Resource>();

    private ImageButton channel_more; // title右上角按钮
    private TextView showShoppingCount;// 购物车数量
    private ShoppingCart shoppingCart;// 购物车

    private PopupWindow pop_menu; // popupwindow

    private TextView show_channel_title;
    private ImageButton imgbtn;

    /**
     * Replaced by a new instance for each full reload; only its Messenger travels inside the
     * service intent.
     */
    private MyHandler handler;

    /**
     * Builds the views, attaches the footer before any adapter is set (older ListView versions
     * require this), seeds the type placeholder, reads the channel id and starts the first
     * request. The response arrives later in MyHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_products_list);
        ShopApplication.getApplicationInstance().addActivity(this);

        imageHandler = ImageHandler.getsharedImageHandler(this);
        shoppingCart = ShoppingCart.getShoppingCartInstance(this);
        channel_products_listview = (ListView) findViewById(R.id.channel_products_listview);
        comm_loading_bar = (LinearLayout) findViewById(R.id.comm_loading_bar);
        comm_loading_bar.setVisibility(View.VISIBLE);

        loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
        lookMoreLinear = (LinearLayout) loadMoreView.findViewById(R.id.loading_layout);
        // Added here and removed or re-added later by the handlers, depending on how many products
        // a response holds.
        channel_products_listview.addFooterView(loadMoreView);

        imgbtn = (ImageButton) this.findViewById(R.id.channel_products_back_imgbtn);
        channel_more = (ImageButton) this.findViewById(R.id.channel_more); // title右上角按钮
        showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
        show_channel_title = (TextView) findViewById(R.id.show_channel_title);

        channelProductsSpinner = (Button) this.findViewById(R.id.channelProductsSpinner);
        channelProductsSortSpinner = (Button) this.findViewById(R.id.channelProductsSortSpinner);

        imageLoader = new ImageLoader(this);

        channelProductsSpinner.setOnClickListener(new CommOnClickListener());
        channelProductsSortSpinner.setOnClickListener(new CommOnClickListener());

        // 菜单点击事件
        this.findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
        this.findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
        this.findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
        this.findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
        this.findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());

        imgbtn.setOnClickListener(new CommOnClickListener());
        channel_more.setOnClickListener(new CommOnClickListener());

        // 初始化品类
        typeList = new ArrayList<Resource>();
        // Seeds typeList with an all-types entry whose id is 0, so the type dialog has a choice
        // before any category is picked.
        Resource typeRes = new Resource();
        T t_type = new T();
        t_type.setL("全部类型");
        t_type.setO(0);
        typeRes.setProperty(t_type);
        typeList.add(typeRes);

        // 初始化频道参数
        Intent intent1 = this.getIntent();
        // The extra is a string; a non-numeric value makes parseInt throw, while a missing extra
        // leaves the default channel.
        if (intent1.getStringExtra("channelId") != null) {
            channelId = Integer.parseInt(intent1.getStringExtra("channelId"));
        }
        // 初始化接口参数
        Intent intent = new Intent(ChannelProductsActivity.this, HttpRequestIntentService.class);

        // 发送请求类型信息消息
        handler = new MyHandler();
        // First page of the whole channel: categoryId and typeId are still 0 and pageIndex is 1.
        ChannelPage top = new ChannelPage(this, channelId, categoryId, typeId, pageSize, pageIndex);
        intent.putExtra("requestPage", top);
        intent.putExtra("messenger", new Messenger(handler));

        startService(intent);
        // Registered after the request starts; the listener only acts when listSize and pageCount
        // have been set by a response.
        channel_products_listview.setOnScrollListener(new MyListOnScrollListener());
    }

    /**
     * Refreshes the cart badge from the stored qty on every return to this screen, so changes made
     * on other screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChannelProductsActivity");
        MobclickAgent.onResume(this);
        StoreHelper helper = new StoreHelper(this);
        try {

            // Example: qty 7 shows "7" on the normal badge, 120 switches to the wider background,
            // and 0 or less hides the badge.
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

    @Override
    public void onPause() {
        // Pairs with the page start/resume calls in onResume so the analytics agent can time this
        // page.
        super.onPause();
        MobclickAgent.onPageEnd("ChannelProductsActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 菜单
     */
    public void showPopMenu() {
        // Builds a new dropdown each time it is called; its home and group-buy items go to
        // CommOnClickListener, which dismisses the window and clears pop_menu.
        View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
        pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Together with outside-touchable, the background drawable lets a tap outside the popup
        // close it.
        pop_menu.setBackgroundDrawable(new PaintDrawable());
        pop_menu.setOutsideTouchable(true);

        // 菜单item
        TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
        LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
        // 其他控件
        LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);

        pop_title_home.setOnClickListener(new CommOnClickListener());
        pop_title_groupbuy.setOnClickListener(new CommOnClickListener());

        // Only the home and group-buy entries are offered from this screen.
        pop_other_layout.setVisibility(View.GONE);

        pop_menu.showAsDropDown(channel_more);
    }

    /**
     * 下拉框分类
     */
    void SpinnerDailog() {
        // Opens a dialog that lists categoryList. Picking an entry resets the type filter and
        // paging, rebuilds typeList from that category's goods types and reloads from page 1.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.order_invoice_listview, (ViewGroup) findViewById(R.id.layout_myview));
        // 获取自定义Dialog布局中的控件
        ListView myListView = (ListView) layout.findViewById(R.id.mylistview);
        cagetoryAdpter = new CagetoryAdpter(this, categoryList);
        // 设置列表适配器
        myListView.setAdapter(cagetoryAdpter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("请选择分类:");
        alertDialog.show();
        // 为列表绑定监听器
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing the category always clears the type filter, because the old type may
                // not belong to the new category.
                typeId = 0;
                pageIndex = 1;

                // 初始化品类
                typeList = new ArrayList<Resource>();
                Resource typeRes = new Resource();
                T t_type = new T();
                t_type.setL("全部类型");
                t_type.setO(0);
                typeRes.setProperty(t_type);
                typeList.add(typeRes);

                Resource item = (Resource) parent.getItemAtPosition(position);

                channelProductsSpinner.setText(item.getProperty().getL());
                channelProductsSortSpinner.setText("全部类型");

                // 设置商品类型ID
                if (position != 0) {
                    categoryId = item.getProperty().getO();
                    // Reads the category's goods types out of the resource map as a raw list of
                    // Resource.
                    List<Resource> itemsResourcecontext = (List<Resource>) item.getMap().get("goodsType");
                    for (Resource res : itemsResourcecontext) {
                        typeList.add(res);
                    }
                } else {
                    categoryId = 0;
                }
                Intent intent = new Intent(ChannelProductsActivity.this, HttpRequestIntentService.class);
                // 发送请求类型信息消息
                handler = new MyHandler();
                ChannelPage top = new ChannelPage(ChannelProductsActivity.this, channelId, categoryId, typeId, pageSize, pageIndex);
                intent.putExtra("requestPage", top);
                intent.putExtra("messenger", new Messenger(handler));
                startService(intent);
                comm_loading_bar.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 下拉框类型
     */
    void SortDailog() {
        // Opens a dialog over the current typeList. Picking an entry sets typeId, keeps categoryId
        // and reloads from page 1.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.order_invoice_listview, (ViewGroup) findViewById(R.id.layout_myview));
        // 获取自定义Dialog布局中的控件
        ListView myListView = (ListView) layout.findViewById(R.id.mylistview);
        typeAdapter = new TypeAdpter(this, typeList);
        // 设置列表适配器
        myListView.setAdapter(typeAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("请选择类型:");
        alertDialog.show();
        // 为列表绑定监听器
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pageIndex = 1;
                Resource resource = (Resource) parent.getItemAtPosition(position);
                // Picking the placeholder gives typeId 0, which removes the type filter.
                typeId = resource.getProperty().getO();
                channelProductsSortSpinner.setText("" + resource.getProperty().getL());
                Intent intent = new Intent(ChannelProductsActivity.this, HttpRequestIntentService.class);
                // 发送请求类型信息消息
                handler = new MyHandler();
                ChannelPage top = new ChannelPage(ChannelProductsActivity.this, channelId, categoryId, typeId, pageSize, pageIndex);
                intent.putExtra("requestPage", top);
                intent.putExtra("messenger", new Messenger(handler));
                startService(intent);
                comm_loading_bar.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 菜单显示 （non-Javadoc）
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids Menu.FIRST to Menu.FIRST+5 are the keys matched in onOptionsItemSelected;
        // the last argument only orders the items.
        menu.add(Menu.NONE, Menu.FIRST, 1, "帮助").setIcon(R.drawable.main_menu_help);
        menu.add(Menu.NONE, Menu.FIRST + 1, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
        menu.add(Menu.NONE, Menu.FIRST + 2, 3, "意见反馈").setIcon(R.drawable.feed_back);
        menu.add(Menu.NONE, Menu.FIRST + 3, 4, "我的订单").setIcon(R.drawable.my_order);
        menu.add(Menu.NONE, Menu.FIRST + 4, 5, "我的收藏").setIcon(R.drawable.my_collects);
        menu.add(Menu.NONE, Menu.FIRST + 5, 6, "退出").setIcon(R.drawable.main_menu_exit);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单监听 （non-Javadoc）
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes each menu id to its screen. Orders and favourites first compare the stored login
        // expiry against the clock and send the user to the login screen when it has passed.
        Intent myIntent = new Intent();
        switch (item.getItemId()) {
            case Menu.FIRST:
                myIntent.putExtra("catId", "0");
                myIntent.putExtra("context", "使用帮助");
                myIntent.setClass(ChannelProductsActivity.this, HelpCenterActivity.class);
                startActivity(myIntent);
                break;
            case Menu.FIRST + 1:
                myIntent.setClass(ChannelProductsActivity.this, RecentlyViewedActivity.class);
                startActivity(myIntent);
                break;
            case Menu.FIRST + 2:
                myIntent.setClass(ChannelProductsActivity.this, FeedBackActivity.class);
                startActivity(myIntent);
                break;
            case Menu.FIRST + 3:
                // The expiry is in seconds and is scaled to milliseconds; the 1000L keeps the
                // product in long arithmetic. An expiry of 0 is always in the past, so the login
                // screen opens.
                if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
                    myIntent.setClass(ChannelProductsActivity.this, LoginActivity.class);
                    startActivity(myIntent);
                } else {
                    myIntent.setClass(ChannelProductsActivity.this, MyOrderActivity.class);
                    startActivity(myIntent);
                }
                break;
            case Menu.FIRST + 4:
                if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
                    myIntent.setClass(ChannelProductsActivity.this, LoginActivity.class);
                    startActivity(myIntent);
                } else {
                    myIntent.setClass(ChannelProductsActivity.this, MyCollectionActivity.class);
                    startActivity(myIntent);
                }
                break;
            case Menu.FIRST + 5:
                ExitDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 退出程序
     */
    protected void ExitDialog() {
        // Confirmation before ShopApplication.exit ends the app. The positive slot holds the
        // dismiss action and the negative slot holds the exit action.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出程序吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShopApplication.getApplicationInstance().exit();
            }
        });
        builder.create().show();
    }

    /**
     * 商品列表数据填充器
     */
    public class ChannelProductListAdpter extends BaseAdapter {
        /**
         * Adapter over the product list of the current channel filter. The list reference is
         * shared with the activity, so items appended elsewhere appear after notifyDataSetChanged.
         */
        private LayoutInflater inflater = null;
        /**
         * One holder field is reused across getView calls; it only ever points at the holder of
         * the row being bound at that moment.
         */
        private ViewHolder holder = null;
        private Context mcontext;

        private List<Resource> mList;

        public ChannelProductListAdpter(Context context, List<Resource> productsResourcecontext) {
            mcontext = context;
            inflater = LayoutInflater.from(context);
            this.mList = productsResourcecontext;
        }

        @Override
        public int getCount() {
            return mList.size();

        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the resource's hashCode, not from its position or the product
            // link.
            return mList.get(position).hashCode();
        }

        /**
         * Recycles row views through the tag holder and rebinds the image, price, market price and
         * name on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.search_product_list_item, null);
                holder.cartProudctImag = (ImageView) convertView.findViewById(R.id.searchProducts_imgItem);// 产品图片
                holder.showPrice = (TextView) convertView.findViewById(R.id.searchProductsPrice);// 产品现价
                holder.showMakertPrice = (TextView) convertView.findViewById(R.id.searchProductsMakertPrice);// 产品原价
                holder.showProductName = (TextView) convertView.findViewById(R.id.searchProdutcsInfo_textview);// 产品名称
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            imageLoader.DisplayImage(mList.get(position).getImageURL(), holder.cartProudctImag);
            // The sale price comes from getFloat and the market price from the property's K value,
            // both with the currency suffix appended.
            holder.showPrice.setText(mList.get(position).getFloat() + "元");
            holder.showMakertPrice.setText(mList.get(position).getProperty().getK() + "元");
            holder.showProductName.setText((mList.get(position)).getText());
            // The link must be an integer string, or parseInt throws while the row is being bound.
            holder.productId = Integer.parseInt(mList.get(position).getLink());

            return convertView;
        }

        /**
         * Appends to the shared list; the caller must still call notifyDataSetChanged for the list
         * to redraw.
         */
        public void addItem(Resource item) {
            mList.add(item);
        }

        public class ViewHolder {
            ImageView cartProudctImag;// 产品图片
            TextView showMakertPrice;
            TextView showPrice, showProductName;
            int productId = 0;// 产品id
        }

    }

    /**
     * 分类适配器
     */
    public class CagetoryAdpter extends BaseAdapter {
        /**
         * Shows only each category's label (property L) in the category dialog; item ids are
         * simply positions.
         */
        private LayoutInflater inflater = null;

        private List<Resource> mList;

        public CagetoryAdpter(Context context, List<Resource> productsResourcecontext) {
            inflater = LayoutInflater.from(context);
            this.mList = productsResourcecontext;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.order_invoice_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Appending an empty string turns a null label into the text "null" instead of
            // throwing.
            holder.name.setText(mList.get(position).getProperty().getL() + "");
            return convertView;
        }

        public class Holder {
            TextView name;
        }
    }

    /**
     * 品类适配器
     */
    public class TypeAdpter extends BaseAdapter {
        /**
         * Same row binding as the category adapter, applied to typeList so each goods type shows
         * its label.
         */
        private LayoutInflater inflater = null;

        private List<Resource> mList;

        public TypeAdpter(Context context, List<Resource> productsResourcecontext) {
            inflater = LayoutInflater.from(context);
            this.mList = productsResourcecontext;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.order_invoice_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.name.setText(mList.get(position).getProperty().getL() + "");
            return convertView;
        }

        public class Holder {
            TextView name;
        }
    }

    /**
     * 底部菜单 （一）
     *
     */
    class MenuOnClickListener implements View.OnClickListener {

        /**
         * Bottom navigation bar. Every branch except the category screen ends at the zoom
         * transition after the switch.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.channel1:
                    Intent homeIntent = new Intent();
                    homeIntent.setClass(ChannelProductsActivity.this, ShopHomeActivity.class);
                    startActivity(homeIntent);
                    // Only the home tab finishes this activity; the other tabs leave it on the
                    // back stack.
                    finish();
                    break;
                case R.id.channel2:

                    Intent classifiedIntent = new Intent();
                    classifiedIntent.setClass(ChannelProductsActivity.this, ClassifiedActivity.class);
                    startActivity(classifiedIntent);
                    // 分类页不使用缩放动画
                    return;
                case R.id.channel3:

                    Intent shoppingCartIntent = new Intent();
                    try {
                        StoreHelper helper = new StoreHelper(ChannelProductsActivity.this);
                        // Both branches open the cart. A non-empty cart also requests the
                        // bottom-enter animation before the zoom call that follows the switch.
                        if (helper.getInteger("qty") == 0) {
                            shoppingCartIntent.setClass(ChannelProductsActivity.this, ShopingCartActivity.class);
                            startActivity(shoppingCartIntent);
                        } else {
                            shoppingCartIntent.setClass(ChannelProductsActivity.this, ShopingCartActivity.class);
                            startActivity(shoppingCartIntent);
                            ChannelProductsActivity.this.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.channel4:
                    Intent myAccoutIntent = new Intent();
                    // With a login that has not expired, a background login check starts at the
                    // same time as the account screen opens.
                    if (LoginPage.getExpire(ChannelProductsActivity.this) * 1000L < System.currentTimeMillis()) {
                        myAccoutIntent.setClass(ChannelProductsActivity.this, LoginActivity.class);
                        startActivity(myAccoutIntent);
                    } else {
                        new Thread(new AsyncCheckLogin(ChannelProductsActivity.this)).start();
                        myAccoutIntent.setClass(ChannelProductsActivity.this, MyAccountActivity.class);
                        startActivity(myAccoutIntent);
                    }
                    break;
                case R.id.channel5:
                    Intent moreIntent = new Intent();
                    moreIntent.setClass(ChannelProductsActivity.this, MoreActivity.class);
                    startActivity(moreIntent);
                    break;
                default:
                    break;
            }
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
    }

    /**
     * 常用点击事件
     *
     */
    class CommOnClickListener implements View.OnClickListener {

        /**
         * Shared handler for the filter buttons, the title buttons and the popup items, all told
         * apart by view id.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.channelProductsSpinner:
                    SpinnerDailog();
                    break;
                case R.id.channelProductsSortSpinner:
                    SortDailog();
                    break;
                case R.id.channel_more:
                    showPopMenu();
                    break;
                case R.id.channel_products_back_imgbtn:
                    finish();
                    break;
                case R.id.pop_title_home:
                    // The popup may already be gone, so it is dismissed and cleared only while
                    // still referenced.
                    if (pop_menu != null) {
                        pop_menu.dismiss();
                        pop_menu = null;
                    }
                    Intent homeIntent = new Intent(ChannelProductsActivity.this, HomeActivity.class);
                    homeIntent.putExtra("home", "home");
                    startActivity(homeIntent);
                    break;
                case R.id.pop_title_groupbuy:
                    if (pop_menu != null) {
                        pop_menu.dismiss();
                        pop_menu = null;
                    }
                    GroupBuyingDialog dialog = new GroupBuyingDialog(ChannelProductsActivity.this);
                    dialog.ShowGroupBuyingDialog();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 获取数据源
     *
     */
    class MyHandler extends Handler {
        /**
         * Handles a full reload. Each response replaces the title, categories and product list and
         * then hides the loading bar.
         */
        public MyHandler() {
        }

        /**
         * Lets a caller bind the handler to a given looper; the activity only uses the no-argument
         * form, bound to the creating thread.
         */
        public MyHandler(Looper L) {
            super(L);
        }

        /**
         * Overrides dispatchMessage rather than handleMessage, so the update runs for every
         * message delivered to this handler. The data bundle must hold a ChannelPage under
         * responsePage.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Bundle data = msg.getData();
            ChannelPage channelPage = data.getParcelable("responsePage");

            // 获取频道名称
            List<Resource> titleRes = channelPage.getPageResourceListByType("title");
            if (titleRes != null && titleRes.size() != 0) {
                // Every title resource is written to the same view, so the last one is the one
                // that shows.
                for (int i = 0; i < titleRes.size(); i++) {
                    String channelName = titleRes.get(i).getProperty().getL();
                    show_channel_title.setText(channelName);
                }
            }

            // Rebuilt on each response so the category dialog always shows the placeholder first,
            // followed by the categories sent back.
            categoryList = new ArrayList<Resource>();
            Resource categoryinfo = new Resource();
            T t_category = new T();
            t_category.setL("全部分类");
            t_category.setO(0);
            categoryinfo.setProperty(t_category);
            categoryList.add(categoryinfo);

            // 分类
            List<Resource> categoryRes = channelPage.getPageResourceListByType("category");
            if (categoryRes != null && categoryRes.size() != 0) {
                for (Resource res : categoryRes) {
                    categoryList.add(res);
                }
            }

            productsResourceContext = channelPage.getPageResourceListByType("products");
            // When the response has no products, the previous list and adapter stay, but the
            // loading bar is still hidden below.
            if (productsResourceContext != null) {
                listAdapter = new ChannelProductListAdpter(ChannelProductsActivity.this, productsResourceContext);
                listSize = productsResourceContext.size();
                // Fewer than 10 products is taken as a single page, so the footer is removed.
                // Example: 7 products removes it; 10 products keeps it or adds it back if an
                // earlier response removed it.
                if (listSize < 10) {
                    channel_products_listview.removeFooterView(loadMoreView);
                } else if (channel_products_listview.getFooterViewsCount() == 0) {
                    channel_products_listview.addFooterView(loadMoreView);
                }
                channel_products_listview.setAdapter(listAdapter);

                // 商品点击事件
                channel_products_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Resource item = (Resource) parent.getItemAtPosition(position);
                        if (item != null) {
                            Intent intent = new Intent(ChannelProductsActivity.this, WebViewResActivity.class);
                            String url = "http://m.store.example/wap/goods-" + item.getLink() + ".html";
                            intent.putExtra("URL", url);
                            startActivity(intent);
                            overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
                        }
                    }
                });
                // 获取分页
                List<Resource> countResourcecontext = channelPage.getPageResourceListByType("pageCount");
                if (countResourcecontext != null) {
                    pageCount = Integer.parseInt(countResourcecontext.get(0).getLink());
                    pageIndex = Integer.parseInt(countResourcecontext.get(0).getText());
                }
            }
            comm_loading_bar.setVisibility(View.GONE);
        }
    }

    /**
     * listview滑动加载更多
     *
     */
    class MyListOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Requests the next page when scrolling stops with the footer row as the last visible row.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItem = view.getLastVisiblePosition();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    // The footer sits at position listSize, so the two values match only when it
                    // is visible at the bottom. Example: 10 products puts the footer at 10.
                    if (listSize == lastItem && flag2) {
                        // Example: pageIndex 1 and pageCount 5 request page 2; pageIndex 5 falls
                        // through to the end-of-data branch.
                        if (pageIndex < pageCount) {
                            loadMoreView.setVisibility(View.VISIBLE);
                            ++pageIndex;
                            Intent intent = new Intent(ChannelProductsActivity.this, HttpRequestIntentService.class);
                            ChannelPage channelPage_more = new ChannelPage(ChannelProductsActivity.this, channelId, categoryId, typeId, pageSize, pageIndex);
                            intent.putExtra("requestPage", channelPage_more);
                            MoreHandler handler = new MoreHandler();
                            intent.putExtra("messenger", new Messenger(handler));
                            startService(intent);
                            lookMoreLinear.setVisibility(View.VISIBLE);
                            // Cleared until MoreHandler runs, so a second idle event cannot
                            // request the same page again.
                            flag2 = false;
                        } else {
                            if (flag) {
                                // Once the footer is removed, the last position becomes listSize
                                // minus one, so this branch is no longer reached by scrolling.
                                Toast.makeText(ChannelProductsActivity.this, "已加载完毕，看看其它商品吧...", 2000).show();
                                channel_products_listview.removeFooterView(loadMoreView);
                                flag = false;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 获取更多数据源
     *
     */
    class MoreHandler extends Handler {
        /**
         * Handles a load-more response by appending its products instead of replacing the list.
         */
        public MoreHandler() {
        }

        public MoreHandler(Looper L) {
            super(L);
        }

        /**
         * Appends to the list held by the current adapter, then re-enables loading and updates
         * listSize so the footer position matches again. Example: 10 plus 10 products gives
         * listSize 20.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Bundle data = msg.getData();
            ChannelPage channelPage = data.getParcelable("responsePage");
            // A response without products still clears the in-flight guard, so the next idle
            // scroll can try again.
            List<Resource> productsResourcecontext = channelPage.getPageResourceListByType("products");
            if (productsResourcecontext != null) {
                for (Resource list : productsResourcecontext) {
                    productsResourceContext.add(list);
                }
            }
            flag2 = true;
            listSize = productsResourceContext.size();
            // The adapter shares productsResourceContext, so notifying it is enough to show the
            // new rows.
            listAdapter.notifyDataSetChanged();
            lookMoreLinear.setVisibility(View.GONE);
        }
    }
}
