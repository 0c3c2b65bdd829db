/*
 * Single merchant tile made of an icon and a name. init inflates the layout and sizes the icon as
 * a square so three tiles fit across the screen. setData fills both views from a MerchantInfo and
 * skips any empty field.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

public class PersonalCardShareMerchantItemView extends RelativeLayout {
    private SimpleDraweeView iconImg;
    private TextView nameText;

    public PersonalCardShareMerchantItemView(Context context) {
        this(context, null);
    }

    public PersonalCardShareMerchantItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalCardShareMerchantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wg_personal_card_share_merchant_item_view, this);
        iconImg = (SimpleDraweeView) findViewById(R.id.wg_personalcard_share_merchant_icon);
        nameText = (TextView) findViewById(R.id.wg_personalcard_share_merchant_name);
        // 动态设置宽高
        int width = (int) (DeviceUtils.getScreenWidth() - context.getResources()
                .getDimensionPixelSize(R.dimen.space_10) * 4) / 3;
        RelativeLayout.LayoutParams params = (LayoutParams) iconImg.getLayoutParams();
        params.width = width;
        params.height = width;
        iconImg.setLayoutParams(params);
    }

    public void setData(MerchantInfo merchantInfo) {
        // A null MerchantInfo leaves the tile as it is.
        if (merchantInfo != null) {
            setMerchantIcon(merchantInfo.getMerchantImg());
            setMerchantName(merchantInfo.getMerchantName());
        }
    }

    public void setMerchantIcon(String iconUrl) {
        // An empty URL is skipped, so a reused tile keeps its earlier icon. The icon loads at the
        // NORMAL header size.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageUtils.loadHeaderImage(iconImg, iconUrl, HeaderSize.NORMAL);
        }
    }

    public void setMerchantName(String name) {
        // An empty name is skipped rather than clearing the text.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
    }
}
