/*
 * Shows one editable row per photo path passed in the "photos" intent extra, where the user types
 * a goods name and an original price, and lets them append, replace or delete photos before
 * submitting. All rows share the photoInfos list: the adapter reads it, row edits write into its
 * entries, and submitOrder validates it in order and turns it into OrderItem objects for
 * ActivityNavigator.openSetGoodsDiscount. Selected images arrive in onImagesSelected, are resolved
 * to file paths on a background thread, and are merged by addPhotos, using pendingIndex to choose
 * between replacing and appending. A layout listener on the content body infers the soft keyboard
 * from height jumps and hides the bottom button while it is up. The list is written to the
 * instance state bundle as a count plus one key per entry and read back on restore.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.bugly.crashreport.CrashReport;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.RecommendFillInfo;
import calnelia.com.yidian.listener.OnMessageListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.AddMerchantGoodsView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.OperationButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写下单列表页面
 */
public class InputOrderInfoActivity extends BaseActivity implements
        View.OnLayoutChangeListener {
    private Toolbar toolbar;
    private OperationButton btnTakePhoto;// 添加照片/提交按钮
    private View vPadding;
    private NewActionBar actionBar;// 返回、title、提交按钮
    private ListView photoList;// 照片列表
    private LinearLayout contentBody;// 内容根布局，用于监听键盘弹出

    private MerchantGoodsAdapter adapter;
    private List<RecommendFillInfo> photoInfos;// 列表中展示的信息列表，包含照片url、商品名称、商品价格

    private boolean canSubmit = false;// 能否提交
    /**
     * Set to a row position by a replace click and read by addPhotos, which resets it to -1 after
     * replacing that row.
     */
    private int pendingIndex = -1;// 待替换图片的列表索引，-1 表示新增图片

    private int screenHeight = 0;// 屏幕高度
    private int keyboardHeight = 0;// 屏幕高度的1/3，用于判断键盘是否弹出
    /**
     * Read by takePhoto, so a show request is overridden while this is true.
     */
    private boolean keyboardVisible = false;// 键盘是否为显示状态

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * toasts for validation codes are shown from that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A code below 1000 matches no branch, so errPos stays 0 and no toast is shown.
            int errPos = 0;
            // Each message code carries a kind and the zero-based row: 1000+i means an empty name,
            // 2000+i an empty or invalid original price, 3000+i a name of the wrong length. The toast shows a
            // one-based row, so 2003 reports row 4.
            if (msg.what >= 2000 && msg.what < 3000) {
                errPos = msg.what - 2000 + 1;
                AppContext.showToast(getString(R.string.input_merchant_goods_original,
                        errPos));
            } else if (msg.what < 2000 && msg.what >= 1000) {
                errPos = msg.what - 1000 + 1;
                AppContext.showToast(getString(R.string.input_merchant_goods_name,
                        errPos));
            } else if (msg.what >= 3000) {
                errPos = msg.what - 3000 + 1;
                AppContext.showToast(getString(R.string.input_merchant_goods_length,
                        errPos));
            }
        }

        ;
    };

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnTakePhoto = (OperationButton) findViewById(R.id.recommend_order_operationbutton);
        vPadding = findViewById(R.id.recommend_order_padding);
        actionBar = (NewActionBar) findViewById(R.id.recommend_order_action_bar);
        photoList = (ListView) findViewById(R.id.recommend_order_list);
        contentBody = (LinearLayout) findViewById(R.id.recommend_order_content_body);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_order;
    }

    @Override
    public void initListeners() {
        // Only the action bar's subtitle click (submit) and return click (back) do anything; the
        // others are ignored.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {
                // no code
            }

            @Override
            public void onCenterImgClick(View view) {
                // no code
            }

            @Override
            public void onRightBtnClick(View view) {
                // no code
            }

            @Override
            public void onTitleClick(View view) {
                // no code
            }

            @Override
            public void onSubTitleClick(View view) {
                // 提交
                submitOrder();
            }

            @Override
            public void onReturnClick(View view) {
                // 返回
                InputOrderInfoActivity.this.onBackPressed();
            }
        });
        // The adapter must exist before initSwipeBack runs, because that method calls
        // adapter.setListener.
        adapter = new MerchantGoodsAdapter(this);
        photoList.setDivider(null);

        initSwipeBack();

        // Example: a 1920 px high display gives keyboardHeight 640, so only a layout jump of more
        // than 640 px counts as the keyboard opening or closing.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // 布局高度变化超过该值时认为键盘弹出或收起
        keyboardHeight = screenHeight / 3;
        // 注册布局变化监听
        contentBody.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // 判断窗口可见区域大小
                if (oldBottom != 0 && bottom != 0
                        && (oldBottom - bottom > keyboardHeight)) {
                    keyboardVisible = true;
                    // 键盘被弹出，隐藏下部按钮
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            takePhoto(false);
                        }
                    }, 200);
                } else if (oldBottom != 0 && bottom != 0
                        && (bottom - oldBottom > keyboardHeight)) {
                    // The flag is cleared first, because takePhoto(true) only shows the button
                    // when keyboardVisible is false.
                    keyboardVisible = false;// 如果监听到键盘弹回去的时候,将下部按钮的显示与否重新处理下...
                    takePhoto(true);
                }
            }
        });

        // 获取传进来的数据
        loadPhotosFromIntent();
        // The adapter is attached after loadPhotosFromIntent so getCount already sees the loaded
        // entries.
        photoList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
    }

    /**
     * Creates entries only when photoInfos is still null and the extra exists; if the extra is
     * missing and the list is null, photoInfos stays null.
     */
    private void loadPhotosFromIntent() {
        if (photoInfos == null
                && getIntent().getSerializableExtra("photos") != null) {
            ArrayList<String> photos = (ArrayList<String>) getIntent()
                    .getSerializableExtra("photos");
            // A null or empty path list still yields a non-null, empty photoInfos.
            photoInfos = new ArrayList<RecommendFillInfo>();
            if (photos != null && !photos.isEmpty()) {
                for (String path : photos) {
                    RecommendFillInfo info = new RecommendFillInfo();
                    info.setImgUrl(path);
                    photoInfos.add(info);
                }
            }
        } else if (photoInfos != null && !photoInfos.isEmpty()) {
            // 页面状态恢复后使用缓存数据
            CrashReport
                    .postCatchedException(new Throwable(
                            "InputOrderInfoActivity，使用缓存数据，数量：" + photoInfos.size()));
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button and its padding keep their layout space while
     * hidden.
     */
    private void takePhoto(boolean show) {
        btnTakePhoto.setVisibility(show && !keyboardVisible ? View.VISIBLE
                : View.INVISIBLE);
        vPadding.setVisibility(show && !keyboardVisible ? View.VISIBLE
                : View.INVISIBLE);
    }

    /**
     * Wires both the bottom button and the per-row callbacks; both handlers change photoInfos and
     * pendingIndex.
     */
    public void initSwipeBack() {
        btnTakePhoto
                .setOperationButtonClickListener(new OnViewAttachListener() {

                    @Override
                    public void onViewClick(View view) {
                        // Adding is blocked once there are 9 or more entries.
                        if (photoInfos.size() >= 9) {
                            AppContext.showToast(R.string.input_merchant_max_count_tip);
                        } else {
                            // 添加照片
                            pendingIndex = -1;
                            showPhotoChooser(contentBody, true);
                        }
                    }

                    @Override
                    public void onRightButtonClick(View view) {
                        submitOrder();
                    }
                });

        adapter.setListener(new OnMessageListener() {
            @Override
            public void onReplaceClick(View view, int position) {
                // 单击修改图片
                pendingIndex = position;// 记录待修改的索引
                showPhotoChooser(contentBody);
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // 删除
                photoInfos.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGoodsNameChanged(int index, String msg) {
                // 设置商品名称
                photoInfos.get(index).setGoodsName(msg);
            }

            @Override
            public void onOriginalPriceChanged(int index, String msg) {
                // 设置商品原价
                photoInfos.get(index).setOriginalPrice(msg);
            }

            @Override
            public void onEditFocusChanged(View view, boolean isToggle) {
                // Hides the button only when the callback reports a toggle while the keyboard is
                // already up.
                if (isToggle && keyboardVisible) {
                    takePhoto(false);
                }
            }
        });
    }

    /**
     * 检测输入是否完整，然后上传
     */
    private void submitOrder() {
        // Checks run per row in this order: empty name, empty price, name length outside 2 to 20,
        // then a numeric price. The first failing row sends its code and stops the loop. Example:
        // row 0 valid and row 1 named "A" sends 3001, a toast for row 2, and nothing is submitted,
        // though infoList already holds row 0.
        List<OrderItem> infoList = new ArrayList<OrderItem>();
        // 先检查输入项是否正确，再上传
        for (int i = 0; i < photoList.getAdapter().getCount(); i++) {
            RecommendFillInfo fillInfo = (RecommendFillInfo) photoList
                    .getItemAtPosition(i);
            if (TextUtils.isEmpty(fillInfo.getGoodsName())) {
                messageHandler.sendEmptyMessage(1000 + i);
                canSubmit = false;
                break;
            } else if (TextUtils.isEmpty(fillInfo.getOriginalPrice())) {
                messageHandler.sendEmptyMessage(2000 + i);
                canSubmit = false;
                break;
            } else if (fillInfo.getGoodsName().length() < 2
                    || fillInfo.getGoodsName().length() > 20) {
                messageHandler.sendEmptyMessage(3000 + i);
                canSubmit = false;
                break;
            }
            String name = fillInfo.getGoodsName();
            String original = fillInfo.getOriginalPrice();
            OrderItem map = new OrderItem();
            map.setGoodsName(name);
            // 接口需要折扣和比例，这里传固定值
            map.setDiscountValue(MoneyMath.intScaledTenths(9.0));
            map.setRatioValue(MoneyMath.intScaledHundreds(5.0));
            double originalValue;
            // A price that is not empty but not numeric, such as "12a", reports the same 2000+i
            // code as an empty price.
            try {
                originalValue = Double.parseDouble(original);
            } catch (NumberFormatException e) {
                messageHandler.sendEmptyMessage(2000 + i);
                canSubmit = false;
                break;
            }
            map.setGoodsOriginal(MoneyMath.centsOf(originalValue));
            map.setGoodsImg(fillInfo.getImgUrl());
            infoList.add(map);

            // canSubmit is a field set true after each valid row, so its final value reflects the
            // last row checked; any failure sets it false before the break.
            canSubmit = true;
        }
        // With zero rows the loop never runs and canSubmit keeps its old value, so the size check
        // is what prevents an empty submission.
        if (canSubmit && infoList.size() > 0) {
            // 若全是true，说明都填写完整。
            BundleData data = new BundleData();
            data.setMapList(infoList);
            ActivityNavigator.openSetGoodsDiscount(this, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null list writes nothing, so on restore the count reads 0 and the list is
        // left as it is.
        if (photoInfos != null && !photoInfos.isEmpty()) {
            CrashReport.postCatchedException(new Throwable(
                    "InputOrderInfoActivity，保存页面数据，数量：" + photoInfos.size()));
            // Example: three entries write the count 3 under "key_bundle_key" and the entries
            // under "key_bundle_key0", "key_bundle_key1" and "key_bundle_key2".
            outState.putInt("key_bundle_key", photoInfos.size());
            for (int index = 0; index < photoInfos.size(); index++) {
                outState.putSerializable(
                        "key_bundle_key" + index, photoInfos.get(index));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 读取页面数据
        CrashReport.postCatchedException(new Throwable("InputOrderInfoActivity，读取页面数据"));
        // The default of 0 covers a bundle saved with no entries.
        int lastInfoSize = savedInstanceState.getInt("key_bundle_key", 0);
        if (lastInfoSize != 0) {
            photoInfos = new ArrayList<>();
            CrashReport.postCatchedException(new Throwable(
                    "InputOrderInfoActivity，读取页面数据，数量：" + lastInfoSize));
            for (int index = 0; index < lastInfoSize; index++) {
                RecommendFillInfo info = (RecommendFillInfo) savedInstanceState
                        .getSerializable("key_bundle_key"
                                + index);
                // The check runs before each add, so an entry is still added at size 9, giving at
                // most 10 entries; later ones are dropped.
                if (photoInfos.size() <= 9) {// 只添加10张以内的图片
                    photoInfos.add(info);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The button is shown again after the back press unless the keyboard is still flagged as
        // visible.
        super.onBackPressed();
        // 恢复下部按钮的显示
        takePhoto(true);
    }

    /**
     * An inner, non-static class, so it reads the activity's current photoInfos directly instead
     * of holding its own copy.
     */
    public class MerchantGoodsAdapter extends BaseAdapter {
        private Context context;
        private OnMessageListener listener;

        public MerchantGoodsAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setListener(OnMessageListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Returns 0 while photoInfos is null, so the list can be attached before any photos
            // exist.
            return photoInfos == null ? 0 : photoInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return photoInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddMerchantGoodsView mgView = null;
            // The tag of each row view is the view itself, so a recycled view without a tag is
            // replaced by a new one.
            if (convertView == null || convertView.getTag() == null) {
                mgView = new AddMerchantGoodsView(context);
                mgView.setTag(mgView);
            } else {
                mgView = (AddMerchantGoodsView) convertView.getTag();
            }
            // Position and callbacks are only set when a listener exists; initSwipeBack sets it
            // before the adapter is attached.
            if (listener != null) {
                mgView.setPosition(position);
                mgView.setOnAddMerchantGoodsViewListener(listener);
            }
            // Also passes the total count, which the row view receives along with its position.
            mgView.setData(photoInfos.get(position), position,
                    photoInfos.size());
            return mgView;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // ** no code **
    }

    @Override
    public void onClick(View v) {
        // ** no code **
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onImagesSelected(final Uri[] uris, int requestType) {
        // An empty or null selection shows an error toast and leaves the list and pendingIndex
        // unchanged.
        if (uris == null || uris.length == 0) {
            AppContext.showToast("选择照片出错");
            return;
        }
        // Resolving each Uri to a file path runs in doInBackground; onPostExecute then merges the
        // paths and updates the list on the UI thread.
        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> paths = new ArrayList<String>();
                for (Uri uri : uris) {
                    String path = ImageUtils.getFilePathFromUri(
                            InputOrderInfoActivity.this, uri);
                    paths.add(path);
                }
                return paths;
            }

            protected void onPostExecute(ArrayList<String> paths) {
                super.onPostExecute(paths);
                addPhotos(paths);
                for (String path : paths) {
                    LogUtils.logError("#####new photo:" + path);
                }
                // Setting the adapter again makes the ListView rebuild its rows from the updated
                // photoInfos.
                photoList.setAdapter(adapter);
            }

            ;
        }.execute();
    }

    private void addPhotos(ArrayList<String> photos) {
        if (photos != null && !photos.isEmpty()) {
            // Replacement happens only when pendingIndex is a valid index of the current list; it
            // uses only the first selected path and ignores the rest.
            if (pendingIndex != -1 && photoInfos != null
                    && photoInfos.size() > pendingIndex) {
                // 用新图片替换待修改位置的图片
                photoInfos.get(pendingIndex).setImgUrl(photos.get(0));
                pendingIndex = -1;// 拿到更改的索引位置之后，索引要复位
            } else {
                ArrayList<String> newPhotos = new ArrayList<String>();
                if (photoInfos != null && !photoInfos.isEmpty()) {
                    for (String path : photos) {
                        boolean isExists = false;
                        for (int index = 0; index < photoInfos.size(); index++) {
                            // A selected path that equals an existing entry's image url is
                            // skipped, so the same photo is not added twice.
                            if (TextUtils.equals(photoInfos.get(index)
                                    .getImgUrl(), path)) {
                                isExists = true;
                                break;
                            }
                        }
                        if (!isExists) {
                            newPhotos.add(path);
                        }
                    }
                } else {
                    // With no existing entries there is nothing to compare against, so every
                    // selected path is kept.
                    newPhotos = photos;
                }
                for (String path : newPhotos) {
                    RecommendFillInfo info = new RecommendFillInfo();
                    info.setImgUrl(path);
                    // Example: with 8 entries and 4 new paths, adds happen at sizes 8 and 9,
                    // leaving 10 entries, and the last 2 paths are dropped.
                    if (photoInfos.size() <= 9) {
                        photoInfos.add(info);
                    }
                }

            }
        }
    }

}
