/*
 * Shows the store's goods in a paged grid with two tabs, unrecommended goods (is_recommend 0) and
 * recommended goods (is_recommend 1), and lets the user check items in edit mode and send them to
 * the set-recommend service, which adds them (tab 0) or removes them (tab 1). getGoodsRequest
 * loads the first page into the shared goodslists through someSortAddGoodsRequest, which also
 * builds the adapter. Scrolling to the end calls getMoreData, and MoreJsonHttpResponseHandler
 * appends the next page. A trailing null entry in goodslists marks the footer slot while more
 * pages remain. Each item's "isCheck" value ("0" or "1") and CheckCount together track the current
 * selection.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.layout.FooterView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品到热销的页面
 */
@SuppressLint("ViewHolder")
public class AddHotSaleGoodsActivity extends Activity implements View.OnClickListener {


    /**
     * 后退按钮
     */
    private ImageButton classififedProductsDeatils_back_imgbtn;
    /**
     * 编辑
     */
    private Button edit_btn;
    /**
     * 添加商品
     */
    private TextView add_Goods_tv;
    /**
     * 暂无分类详情，去添加
     */
    private TextView null_classified_detail;
    /**
     * 进度提示条
     */
    private MyProgressDialog myProgressDialog;
    /**
     * 分类详情列表
     */
    private GridView gridview_product_list;
    /**
     * 存储函数
     */
    private StoreHelper storeHaelper;

    /**
     * 网络连接工具
     */
    private HttpUtils httpUtils;
    /**
     * 数据列表
     */
    public ArrayList<Map<String, Object>> goodslists;

    /**
     * 是否是 编辑状态
     */
    public boolean isEdit = false;
    /**
     * 总的页数
     */
    private int pageCount = 0;
    /**
     * 当前请求的页码数
     */
    private int pageIndex = 1;
    /**
     * 每页默认请求记录数
     */
    private int currentCount = 10;
    /**
     * 排序的字段
     */
    private String sortType = "createTime";
    /**
     * 排序的方式
     */
    private String sortOrder = "desc";
    /**
     * 记录当前最后显示的一条
     */
    private int lastItem;
    /**
     * 存列表的长度
     */
    private int listSize;
    /**
     * 是否是请求 在售中的商品  是否   热销中的商品
     */
    private int is_recommend;
    /**
     * 在售中
     */
    private LinearLayout Recommend_no;
    /**
     * 热销中
     */
    private LinearLayout Recommend_yes;
    /**
     * 列表适配器
     */
    public someSortAddGoodsAdapter adapter;
    /**
     * 网络图片加载器
     */
    private ImageLoader imageLoader;
    /**
     * 图片请求队列
     */
    private RequestQueue mQueue = null;
    /**
     * 商品总数量
     */
    public int count;
    /**
     * 记录当前被选中的数量
     */
    private int CheckCount = 0;
    /**
     * 定义 商品的id
     */
    public int productId;

    /**
     * 是否还未提示已加载完毕
     */
    private boolean flag = true;

    /**
     * 标志位 true表示允许加载下一页
     */
    private boolean flag2 = true;


    /**
     * The request queue and image loader are created first because the adapter's getView passes
     * imageLoader to every image view, and intiview runs before the first request because the
     * response handlers use the dialog and views it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hotsalegoods);

        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());

        intiview();

        // The screen opens on the unrecommended tab, so the first load and the later button label
        // "添加" both belong to adding goods to the recommended list.
        is_recommend = 0;
        getGoodsRequest(sortOrder, sortType, pageIndex, currentCount, is_recommend);

    }

    /**
     * 初始化布局
     */
    private void intiview() {
        // The list starts empty and is filled only by the response handlers; later code may
        // replace it, and the adapter always reads this field, so it sees the newest list.
        goodslists = new ArrayList<Map<String, Object>>();
        /**
         * 初始化标题栏
         */
        classififedProductsDeatils_back_imgbtn = (ImageButton) findViewById(R.id.classififedProductsDeatils_back_imgbtn);
        classififedProductsDeatils_back_imgbtn.setOnClickListener(this);

        /**
         * 编辑
         */
        edit_btn = (Button) findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(this);
        // The edit button stays disabled until a first page loads successfully, because edit
        // handling calls methods on the adapter, and that adapter is only created in the success
        // handler.
        edit_btn.setClickable(false);

        /**
         * 添加商品
         */
        add_Goods_tv = (TextView) findViewById(R.id.add_Goods_tv);
        add_Goods_tv.setOnClickListener(this);

        /**
         * 暂无分类详情，去添加
         */
        null_classified_detail = (TextView) findViewById(R.id.null_classified_detail);

        /**
         * 进度提示条
         */
        myProgressDialog = new MyProgressDialog(this);
        /**
         * 分类详情列表
         */
        gridview_product_list = (GridView) findViewById(R.id.gridview_product_list);
        /**
         * 存储函数
         */
        storeHaelper = new StoreHelper(this);

        /**
         * 在售中
         */
        Recommend_no = (LinearLayout) findViewById(R.id.Recommend_no);
        /**
         * 热销中
         */
        Recommend_yes = (LinearLayout) findViewById(R.id.Recommend_yes);
        Recommend_no.setOnClickListener(this);
        Recommend_yes.setOnClickListener(this);

        /**
         * 设置列表的 点击监听事件
         */
        gridview_product_list.setOnItemClickListener(new MyGridviewItemListener());
        // Paging depends on this listener comparing the last visible position with listSize.
        gridview_product_list.setOnScrollListener(new MyListOnScrollListener());

    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and only closes the screen when edit mode is already off.
        BackState();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.classififedProductsDeatils_back_imgbtn:
                BackState();
                break;
            case R.id.add_Goods_tv:
                // A submit needs at least one checked item. The button is disabled and the dialog
                // shown until AddGoodsToHotSaleJson.onFinish restores them, so a second tap cannot
                // send a duplicate request while one is running.
                if (CheckCount > 0) {
                    add_Goods_tv.setClickable(false);
                    myProgressDialog.show();
                    // The service flag is the opposite of the current tab: on tab 0 editId 1 adds
                    // the checked goods to the recommended list, and on tab 1 editId 0 removes
                    // them from it.
                    if (is_recommend == 0) {
                        AddGoodsToHotSaleHandle(1);
                    } else {
                        AddGoodsToHotSaleHandle(0);
                    }
                } else {
                    Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.edit_btn:
                // Both tabs toggle edit mode the same way; only the action label differs ("添加" or
                // "移除").
                if (is_recommend == 0) {
                    if (isEdit) {
                        edit_btn.setText("编辑");
                        isEdit = false;
                        add_Goods_tv.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        edit_btn.setText("取消");
                        isEdit = true;
                        add_Goods_tv.setText("添加");
                        add_Goods_tv.setVisibility(View.VISIBLE);
                        // Entering edit mode clears every check and the counter so a selection
                        // always starts empty; the null footer placeholder is skipped.
                        CheckCount = 0;
                        for (int i = 0; i < goodslists.size(); i++) {
                            Map<String, Object> map = goodslists.get(i);
                            if (map != null) {
                                map.put("isCheck", "0");
                            }
                        }
                    }
                } else {
                    if (isEdit) {
                        edit_btn.setText("编辑");
                        isEdit = false;
                        add_Goods_tv.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        edit_btn.setText("取消");
                        isEdit = true;
                        add_Goods_tv.setText("移除");
                        add_Goods_tv.setVisibility(View.VISIBLE);
                        CheckCount = 0;
                        for (int i = 0; i < goodslists.size(); i++) {
                            Map<String, Object> map = goodslists.get(i);
                            if (map != null) {
                                map.put("isCheck", "0");
                            }
                        }
                    }
                }
                // The redraw after either branch shows or hides the check boxes on every visible
                // item.
                adapter.notifyDataSetChanged();

                break;
            case R.id.Recommend_no:
                // The tab highlight is always updated, but data is reloaded only when the tab
                // actually changes. The list is cleared, the selection and page are reset, and
                // page 1 is requested, whose response builds a fresh adapter.
                Recommend_no.setBackgroundResource(R.drawable.sort_checked);
                Recommend_yes.setBackgroundResource(R.drawable.sort_no_checked);
                if (is_recommend != 0) {
                    if (goodslists != null) {
                        goodslists.clear();
                    }
                    CheckCount = 0;
                    pageIndex = 1;
                    is_recommend = 0;
                    getGoodsRequest(sortOrder, sortType, pageIndex, currentCount, is_recommend);
                }

                break;
            case R.id.Recommend_yes:
                Recommend_no.setBackgroundResource(R.drawable.sort_no_checked);
                Recommend_yes.setBackgroundResource(R.drawable.sort_checked);
                if (is_recommend != 1) {
                    if (goodslists != null) {
                        goodslists.clear();
                    }
                    CheckCount = 0;
                    pageIndex = 1;
                    is_recommend = 1;
                    getGoodsRequest(sortOrder, sortType, pageIndex, currentCount, is_recommend);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Leaving edit mode unchecks every item and hides the action button; CheckCount is left as it
     * is because entering edit mode zeroes it again.
     */
    private void BackState() {
        if (isEdit) {
            edit_btn.setText("编辑");
            isEdit = false;

            for (int i = 0; i < goodslists.size(); i++) {
                Map<String, Object> map = goodslists.get(i);
                if (map != null) {
                    map.put("isCheck", "0");
                }
            }

            add_Goods_tv.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        } else {
            finish();
        }
    }

    /**
     * 添加商品到热销请求
     */
    private void AddGoodsToHotSaleHandle(int editId) {

        //取的被选择的 商品id
        String shangpin1 = "";
        // Null entries are the footer placeholder and carry no product, so they are skipped.
        for (int i = 0; i < goodslists.size(); i++) {
            Map<String, Object> map = goodslists.get(i);
            if (map != null) {
                if (map.get("isCheck").toString().equals("1")) {
                    shangpin1 += new String("\"" + goodslists.get(i).get("productId") + "\",");
                }

            }
        }
        //去掉末尾的  “，”
        String shangpin2 = shangpin1.substring(0, shangpin1.length() - 1);
        String shangpin3 = new String("[" + shangpin2 + "]");

        ServiceRequest request = new ServiceRequest();
        request.setScope("goods.list.setRecommendGoods");
        // The param value is one JSON object holding the stored userId and storeId, the add/remove
        // flag and the id array built above.
        request.putParams("param", "{\"userId\":" + storeHaelper.getInteger("userId")
                + ",\"storeId\":" + storeHaelper.getInteger("storeId")
                + ",\"editId\":" + editId
                + ",\"list\":" + shangpin3 + "}");

        Log.i("================是从 商品添加到热销中 请求参数===================：" + request.getParam());
        // A new HttpUtils is made for each request; the field only keeps the latest one.
        httpUtils = new HttpUtils(this);
        httpUtils.setHttpRequestParams(request);
        httpUtils.setHttpRequestURL(request.getScope());
        httpUtils.get(new AddGoodsToHotSaleJson());

    }

    /**
     * 字段为 1：加入推荐，0：取消推荐
     */
    class AddGoodsToHotSaleJson extends JsonHttpResponseHandler {
        @Override
        public void onFinish() {
            super.onFinish();
            // This undoes the dialog and button lock set in onClick before the request was sent.
            myProgressDialog.dismiss();
            add_Goods_tv.setClickable(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("================ 商品添加到热销中返回失败响应===================："
                    + errorResponse);
            try {
                // The failure toast appears only when the error body has a non-empty "message".
                if (!errorResponse.getString("message").equals("")) {
                    Toast.makeText(AddHotSaleGoodsActivity.this, "添加失败", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("================商品添加到热销中返回成功响应===================："
                    + response);
            try {
                // Only code 200 changes the list; any other code leaves the list and selection as
                // they are.
                if (response.getInt("code") == 200) {
                    Toast.makeText(AddHotSaleGoodsActivity.this, "添加成功", Toast.LENGTH_SHORT)
                            .show();
                    CheckCount = 0;

                    // Only unchecked entries are kept, so the goods just moved to the other tab
                    // disappear from this one. Null entries are skipped here as well, so the
                    // footer placeholder is dropped and must be added back below if still needed.
                    ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();

                    for (int i = 0; i < goodslists.size(); i++) {
                        Map<String, Object> map = goodslists.get(i);
                        if (map != null) {
                            if (map.get("isCheck").toString().equals("0")) {
                                tempList.add(goodslists.get(i));
                            }
                        }
                    }
                    // The adapter reads the field on every call, so replacing the list object here
                    // is enough for it to see the new data.
                    goodslists = tempList;
                    // Pages are assumed to hold 10 items here, matching the default request size.
                    // The next page is the one that contains the first item missing after removal.
                    // Example: 23 items left gives 23 / 10 + 1 = 3.
                    pageIndex = goodslists.size() / 10 + 1;
                    // With an exact multiple of 10 left (and at least one), the loaded pages are
                    // still whole, so pageIndex becomes the last loaded page, the footer
                    // placeholder is restored and a redraw is enough. Otherwise the partial last
                    // page is dropped and requested again so it is refilled from the server.
                    if (goodslists.size() > 0 && goodslists.size() % 10 == 0) {
                        pageIndex = goodslists.size() / 10;
                        if (adapter.isFooterViewEnable()) {
                            // The placeholder returns only while the adapter still treats the last
                            // position as the footer, which keeps getView's last-position check
                            // correct.
                            goodslists.add(null);
                        }
                        // listSize must match the new list length, or the scroll check for
                        // reaching the end would compare against a stale size.
                        listSize = goodslists.size();
                        adapter.notifyDataSetChanged();
                    } else {
                        // Only whole pages are kept. For example, 23 remaining items keep the
                        // first 20 (23 minus 23 % 10), and the page 3 request refills the rest.
                        // With nothing left, nothing is kept and page 1 is requested.
                        ArrayList<Map<String, Object>> tempListone = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < goodslists.size() - goodslists.size() % 10; i++) {
                            tempListone.add(goodslists.get(i));
                        }
                        goodslists = tempListone;
                        // The reply goes to someSortAddGoodsRequest, which appends to the trimmed
                        // list, sets a new adapter and keeps edit mode on because the action
                        // button is still visible.
                        getGoodsRequest(sortOrder, sortType, pageIndex, currentCount, is_recommend);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * 列表item点击事件监听
     */
    class MyGridviewItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer slot holds null, so taps on it are ignored.
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            if (map == null) {
                return;
            }

            // productId is stored as an Integer when items are parsed, so its string form always
            // parses back.
            productId = Integer.parseInt(map.get("productId").toString());

            Log.i("==========productId===========:::" + productId);

            // In edit mode a tap flips the item's check and adjusts CheckCount by one; otherwise
            // it opens the product page in WebViewResActivity, using an address built from
            // productId.
            if (isEdit) {
                if (map.get("isCheck").toString().equals("1")) {
                    map.put("isCheck", "0");
                    CheckCount = CheckCount - 1;
                } else {
                    map.put("isCheck", "1");
                    CheckCount = CheckCount + 1;
                }
                adapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent(AddHotSaleGoodsActivity.this, WebViewResActivity.class);
                String URL = "http://m.shop.example/wap/goods-" + productId + ".html";
                intent.putExtra("URL", URL);
                startActivity(intent);
                overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
            }
        }
    }

    /**
     * 对列表的滚动事件加监听
     */
    class MyListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            Log.i("lastItem=======" + lastItem);
            Log.i("listSize=======" + listSize);

            /**
             * 滚动到最后一个item   并且是允许 加载更多
             */
            if (lastItem + 1 == listSize && flag2) {

                /**
                 * 如果跟多 不超过总页数
                 */
                if (pageCount > pageIndex) {
                    // The page number moves forward before the request, and the more-data handler
                    // moves it back if the reply fails or has no data.
                    pageIndex += 1;
                    getMoreData();
                    flag2 = false;

                    if (adapter != null) {
                        adapter.setFooterViewStatus(FooterView.LOADING);

                    }

                } else {
                    // flag makes the "已加载完毕" notice appear at most once for this screen; nothing
                    // sets it back to true.
                    if (flag) {
                        Toast.makeText(AddHotSaleGoodsActivity.this, "已加载完毕!", Toast.LENGTH_SHORT).show();
                        flag = false;
                    }

                }
            }

        }

        /**
         * 记录当前列表滚动的位置
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The position is read from the grid itself rather than from the callback arguments,
            // and listSize, its partner in the end-of-list check, is set by the response handlers.
            lastItem = gridview_product_list.getLastVisiblePosition();

        }
    }

    /**
     * 获取更多商品请求
     */
    private void getMoreData() {
        try {
            ServiceRequest request = new ServiceRequest();
            request.setScope("goods.list.search");
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("sortBy", sortOrder);
            params.put("sortName", sortType);
            params.put("page", pageIndex);
            params.put("rp", currentCount);
            params.put("goodState", 1);
            params.put("is_recommend", is_recommend);
            params.put("userId", storeHaelper.getInteger("userId"));
            params.put("storeId", storeHaelper.getInteger("storeId"));

            // MapToJSON can throw JSONException, which is why the block is wrapped in try; on that
            // exception no request is sent and flag2 stays false.
            String param = JsonUtil.MapToJSON(params);
            request.putParams("param", param);
            Log.i("==========获取更多在售中商品请求参数============" + request.getParam());
            httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            httpUtils.get(new MoreJsonHttpResponseHandler());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上拉加载更多
     */
    private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler {


        /**
         * Paging shows no progress dialog; the footer's loading state, set by the scroll listener,
         * covers the wait.
         */
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("获取更多在售中商品请求响应response=" + response);
            try {
                // A reply counts as success only with code 200 and a "data" member; anything else
                // rolls the page number back below.
                if (response.getInt("code") == 200 && response.has("data")) {
                    JSONObject data = response.getJSONObject("data");
                    if (data != null) {
                        JSONArray products = data.getJSONArray("list");

                        if (adapter.isFooterViewEnable()) {
                            // The item passed is the trailing null, and remove(Object) with null
                            // removes the first null entry, which is the footer placeholder at the
                            // end.
                            goodslists.remove(goodslists.get(goodslists.size() - 1));
                        }

                        // Each product becomes a map of string fields plus an Integer productId,
                        // and starts unchecked.
                        for (int i = 0; i < products.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("productImage", products.getJSONObject(i).getString("productImage"));
                            map.put("time", products.getJSONObject(i).getString("time"));
                            map.put("productName", products.getJSONObject(i).getString("productName"));
                            map.put("shareImage", products.getJSONObject(i).getString("shareImage"));
                            map.put("sale", products.getJSONObject(i).getString("sale"));
                            map.put("productId", products.getJSONObject(i).getInt("productId"));
                            map.put("isCheck", "0");
                            goodslists.add(map);
                        }

                        // The placeholder goes back at the end only while more pages remain, so
                        // the footer disappears after the last page.
                        if (pageCount > pageIndex) {
                            goodslists.add(null);
                            adapter.setFootreViewEnable(true);
                        } else {
                            adapter.setFootreViewEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                        // listSize is updated after the redraw request so the next scroll check
                        // sees the grown list.
                        listSize = goodslists.size();

                        // Loading another page is allowed again after a successful response. A
                        // failure steps pageIndex back and allows the page to be requested again.
                        flag2 = true;

                    }
                } else {
                    // The page number moves back so the same page is requested again on the next
                    // scroll to the end.
                    pageIndex -= 1;
                    flag2 = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("获取更多在售中商品请求响应errorResponse=" + errorResponse);
            pageIndex -= 1;
            flag2 = true;
        }
    }

    /**
     * 列表适配器
     */

    private class someSortAddGoodsAdapter extends BaseAdapter {
        /**
         * The footer view is created once and reused every time the last position is drawn.
         */
        private FooterView footerView;
        private boolean footerViewEnable = false;

        /**
         * When this is true, the last entry in goodslists is the null placeholder and its position
         * shows the footer.
         */
        public boolean isFooterViewEnable() {
            return footerViewEnable;
        }

        public void setFootreViewEnable(boolean enable) {
            footerViewEnable = enable;

        }

        /**
         * The display width in pixels gives the footer a width that spans the whole grid instead
         * of one column.
         */
        private int getDisplayWidth(Activity activity) {

            Display display = activity.getWindowManager().getDefaultDisplay();

            int width = display.getWidth();

            return width;
        }

        @Override
        public int getCount() {
            // The count includes the null placeholder, so the footer occupies a real position.
            return goodslists.size();
        }

        @Override
        public Object getItem(int position) {
            return goodslists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the item id.
            return position;
        }

        public FooterView getFooterView() {
            return footerView;
        }

        /**
         * This does nothing until getView has built the footer for the first time.
         */
        public void setFooterViewStatus(int status) {

            if (footerView != null) {
                footerView.setStatus(status);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View footerView;
            // The last position shows the footer only while the footer is enabled; otherwise it is
            // a normal product cell.
            if (footerViewEnable && position == goodslists.size() - 1) {

                if (this.footerView == null) {

                    this.footerView = new FooterView(parent.getContext());
                    AbsListView.LayoutParams pl = new AbsListView.LayoutParams(getDisplayWidth
                            (AddHotSaleGoodsActivity.this), AbsListView.LayoutParams.WRAP_CONTENT);
                    this.footerView.setLayoutParams(pl);
                }
                footerView = this.footerView;

            } else {
                // A recycled view may be the footer, which has no ViewHolder tag, so a new item
                // layout is inflated in that case too.
                if (convertView == null || (convertView != null && convertView == this.footerView)) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(AddHotSaleGoodsActivity.this).inflate(R.layout
                            .fragment_shop_grid_item, null);

                    /**
                     * 选中商品
                     */
                    viewHolder.select_goods_textbox = (TextView) convertView.findViewById(R.id.select_goods_textbox);
                    viewHolder.cartProudctImag = (NetworkImageView) convertView.findViewById(R.id.fragment_shop_item_productImg);
                    viewHolder.showPrice = (TextView) convertView.findViewById(R.id.fragment_shop_item_productPrice);
                    viewHolder.showProductName = (TextView) convertView.findViewById(R.id.fragment_shop_item_productName);

                    convertView.setTag(viewHolder);
                } else {

                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The default image is set first so the placeholder shows while a network image
                // loads or after a recycled cell's old image.
                viewHolder.cartProudctImag.setDefaultImageResId(R.drawable.image_placeholder);
                // An empty image URL shows the placeholder directly instead of starting a load.
                if (!TextUtils.isEmpty(goodslists.get(position).get("productImage").toString())) {
                    viewHolder.cartProudctImag.setImageUrl(goodslists.get(position).get("productImage").toString(), imageLoader);
                } else {
                    viewHolder.cartProudctImag.setImageResource(R.drawable.image_placeholder);
                }

                viewHolder.showPrice.setText("¥ " + goodslists.get(position).get("sale"));
                viewHolder.showProductName.setText(goodslists.get(position).get("productName").toString());

                // Check boxes are visible only in edit mode, but their checked look is still kept
                // up to date below.
                if (isEdit) {
                    viewHolder.select_goods_textbox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.select_goods_textbox.setVisibility(View.GONE);
                }

                // The background follows the item's "isCheck" string; values other than "0" and
                // "1" leave the previous background.
                if (goodslists.get(position).get("isCheck").toString().equals("1")) {

                    viewHolder.select_goods_textbox.setBackgroundResource(R.drawable.item_ischecked);
                } else if (goodslists.get(position).get("isCheck").toString().equals("0")) {
                    viewHolder.select_goods_textbox.setBackgroundResource(R.drawable.item_notchecked);

                }
                // The local variable is reused as the return value for both footer and item cells.
                footerView = convertView;

            }

            return footerView;
        }

    }

    /**
     * Holds the four child views of one grid cell, stored as the cell's tag so recycled cells skip
     * findViewById.
     */
    class ViewHolder {
        TextView select_goods_textbox;
        com.jallero.volley.toolbox.NetworkImageView cartProudctImag;
        TextView showPrice;
        TextView showProductName;
    }

    /**
     * 获取在售中商品请求
     */
    private class someSortAddGoodsRequest extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
            myProgressDialog.show();
            super.onStart();
        }

        @Override
        public void onFinish() {
            myProgressDialog.dismiss();
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("==========获取在售中商品请求响应成功============" + response);
            try {
                // Only codes 200 and 400 are handled; other codes and parse errors leave the
                // screen as it was.
                int code = response.getInt("code");

                if (code == 200) {
                    // The action label follows the tab whose data has just arrived.
                    if (is_recommend == 0) {
                        add_Goods_tv.setText("添加");
                    } else {
                        add_Goods_tv.setText("移除");
                    }

                    edit_btn.setClickable(true);

                    if (response.getJSONObject("data") != null) {
                        JSONObject data = response.getJSONObject("data");
                        // pageCount is the ceiling of count divided by the server's page size. For
                        // example, count 23 and rp 10 give 23 / 10 = 2, plus 1 for the remainder
                        // 3, so 3 pages.
                        if (data.has("count")) {
                            count = data.getInt("count");
                            currentCount = data.getInt("rp");
                            pageCount = count / currentCount;
                            if (count % currentCount > 0) {
                                pageCount += 1;
                            }

                        }
                        // Items are appended, not replacing existing ones, so callers clear or
                        // trim goodslists before requesting.
                        JSONArray list = data.getJSONArray("list");

                        for (int i = 0; i < list.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("productImage", list.getJSONObject(i).getString("productImage"));
                            map.put("time", list.getJSONObject(i).getString("time"));
                            map.put("productName", list.getJSONObject(i).getString("productName"));
                            map.put("shareImage", list.getJSONObject(i).getString("shareImage"));
                            map.put("sale", list.getJSONObject(i).getString("sale"));
                            map.put("productId", list.getJSONObject(i).getInt("productId"));
                            map.put("isCheck", "0");
                            goodslists.add(map);
                        }

                        // A new adapter is built on every first-page reply, so the footer view and
                        // its enabled flag start fresh.
                        adapter = new someSortAddGoodsAdapter();
                        // The null placeholder marks the footer slot when pages remain beyond the
                        // one just loaded.
                        if (pageCount > pageIndex) {
                            goodslists.add(null);
                            adapter.setFootreViewEnable(true);
                        } else {
                            adapter.setFootreViewEnable(false);
                        }

                        // Edit mode is taken from whether the action button is showing, so a
                        // refill after add/remove stays in edit mode, while a fresh tab load with
                        // the button hidden stays out of it.
                        if (add_Goods_tv.getVisibility() == View.GONE) {
                            isEdit = false;
                        } else {
                            isEdit = true;
                        }

                        // With an empty list the adapter is not attached, and the visibility of
                        // the grid and the empty notice is left as it was.
                        if (goodslists.size() > 0) {
                            gridview_product_list.setAdapter(adapter);
                            gridview_product_list.setVisibility(View.VISIBLE);
                            null_classified_detail.setVisibility(View.GONE);
                        }

                    }
                    listSize = goodslists.size();
                }
                // Code 400 is treated as no goods for this tab: edit mode ends, the edit button is
                // disabled and the empty notice replaces the grid.
                if (code == 400) {
                    isEdit = false;
                    edit_btn.setText("编辑");
                    edit_btn.setClickable(false);
                    gridview_product_list.setVisibility(View.GONE);
                    null_classified_detail.setVisibility(View.VISIBLE);
                    add_Goods_tv.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // A failed first-page request is only logged; the progress dialog is closed by
            // onFinish.
            Log.i("=========获取在售中商品请求响应失败============" + errorResponse);

        }
    }

    /**
     * 获取在售中商品请求
     */
    private void getGoodsRequest(String sortBy, String sortName, int page, int rp, int is_recommend) {
        try {
            ServiceRequest request = new ServiceRequest();
            request.setScope("goods.list.search");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sortBy", sortBy);
            params.put("sortName", sortName);
            params.put("page", page);
            params.put("rp", rp);
            params.put("goodState", 1);
            params.put("is_recommend", is_recommend);
            params.put("userId", storeHaelper.getInteger("userId"));
            params.put("storeId", storeHaelper.getInteger("storeId"));
            // The JSON form of the map is sent as the single "param" value, the same format
            // getMoreData uses.
            String param = JsonUtil.MapToJSON(params);
            request.putParams("param", param);
            Log.i("==========获取在售中商品请求参数============" + request.getParam());
            httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            httpUtils.get(new someSortAddGoodsRequest());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
