/*
 * Renders one merchant block: a header with logo, name and discount, an optional address row, and
 * a nested ListView of that merchant's goods. Callers set the mode flags (shopping bag, checkbox
 * shown, party), the listeners and the R.id.tag_position tag first, and then call setData. setData
 * reads all of them once and builds either a MerchantGoodsAdapter (shopping bag mode) or an
 * OrderItemAdapter2 (order mode), handing the listeners to that adapter. Header taps go through
 * onClick to the OnMerchantListener, while taps inside the goods list are reported by the adapter
 * through the listeners it was given.
 */
package calnelia.com.yidian.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.MerchantGoodsAdapter;
import calnelia.com.yidian.adapter.OrderItemAdapter2;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnMerchantListener;
import calnelia.com.yidian.listener.OnViewPositionListener;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.ui.AppContext;

/**
 * 显示商家及其商品列表的View
 */
public class OrderItemView extends LinearLayout implements View.OnClickListener {
    /**
     * 商户区Header,包括商家头像，商家名字，折扣
     */
    /* 商家logo */
    private SimpleDraweeView merchantImage;
    /* 商家名字 */
    private TextView titleText;
    /* 商家折扣 */
    private TextView subtitleText;

    /* 商家地址布局 */
    private LinearLayout addressLayout;
    /* 商家地址 */
    private TextView addressText;

    /**
     * 商品列表ListView
     *
     */
    private ListView listView;
    /**
     * 商品列表Item界面的Adapter
     */
    private MerchantGoodsAdapter shoppingBagAdapter;
    /**
     * 订单Item的Adapter
     */
    private OrderItemAdapter2 orderItemAdapter;

    /**
     * 商家信息区布局
     */
    private LinearLayout bodyLayout;
    /**
     * 左边选择框
     */
    private CheckBox checkBox;


    /**
     * 分割线
     */
    private View dividerLine;

    /**
     * 商家数据
     */
    private MerchantData merchantData;

    /**
     * 商家名字
     */
    private String merchantName;

    /**
     * 商家折扣
     */
    private int discount;

    /**
     * 是否显示选择框
     */
    private boolean showCheckBox = true;

    /**
     * 商家选择框及商家区点击监听
     */
    private OnMerchantListener shoppingBagClickListener;
    /**
     * 商品复选框监听
     */
    private OnViewPositionPairListener checkBoxListener;

    /**
     * 商品Item点击事件监听
     */
    private OnViewRangeListener bodyClickListener;
    /**
     * 删除按钮监听
     */
    private OnViewPositionListener messageClickListener;

    private Context context;

    /**
     * The listener is read at tap time in onClick, so it may be set before or after setData.
     */
    public void setmShoppingBagClickListener(OnMerchantListener shoppingBagClickListener) {
        this.shoppingBagClickListener = shoppingBagClickListener;
    }

    /**
     * 标记左边选择框是否选中的内部变量
     */
    private boolean leftCheckBoxChecked = false;

    /**
     * 是否来自组团
     */
    private boolean fromParty = false;

    /**
     * 是否由购物车进入
     */
    private boolean shoppingBagItem = false;

    /**
     * 是否显示商家地址
     */
    private boolean addressShown = false;

    public OrderItemView(Context context) {
        this(context, null);
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here, so the layout is inflated and the child views are
     * looked up exactly once per instance.
     */
    public OrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    /**
     * 初始化View
     *
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflates the layout with this view as its root, so the findViewById lookups below search
        // this view's own children.
        LayoutInflater.from(this.context).inflate(R.layout.wg_shopping_bag_item, this);
        this.listView = (ListView) findViewById(R.id.wg_shopping_bag_items);
        //商家区
        this.merchantImage = (SimpleDraweeView) findViewById(R.id.merchant_info_item_left_img);
        this.titleText = (TextView) findViewById(R.id.merchantInfoitem_title);
        this.subtitleText = (TextView) findViewById(R.id.merchantInfoitem_right_subtitle);
        this.checkBox = (CheckBox) findViewById(R.id.merchantInfoitem_left_checkBox);
        this.bodyLayout = (LinearLayout) findViewById(R.id.merchantInfoitem_body);
        this.addressLayout = (LinearLayout) findViewById(R.id.merchantInfoitem_address_layout);
        this.addressText = (TextView) findViewById(R.id.merchantInfoitem_address);
        this.dividerLine = findViewById(R.id.merchantInfoitem_line1);
        // Only the merchant checkbox, the header body and the address text are routed to onClick;
        // goods rows get their listeners from the adapter built in setData.
        this.checkBox.setOnClickListener(this);
        this.bodyLayout.setOnClickListener(this);
        this.addressText.setOnClickListener(this);
    }

    /**
     * 设置数据
     *
     * @param merchantData 商户数据
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void setData(MerchantData merchantData) {
        // The field is assigned before the null checks, so even an early return replaces the data
        // that onClick later passes to onMerchantClick.
        this.merchantData = merchantData;

        // If the data, its name or its image is null, no view is updated and no adapter is built,
        // so the list keeps whatever adapter it had.
        if (this.merchantData == null || this.merchantData.getMerchantName() == null || this.merchantData.getMerchantImg() == null)
            return;

        this.merchantName = this.merchantData.getMerchantName();
        this.titleText.setText(this.merchantName);
        ImageUtils.loadImage(this.merchantImage, this.merchantData.getMerchantImg());
        this.discount = this.merchantData.getDiscount();
        // The text shown comes from MoneyMath.formatScaledByTen, while the raw int is kept in
        // discount for getDiscount.
        this.subtitleText.setText(MoneyMath.formatScaledByTen(this.discount));
        this.dividerLine.setVisibility(View.GONE);
        /**
         * 商品列表的Adapter
         */
        if (shoppingBagItem) {
            // The listeners and the checkable flag are copied into the new adapter here, so their
            // setters must be called before setData to affect this data.
            this.shoppingBagAdapter = new MerchantGoodsAdapter(this.context, this.merchantData);
            this.shoppingBagAdapter.setCheckListener(checkBoxListener);
            this.shoppingBagAdapter.setBodyClickListener(bodyClickListener);
            // Unboxes the position tag; if R.id.tag_position was never set on this view, this
            // throws a NullPointerException.
            this.shoppingBagAdapter.setParentPosition((Integer) getTag(R.id.tag_position));
            this.shoppingBagAdapter.setCheckable(showCheckBox);
            this.shoppingBagAdapter.setMerchant(this.merchantData);

            this.listView.setAdapter(shoppingBagAdapter);
            // With no divider and no focus, the nested list does not draw separators or take focus
            // from the view that hosts this block.
            this.listView.setDivider(null);
            this.listView.setFocusable(false);
            this.listView.setFocusableInTouchMode(false);
        } else {
            //商家地址，按全局设置显示或隐藏
            if (AppContext.getInstance().showMerchantAddress) {
                addressShown = true;
                addressLayout.setVisibility(View.VISIBLE);
                // The tag carries the merchant data that onClick reads when the address is tapped.
                addressText.setTag(merchantData);
                addressText.setText(merchantData.getMerchantAddress());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addressText.getLayoutParams();
                // width1 is the screen width less one space_32 and width2 is the text's natural
                // width. For example, with a 1080 px screen and space_32 at 32 px, width1 is 1048;
                // a 400 px address then gets a fixed width of 1080 − 64 = 1016. A zero width or a
                // width of at least 1048 leaves the params unchanged.
                int width1 = (int) DeviceUtils.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.space_32);
                int width2 = getAddressWidth();
                if (width1 > width2 && width2 != 0) {
                    layoutParams.width = (int) DeviceUtils.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.space_32) * 2;
                }
                addressText.setLayoutParams(layoutParams);
            } else {
                addressLayout.setVisibility(View.GONE);
            }
            /**
             * 订单列表的Adapter
             */
            this.orderItemAdapter = new OrderItemAdapter2(this.context, this.merchantData, addressShown);
            // Swiping on order items is turned off when the view is in party mode.
            this.orderItemAdapter.setSwipeEnabled(!this.fromParty);
            this.orderItemAdapter.setCheckBoxListener(checkBoxListener);
            this.orderItemAdapter.setBodyClickListener(bodyClickListener);
            this.orderItemAdapter.setDeleteClickListener(messageClickListener);
            this.orderItemAdapter.setParentPosition((Integer) getTag(R.id.tag_position));
            this.orderItemAdapter.setCheckBoxLeft(showCheckBox);
            this.orderItemAdapter.setMerchantData(this.merchantData);

            this.listView.setAdapter(orderItemAdapter);
            this.listView.setDivider(null);
            this.listView.setFocusable(false);
            this.listView.setFocusableInTouchMode(false);
        }
        /**
         * 如果不显示左边选择框，隐藏之
         */
        if (!showCheckBox) {
            this.checkBox.setVisibility(View.GONE);

            int marginLeft = getResources().getDimensionPixelOffset(R.dimen.space_32);
            int width = getResources().getDimensionPixelOffset(R.dimen.space_64);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) merchantImage.getLayoutParams();
            params.width = width;
            params.height = width;
            params.setMargins(marginLeft, 0, 0, 0);
            merchantImage.setLayoutParams(params);
        }
        // A merchant that cannot be checked gets a checkbox that ignores taps and is drawn at 20%
        // opacity.
        checkBox.setClickable(this.merchantData.isCheckAble());
        checkBox.setAlpha(this.merchantData.isCheckAble() ? 1f : 0.2f);
        checkBox.setChecked(this.merchantData.isChecked());
        // In party mode the merchant box is also ticked when every good is checked. An empty goods
        // list counts as all checked, because 0 equals a size of 0; this step only ever ticks the
        // box and never unticks it.
        if (fromParty) {
            int checkedCount = 0;
            for (OrderItemInfo item : this.merchantData.getGoodList()) {
                if (item.isChecked()) {
                    checkedCount++;
                }
            }
            if (checkedCount == this.merchantData.getGoodList().size()) {
                checkBox.setChecked(true);
            }
        }

    }

    /**
     * Measures the address text with no width or height limit, giving its natural single-pass
     * width; it returns 0 when there is no address view.
     */
    public int getAddressWidth() {
        int width = 0;
        if (addressText != null) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            addressText.measure(w, h);
            width = addressText.getMeasuredWidth();

        }
        return width;
    }

    @Override
    public void onClick(View v) {
        // The position is unboxed before the tapped view is checked, so every tap, including one
        // on the address, needs the R.id.tag_position tag.
        int position = (Integer) getTag(R.id.tag_position);

        if (v == checkBox) {
            if (shoppingBagClickListener != null) {
                shoppingBagClickListener.onCheckBoxClick(position);
            }
        } else if (v == bodyLayout) {
            if (shoppingBagClickListener != null) {
                shoppingBagClickListener.onMerchantClick(merchantData);
            }
        } else if (v == addressText) {
            if (addressText.getTag() != null) {
                MerchantData merchantInfo = (MerchantData) addressText.getTag();
                // Opens the location screen with the merchant id turned into a string and the
                // merchant name, both taken from the tag set in setData.
                ActivityNavigator.openLocation(getContext(), merchantInfo.getMerchantId() + "", merchantInfo.getMerchantName());
            }
        }
    }

    /**
     * 设置商品复选框监听
     *
     * @param checkBoxListener
     */
    public void setOnGoodDetailListCheckBoxListener(OnViewPositionPairListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }

    /**
     * 返回货单项
     *
     * @return
     */
    public ListView getvListView() {
        return this.listView;
    }

    /**
     * 设置商家左边选择框是否已经选中
     *
     * @param isChecked
     */
    public void setIsLeftCheckBoxChecked(boolean isChecked) {
        this.leftCheckBoxChecked = isChecked;
    }

    /**
     * 获取商家名字
     *
     * @return 商家名字
     */
    public String getMerchantName() {
        return this.merchantName;
    }

    /**
     * 获取商家折扣
     *
     * @return 商家折扣
     */
    public String getDiscount() {
        // Returns the raw stored int as text, for example 85 becomes "85", without the formatting
        // applied in setData.
        return String.valueOf(discount);
    }

    /**
     * 获取左边选择框
     *
     * @return 返回当前选择框
     */
    public CheckBox getvMerchantCheckBox() {
        return this.checkBox;
    }

    /**
     * 是否显示选择框
     *
     * @param isShowCheckBox
     */
    public void setIsShowCheckBox(boolean isShowCheckBox) {
        // setData is the only reader of this flag, so it must be set before setData is called.
        this.showCheckBox = isShowCheckBox;
    }


    /**
     * 返回商品Item点击事件监听
     *
     * @return
     */
    public OnViewRangeListener getOnGoodDetailBodyClickListener() {
        return bodyClickListener;
    }

    /**
     * 设置商品Item点击事件监听
     *
     * @param bodyClickListener
     */
    public void setOnGoodDetailBodyClickListener(OnViewRangeListener bodyClickListener) {
        this.bodyClickListener = bodyClickListener;
    }

    /**
     * 商品删除按钮监听
     *
     * @param listener
     */
    public void setOnMessageClickListener(OnViewPositionListener listener) {
        this.messageClickListener = listener;
    }

    /**
     * 是否来自组团
     *
     * @param isFromParty
     */
    public void setIsFromParty(boolean isFromParty) {
        // setData reads this flag to turn off swiping and to apply the all-goods-checked rule.
        this.fromParty = isFromParty;
    }

    /**
     * 是否由购物车进入
     *
     * @param isShoppingBagItem
     */
    public void setIsShoppingBagItem(boolean isShoppingBagItem) {
        // setData reads this flag to choose between the shopping bag adapter and the order
        // adapter.
        this.shoppingBagItem = isShoppingBagItem;
    }

    /**
     * 返回商家地址布局
     *
     * @return
     */
    public LinearLayout getAddressLayout() {
        return addressLayout;
    }

}
