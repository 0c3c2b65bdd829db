/*
 * Row of merchant tiles plus a more button, shown inside a share. setData rebuilds one
 * PersonalCardShareMerchantItemView per merchant and then calls bindClickListeners, which attaches
 * a tap handler to the more button and to each tile. The handlers forward to the listener given to
 * setPersonalCardShareMerchantsListener, and a merchant tap passes the MerchantInfo at the tapped
 * tile's index.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.listener.OnMerchantViewListener;

import java.util.List;

/**
 * 分享中展示商家组件
 */
public class PersonalCardShareMerchantsView extends RelativeLayout {

    private Context context;
    private LinearLayout itemsLayout;
    private ImageView moreImg;
    /**
     * Kept so the click handlers can fetch a merchant by index when a tile is tapped.
     */
    private List<MerchantInfo> merchants;
    /**
     * Number of tiles built by the last non-empty setData; it is zero until then.
     */
    private int itemCount;
    private OnMerchantViewListener listener;

    public PersonalCardShareMerchantsView(Context context) {
        this(context, null);
    }

    public PersonalCardShareMerchantsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalCardShareMerchantsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        // At construction itemCount is 0, so only the more button gets a handler here.
        bindClickListeners();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.wg_personal_card_share_merchants_view, this);
        itemsLayout = (LinearLayout) findViewById(R.id.wg_personalcard_share_merchant_items);
        moreImg = (ImageView) findViewById(R.id.wg_personalcard_share_goods_more_img);
    }

    private void bindClickListeners() {
        moreImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreImgClick(v);
                }
            }
        });
        for (int i = 0; i < itemCount; i++) {
            // Copied into a final local so each handler keeps its own index.
            final int index = i;
            itemsLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The merchant is looked up from the stored list at tap time.
                        listener.onMerchantInfoClick(v, merchants.get(index));
                    }
                }
            });
        }
    }

    public void setData(List<MerchantInfo> merchants) {
        // A null or empty list hides both parts and returns; the old tiles, list and count stay as
        // they were.
        if (merchants == null || merchants.size() == 0) {
            itemsLayout.setVisibility(GONE);
            moreImg.setVisibility(GONE);
            return;
        }
        moreImg.setVisibility(VISIBLE);
        itemsLayout.setVisibility(VISIBLE);
        this.merchants = merchants;
        this.itemCount = this.merchants.size();
        // Each tile gets space_10 as its right margin.
        int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_10);

        // Existing tiles are removed first, so child i stays paired with merchants.get(i).
        itemsLayout.removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            PersonalCardShareMerchantItemView itemView = new PersonalCardShareMerchantItemView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.rightMargin = rightMargin;
            itemsLayout.addView(itemView, params);
            itemView.setData(merchants.get(i));
        }
        // 重新绑定点击事件
        bindClickListeners();
    }

    public void setPersonalCardShareMerchantsListener(OnMerchantViewListener listener) {
        // Null is ignored, so a listener, once set, cannot be cleared here.
        if (listener != null) {
            this.listener = listener;
        }
    }
}
