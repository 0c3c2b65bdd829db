/*
 * Inflates a fixed layout into a vertical cell, fills it from a ConsumeInfo and routes clicks to
 * an OnUserActionListener. The constructor points the picture, name, check box and user row at
 * this view's onClick, which tells them apart by identity. onClick reports the position and info
 * stored by the latest setDate call.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.listener.OnUserActionListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;

/**
 * Cell of the two-column goods grid: picture, name, price, the recommending user and a check box.
 * A tap on the body reports the position, on the user the User, on the box the position and box.
 */
public class PurchaseGoodDetail extends LinearLayout implements View.OnClickListener {
    private SimpleDraweeView goodsImg;
    private TextView nameView;
    private TextView priceView;
    private CheckBox checkBox;
    private View userLayout;
    private SimpleDraweeView userImg;
    private TextView userName;
    private ConsumeInfo consumeInfo;
    private int position;
    private OnUserActionListener listener;

    public PurchaseGoodDetail(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's views directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.purchase_good_detail, this);
        goodsImg = (SimpleDraweeView) findViewById(R.id.purchase_good_detail_img);
        nameView = (TextView) findViewById(R.id.purchase_good_detail_name);
        priceView = (TextView) findViewById(R.id.purchase_good_detail_price);
        checkBox = (CheckBox) findViewById(R.id.purchase_good_detail_checkbox);
        userLayout = findViewById(R.id.purchase_good_detail_user);
        userImg = (SimpleDraweeView) findViewById(R.id.purchase_good_detail_user_img);
        userName = (TextView) findViewById(R.id.purchase_good_detail_user_name);
        goodsImg.setOnClickListener(this);
        nameView.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        userLayout.setOnClickListener(this);
    }

    /**
     * mode is the screen width: the picture is half of it, less the grid's side spaces.
     */
    public void setDate(ConsumeInfo info, int mode, int position) {
        this.consumeInfo = info;
        this.position = position;
        if (mode > 0) {
            // With a width of 720: 720 / 2 - 720 * 30 / 640 = 360 - 33 = 327 px, using integer
            // division; a mode of 0 or less keeps the size set in the layout.
            int size = mode / 2 - mode * 30 / 640;
            // The cast requires the picture's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodsImg.getLayoutParams();
            params.width = size;
            params.height = size;
            goodsImg.setLayoutParams(params);
        }
        ImageUtils.loadImage(goodsImg, info.getItemImg());
        nameView.setText(info.getItemName());
        // The price is divided by 100.0 before formatting, so 12990 becomes 129.9.
        priceView.setText("￥" + MoneyMath.formatOneDecimal(info.getOriginalPrice() / 100.0));
        checkBox.setChecked(info.isChecked());
        // With no user the row is GONE, so it can't be tapped.
        if (info.getUser() != null) {
            userLayout.setVisibility(VISIBLE);
            userName.setText(info.getUser().getNickName());
            ImageUtils.loadHeaderImage(userImg, info.getUser().getHeadImg(), HeaderSize.TINY);
        } else {
            userLayout.setVisibility(GONE);
        }
    }

    public void setIsShowCheckBox(boolean show) {
        checkBox.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnMyPurchaseItemClickListener(OnUserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Compared by identity: the box and the user row have their own callbacks, while the
        // picture and the name both lead to onGoodsClick.
        if (v == checkBox) {
            listener.onCheckBoxClick(position, checkBox);
        } else if (v == userLayout) {
            listener.onUserSelected(consumeInfo.getUser());
        } else {
            listener.onGoodsClick(position);
        }
    }
}
