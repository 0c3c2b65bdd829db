/*
 * Merchant list row that inflates its layout and, through setData, shows the merchant's header
 * image at the NORMAL header size, its name, its address and a bottom divider.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.util.ImageUtils;

public class MerchantItem extends RelativeLayout {
    private Context context;
    private SimpleDraweeView headerImage;
    private TextView nameText;
    private TextView descText;
    /**
     * Divider below the row. It is hidden when setData is told that this is the last item.
     */
    private View bottomLine;
    public MerchantItem(Context context) {
        this(context,null);
    }

    public MerchantItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MerchantItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_merchant_item,this);
        headerImage = (SimpleDraweeView) findViewById(R.id.merchant_item_header);
        nameText = (TextView) findViewById(R.id.merchant_item_name);
        descText = (TextView)findViewById(R.id.merchant_item_desc);
        bottomLine = findViewById(R.id.merchant_item_bottom_line);
    }

    /**
     * A null info leaves every child unchanged, including the divider, so whatever the row showed
     * before stays. Otherwise the header image is loaded through ImageUtils and the address fills
     * the description text.
     */
    public void setData(MerchantInfo info,boolean isLastItem){
        if(info != null){
            ImageUtils.loadHeaderImage(headerImage,info.getMerchantImg(),HeaderSize.NORMAL);
            nameText.setText(info.getMerchantName());
            descText.setText(info.getAddress());
            bottomLine.setVisibility(isLastItem ? GONE : VISIBLE);
        }
    }
}
