/*
 * Shows one goods row with a name on the top left, a price on the bottom left, and on the right
 * one of three widgets: a quantity counter, a delete button or a plain text. Each mode method
 * chooses which right-hand widget is visible and restyles the two left texts by editing the
 * LayoutParams cached at inflation, so the last mode called wins. setSelectedGoodsData switches to
 * choose mode itself, while setData and setMerchantData only fill text and rely on a mode chosen
 * separately. Delete taps and counter plus/minus taps are forwarded to the two listener fields,
 * which are checked for null at click time.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewDragListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.listener.OnViewTapListener;
import calnelia.com.yidian.util.MoneyMath;

/**
 * 商户点菜界面item显示
 */

public class MerchantChooserGoodsView extends RelativeLayout {
    private TextView leftTopTextView;
    private TextView leftBottomTextView;
    private NumberOrderView chooseGoodsCount;

    private RelativeLayout rootLayout;
    private TextView rightTextView;
    private ImageView rightDeleteButton;
    private ImageView expiredImage;
    private View longLine,shortLine;
    /**
     * Taken once from the inflated children and edited in place by every mode method.
     * setLayoutParams is called again after each edit so that the new margins are applied.
     */
    private RelativeLayout.LayoutParams leftBottomLayoutParams,leftTopLayoutParams;
    private Context context;

    /**
     * Receives delete-button taps. It is set through setOnMerchantChooserGoodsViewClickListener,
     * which ignores null.
     */
    private OnViewTapListener clickListener;
    /**
     * Receives counter plus/minus taps from rows filled by setSelectedGoodsData.
     */
    private OnViewScrollListener numberGetDataListener;


    public MerchantChooserGoodsView(Context context) {
        this(context, null);
    }

    public MerchantChooserGoodsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MerchantChooserGoodsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates the row layout into this view. The findViewById calls below search the inflated
        // children, so they must come after this call.
        LayoutInflater.from(this.context).inflate(R.layout.wg_merchant_chooser_goods_view, this);
        leftTopTextView = (TextView) findViewById(R.id.left_top_textview);
        leftBottomTextView = (TextView) findViewById(R.id.left_buttom_textview);
        chooseGoodsCount = (NumberOrderView) findViewById(R.id.chooser_goods_count);
        rightTextView = (TextView) findViewById(R.id.right_textview);
        rightDeleteButton = (ImageView) findViewById(R.id.right_delete_button);
        longLine = findViewById(R.id.long_line);
        shortLine = findViewById(R.id.short_line);
        // Both casts require the two texts to have a RelativeLayout parent in the layout file,
        // because the LayoutParams type follows the parent.
        leftBottomLayoutParams = (RelativeLayout.LayoutParams) leftBottomTextView.getLayoutParams();
        leftTopLayoutParams = (RelativeLayout.LayoutParams) leftTopTextView.getLayoutParams();
        rootLayout = (RelativeLayout) findViewById(R.id.wg_merchant_chooser_goods_root);
        expiredImage = (ImageView) findViewById(R.id.wg_merchant_chooser_goods_expired);

        initListeners();
    }

    private void initListeners() {
        // The delete button passes itself, not this row, to onDeleteClick. A tap made before a
        // listener is set does nothing.
        rightDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onDeleteClick(rightDeleteButton);
                }
            }
        });
    }

    /**
     * Null or empty text is skipped and the previous text stays, so callers cannot clear the field
     * through this method.
     */
    public void setvLeftTopTextView(String text){
        if(!TextUtils.isEmpty(text))
            leftTopTextView.setText(text);
    }

    /**
     * colorType is a color resource id, not a color value. Zero or a negative value skips the
     * change and keeps the current color.
     */
    public void setvLeftTopTextViewColor(int colorType){
        if(colorType > 0)
            leftTopTextView.setTextColor(context.getResources().getColor(colorType));
    }

    public void setvLeftButtomTextView(String text){
        if(!TextUtils.isEmpty(text))
            leftBottomTextView.setText(text);
    }

    public void setvLeftBottomTextViewColor(int colorType){
        if(colorType > 0)
        leftBottomTextView.setTextColor(context.getResources().getColor(colorType));
    }


    public void setChooseGoodsNumber(int number){
        chooseGoodsCount.setNumber(number);
    }

    /**
     * Exposes the counter so callers can read or configure it beyond setChooseGoodsNumber.
     */
    public NumberOrderView getChooseGoodsCount() {
        return chooseGoodsCount;
    }

    /**
     * Choose mode shows only the counter on the right, with the name in dark at the larger size
     * and the price in gold at the smaller size. The background and divider lines are left as they
     * were.
     */
    public void setChooseMode(){
        rightDeleteButton.setVisibility(GONE);
        rightTextView.setVisibility(GONE);
        chooseGoodsCount.setVisibility(VISIBLE);
        // Margins are given as left, top, right, bottom. The top text's right and bottom margins
        // are set to 0 in every mode.
        leftTopLayoutParams.setMargins(
                context.getResources().getDimensionPixelOffset(R.dimen.space_30),
                context.getResources().getDimensionPixelOffset(R.dimen.space_16),
                0, 0);
        leftBottomLayoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_38);
        leftBottomLayoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_16);
        leftTopTextView.setLayoutParams(leftTopLayoutParams);
        leftBottomTextView.setLayoutParams(leftBottomLayoutParams);
        setvLeftTopTextViewColor(R.color.new_theme_dark);
        setvLeftBottomTextViewColor(R.color.new_theme_gold);
        leftTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_32px));
        leftBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_24px));

    }
    /**
     * Delete mode shows only the delete button on the right. Both texts use the same size with the
     * price in red, and the mode also sets a pressed-state background and the long divider.
     */
    public void setDeleteMode(){
        rightDeleteButton.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
        chooseGoodsCount.setVisibility(GONE);
        leftTopLayoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.space_32),
                context.getResources().getDimensionPixelOffset(R.dimen.space_32), 0, 0);
        leftBottomLayoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_24);
        leftBottomLayoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_32);
        leftTopTextView.setLayoutParams(leftTopLayoutParams);
        leftBottomTextView.setLayoutParams(leftBottomLayoutParams);

        setvLeftTopTextViewColor(R.color.new_theme_dark);
        setvLeftBottomTextViewColor(R.color.new_theme_red);
        leftTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.font_size_30px));
        leftBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.font_size_30px));
        rootLayout.setBackgroundResource(R.drawable.selector_btn_tran_grey_light);

        setLineState(1);
    }


    /**
     * Right-text mode shows only the right text. Its margins match delete mode except the top
     * text's top margin, and neither the background nor the lines are touched.
     */
    public void setRightTextMode(){
        rightDeleteButton.setVisibility(GONE);
        rightTextView.setVisibility(VISIBLE);
        chooseGoodsCount.setVisibility(GONE);
        leftTopLayoutParams.setMargins(
                context.getResources().getDimensionPixelOffset(R.dimen.space_32),
                context.getResources().getDimensionPixelOffset(R.dimen.space_16),
                0, 0);
        leftBottomLayoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_24);
        leftBottomLayoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_32);
        leftTopTextView.setLayoutParams(leftTopLayoutParams);
        leftBottomTextView.setLayoutParams(leftBottomLayoutParams);
        setvLeftTopTextViewColor(R.color.recommend_goods_title);
        setvLeftBottomTextViewColor(R.color.new_theme_grey);
        leftTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_26px));
        leftBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_26px));
    }

    /**
     *
     * @param linestat: 0 为短
     *                  1为长
     *                  其他为无
     */
    public void setLineState(int linestat){
        // After any call, at most one divider is visible. For example, setLineState(-1) from
        // setSelectedGoodsData hides both dividers.
        if(0 == linestat){
            longLine.setVisibility(GONE);
            shortLine.setVisibility(VISIBLE);
        }
        else if(1 == linestat){
            longLine.setVisibility(VISIBLE);
            shortLine.setVisibility(GONE);
        }else{
            longLine.setVisibility(GONE);
            shortLine.setVisibility(GONE);
        }

    }

    public void setSelectedGoodsData(final OrderItemInfo info, int position){
        if(info != null){
            // Choose mode is applied first so that its margins, colors and sizes are in force
            // before the data is shown.
            setChooseMode();
            // The background is reset to white because setDeleteMode assigns a selector background
            // that choose mode does not undo.
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            setvLeftTopTextView(info.getItemName());
            setvLeftButtomTextView("\uffe5" + MoneyMath.formatDecimal(MoneyMath.centsTimesRateValue(info.getOriginalPrice(),info.getDiscount())));
            setChooseGoodsNumber(info.getItemNum());
            // The short line is shown unless this item's position equals position - 1. In that
            // case both lines are hidden, since choose mode never resets the line state.
            if(info.getPosition() != (position -1))
                setLineState(0);
            else
                setLineState(-1);
            // A new listener is attached on every call so that it closes over the current info.
            // Both index arguments sent to the scroll listener are info.getPosition(), and the
            // position passed in by the counter is not used.
            chooseGoodsCount.setOnNumberClickListener(new OnViewDragListener() {
                @Override
                public void onMinusClick(View view, int position) {
                    if(numberGetDataListener != null)
                        numberGetDataListener.onNumberDecreased(view,info.getPosition(),info.getPosition());
                }

                @Override
                public void onPlusClick(View view, int position) {
                    if(numberGetDataListener != null)
                        numberGetDataListener.onNumberIncreased(view,info.getPosition(),info.getPosition());
                }
            });


        }
    }

    public void setMerchantData(String merchantName,double Price)
    {
        setvLeftTopTextView(merchantName);
        // Formats the given double as it is, with the same prefix; unlike the item setters, no
        // discount is applied here.
        setvLeftButtomTextView("\uffe5" + MoneyMath.formatDecimal(Price));
    }

    /**
     * Fills a row meant for right-text mode without switching modes, so a mode method must be
     * called separately.
     */
    public void setData(OrderItemInfo info,long addTime){
        if(info != null){
            // The name is set directly, so an empty name does clear the field, unlike with
            // setvLeftTopTextView.
            leftTopTextView.setText(info.getItemName());
            // Shows the quantity as X followed by the count; for example, 3 items gives X3.
            rightTextView.setText("X"+info.getItemNum());
            setvLeftButtomTextView("\uffe5" + MoneyMath.formatDecimal(MoneyMath.centsTimesRateValue(info.getOriginalPrice(),info.getDiscount())));
            // The expired badge is hidden only while addTime is strictly earlier than the item's
            // available time. For example, addTime 100 with an available time of 100 shows the
            // badge.
            if(addTime < info.getAvlibleTime())
            {
                expiredImage.setVisibility(GONE);
            }else{
                expiredImage.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A null listener is ignored, so once set, the delete listener cannot be cleared through this
     * method.
     */
    public void setOnMerchantChooserGoodsViewClickListener(OnViewTapListener listener){
        if(listener != null)
            clickListener = listener;
    }

    /**
     * Unlike the delete listener setter, this one stores null, which silences later counter taps.
     */
    public void setOnNumberGetDataClickListener(OnViewScrollListener listener){
        numberGetDataListener = listener;
    }
}
