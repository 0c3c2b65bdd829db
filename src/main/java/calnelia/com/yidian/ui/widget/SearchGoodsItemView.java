/*
 * Renders one search result row from an inflated layout, showing either a goods item (name, price,
 * image) or a merchant (name, address, image, distance band). Taps on the right button and on the
 * body both reach onClick, which forwards them to the OnViewGestureListener with the two position
 * tags stored on this view. setButtonStyle chooses between showing the right button and showing
 * the distance text. The text setters skip null or empty input, so a reused row keeps its previous
 * text when a field is empty.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.listener.OnViewGestureListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;

public class SearchGoodsItemView extends LinearLayout implements View.OnClickListener{
    private Context context;

    private TextView rightBtn;
    private TextView name;
    private TextView description;
    private SimpleDraweeView headerImg;
    private TextView distance;
    private LinearLayout body;
    private View line;
    private OnViewGestureListener listener;
    /**
     * Set only by the OrderItemInfo overload of setData; the MerchantInfo overload leaves it
     * unchanged.
     */
    private OrderItemInfo item;

    public SearchGoodsItemView(Context context) {
        this(context, null);
    }

    public SearchGoodsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchGoodsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    /**
     * Looked up by the same id as line, so both fields point to the same view, which
     * setLineVisible toggles.
     */
    private View bottomLine;

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_search_good_item_view, this);
        body = (LinearLayout)findViewById(R.id.wg_search_good_view_body);
        name = (TextView)findViewById(R.id.wg_search_good_item_view_name);
        description = (TextView)findViewById(R.id.wg_search_good_item_view_description);
        headerImg = (SimpleDraweeView)findViewById(R.id.wg_search_good_item_view_header_img);
        line = findViewById(R.id.wg_search_good_item_view_line);
        rightBtn = (TextView)findViewById(R.id.wg_search_good_item_view_right_btn);
        distance = (TextView)findViewById(R.id.wg_search_good_item_view_distance);
        bottomLine = findViewById(R.id.wg_search_good_item_view_line);
        // Both clickable children share this listener; onClick tells them apart by view id.
        rightBtn.setOnClickListener(this);
        body.setOnClickListener(this);
        setLineVisible(true);
    }

    @Override
    public void onClick(View view) {
        // Both tag_position and tag_parent_position must hold Integers before any tap, or unboxing
        // the tag throws.
        switch (view.getId()) {
            case R.id.wg_search_good_item_view_right_btn:
                if (listener != null) {
                    listener.onRightBtnClick(view, (int)getTag(R.id.tag_position), (int)getTag(R.id.tag_parent_position));
                }
                break;
            case R.id.wg_search_good_view_body:
                if (listener != null) {
                    listener.onBodyClick(view, (int)getTag(R.id.tag_position), (int)getTag(R.id.tag_parent_position));
                }
                break;
            default:
        }
    }

    public void setData(OrderItemInfo info) {
        if (info != null) {
            item = info;
            setTitleText(info.getItemName());
            // The format argument is the result of MoneyMath.add on the original price and the
            // discount, not the original price alone.
            setSubTitleText(getResources().getString(R.string.search_good_price, MoneyMath.add(info.getOriginalPrice(),info.getDiscount())));
            setheadImg(info.getItemImg(), HeaderSize.NORMAL);
        }
    }

    public void setData(MerchantInfo merchantInfo) {
        if (merchantInfo != null) {
            // The raw distance string is converted into a band label by formatDistance before it
            // is shown.
            setvRightTv(formatDistance(merchantInfo.getDistance()));
            setTitleText(merchantInfo.getMerchantName());
            setSubTitleText(merchantInfo.getAddress());
            setheadImg(merchantInfo.getMerchantImg(), HeaderSize.NORMAL);
        }
    }

    public void setTitleText(String title) {
        // An empty or null title leaves whatever text the view already had.
        if (!TextUtils.isEmpty(title)) {
            name.setText(title);
        }
    }

    public void setSubTitleText(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            description.setText(desc);
        }
    }

    public void setSubTitleTextColor(int resId) {
        // Zero or a negative id is treated as no colour, and the current colour stays.
        if (resId > 0) {
            description.setTextColor(context.getResources().getColor(resId));
        }
    }

    public void setvRightTv(String distanceStr) {
        if (!TextUtils.isEmpty(distanceStr)) {
            distance.setText(distanceStr);
        }
    }

    public void setheadImg(String headerImgUrl, HeaderSize size) {
        ImageUtils.loadHeaderImage(headerImg, headerImgUrl, size);
    }

    /**
     * True shows the button with red subtitle text and no icon; false shows the distance with
     * light gray text, a location icon on the left and space_8 padding.
     */
    public void setButtonStyle(boolean greenStyle) {
        if (greenStyle) {
            rightBtn.setVisibility(VISIBLE);
            distance.setVisibility(GONE);
            setSubTitleTextColor(R.color.red);
            // Clears the location icon in case an earlier call with false added it to this view.
            description.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        } else {
            rightBtn.setVisibility(GONE);
            distance.setVisibility(VISIBLE);
            setSubTitleTextColor(R.color.light_gray);
            Drawable drawable= getResources().getDrawable(R.drawable.icon_share_location_normal);
            description.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            int padding = getResources().getDimensionPixelOffset(R.dimen.space_8);
            description.setCompoundDrawablePadding(padding);
        }
    }

    public void setOnSearchGoodsItemClickListener(OnViewGestureListener listener) {
        this.listener = listener;
    }

    public void setLineVisible(boolean show) {
        if (show) {
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }
    }

    /**
     * Cuts at the first '.' and parses the rest, so "1234.56" becomes 1234 and shows the 2000
     * text. A null, empty or non-numeric value shows the unknown-distance text.
     */
    private String formatDistance(String distanceStr) {
        if (!TextUtils.isEmpty(distanceStr)) {
            int index = distanceStr.indexOf(".");
            if (index != -1) {
                distanceStr = distanceStr.substring(0, index);
            }
        }
        int distanceInt;
        try {
            distanceInt = Integer.valueOf(distanceStr);
        } catch (NumberFormatException e) {
            // -1 sends an unparseable value to the unknown branch; a parsed negative such as "-5"
            // lands there too.
            distanceInt = -1;
        }
        String distance = "";
        if (distanceInt < 0) {
            distance = getResources().getString(R.string.search_merchant_distance_unknown);
        } else if (distanceInt <= 100) {
            distance = getResources().getString(R.string.search_merchant_distance_100);
        } else if (distanceInt <= 900) {
            // Rounds up to the next hundred, and exact hundreds stay as they are: 250 gives
            // 300米以内 and 300 gives 300米以内.
            distance = (distanceInt + 99) / 100 * 100 + "米以内";
        } else if (distanceInt <= 1000) {
            distance = getResources().getString(R.string.search_merchant_distance_1000);
        } else if (distanceInt <= 2000) {
            distance = getResources().getString(R.string.search_merchant_distance_2000);
        } else {
            distance = getResources().getString(R.string.search_merchant_distance_2000_more);
        }
        return distance;
    }
}
