/*
 * Shows one merchant row: icon, name, address, a distance label and a bottom divider. Taps on the
 * address go to a listener together with the row position. Each constructor inflates the layout
 * and sizes the icon. setData fills the row from a MerchantInfo through individual setters that
 * skip empty values, so a reused row keeps its previous text for any empty field. formatDistance
 * turns a numeric distance string into a bucketed label.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.listener.OnViewIndexSelectListener;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

/**
 * 商户展示
 */
public class NewMerchantItemView extends FrameLayout implements View.OnClickListener {
    private SimpleDraweeView merchantIcon;
    private TextView merchantName;
    private TextView merchantAddress;
    private TextView merchantDistance;
    private View line;
    private OnViewIndexSelectListener listener;
    /**
     * Row index passed to the listener; 0 until setPosition is called.
     */
    private int position;

    public NewMerchantItemView(Context context) {
        super(context);
        init(context);
    }

    public NewMerchantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewMerchantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wg_merchant_item_view, this);

        merchantIcon = (SimpleDraweeView) findViewById(R.id.wg_merchant_item_view_icon);
        // The cast requires the icon's parent in wg_merchant_item_view to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) merchantIcon.getLayoutParams();
        // Makes the icon a square a third of the screen width, for example 360 px on a 1080 px
        // screen.
        lp.height = lp.width = (int) DeviceUtils.getScreenWidth() / 3;
        merchantIcon.setLayoutParams(lp);


        merchantName = (TextView) findViewById(R.id.wg_merchant_item_view_name);
        merchantAddress = (TextView) findViewById(R.id.wg_merchant_item_view_address);
        merchantDistance = (TextView) findViewById(R.id.wg_merchant_item_view_distance);
        line = findViewById(R.id.wg_merchant_item_view_line);

        merchantAddress.setOnClickListener(this);
    }

    /**
     * A null data leaves the row unchanged. isLast goes to setLineVisible, which hides the divider
     * when it is true.
     */
    public void setData(MerchantInfo data, boolean isLast) {
        if (data != null) {
            // 商户头像
            setMerchantIcon(data.getMerchantImg());
            // 商户名称
            setMerchantName(data.getMerchantName());
            // 商户地址
            setvMerchantAddress(data.getAddress());
            // 商户与当前地点的距离
            setvMerchantDistance(data.getDistance());
            setLineVisible(isLast);
        }
    }

    public void setMerchantIcon(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadHeaderImage(merchantIcon, imgUrl, HeaderSize.NORMAL);
        }
    }

    public void setMerchantName(String merchantName) {
        if (!TextUtils.isEmpty(merchantName)) {
            this.merchantName.setText(merchantName);
        }
    }

    public void setvMerchantAddress(String merchantAddress) {
        if (!TextUtils.isEmpty(merchantAddress)) {
            this.merchantAddress.setText(merchantAddress);
        }
    }

    public void setvMerchantDistance(String merchantDistance) {
        if (!TextUtils.isEmpty(merchantDistance)) {
            this.merchantDistance.setText(formatDistance(merchantDistance));
        }
    }

    /**
     * 根据距离获取相应的文案
     */
    private String formatDistance(String distStr) {
        String result;
        if (!TextUtils.isEmpty(distStr)) {
            // Keeps only the characters before the first dot, so "350.7" becomes "350" and then
            // the 400 bucket.
            int start = distStr.indexOf(".");
            if (start != -1) {
                distStr = distStr.substring(0, start);
            }
        }
        // Integer.valueOf throws NumberFormatException when the text left after trimming is not a
        // whole number.
        int distance = Integer.valueOf(distStr);

        // The buckets are tested in order: below 0, 0 to 100, 101 to 900, 901 to 1000, 1001 to
        // 2000, and above 2000.
        if (distance < 0) {
            result = getResources().getString(R.string.search_merchant_distance_unknown);
        } else if (distance <= 100) {
            result = getResources().getString(R.string.search_merchant_distance_100);
        } else if (distance <= 900) {
            // Rounds up to the next hundred: 101 gives "200米以内", 250 gives "300米以内", 900 gives
            // "900米以内".
            result = ((distance + 99) / 100 * 100) + "米以内";
        } else if (distance <= 1000) {
            result = getResources().getString(R.string.search_merchant_distance_1000);
        } else if (distance <= 2000) {
            result = getResources().getString(R.string.search_merchant_distance_2000);
        } else {
            result = getResources().getString(R.string.search_merchant_distance_2000_more);
        }
        return result;
    }

    /**
     * The flag means "hide": true makes the divider GONE.
     */
    public void setLineVisible(boolean flag) {
        this.line.setVisibility(flag ? GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the address view is registered with this listener in init.
        if (view == merchantAddress && listener != null) {
            listener.onAddressClick(view, position);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnMerchantListClickListener(OnViewIndexSelectListener listener) {
        this.listener = listener;
    }
}
