/*
 * Lets the user set a discount and a cash-back ratio on a list of order items passed in through
 * the intent, showing items grouped by identical discount/ratio pairs. loadData takes the item
 * list into dataBuffer, and initSwipeBack groups it on a background task into groupArray, which
 * refreshAdapter hands to the list adapter. Tapping a group's or an item's value opens a dial
 * panel and records which value and scope are being edited. The OK button writes the dial value
 * back into the items, rebuilds dataBuffer from the list rows, clears groupArray and regroups. The
 * subtitle button passes the items on to the goods-number screen.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.DiscountNoExistAdapter;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.DiscountItemInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.listener.OnViewPairListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.listener.OnViewTripleIntListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.DiscountRatioNoExistView;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.MyCircleBarView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置商品优惠的界面，对商品项进行折扣和返现比率设置。
 *
 */
public class SetGoodsDiscountActivity extends BaseActivity {

    /**
     * Flat list of every selected item; it is what gets regrouped, and what is passed on by the
     * subtitle button.
     */
    private List<OrderItem> dataBuffer = new ArrayList<OrderItem>();
    /**
     * Groups built by sortAndGroup, one per distinct discount/ratio pair, in ascending discount
     * order; the adapter is built over this same list.
     */
    private List<DiscountItemInfo> groupArray = new ArrayList<DiscountItemInfo>();
    /**
     * Together these four flags tell onClick what the OK button applies: editingDiscount or
     * editingRatio picks the value the dial edits, and editingGroup or editingItem picks whether a
     * whole group or one item gets it.
     */
    private boolean editingDiscount = false;
    private boolean editingRatio = false;
    private boolean editingGroup = false;
    private boolean editingItem = false;
    private BundleData bundleData;
    private DiscountNoExistAdapter adapter;
    /**
     * True only until the first grouping starts, so the loading view is shown once; later
     * regroupings keep the list on screen while they run.
     */
    private boolean isSetupWindow = false;

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private LinearLayout dialogLayout;
    private LinearLayout leftBody;
    private LinearLayout buttonLayout;
    private TextView cancelButton;
    private TextView okButton;
    private TextView titleView;
    private MyCircleBarView circleBarView;
    private NoVerScrollListView listView;
    private EmptyLayout emptyLayout;
    private ScrollView scrollView;

    /**
     * Read in initListeners and used by showEditPanel to size the dial, so initListeners must run
     * before any editor opens.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Row and child positions saved when an editor opens, used when OK is pressed.
     */
    private int selectedGroupIndex;
    private int selectedItemIndex;
    /**
     * The value that is not being edited is stored here when an editor opens, so OK can write both
     * values together: the discount while the ratio is being edited, the ratio while the discount
     * is being edited.
     */
    private float disountNumber;
    private float backCashRatio;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_goods_discount;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.set_goods_discount_action_bar);
        dialogLayout = (LinearLayout) findViewById(R.id.set_goods_discount_dialog);
        leftBody = (LinearLayout) findViewById(R.id.set_goods_discount_left_body);
        buttonLayout = (LinearLayout) findViewById(R.id.set_goods_discount_btn_layout);
        cancelButton = (TextView) findViewById(R.id.set_goods_discount_cancel_left);
        okButton = (TextView) findViewById(R.id.set_goods_discount_ok_left);
        titleView = (TextView) findViewById(R.id.set_goods_discount_title);
        circleBarView = (MyCircleBarView) findViewById(R.id.set_goods_discount_circleView_left);
        listView = (NoVerScrollListView) findViewById(R.id.set_goods_discount_listView);
        emptyLayout = (EmptyLayout) findViewById(R.id.set_goods_discount_loading);
        scrollView = (ScrollView) findViewById(R.id.set_goods_discount_scrollview);
    }

    /**
     * 获取屏幕尺寸，并绑定标题栏和按钮的监听器
     */
    @Override
    public void initListeners() {
        // Pixel size of the default display, taken once; a rotation afterwards does not update
        // these fields.
        WindowManager w = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = w.getDefaultDisplay().getWidth();
        screenHeight = w.getDefaultDisplay().getHeight();

        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {
                // The subtitle click acts as the next step. It carries the current items
                // forward only when there are any.
                if (dataBuffer.size() > 0) {
//                        进入设置商品数量页面
                    BundleData bundleData = new BundleData();
                    bundleData.setMapList(dataBuffer);
                    ActivityNavigator.openSetGoodsNumber(SetGoodsDiscountActivity.this, bundleData);
                } else {
//                        结束当前Activity
                    AppContext.showToast(getString(R.string.no_chooser_tip));
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onReturnClick(View v) {
//                  结束当前Activity
                onBackPressed();
            }
        });
//        为监听器绑定控件
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Set before initSwipeBack so that the first grouping shows the loading view.
        this.isSetupWindow = true;
        bundleData = (BundleData) getIntent().getSerializableExtra("key_bundle_data");
        if (bundleData != null) {
            dataBuffer.clear();
            // dataBuffer now refers to the bundle's own list, so later clear/addAll calls change
            // that list. If no bundle arrives, no grouping starts and the screen stays as laid
            // out.
            dataBuffer = bundleData.getMapList();
//            填充并初始化界面
            initSwipeBack();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 在后台对商品分组，完成后填充列表适配器，重绘界面
     */
    public void initSwipeBack() {
//        判断用户是否已经选择了商品
        if (dataBuffer.size() > 0) {
            // First run only: hide the list behind the loading view until grouping finishes.
            if (isSetupWindow) {
                emptyLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                isSetupWindow = false;
            }
//                进行分类
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean> () {
                // Grouping runs off the main thread; onPostExecute runs back on the main thread,
                // where the views may be touched.
                @Override
                protected Boolean doInBackground(Void... params) {
                    return groupItems();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    onGroupingDone(aBoolean);
                }

                /**
                 * 获取后台对商品数据的分类是否成功。并根据结果，进行界面更新
                 * @param flag 用于处理是否成功的布尔变量
                 */
                protected void onGroupingDone(Boolean flag) {
                    // Rebuilds the adapter whatever the result, but swaps the loading view for the
                    // list only on success; sortAndGroup as written always returns true.
                    super.onPostExecute(flag);
                    refreshAdapter();
                    if (flag) {
                        emptyLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            };
            asyncTask.execute();
        } else {
//                提示未选择商品，并结束Activity
            AppContext.showToast(getString(R.string.no_chooser_tip));
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 收集不重复的折扣和返现比率组合，再调用sortAndGroup()进行分组处理
     */
    public boolean groupItems() {
        // dataList keeps the items in their current order, and infoArray gets one DiscountItemInfo
        // per distinct pair in order of first appearance.
        List<OrderItem> dataList = new ArrayList<OrderItem>();
        List<DiscountItemInfo> infoArray = new ArrayList<DiscountItemInfo>();
        // Each map holds the pair as strings under "discount" and "ratio"; List.contains compares
        // maps by their entries, so a repeated pair is found. Example: items with pairs (85,10),
        // (85,10), (90,5) give two infoArray entries.
        List<Map<String, String>> verifyArray = new ArrayList<Map<String, String>>();
//                    将商品对象重新依次填入新的容器
        for (int j = 0; j < dataBuffer.size(); j++) {
            OrderItem oi = dataBuffer.get(j);
            int discountValue = oi.getDiscountValue();
            int ratioValue = oi.getRatioValue();
            oi.getGoodsOriginal();
            oi.setDiscountValue(discountValue);
            oi.setRatioValue(ratioValue);
            dataList.add(oi);
            Map<String, String> discountRatio = new HashMap();
            discountRatio.put("discount", discountValue + "");
            discountRatio.put("ratio", ratioValue + "");

            DiscountItemInfo discountItem = new DiscountItemInfo();
            discountItem.setDiscountValue(discountValue);
            discountItem.setRatioValue(ratioValue);
            // When verifyArray is empty, contains would be false anyway, so both branches add the
            // first pair the same way.
            if (verifyArray.size() > 0) {
                if (!verifyArray.contains(discountRatio)) {
                    infoArray.add(discountItem);
                    verifyArray.add(discountRatio);
                }
            } else {
                infoArray.add(discountItem);
                verifyArray.add(discountRatio);
            }
        }
        // Grouping happens in sortAndGroup; its boolean is what onPostExecute receives.
        return sortAndGroup(infoArray, dataList);
    }

    /**
     * 对返回的商品信息对象进行折扣排序，依次分组。
     * @param list 商品折扣对象组
     * @param itemList 商品信息对象组
     * @return 分组是否完成
     */
    public boolean sortAndGroup(List<DiscountItemInfo> list, List<OrderItem> itemList) {
        // Sorts the distinct pairs so that groups are shown in ascending discount order; the ratio
        // plays no part in the order.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {

                return compareByDiscount((DiscountItemInfo)lhs, (DiscountItemInfo) rhs);
            }

            /**
             * 提取信息对象参与排序的关键元素
             * @param lhs 对象一
             * @param rhs 对象二
             * @return 排序结果
             */
            public int compareByDiscount(DiscountItemInfo lhs, DiscountItemInfo rhs) {
                // The discount is scaled by 100, turned into text and stripped of any dot before
                // parsing, so both keys become whole numbers whose difference gives the order.
                String number_1 = String.valueOf(lhs.getDiscountValue() * 100);
                int digital_1 = Integer.valueOf(number_1.replace(".",""));
                String number_2 = String.valueOf(rhs.getDiscountValue() * 100);
                int digital_2 = Integer.valueOf(number_2.replace(".",""));
//                升序排列
                return digital_1 - digital_2;
            }
        });
        // groupArray is emptied and refilled in place, so the adapter that already holds this list
        // sees the new groups.
        groupArray.clear();
//                按照折扣和返现比例分组
        for (DiscountItemInfo group: list) {
            List<OrderItem> groupGoods = new ArrayList<OrderItem>();
            for (OrderItem oi: itemList) {
                // An item joins a group only when both values match; because the pairs in list are
                // distinct, each item lands in exactly one group.
                if (oi.getDiscountValue() == group.getDiscountValue() && oi.getRatioValue() == group.getRatioValue()) {
                    groupGoods.add(oi);
                }
            }
            group.setGoodsList(groupGoods);
            groupArray.add(group);
        }
        return true;
    }

    /**
     * 重新更新适配器，刷新视图
     */
    public void refreshAdapter() {
        // Detaching the old adapter first and creating a new one over groupArray makes every row
        // rebuild from the current groups.
        listView.setAdapter(null);
        // The listeners have to be attached before the adapter goes into the list, so rows built
        // from it get them.
        adapter = new DiscountNoExistAdapter(this.getApplication(), this.groupArray);
//                绑定适配器的监听器
        bindAdapterListeners();
        listView.setAdapter(adapter);
//                为ListView设置分隔线
        int paddingLength = AppHolder.getAppResources()
                    .getDimensionPixelOffset(R.dimen.space_24);
        // Divider colour and height are set again on every refresh, from the layout background
        // colour and the space_24 dimension.
        listView.setDivider(new ColorDrawable(
                    ContextCompat.getColor(AppHolder.getContext(), R.color.layout_background)));
        listView.setDividerHeight(paddingLength);
    }

    /**
     * 为适配器添加监听器方法
     */
    public void bindAdapterListeners() {
        setGroupListener();
        setItemListener();
    }

    /**
     * 绑定适配器内部分组控件的监听器
     */
    public void setGroupListener() {
//        为ListView的适配器绑定监听
        adapter.setNoExistClickListener(new OnViewPairListener() {

            @Override
            public void onDiscountClick(View v, int groupPosition) {
                // Group-level discount edit: the dial shows the group's discount, and the group's
                // current ratio is saved in backCashRatio so OK can write it back unchanged.
                showDiscountEditor(groupPosition);
//                        获取返现比率
                DiscountRatioNoExistView drnv =
                        (DiscountRatioNoExistView) listView.getChildAt(groupPosition);
                float ratio = drnv.getRatioValue();
                selectedGroupIndex = groupPosition;
                backCashRatio = ratio;
                editingDiscount = true;
                editingGroup = true;
                editingItem = false;
                editingRatio = false;
            }

            @Override
            public void onRatioClick(View v, int groupPosition) {
                // Group-level ratio edit: mirrors the discount case, saving the group's current
                // discount in disountNumber.
                showRatioEditor(groupPosition);
//                        获取折扣
                DiscountRatioNoExistView drnv =
                        (DiscountRatioNoExistView) listView.getChildAt(groupPosition);
                float discount = drnv.getDiscountValue();
                selectedGroupIndex = groupPosition;
                disountNumber = discount;
                editingRatio = true;
                editingGroup = true;
                editingItem = false;
                editingDiscount = false;
            }
        });
    }

    /**
     * 绑定分组内商品子项的监听器
     */
    public void setItemListener() {
        adapter.setDiscountItemListener(new OnViewTripleIntListener() {
            @Override
            public void onDeleteClick(View v, final int parentPosition, int groupPosition) {
//                        如果删除子项后分组内没有商品，则移除该分组
                DiscountRatioNoExistView drnv = (DiscountRatioNoExistView) listView.getChildAt(parentPosition);
                NoVerScrollListView itemListView = drnv.getNoVerScrollListView();
                if (itemListView.getAdapter().getCount() == 0) {
                    adapter.removeItem(parentPosition);
                }
                // Rebuilds dataBuffer from whatever rows the adapter still has and regroups.
                refreshAfterItemChange(parentPosition, groupPosition);
            }

            @Override
            public void onDiscountClick(View v, int parentPosition, int groupPosition) {
                editingDiscount = true;
                editingRatio = false;
                editingGroup = false;
                editingItem = true;
                // Single-item discount edit: the dial starts at the group row's discount, since
                // every item in a group shares it, and selectedItemIndex records the item.
                showDiscountEditor(parentPosition);
//                        获取返现比率
                DiscountRatioNoExistView drnv =
                        (DiscountRatioNoExistView) listView.getChildAt(parentPosition);
                float ratio = drnv.getRatioValue();
                selectedGroupIndex = parentPosition;
                selectedItemIndex = groupPosition;
                backCashRatio = ratio;
            }

            @Override
            public void onRatioClick(View v, int parentPosition, int groupPosition) {
                editingDiscount = false;
                editingRatio = true;
                editingGroup = false;
                editingItem = true;
                // Single-item ratio edit: the dial starts at the group's ratio, and the group's
                // discount is kept in disountNumber.
                showRatioEditor(parentPosition);
//                        获取折扣
                final DiscountRatioNoExistView drnv =
                        (DiscountRatioNoExistView) listView.getChildAt(parentPosition);
                float discount = drnv.getDiscountValue();
                selectedGroupIndex = parentPosition;
                selectedItemIndex = groupPosition;
                disountNumber = discount;
            }
        });
    }

    /**
     * 显示折扣数字框的方法。
     * @param groupPosition 折扣分组项
     */
    public void showDiscountEditor(final int groupPosition) {
        DiscountRatioNoExistView drnv =
                (DiscountRatioNoExistView) listView.getChildAt(groupPosition);
        // The dial starts at the row's current discount, with 9.9 as its maximum.
        float discount = drnv.getDiscountValue();
        titleView.setText(getString(R.string.set_discount));
        showEditPanel(9.9f,discount);
    }

    /**
     * 显示返现比率输入框的方法。
     * @param groupPosition 分组选中的项
     */
    public void showRatioEditor(final int groupPosition) {
        DiscountRatioNoExistView drnv =
                (DiscountRatioNoExistView) listView.getChildAt(groupPosition);
        float ratio = drnv.getRatioValue();
        titleView.setText(getString(R.string.set_back_cash_ratio));
        // For the ratio, the dial's maximum is 50.0.
        showEditPanel(50.0f,ratio);
    }

    /**
     * 处理窗体返回值
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param intent 返回对象
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When a result comes back under request code 411 with RESULT_OK, this screen also
        // finishes with RESULT_OK, passing the outcome back along the chain.
        if (requestCode == 411 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * 隐藏编辑窗体的方法，
     */
    public void hideEditPanel() {
        // A zero height hides the panel; onKeyDown checks for this height to tell whether the
        // panel is open.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 0);
        dialogLayout.setLayoutParams(params);
    }

    /**
     * Records whether leftBody has already been resized, so the measurement in showEditPanel runs
     * only on the first open.
     */
    private boolean tem = false;

    /**
     * 显示编辑界面的方法。依据最大值和当前显示值设置圆环控件，
     * 首次显示时调整左侧内容区域的高度。
     * @param maxValue 最大值
     * @param showValue 当前显示值
     */
    public void showEditPanel(float maxValue, final float showValue) {
//        设置布局容器的属性
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
        // Expanding the panel to fill its parent is what makes it visible; hideEditPanel undoes
        // this by setting the height to 0.
        dialogLayout.setLayoutParams(params);
//        获取偏移距离
        int pad = getResources().getDimensionPixelOffset(R.dimen.space_80);

        // Dial height comes from the screen width, for example a 1080 px wide screen gives (540 −
        // 100) × 2 = 880 px plus the space_80 offset.
        LinearLayout.LayoutParams dialogParams =
                new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT,
                                (screenWidth / 2 - 100) * 2 + pad);
//        赋值布局参数到圆环控件
        circleBarView.setLayoutParams(dialogParams);
//        为控件赋值
        circleBarView.reset();
        // reset comes first, then the maximum, so the progress that follows is set against the new
        // range.
        circleBarView.setMaxProgress(maxValue);
        circleBarView.setProgress(showValue);
//                针对不同大小的设备，进行样式调整
        if (screenWidth < 1000) {
            // Narrower screens, under 1000 px wide, get the smaller dial padding.
            circleBarView.setPadding(120);
        } else {
            circleBarView.setPadding(190);
        }
        circleBarView.setWidthHeight(screenWidth, screenHeight, circleBarView.getAngle());
        circleBarView.setIsAuto(true);
        // Progress is set again after the size and auto mode change, and the current value is set
        // to the same number, so the dial shows the starting value.
        circleBarView.setProgress(showValue);

        circleBarView.setCurValue(showValue);
        if (!tem) {
            tem = true;
            // Measures the panel with no size limits, then sets leftBody to its measured height
            // plus space_20; for example, a measured 600 px becomes 600 + space_20.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            dialogLayout.measure(w, h);
            int height = leftBody.getMeasuredHeight();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftBody.getLayoutParams();
            int appendSpace = getResources().getDimensionPixelOffset(R.dimen.space_20);
            lp.height = height + appendSpace;
            leftBody.setLayoutParams(lp);
        }
    }

    /**
     * 监听按钮点击事件。取消按钮将隐藏编辑框，确定按钮更新数据并刷新界面。
     * @param v 监听按钮
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
//                    隐藏窗体
            hideEditPanel();
        } else if (v == okButton) {

            if (editingDiscount) {
                if (editingGroup) {
                    // The new discount is the dial's last progress, and the saved backCashRatio
                    // keeps the ratio unchanged; regrouping is skipped when no items remain.
                    updateGroupValues(selectedGroupIndex,
                            Float.valueOf(circleBarView.getLastProgress()), backCashRatio);
//                    更新完成后，重新分组并刷新列表
                    if (dataBuffer.size() > 0) {
                        initSwipeBack();
                    }
                } else if (editingItem) {
                    updateItemValues(selectedGroupIndex, selectedItemIndex,
                            Float.valueOf(circleBarView.getLastProgress()), backCashRatio);
//                    更新完成后，重新分组并刷新列表
                    if (dataBuffer.size() > 0) {
                        initSwipeBack();
                    }
                }

            } else if (editingRatio) {
                if (editingGroup) {
                    // In ratio mode the roles swap: the dial supplies the ratio, and the saved
                    // disountNumber keeps the discount.
                    updateGroupValues(selectedGroupIndex, disountNumber,
                            Float.valueOf(circleBarView.getLastProgress()));
//                    更新完成后，重新分组并刷新列表
                    if (dataBuffer.size() > 0) {
                        initSwipeBack();
                    }
                } else if (editingItem) {
                    updateItemValues(selectedGroupIndex, selectedItemIndex, disountNumber,
                            Float.valueOf(circleBarView.getLastProgress()));
//                    更新完成后，重新分组并刷新列表
                    if (dataBuffer.size() > 0) {
                        initSwipeBack();
                    }
                }
            }

            // The panel closes after OK whether or not any update ran.
            hideEditPanel();
        }
    }

    /**
     * 更新指定分组内所有商品的折扣和返现比率，并重建商品数据列表。
     * @param position 分组位置
     * @param numberDiscount 新赋值的折扣
     * @param ratio 新赋值的返现比率
     */
    public void updateGroupValues(int position, float numberDiscount, float ratio) {
        // Rebuilds the flat item list by walking the rows the list view currently has as children,
        // in group order, and reading each row's group through getItemAtPosition.
        List<OrderItem> finalDataList = new ArrayList<OrderItem>();

        // The bound is the number of child views, not the adapter count.
        int size = listView.getChildCount();
        for (int i = 0; i < size; i++) {
            if (position == i) {
                DiscountItemInfo group = (DiscountItemInfo) listView.getItemAtPosition(i);
                List<OrderItem> goodsList = group.getGoodsList();
                List<OrderItem> groupItems = new ArrayList<OrderItem>();
                for (int j = 0; j < goodsList.size(); j++) {
                    OrderItem item = goodsList.get(j);
                    // The OrderItem objects are changed in place, so the same objects seen from
                    // the group lists and from dataBuffer all carry the new values. Both values
                    // are converted through MoneyMath before they are stored.
                    item.setDiscountValue(MoneyMath.intScaledTenths(numberDiscount));
                    item.setRatioValue(MoneyMath.intScaledHundreds(ratio));
                    groupItems.add(item);
                }
                finalDataList.addAll(groupItems);
            } else {
                DiscountItemInfo group = (DiscountItemInfo) listView.getItemAtPosition(i);
                List<OrderItem> goodsList = group.getGoodsList();
                List<OrderItem> groupItems = new ArrayList<OrderItem>();
                for (int j = 0; j < goodsList.size(); j++) {
                    OrderItem item = goodsList.get(j);
                    groupItems.add(item);
                }
                finalDataList.addAll(groupItems);
            }
        }
        // groupArray is emptied here, and the caller's initSwipeBack refills it from the rebuilt
        // dataBuffer.
        dataBuffer.clear();
        groupArray.clear();
        dataBuffer.addAll(finalDataList);
    }

    /**
     * 更新指定分组内单个商品的折扣和返现比率，并重建商品数据列表。
     * @param parentPosition 商品分组项位置
     * @param groupPosition 子项位置
     * @param numberDiscount 新赋值的折扣
     * @param ratio 新赋值的返现比率
     */
    public void updateItemValues(int parentPosition, int groupPosition, float numberDiscount, float ratio) {
        // Same rebuild as updateGroupValues, except that only the item at groupPosition inside the
        // chosen row gets the new values; every other item is copied as it is.
        List<OrderItem> finalDataList = new ArrayList<OrderItem>();

        int size = listView.getChildCount();
        for (int i = 0; i < size; i++) {
            if (parentPosition == i) {
                DiscountItemInfo group = (DiscountItemInfo) listView.getItemAtPosition(i);
                List<OrderItem> goodsList = group.getGoodsList();
                List<OrderItem> groupItems = new ArrayList<OrderItem>();
                for (int j = 0; j < goodsList.size(); j++) {
                    if (j == groupPosition) {
                        OrderItem item = goodsList.get(j);
                        item.setDiscountValue(MoneyMath.intScaledTenths(numberDiscount));
                        item.setRatioValue(MoneyMath.intScaledHundreds(ratio));
                        groupItems.add(item);
                    } else {
                        OrderItem item = goodsList.get(j);
                        groupItems.add(item);
                    }
                }
                finalDataList.addAll(groupItems);
            } else {
                DiscountItemInfo group = (DiscountItemInfo) listView.getItemAtPosition(i);
                List<OrderItem> goodsList = group.getGoodsList();
                List<OrderItem> groupItems = new ArrayList<OrderItem>();
                for (int j = 0; j < goodsList.size(); j++) {
                    OrderItem item = goodsList.get(j);
                    groupItems.add(item);
                }
                finalDataList.addAll(groupItems);
            }
        }

        dataBuffer.clear();
        groupArray.clear();
        dataBuffer.addAll(finalDataList);
    }


    /**
     * 在子项删除后，更新界面控件的外部操作方法。
     * @param parentPosition 商品分组项位置
     * @param groupPosition 子项位置
     */
    public void refreshAfterItemChange(int parentPosition, int groupPosition) {
        List<OrderItem> finalDataList = new ArrayList<OrderItem>();
//        重新获取已经改变的ListView对象列表，等待重新排序分组
        int sizeAfterDelete = listView.getAdapter().getCount();
        for (int i = 0; i < sizeAfterDelete; i++) {
            DiscountItemInfo group = (DiscountItemInfo) listView.getItemAtPosition(i);
            List<OrderItem> goodsList = group.getGoodsList();
            List<OrderItem> groupItems = new ArrayList<OrderItem>();
            for (int j = 0; j < goodsList.size(); j++) {
                OrderItem item = goodsList.get(j);
//              不需要改变信息，直接收集
                groupItems.add(item);
            }
            finalDataList.addAll(groupItems);
        }
//        等待重新分组排序
        dataBuffer.clear();
        groupArray.clear();
        dataBuffer.addAll(finalDataList);
//            进行分类
        initSwipeBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superResult = true;
//        返回键：编辑界面打开时先关闭它，否则返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
//                如果没有关闭属性编辑界面
            if (dialogLayout.getHeight() != 0) {
                // Back while the panel is open only closes it; otherwise it leaves through
                // onBackPressed.
                hideEditPanel();
            } else {
                onBackPressed();
            }
        } else {
            superResult = super.onKeyDown(keyCode, event);
        }
        // The back key always returns true, so the event goes no further; other keys return
        // whatever the superclass returns.
        return superResult;
    }
}
