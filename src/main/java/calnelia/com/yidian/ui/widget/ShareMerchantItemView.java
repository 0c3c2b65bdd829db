/*
 * Shows one merchant's image, name, address and a divider, inflated from a layout into this
 * LinearLayout, and reacts to taps on the phone and address rows. The constructors all chain into
 * initView, which looks up the child views and registers this view as the click listener for both
 * rows, so onClick tells them apart by reference. setData copies a MerchantInfo into the views and
 * keeps it. onClick later reads that kept object and the separately stored phone number, so an
 * address tap expects setData to have run with a non-null info first.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;

public class ShareMerchantItemView extends LinearLayout implements View.OnClickListener{
    private Context context;
    private LinearLayout bodyLayout;
    private LinearLayout addressLayout;
    private RelativeLayout phoneLayout;
    private SimpleDraweeView headerImage;
    private TextView nameText;
    private TextView addressText;
    /**
     * Phone number used by the dial dialog; set by setData or directly through setTelePhone, so it
     * can differ from the number held in merchantInfo.
     */
    private String telePhone;
    private MerchantInfo merchantInfo;
    private View divider;
    private HorizontalScrollView photoScroll;

    public ShareMerchantItemView(Context context) {
        this(context, null);
    }

    public ShareMerchantItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareMerchantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(this.context, attrs);
    }

    private void initView(Context oContext, AttributeSet attrs){
        this.context = oContext;
        // Inflating with this as the root attaches the layout's views as children, which the
        // findViewById calls below depend on.
        LayoutInflater.from(this.context).inflate(R.layout.wg_share_marchant_item, this);
        bodyLayout = (LinearLayout) findViewById(R.id.wg_share_merchant_view_body);
        addressLayout = (LinearLayout) findViewById(R.id.wg_share_merchant_info_item_address_layout);
        addressText = (TextView) findViewById(R.id.wg_share_merchant_info_item_address);
        nameText = (TextView) findViewById(R.id.wg_share_merchant_item_view_name);
        headerImage = (SimpleDraweeView) findViewById(R.id.wg_share_merchant_item_view_header_img);
        phoneLayout =(RelativeLayout) findViewById(R.id.wg_share_merchant_phone_body);
        divider= findViewById(R.id.wg_share_merchant_item_view_line);
        photoScroll = (HorizontalScrollView) findViewById(R.id.wg_share_merchant_horizontal);
        phoneLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        // The divider starts visible; callers hide it with setLineVisible(false).
        setLineVisible(true);
    }



    @Override
    public void onClick(View view) {
        if(view==phoneLayout){
            if(!TextUtils.isEmpty(getTelePhone())){
                // Phone row with a number: a confirmation dialog comes first, and its confirm
                // button dismisses the dialog and starts ACTION_DIAL with a tel: URI, which opens
                // the dialer with the number filled in rather than placing the call.
                DialogHelper.createConfirmCancelBuilder(context, context.getString(R.string.wallet_topup_phone_tip, getTelePhone()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getTelePhone()));
                        context.startActivity(intent);
                    }
                }, null).show();
            }else{
                //提示商家电话为空
                DialogHelper.createMessageBuilder(context, context.getString(R.string.merchant_no_phone)).show();
            }
        }else if(view==addressLayout){
            // Address row: the location screen opens only when the merchant name is non-empty,
            // getting the id converted to a string plus the name; otherwise a no-location message
            // is shown.
            if(!TextUtils.isEmpty(merchantInfo.getMerchantName())){
                ActivityNavigator.openLocation(context, ""+merchantInfo.getId(), merchantInfo.getMerchantName());
            }else{
                //提示商家位置为空
                DialogHelper.createMessageBuilder(context, context.getString(R.string.merchant_no_location)).show();
            }
        }
    }

    /**
     * A null info is ignored, leaving the previous contents and merchantInfo in place. Otherwise
     * the address row is made visible and the name, image, phone and address are copied before the
     * object is kept for later clicks.
     */
    public void setData(MerchantInfo info){
        if(info!=null){
            addressLayout.setVisibility(View.VISIBLE);
            setTitleText(info.getMerchantName());
            setheadImg(info.getMerchantImg());
            setTelePhone(info.getTelPhone());
            addressText.setText(info.getAddress());
            merchantInfo = info;
        }
    }

    /**
     * An empty or null title leaves whatever text the view already shows.
     */
    public void setTitleText(String oTitle){
        if(!TextUtils.isEmpty(oTitle)) {
            nameText.setText(oTitle);
        }
    }

    public void setheadImg(String url){
        ImageUtils.loadImage( headerImage,url);
    }

    public String getTelePhone() {
        return telePhone;
    }

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public void setLineVisible(boolean isShow){
        divider.setVisibility(isShow?VISIBLE:GONE);
    }
}
