/*
 * Shows one order item row with its name, its quantity and a price string derived from the
 * original price and the discount. Every constructor inflates the row layout into the view and
 * looks up its child views. The list owner sets the position and the listener, and a tap on the
 * image reports the stored position through onImageClick.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnIntListener;
import calnelia.com.yidian.util.MoneyMath;

/**
 * 创局订单商品
 */
public class WgCreatePartyListItemView extends LinearLayout {
  private TextView titleView;
  private TextView priceView;
  private TextView countView;
  private ImageView imageView;
  private View bottomView;
  private OnIntListener listener;
  private Context context;
  private int position;

  public WgCreatePartyListItemView(Context context) {
    this(context, null);
  }

  public WgCreatePartyListItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WgCreatePartyListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // The one- and two-argument constructors both chain here, so inflation and view lookup happen
    // exactly once.
    initView(this.context, attrs);
  }

  public void initView(Context context, AttributeSet attrs) {
    this.context = context;
    // Passing this as root attaches the layout's views as children of this LinearLayout, which is
    // why findViewById on this finds them.
    LayoutInflater.from(this.context).inflate(R.layout.wg_create_party_list_item, this);
    titleView = (TextView) this.findViewById(R.id.wg_create_party_list_item_title);
    priceView = (TextView) this.findViewById(R.id.wg_create_party_list_item_price);
    countView = (TextView) this.findViewById(R.id.wg_create_party_list_item_count);
    imageView = (ImageView) this.findViewById(R.id.wg_create_party_list_item_img);
    bottomView = this.findViewById(R.id.wg_create_party_list_item_bottom_view);
    // The listener and the position are read when the tap happens, so they can be set after
    // construction or changed when the row is reused.
    imageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onImageClick(position);
        }
      }
    });

  }

  /**
   * orderItemInfo must not be null; only the text views are filled, and the image is left
   * unchanged.
   */
  public void setData(OrderItemInfo orderItemInfo) {
    titleView.setText(orderItemInfo.getItemName());
    countView.setText(String.valueOf(orderItemInfo.getItemNum()));
    priceView.setText(formatPrice(orderItemInfo));
  }

  public String formatPrice(OrderItemInfo orderItemInfo) {
    StringBuilder sb = new StringBuilder("￥");
    // The amount text comes from MoneyMath applied to the original price and the discount; this
    // method only prefixes the currency sign.
    sb.append(MoneyMath.centsTimesRateValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount()));
    return sb.toString();
  }

  public void setHideBottom() {
    bottomView.setVisibility(GONE);
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    // Until this is called the position is 0, so image taps report 0.
    this.position = position;
  }

  public void setOnCreatePartyListItemClickListener(OnIntListener listener) {
    this.listener = listener;
  }
}
