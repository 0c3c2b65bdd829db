/*
 * Inflates a two-line order header and offers setters that write an order number and a status
 * string straight into its text views. setDate fills only the number, taken from
 * OrderInfo.getCode, and ignores a null order. The status changes only through setVordertype.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderInfo;

public class OrderDetailsStatus extends LinearLayout implements View.OnClickListener{
    private Context context;
    private TextView numberText,statusText;
    public OrderDetailsStatus(Context context) {
        this(context,null);
    }

    public OrderDetailsStatus(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OrderDetailsStatus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_order_details_status,this);
        // Both text views must exist in wg_order_details_status under these ids; otherwise the
        // setters fail with a NullPointerException when they call setText.
        numberText= (TextView) findViewById(R.id.ordre_details_number);
        statusText= (TextView) findViewById(R.id.ordre_details_status);
    }
    //设置订单号
    public void setOrderNnmber(String number){
        numberText.setText(number);
    }

    //设置订单状态
    public void setVordertype(String type){
        statusText.setText(type);
    }
    public void setDate(OrderInfo orderInfo){
        if (orderInfo!=null){
            numberText.setText(orderInfo.getCode());
        }
    }

    @Override
    public void onClick(View v) {

    }
}
