/*
 * Merchant header that inflates its own layout and, through setData, shows a home image, a
 * merchant avatar and the merchant name.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.util.ImageUtils;

/**
 * 商户头部，显示主页图、头像和名称
 */

public class MerchantHeader extends LinearLayout {
    private Context context;
    private SimpleDraweeView homeImage;
    private SimpleDraweeView merchantImage;
    private TextView nameText;
    /**
     * Holds the last info passed to setData, kept even when it is null.
     */
    private MerchantInfo merchantInfo;
    public MerchantHeader(Context context) {
        this(context, null);
    }
    public MerchantHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MerchantHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_merchant_header, this);
        homeImage = (SimpleDraweeView) findViewById(R.id.wg_merchant_img);
        merchantImage = (SimpleDraweeView) findViewById(R.id.wg_merchant_header);
        nameText = (TextView) findViewById(R.id.wg_merchant_name);

    }

    /**
     * A null info changes no view, so whatever was displayed stays. Otherwise both images are
     * loaded through ImageUtils from the two image getters, and the name is set as given.
     */
    public void setData(MerchantInfo info){
        merchantInfo = info;
        if(merchantInfo != null){
            ImageUtils.loadImage(homeImage, info.getMerchantHomeImg());
            ImageUtils.loadImage(merchantImage, info.getMerchantImg());
            nameText.setText(info.getMerchantName());
        }
    }
}
