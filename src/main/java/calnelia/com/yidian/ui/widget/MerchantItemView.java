/*
 * Merchant info row made of a left checkbox, a left image, a title, a right subtitle block, a
 * right icon, a small subtitle and two divider lines, configured from XML attributes or from
 * setters. initView reads only the attributes present into fields that otherwise keep their
 * defaults, then passes each one through the same setter used at runtime. Checkbox taps are
 * reported to an OnViewValueListener together with the row's tag, the position set by setPosition
 * and the new checked state.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.util.ImageUtils;

/**
 * 商户信息条目布局
 */

public class MerchantItemView extends LinearLayout implements View.OnClickListener {
    private LinearLayout body;
    private RelativeLayout rightLayout;
    private CheckBox leftCheckBox;
    private SimpleDraweeView leftImage;
    private ImageView rightImage;
    private TextView titleText, subtitleText, subtitleUnitText,smallSubtitleText;
    private View line1, line2;
    /**
     * lineStatus defaults to both_short, which the XML rowLine attribute can override. The text
     * fields stay null unless they are set.
     */
    private String lineStatus = "both_short", title, subTitle,smallSubtitle;
    private boolean isShowRightImg = false;
    private boolean isShowRebate = false;
    private boolean isShowCheckBox = false;
    /**
     * Zero means not set. In initView the color is applied only when it is nonzero, and the two
     * sizes only when they are positive.
     */
    private int imgLeftId = 0,rebateSize = 0,smallSubtitleColor = 0,smallSubtitleSize = 0;
    private OnViewValueListener listener;
    /**
     * Row index sent back in check callbacks. It is 0 until setPosition is called.
     */
    private int position;
    private Context context;

    public MerchantItemView(Context context) {
        this(context, null);
    }

    public MerchantItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MerchantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_merchantinfo_item, this);
        body = (LinearLayout) findViewById(R.id.wg_merchantInfoitem_body);
        rightLayout = (RelativeLayout) findViewById(R.id.merchantInfoitem_right_layout);
        leftCheckBox = (CheckBox) findViewById(R.id.merchantInfoitem_left_checkBox);
        titleText = (TextView) findViewById(R.id.merchantInfoitem_title);
        subtitleText = (TextView) findViewById(R.id.merchantInfoitem_right_subtitle);
        subtitleUnitText = (TextView) findViewById(R.id.merchantInfoitem_right_subtitle_unit);
        this.smallSubtitleText = (TextView) findViewById(R.id.merchantInfoitem_right_small_subtitle);
        leftImage = (SimpleDraweeView) findViewById(R.id.merchantInfoitem_left_img);
        rightImage = (ImageView) findViewById(R.id.merchantInfoitem_right_img);
        line1 = findViewById(R.id.merchantInfoitem_line1);
        line2 = findViewById(R.id.merchantInfoitem_line2);


        // getIndexCount and getIndex walk only the attributes actually given, so attributes left
        // unset keep the field defaults.
        TypedArray array = this.context.obtainStyledAttributes(attrs,R.styleable.MerchantItemView);
        int count =array.getIndexCount();
        for(int i =0;i< count;i++){
            int attr =array.getIndex(i);
            switch (attr){
                case R.styleable.MerchantItemView_rowLine:
                    lineStatus = array.getString(attr);
                    break;
                case R.styleable.MerchantItemView_leftImg:
                    imgLeftId = array.getResourceId(attr,0);
                    break;
                case R.styleable.MerchantItemView_rowTitle:
                    title = array.getString(attr);
                    break;
                case R.styleable.MerchantItemView_rightSubTitle:
                    subTitle = array.getString(attr);
                    break;
                case R.styleable.MerchantItemView_isShowIcon:
                    isShowRightImg = array.getBoolean(attr,false);
                    break;
                case R.styleable.MerchantItemView_isShowCheckBuy:
                    isShowRebate = array.getBoolean(attr,false);
                    break;
                case R.styleable.MerchantItemView_sizeCheckBuy:
                    rebateSize = array.getDimensionPixelSize(attr,0);
                    break;
                case R.styleable.MerchantItemView_rightSmallSubTitle:
                    smallSubtitle = array.getString(attr);
                    break;
                case R.styleable.MerchantItemView_isShowCheck:
                    isShowCheckBox = array.getBoolean(attr,false);
                    break;
                case R.styleable.MerchantItemView_rightSmallSubTitleColor:
                    smallSubtitleColor = array.getColor(attr,0);
                    break;
                case R.styleable.MerchantItemView_rightSmallSubTitleSize:
                    smallSubtitleSize = array.getDimensionPixelSize(attr,0);
                    break;
            }
        }
        // The TypedArray is recycled before the setters run, since all values have already been
        // copied into fields.
        array.recycle();
        setLineStatus(lineStatus);
        setTitle(title);
        setSutTitle(subTitle);
        setIsShowCheckBox(isShowCheckBox);
        setIsShowRebate(isShowRebate);
        setIsShowRightImg(isShowRightImg);
        // setmRightSmallSubtitle always applies its own color, so the XML color below must be
        // applied after this call to take effect.
        setmRightSmallSubtitle(smallSubtitle,0);
        if(smallSubtitleColor != 0)
        setRightSmallSubtitleColor(smallSubtitleColor);
        if(smallSubtitleSize > 0)
            smallSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSubtitleSize);
        if(rebateSize > 0)
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rebateSize);
        initListeners();
    }


    /**
     * Always makes the small subtitle visible, even when the text is null. colorType 1 selects the
     * recommend_goods_title color, and any other value selects black40.
     */
    public void setmRightSmallSubtitle(String smallSubtitle,int colorType) {
        this.smallSubtitle = smallSubtitle;
        smallSubtitleText.setText(smallSubtitle);
        smallSubtitleText.setVisibility(VISIBLE);
        smallSubtitleText.setTextColor((colorType == 1)? getResources().getColor(R.color.recommend_goods_title) : getResources().getColor(R.color.black40));
    }

    public void setIsShowCheckBox(boolean showBox) {
        isShowCheckBox = showBox;
        leftCheckBox.setVisibility((isShowCheckBox ? VISIBLE: GONE));
    }

    /**
     * Takes a color value, not a resource id; it is stored and applied to the small subtitle.
     */
    public void setRightSmallSubtitleColor(int smallSubtitleColor) {
        this.smallSubtitleColor = smallSubtitleColor;
        if(String.valueOf(smallSubtitleColor).length() >0)
        smallSubtitleText.setTextColor(smallSubtitleColor);
    }

    /**
     * The one-argument setTextSize treats the size as scaled pixels, whereas initView applies the
     * XML size in raw pixels.
     */
    public void setRightSmallSubtitleSize(int smallSubtitleSize) {
        if(String.valueOf(smallSubtitleSize).length() >0)
            smallSubtitleText.setTextSize(smallSubtitleSize);
    }

    /**
     * The size is stored even when it is not positive, but only a positive size is applied, again
     * in scaled pixels.
     */
    public void setTextSizeRebate(int size) {
        rebateSize = size;
        if(rebateSize > 0)
        subtitleText.setTextSize(size);
    }

    /**
     * Maps the rowLine value to the two dividers: both_short shows line1, both_long shows line2,
     * both_no hides both, and any other string behaves like both_short. The state must not be
     * null, because switching on a null String throws.
     */
    public void setLineStatus(String state){
        lineStatus = state;
        switch (lineStatus){
            case "both_short":
                line1.setVisibility(VISIBLE);
                line2.setVisibility(GONE);
                break;
            case "both_long":
                line1.setVisibility(GONE);
                line2.setVisibility(VISIBLE);
                break;
            case "both_no":
                line1.setVisibility(GONE);
                line2.setVisibility(GONE);
                break;
            default:
                line1.setVisibility(VISIBLE);
                line2.setVisibility(GONE);
                break;
        }

    }
    public void setTitle(String text){
        title = text;
        titleText.setText(title);
    }

    public void setSutTitle(String text){
        subTitle = text;
        subtitleText.setText(subTitle);

    }

    public void setIsShowRightImg(boolean show){
        isShowRightImg = show;
        rightImage.setVisibility(isShowRightImg ? VISIBLE: GONE);
    }

    /**
     * The rebate flag controls the visibility of the whole right-hand layout, not only the
     * subtitle text.
     */
    public void setIsShowRebate(boolean show){
        isShowRebate = show;
        rightLayout.setVisibility(isShowRebate ? VISIBLE: GONE);
    }
    public void setImgLeftId(int imgLeftId) {
        this.imgLeftId = imgLeftId;
    }


    /**
     * A null or empty URL is skipped, leaving any previous image. Otherwise the URL is loaded at
     * the TINYP header size.
     */
    public void setvImgLeft(String url){
        if(!TextUtils.isEmpty(url)){
            ImageUtils.loadHeaderImage(leftImage, url, HeaderSize.TINYP);
        }
    }

    /**
     * Sets the checked state without reaching the listener, because that listener reacts only to
     * clicks.
     */
    public void setIsCheckBox(boolean flag){
        leftCheckBox.setChecked(flag);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Called from initView. Calling it again replaces the checkbox click listener with an
     * identical one.
     */
    public void initListeners(){
        leftCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the toggle made by this click, so the boolean sent is
                // the new state. The view's tag must be a ConsumerGoodsView or null, or the cast
                // throws.
                if(leftCheckBox.isChecked()){
                    if(listener != null)
                        listener.onMerchantCheckClick((ConsumerGoodsView) getTag(),position,true);
                }else{
                    if(listener != null)
                        listener.onMerchantCheckClick((ConsumerGoodsView) getTag(),position,false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Exposes the checkbox. Setting a new OnClickListener on it replaces the one set in
     * initListeners.
     */
    public CheckBox getvCheckBox(){
        return leftCheckBox;
    }


    /**
     * Null is accepted and stops later check callbacks.
     */
    public void setOnMerchantInfoItemListener(OnViewValueListener listener){
        this.listener = listener;
    }

}
