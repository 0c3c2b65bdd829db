/*
 * Collects a goods name and original price for each photo, either passed in through the intent or
 * picked later, before handing the list to the discount screen. Each photo becomes an OrderItem
 * whose id is its list position when added. HorizontalScroll shows the items as SelectedImgView
 * icons, and selectedIndex names the icon whose item the name and price boxes currently edit. The
 * text watchers write user edits straight into that icon's item. Every programmatic setText is
 * wrapped in isUpdatingText so that loading an item never writes back into it. submitGoods checks
 * every item, copies the valid ones with default discount and merchant data, and opens the
 * discount screen only when all of them pass.
 */
package calnelia.com.yidian.ui.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.bugly.crashreport.CrashReport;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewPairTapListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.HorizontalScroll;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SelectedImgView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填写推荐商品名称与原价
 */
public class RecommendGoodsActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private NewActionBar actionBar;
    private SimpleDraweeView goodsImage;
    private HorizontalScroll horizontalScroll;
    /**
     * One item per photo. Its id is set to its position in this list when it is created, and code
     * below parses that id back into an index.
     */
    private List<OrderItem> orderItems;
    /**
     * Read from the intent; its name and image are copied into every item that submitGoods sends
     * on.
     */
    private MerchantInfo merchantInfo;
    private ClearEditText nameEditText;
    private EditText priceEditText;
    private TextView nameHintView;

    /**
     * Index of the icon child whose item the edit boxes show. The text watchers save into that
     * child's item.
     */
    private int selectedIndex = 0;
    /**
     * Held true while code fills the edit boxes, so the watchers skip saving and price checking
     * for those changes.
     */
    private boolean isUpdatingText = false;
    /**
     * Item count before the last photo addition. refreshAfterPhotos compares it with the new count
     * to tell whether anything was added.
     */
    private int previousCount = 0;
    /**
     * Rewritten for each item checked in submitGoods. It ends true only when the loop finishes
     * without a failing item.
     */
    private boolean submitSucceeded = false;
    /**
     * Set during a deletion so that the price box losing focus shows no zero-price toast. Cleared
     * when an icon is tapped or either box gains focus.
     */
    private boolean suppressFocusCheck = false;


    private String currentImageUrl;//存储当前显示在goodsImage上对应的goodsImg路径，用于点击查看大图使用

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentLayout = (LinearLayout) findViewById(R.id.content_recommend_goods_body);
        actionBar = (NewActionBar) findViewById(R.id.content_recommend_goods_actionbar);
        goodsImage = (SimpleDraweeView) findViewById(R.id.content_recommend_goods_img);
        horizontalScroll = (HorizontalScroll) findViewById(R.id.content_recommend_goods_horizontal_scroll);
        nameEditText = (ClearEditText) findViewById(R.id.content_recommend_goods_name);
        priceEditText = (EditText) findViewById(R.id.content_recommend_goods_original_price);
        nameHintView = (TextView) findViewById(R.id.content_recommend_goods_name_hint);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_goods;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initListeners() {
        // onSubTitleClick submits the goods and onReturnClick goes back; the other clicks do nothing.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {
                submitGoods();
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();//返回
            }
        });
        // Sizes the preview image from the screen width before any photo is shown.
        adjustImageHeight();
        setHorizontalScrollListener();
        setTextWatchers();
        //点击大图，查看大图
        goodsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no image shown nothing opens. Otherwise the browser gets a one-element path
                // array.
                if (!TextUtils.isEmpty(currentImageUrl)) {
                    String[] imagePaths = new String[1];
                    imagePaths[0] = currentImageUrl;
                    ActivityNavigator.openImageBrowser(RecommendGoodsActivity.this, 1, imagePaths);
                }
            }
        });
    }

    /**
     * 设置下方图标列表点击事件处理
     */
    private void setHorizontalScrollListener() {
        horizontalScroll.setOnHorizontalScrollItemClickListener(new OnViewPairTapListener() {
            @Override
            public void onCellClick(View v) {
                // Re-enables the zero-price toast that a deletion may have suppressed.
                suppressFocusCheck = false;
                //点击了图片
                final LinearLayout linearLayout = horizontalScroll.getLayout();
                //当前填写内容是否符合
                if (!TextUtils.isEmpty(nameEditText.getText().toString()) && nameEditText.getText().toString().length() < 2 || nameEditText.getText().toString().length() > 20) {
                    nameEditText.requestFocus();
                    nameEditText.setFocusable(true);
                    nameEditText.setFocusableInTouchMode(true);
                    AppContext.showToast(getString(R.string.input_merchant_goods_length_one));
                    //还原之前的焦点
                    if (v instanceof SelectedImgView && linearLayout.indexOfChild(v) != selectedIndex) {
                        ((SelectedImgView) v).setChecked(false);
                        ((SelectedImgView) linearLayout.getChildAt(selectedIndex)).setChecked(true);
                    }
                } else if (!TextUtils.isEmpty(priceEditText.getText().toString()) && TextUtils.equals(priceEditText.getText().toString(), "0")) {
                    priceEditText.requestFocus();
                    priceEditText.setFocusable(true);
                    priceEditText.setFocusableInTouchMode(true);
                    AppContext.showToast(R.string.input_merchant_goods_original_nomal);
                    //还原之前的焦点
                    if (v instanceof SelectedImgView && linearLayout.indexOfChild(v) != selectedIndex) {
                        ((SelectedImgView) v).setChecked(false);
                        ((SelectedImgView) linearLayout.getChildAt(selectedIndex)).setChecked(true);
                    }
                } else {
                    //更新信息
                    bindGoodsItem(v, false);
                }
            }

            // An icon's remove button asks whether to delete it; when the list is already empty the
            // screen closes without asking.
            @Override
            public void onRemoveClick(final View v) {
                if (orderItems.size() > 0) {
                    //抬起时删除操作
                    DialogHelper.createConfirmCancelBuilder(RecommendGoodsActivity.this, getString(R.string.delete_goods_tip), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Rebinding below moves focus, and this keeps the price box
                                    // from toasting about a zero price while it loses focus.
                                    suppressFocusCheck = true;
                                    LinearLayout linearLayout = horizontalScroll.getLayout();
                                    // The position is captured before the item is removed and the
                                    // icons are rebuilt.
                                    int selIndex = linearLayout.indexOfChild(v);//要删除的index
                                    orderItems.remove(((SelectedImgView) v).getData());
                                    horizontalScroll.setItems(orderItems);
                                    //当前删除完了之后，默认显示被删除的前一个图片，如果删除的就是0，则不变
                                    if (orderItems.size() > 0) {
                                        // Shows the neighbour before the deleted icon: deleting
                                        // index 2 shows index 1, and deleting index 0 shows the
                                        // new index 0.
                                        ImageUtils.setLocalImage(goodsImage, orderItems.get(selIndex > 0 ? selIndex - 1 : 0).getGoodsImg());//显示图片
                                        //设置选中
                                        ((SelectedImgView) linearLayout.getChildAt(selIndex > 0 ? selIndex - 1 : 0)).setChecked(true);
                                        //名称绑定到输入框
                                        OrderItem orderItem = orderItems.get(selIndex > 0 ? selIndex - 1 : 0);
                                        //设置当前选中的图标
                                        selectedIndex = Integer.parseInt(orderItem.getId());
                                        // Guards the two setText calls below so that loading this
                                        // item does not overwrite its own name or price.
                                        isUpdatingText = true;
                                        nameEditText.setText(!TextUtils.isEmpty(orderItem.getGoodsName()) ? orderItem.getGoodsName() : "");
                                        nameEditText.setSelection(nameEditText.getText().length());
                                        nameEditText.setFocusable(true);//可编辑，不可以点击其他位置
                                        nameEditText.requestFocus();
                                        //originPrice使用分数存储，所以显示的时候要转化
                                        priceEditText.setText(orderItem.getGoodsOriginal() != 0 ? String.valueOf(Float.valueOf(orderItem.getGoodsOriginal()) / 100) : "");
                                        isUpdatingText = false;
                                        currentImageUrl = orderItem.getGoodsImg();//更新对应goodsImg的地址
                                    } else {
                                        //都删除干净了，回退
                                        finish();
                                    }
                                }
                            }
                            , null).show();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * An icon view loads its item into the editor. A LinearLayout with isDelete false instead
     * hides the keyboard and moves focus to the content area. The only shown caller passes false.
     */
    private void bindGoodsItem(View v, boolean isDelete) {
        isUpdatingText = true;
        if (v instanceof SelectedImgView) {
            OrderItem orderItem = ((SelectedImgView) v).getData();
            // The selection index is taken from the item's id, which matches its position when the
            // item was created.
            selectedIndex = Integer.parseInt(orderItem.getId());
            ImageUtils.setLocalImage(goodsImage, orderItem.getGoodsImg());//显示图片
            nameEditText.setText(!TextUtils.isEmpty(orderItem.getGoodsName()) ? orderItem.getGoodsName() : "");
            //originPrice使用分数存储，所以显示的时候要转化
            priceEditText.setText(orderItem.getGoodsOriginal() != 0 ? String.valueOf(Float.valueOf(orderItem.getGoodsOriginal()) / 100) : "");
            nameEditText.setFocusable(true);//可编辑，不可以点击其他位置
            nameEditText.requestFocus();
            isUpdatingText = false;
            currentImageUrl = orderItem.getGoodsImg();//更新对应goodsImg的地址
        } else if (v instanceof LinearLayout && !isDelete) {
            //点击其他地方取消焦点
            hideSoftKeyboard();//收起键盘
            contentLayout.setFocusable(true);
            contentLayout.setFocusableInTouchMode(true);
            contentLayout.requestFocus();
        }
    }

    /**
     * 绑定各个提示
     */
    private void setTextWatchers() {
        // The icon container is looked up once here, and each watcher below uses it to find the
        // selected item.
        final LinearLayout linearLayout = horizontalScroll.getLayout();
        TextWatcher nameWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name shows the label text in the hint view, and any text clears it.
                if (TextUtils.isEmpty(s.toString())) {
                    nameHintView.setText("");
                    setNameHint(nameHintView, false);
                } else {
                    setNameHint(nameHintView, true);
                }
                //如果不是在从缓存中读取数据，那么将当前输入框的name保存
                if (!isUpdatingText) {
                    // getChildAt returns null for an index with no child, so the instanceof test
                    // also covers a selection with no icon. The name is stored trimmed.
                    if (linearLayout.getChildAt(selectedIndex) instanceof SelectedImgView) {
                        ((SelectedImgView) linearLayout.getChildAt(selectedIndex)).getData().setGoodsName(!TextUtils.isEmpty(nameEditText.getText().toString()) ? nameEditText.getText().toString().trim() : "");
                    }
                }
            }

        };
        nameEditText.addTextChangedListener(nameWatch);
        // Focus is pulled to the price box while its text is "0", and the name cursor is hidden.
        // Otherwise, when the name box loses focus with a name outside 2 to 20 characters, a
        // length toast is shown.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameEditText.setCursorVisible(true);
                if (!TextUtils.isEmpty(priceEditText.getText().toString()) && TextUtils.equals(priceEditText.getText().toString(), "0")) {
                    priceEditText.setFocusable(true);
                    priceEditText.setFocusableInTouchMode(true);
                    priceEditText.requestFocus();
                    nameEditText.setCursorVisible(false);
                } else {
                    if (!TextUtils.isEmpty(nameEditText.getText().toString())) {
                        if (!hasFocus) {
                            //点击其他地方需要做的事儿，判断输入框名称长度是否正确
                            String nameTmp = nameEditText.getText().toString();
                            if (nameTmp.length() < 2 || nameTmp.length() > 20) {
                                AppContext.showToast(getString(R.string.input_merchant_goods_length_one));
                            }
                        } else {
                            //当前获取焦点
                            suppressFocusCheck = false;
                        }
                    }
                }
            }
        });
        // Only user typing reaches checkPriceInput, because programmatic changes run with
        // isUpdatingText set.
        TextWatcher priceWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String price = s.toString();
                if (!isUpdatingText) {
                    checkPriceInput(price, linearLayout);
                }
            }
        };
        priceEditText.addTextChangedListener(priceWatch);
        priceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                priceEditText.setCursorVisible(true);
                // This uses the same precedence as the icon check: an empty name or one of 2 to 20
                // characters lets the price box keep focus.
                if (!TextUtils.isEmpty(nameEditText.getText().toString()) && nameEditText.getText().toString().length() < 2 || nameEditText.getText().toString().length() > 20) {
                    nameEditText.setFocusable(true);
                    nameEditText.setFocusableInTouchMode(true);
                    nameEditText.requestFocus();
                    priceEditText.setCursorVisible(false);
                } else if (!hasFocus) {
                    // The zero-price toast appears only on losing focus and only when no deletion
                    // is in progress.
                    if (TextUtils.equals(priceEditText.getText().toString(), "0") && !suppressFocusCheck) {
                        AppContext.showToast(R.string.input_merchant_goods_original_nomal);
                    }
                } else {
                    suppressFocusCheck = false;
                }
            }
        });
    }

    /**
     * 检测在输入的时候的合法性
     */
    private void checkPriceInput(String price, LinearLayout linearLayout) {
        // Rules: a leading dot clears the box, more than two decimals are trimmed to two, and a
        // leading zero is either dropped or clears the box. Each accepted value is saved into the
        // selected item through savePrice.
        if (price.contains(".")) {
            //判断.是否是第一个
            if (price.substring(0, 1).equals(".")) {
                AppContext.showToast(getString(R.string.input_money_dot_tip));
                isUpdatingText = true;
                priceEditText.setText("");
                isUpdatingText = false;
            } else if (price.charAt(price.length() - 1) != '.'
                    && price.split("\\.").length > 1) {
                //如果有小数部分
                String[] editTextString = price.split("\\.");
                // For example, "12.345" becomes "12.34" and is saved.
                if (editTextString[1].length() > 2) {//只能保留2位小数
                    isUpdatingText = true;
                    priceEditText.setText(editTextString[0] + "." + editTextString[1].substring(0, 2));
                    // price.length() - 1 is the end of the shortened text when one digit was cut,
                    // as happens when typing.
                    priceEditText.setSelection(Math.min(price.length() - 1, priceEditText.getText().length()));
                    // Runs after the box was shortened, so the trimmed value is what gets stored.
                    savePrice(linearLayout);
                    isUpdatingText = false;
                } else {
                    savePrice(linearLayout);
                }
            }
        } else {
            //如果不包含点
            //如果是010这样的类型，就截取第一个非零数字型的
            if (price.length() > 1) {
                //判断第一个数应该是数字
                Matcher matcher = Pattern.compile("[1-9]*").matcher(
                        price.substring(0, 1));
                // The matcher checks only the first character. A leading "0" followed by "0", such
                // as "00", clears the field. A leading "0" followed by another digit, such as
                // "052", is dropped, leaving "52".
                if (!matcher.matches() && price.substring(1, 2).equals("0")) {
                    AppContext.showToast(getString(R.string.input_money_z_tip));
                    isUpdatingText = true;
                    priceEditText.setText("");
                    isUpdatingText = false;
                } else if (!matcher.matches() && !price.substring(1, 2).equals("0")) {
                    isUpdatingText = true;
                    priceEditText.setText(price.substring(1));
                    // The cursor goes to the end of the shortened text: "052" has length 3, so the
                    // cursor is placed at 2, after "52".
                    priceEditText.setSelection(price.length() - 1);
                    savePrice(linearLayout);
                    isUpdatingText = false;
                } else {
                    savePrice(linearLayout);
                }
            } else if (TextUtils.isEmpty(priceEditText.getText().toString()) && linearLayout.getChildAt(selectedIndex) instanceof SelectedImgView) {
                ((SelectedImgView) linearLayout.getChildAt(selectedIndex)).getData().setGoodsOriginal(0);
            } else {
                // A single character such as "7" or "0" is saved as typed. An empty box takes the
                // branch above instead and resets the item's price to 0.
                savePrice(linearLayout);
            }
        }
    }

    /**
     * 绑定当前价格 分数形式
     */
    private void savePrice(LinearLayout linearLayout) {
        //将浮点数保存成整形，存储的时候使用分为单位
        int originValue = 0;
        // Empty text leaves originValue at 0, so clearing the box stores 0.
        if (!TextUtils.isEmpty(priceEditText.getText().toString())) {
            // Above 1,000,000 the box is cleared and a toast shown, and the item's stored price
            // becomes 0.
            if (Float.valueOf(priceEditText.getText().toString()) <= 1000000) {
                try {
                    // Converts the displayed amount into the stored integer form that the display
                    // code divides by 100. On failure the error is reported and 0 is stored.
                    originValue = MoneyMath.centsOf(Double.parseDouble(priceEditText.getText().toString()));
                } catch (Exception e) {
                    ApiRequests.reportToBugly(e.toString());
                }
            } else {
                isUpdatingText = true;
                priceEditText.setText("");
                isUpdatingText = false;
                AppContext.showToast(R.string.max_price);
            }
        }
        //存储基本信息
        if (linearLayout.getChildAt(selectedIndex) instanceof SelectedImgView) {
            ((SelectedImgView) linearLayout.getChildAt(selectedIndex)).getData().setGoodsOriginal(originValue);
        }
    }

    @Override
    public void loadData() {
        // The items must exist before populateGoodsList builds the icons from them.
        readIntentData();
        populateGoodsList();
    }

    private void populateGoodsList() {
        // With no items the preview stays blank, while the listener and icon setup still run.
        if (orderItems.size() > 0) {
            currentImageUrl = orderItems.get(0).getGoodsImg();
            ImageUtils.setLocalImage(goodsImage, orderItems.get(0).getGoodsImg());
        }
        setHorizontalScrollListener();
        horizontalScroll.setItems(orderItems);
        //设置默认的选中
        final LinearLayout linearLayout = horizontalScroll.getLayout();
        // Because selectedIndex is still 0 here, this test and the check mark both apply to the
        // first icon.
        if (linearLayout.getChildAt(selectedIndex) instanceof SelectedImgView) {
            ((SelectedImgView) linearLayout.getChildAt(0)).setChecked(true);
        }
        // This becomes the baseline count for the first photo addition.
        previousCount = orderItems.size();//先保存此前的数量，用于对比是否改变
        nameEditText.setFocusable(true);
        nameEditText.requestFocus();
    }

    private void readIntentData() {
        // The "photos" path list becomes items with ids "0", "1", and so on in list order.
        if (getIntent().getSerializableExtra("photos") != null) {
            final ArrayList<String> photos = (ArrayList<String>) getIntent().getSerializableExtra("photos");
            orderItems = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                OrderItem item = new OrderItem();
                item.setId(String.valueOf(i));
                item.setGoodsImg(photos.get(i));
                orderItems.add(item);
            }
            merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("key_bundle_data");
        }
    }

    /**
     * 按屏幕宽度调整图片高度
     */
    private void adjustImageHeight() {
        // Portrait uses a 3:4 height, so a 1080-wide screen gives 810. Otherwise it uses 9:16,
        // giving 607 because integer division drops the .5.
        ViewGroup.LayoutParams layoutParams = goodsImage.getLayoutParams();
        layoutParams.height = isPortrait() ? ((int) AppContext.getInstance().getScreenWidth()) * 3 / 4 : ((int) AppContext.getInstance().getScreenWidth()) * 9 / 16;
        goodsImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the item count under "key_bundle_key" and each item under that key plus its index,
     * for example "key_bundle_key0". The camera Uri, when set, is kept as a string.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //存储所有的信息
        if (orderItems != null && orderItems.size() > 0) {
            CrashReport.postCatchedException(new Throwable("InputOrderInfoActivity，保存页面数据，数量：" + orderItems.size()));
            outState.putInt("key_bundle_key", orderItems.size());
            for (int i = 0; i < orderItems.size(); i++) {
                outState.putSerializable("key_bundle_key" + i, orderItems.get(i));
            }
        }
        //存储拍照产生的图片uri
        if (cameraUri != null) {
            outState.putString("cameraUri", cameraUri.toString());
        }
    }

    /**
     * Activity 重建时恢复已保存的数据
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CrashReport.postCatchedException(new Throwable("InputOrderInfoActivity，读取页面数据"));
        // A count of 0 means nothing was saved, and the current items are left as they are.
        int itemsSize = savedInstanceState.getInt("key_bundle_key", 0);
        if (itemsSize != 0) {
            //说明之前已经选择过了
            orderItems = new ArrayList<OrderItem>();
            CrashReport.postCatchedException(new Throwable("InputOrderInfoActivity，读取页面数据，数量：" + itemsSize));
            for (int i = 0; i < itemsSize; i++) {
                OrderItem item = (OrderItem) savedInstanceState.getSerializable("key_bundle_key" + i);
                // Items are added only while the list holds 9 or fewer, so at most 10 are
                // restored.
                if (orderItems.size() <= 9) {
                    orderItems.add(item);
                }
            }
            //图标列表使用恢复的数据
            horizontalScroll.getLayout().removeAllViews();
            horizontalScroll.setItems(orderItems);
            previousCount = orderItems.size();
            currentImageUrl = orderItems.get(0).getGoodsImg();
            // Loads the first restored item into the preview and edit boxes and makes it the
            // selection.
            selectGoods(0);
        }
        //如果有照相机的产生图片的uri
        String uriStr = savedInstanceState.getString("cameraUri", "");
        if (!TextUtils.isEmpty(uriStr)) {
            cameraUri = Uri.parse(uriStr);
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onImagesSelected(final Uri[] uris) {
        // Paths are resolved from the Uris on a background thread. On the UI thread they are then
        // merged into the list and the icons and selection refreshed. A null or empty array only
        // shows an error toast.
        if (uris != null && uris.length != 0) {
            new AsyncTask<Void, Void, ArrayList<String>>() {
                @Override
                protected ArrayList<String> doInBackground(Void... params) {
                    return loadFilePaths(params);
                }

                @Override
                protected void onPostExecute(ArrayList<String> result) {
                    onPhotosLoaded(result);
                }

                protected ArrayList<String> loadFilePaths(Void... params) {
                    ArrayList<String> imagePaths = new ArrayList<String>();
                    for (Uri uri : uris) {
                        // Each Uri yields one path, in the same order as the array.
                        imagePaths.add(ImageUtils.getFilePathFromUri(RecommendGoodsActivity.this, uri));
                    }
                    return imagePaths;
                }

                protected void onPhotosLoaded(ArrayList<String> imagePaths) {
                    super.onPostExecute(imagePaths);
                    addPhotos(imagePaths);
                    for (String string : imagePaths) {
                        LogUtils.logError("#####new photo:" + string);
                    }
                    refreshAfterPhotos();
                }
            }.execute();
        } else {
            AppContext.showToast("选择照片出错");
        }
    }

    /**
     * 刷新最新选中的数据
     */
    private void refreshAfterPhotos() {
        // The icons are rebuilt from the whole list after new photos were merged in.
        final LinearLayout linearLayout = horizontalScroll.getLayout();
        //先清空，再添加
        linearLayout.removeAllViews();
        horizontalScroll.setItems(orderItems);
        //如果此前已有数据，则最后一条数据选中，否则在0
        int newCount = orderItems.size();
        // When items were added the last item is shown and selected: with 3 items index 2 is
        // selected, with 1 item index 0. Otherwise the current item stays selected.
        int newIndex = previousCount != newCount ? (newCount > 1 ? newCount - 1 : 0) : selectedIndex;
        ImageUtils.setLocalImage(goodsImage, orderItems.get(newIndex).getGoodsImg());//显示图片
        //设置选中
        if (linearLayout.getChildAt(selectedIndex) instanceof SelectedImgView) {
            ((SelectedImgView) linearLayout.getChildAt(newIndex)).setChecked(true);
        }
        selectedIndex = newIndex;
        //是否添加了新图，如果添加了，清空输入框
        if (previousCount != orderItems.size()) {
            isUpdatingText = true;
            nameEditText.setText("");
            priceEditText.setText("");
            nameEditText.setFocusable(true);
            nameEditText.requestFocus();
            isUpdatingText = false;
            currentImageUrl = orderItems.get(newCount > 1 ? newCount - 1 : 0).getGoodsImg();//更新对应goodsImg的地址
        }

    }

    /**
     * 将选择的路径合并到指定list
     */
    private void addPhotos(final ArrayList<String> photos) {
        if (photos != null && !photos.isEmpty()) {
            // Recorded before anything is added, so refreshAfterPhotos can detect the change.
            previousCount = orderItems.size();//先保存此前的数量，用于对比是否改变
            final ArrayList<String> checkedPhotos = new ArrayList<String>();
            if (orderItems != null && orderItems.size() > 0) {
                for (String photoPath : photos) {
                    boolean isSelected = false;
                    for (int i = 0; i < orderItems.size(); i++) {
                        if (TextUtils.equals(orderItems.get(i).getGoodsImg(), photoPath)) {
                            isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected) {
                        checkedPhotos.add(photoPath);
                    } else {
                        AppContext.showToast(getString(R.string.img_exist));
                    }
                }
            } else {
                checkedPhotos.addAll(photos);
            }
            for (int i = 0; i < checkedPhotos.size(); i++) {
                OrderItem item = new OrderItem();
                //id 与该项在列表中的位置一致
                item.setId(String.valueOf(orderItems.size()));
                item.setGoodsImg(checkedPhotos.get(i));
                // Adds only while the list holds 9 or fewer, so the list stops at 10. For example,
                // 9 items plus 3 new photos leaves 10, and the other two are dropped silently.
                if (orderItems.size() <= 9) {
                    orderItems.add(item);
                }
            }
        }
    }

    /**
     * 检查填写内容并进入设置折扣页面
     */
    private void submitGoods() {
        // Items are checked in list order, and the first failure stops the loop. It shows a toast
        // with the item's 1-based number and selects that item. Checks run in this order: blank
        // name after trimming, zero price, then untrimmed name length outside 2 to 20.
        if (orderItems.size() > 0) {
            List<OrderItem> ads = new ArrayList<>();
            for (OrderItem item : orderItems) {
                //判断所有的内容是否填写完成
                String goodsName = TextUtils.isEmpty(item.getGoodsName()) ? "" : item.getGoodsName();
                if (TextUtils.isEmpty(goodsName.trim())) {
                    // For example, an item with id "2" and no name is reported as number 3.
                    AppContext.showToast(getString(R.string.input_merchant_goods_name, Integer.parseInt(item.getId()) + 1));
                    selectGoods(Integer.parseInt(item.getId()));
                    submitSucceeded = false;
                    break;
                } else if (item.getGoodsOriginal() == 0) {
                    AppContext.showToast(getString(R.string.input_merchant_goods_original, Integer.parseInt(item.getId()) + 1));
                    selectGoods(Integer.parseInt(item.getId()));
                    submitSucceeded = false;
                    break;
                } else if (item.getGoodsName().length() < 2 || item.getGoodsName().length() > 20) {
                    AppContext.showToast(getString(R.string.input_merchant_goods_length, Integer.parseInt(item.getId()) + 1));
                    selectGoods(Integer.parseInt(item.getId()));
                    submitSucceeded = false;
                    break;
                } else {
                    // Valid items are copied into new objects that carry default discount and
                    // ratio values plus the merchant's name and image.
                    OrderItem orderItem = new OrderItem();
                    orderItem.setGoodsName(item.getGoodsName());
                    orderItem.setGoodsImg(item.getGoodsImg());
                    orderItem.setGoodsOriginal(item.getGoodsOriginal());
                    //设置默认值
                    orderItem.setDiscountValue(MoneyMath.intScaledTenths(9.0));
                    orderItem.setRatioValue(MoneyMath.intScaledHundreds(5.0));
                    orderItem.setMerchantName(merchantInfo.getMerchantName());
                    orderItem.setMerchantImg(merchantInfo.getMerchantImg());
                    ads.add(orderItem);
                    submitSucceeded = true;
                }
            }
            // Every passing item sets the flag to true and a failure sets it false before
            // breaking, so navigation happens only when all items passed.
            if (submitSucceeded) {
                BundleData bundleData = new BundleData();
                bundleData.setMapList(ads);
                ActivityNavigator.openSetGoodsDiscount(RecommendGoodsActivity.this, bundleData);
            }
        }
    }

    /**
     * 选中指定位置的商品并显示其内容
     */
    private void selectGoods(int position) {
        //设置默认的选中
        final LinearLayout linearLayout = horizontalScroll.getLayout();
        // All icons are unchecked first so that only the one at position stays checked.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof SelectedImgView) {
                ((SelectedImgView) linearLayout.getChildAt(i)).setChecked(false);
            }
        }
        ((SelectedImgView) linearLayout.getChildAt(position)).setChecked(true);
        ((SelectedImgView) linearLayout.getChildAt(position)).setSelected(true);
        OrderItem orderItem = ((SelectedImgView) linearLayout.getChildAt(position)).getData();
        ImageUtils.setLocalImage(goodsImage, orderItem.getGoodsImg());//显示图片
        // Set before the boxes are filled, so later user edits save into this item.
        selectedIndex = position;
        // The fills below run with the watchers' saving and price checks skipped.
        isUpdatingText = true;
        nameEditText.setText(!TextUtils.isEmpty(orderItem.getGoodsName()) ? orderItem.getGoodsName() : "");
        //originPrice使用分数存储，所以显示的时候要转化
        priceEditText.setText(orderItem.getGoodsOriginal() != 0 ? String.valueOf(Float.valueOf(orderItem.getGoodsOriginal()) / 100) : "");
        isUpdatingText = false;
    }

    private boolean isPortrait() {
        // True only when width divided by height equals 720f / 1280, which is 0.5625.
        return DeviceUtils.getScreenWidth() / DeviceUtils.getScreenHeight() == 720f / 1280;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of the view that currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置名称提示文字
     */
    private void setNameHint(TextView view, boolean isVisible) {
        if (isVisible) {
            view.setText("");
        } else {
            view.setText(getString(R.string.input_merchant_goods_name_lable));
        }
    }

    /**
     * Moving focus to the content area makes the edit boxes lose focus, which fires their
     * focus-change checks.
     */
    public void focusContent() {
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            focusContent();
            // Returning false leaves the touch unconsumed, so it still reaches the touched view.
            return false;
        }
    };
}
