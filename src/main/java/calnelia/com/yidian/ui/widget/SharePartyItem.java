/*
 * Fills a row with a party's first image and three text lines: the party type label, the join
 * limit and the formatted start date. The constructors chain into initView, which inflates the
 * layout and finds the views; setData then fills them and ignores a null info, keeping the
 * previous contents.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.en.PartyType;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.ImageUtils;

import java.util.Date;

public class SharePartyItem extends RelativeLayout {
    private Context context;
    private SimpleDraweeView iconImage;
    private ImageView smallIcon;
    private TextView line1Text;
    private TextView line2Text;
    private TextView line3Text;

    public SharePartyItem(Context context) {
        this(context, null);
    }

    public SharePartyItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePartyItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(this.context, attrs);
    }

    private void initView(Context oContext, AttributeSet attrs){
        this.context = oContext;
        LayoutInflater.from(this.context).inflate(R.layout.wg_share_party_item, this);
        iconImage = (SimpleDraweeView)findViewById(R.id.share_party_item_icon);
        smallIcon =(ImageView)findViewById(R.id.share_party_item_icon_small);
        line1Text = (TextView)findViewById(R.id.share_party_item_line1_value);
        line2Text = (TextView)findViewById(R.id.share_party_item_line2_value);
        line3Text = (TextView)findViewById(R.id.share_party_item_line3_value);
    }

    public void setData(PartyInfo info){
        if(info!=null){
            ImageUtils.loadImage(iconImage,info.getFirstImgUrl());
            // The party type value is turned into display text through PartyType, using the view's
            // own context.
            line1Text.setText(PartyType.getPartyType(getContext(),info.getPartyType()));
            // Concatenating with an empty string turns the limit into a String before it reaches
            // setText.
            line2Text.setText(""+info.getJoinLimit());
            // The start time is read as milliseconds since the epoch, which is what the Date
            // constructor takes, and then formatted by DateUtils.
            line3Text.setText(DateUtils.formatDate(new Date(info.getStartTime())));
        }
    }
}
