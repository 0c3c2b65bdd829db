/*
 * Shows one bank card row: the bank name, the card type text from BankCardType, the tail card
 * number and a delete button. setData fills the texts from a BankCardNewInfo and returns early on
 * null. A delete click reaches OnViewSimpleListener.onDeleteClick only while showDeleteButton is
 * true. setIsShowDeleteBtn sets that flag together with the button's visibility.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.bean.en.BankCardType;
import calnelia.com.yidian.listener.OnViewSimpleListener;

public class BankCardItem extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView nameView;
    private TextView typeView;
    private TextView numberView;
    private TextView deleteView;
    private OnViewSimpleListener listener;
    /**
     * The default is false, so delete clicks are ignored until setIsShowDeleteBtn(true) is called.
     */
    private boolean showDeleteButton = false;

    public BankCardItem(Context context) {
        this(context, null);
    }

    public BankCardItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.wg_bankcard_item, this);
        nameView = (TextView) findViewById(R.id.bank_card_name);
        typeView = (TextView) findViewById(R.id.bank_card_type);
        numberView = (TextView) findViewById(R.id.bank_card_number);
        deleteView = (TextView) findViewById(R.id.bank_card_delete);
        // The button is visible right after inflation, but its clicks are still dropped by the
        // showDeleteButton check in onClick.
        deleteView.setVisibility(VISIBLE);
        deleteView.setOnClickListener(this);
    }

    public void setData(Context context, BankCardNewInfo info) {
        if (null == info)
            return;
        nameView.setText(info.getBankName());
        // The card type text is looked up with the Context passed to this method, not the one
        // stored at construction.
        typeView.setText(BankCardType.getCardType(context, info.getCardType()));
        numberView.setText(info.getTailCardNo());
    }

    public void setIsShowDeleteBtn(boolean isShow) {
        showDeleteButton = isShow;
        deleteView.setVisibility(isShow ? View.VISIBLE: View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (!showDeleteButton) {
            return;
        }

        if (v == deleteView) {
            if (listener != null) {
                listener.onDeleteClick(v);
            }
        }
    }

    public void setOnBankCardItemClickListener(OnViewSimpleListener listener) {
        this.listener = listener;
    }
}
