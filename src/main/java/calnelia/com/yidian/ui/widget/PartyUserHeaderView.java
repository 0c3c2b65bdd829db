/*
 * Shows a user avatar with a VIP badge laid over it. setHeaderImg loads the head image from the
 * PartyUser and shows the badge only for VIP users. After setScaleStyle, each draw resizes the
 * badge to a quarter of the avatar's measured width.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.util.ImageUtils;

public class PartyUserHeaderView extends LinearLayout {
    private SimpleDraweeView headerImg;
    private ImageView logoImg;

    private PartyUser partyUser;

    private boolean scaleStyle = false;

    private Context context;


    public PartyUserHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context, attrs);
    }

    public PartyUserHeaderView(Context context) {
        this(context, null,0);
    }

    public PartyUserHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With scaleStyle on, the badge becomes a square a quarter of the avatar's width, so a 200
        // px avatar gives a 50 x 50 badge. The cast requires the badge's parent in the layout to
        // be a FrameLayout.
        if(scaleStyle) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logoImg.getLayoutParams();
            params.width = headerImg.getMeasuredWidth() / 4;
            params.height = params.width;
            logoImg.setLayoutParams(params);
        }
        super.onDraw(canvas);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_user_header_view, this);
        headerImg = (SimpleDraweeView) findViewById(R.id.wg_party_user_header_img);
        logoImg = (ImageView) findViewById(R.id.wg_party_user_logo_img);
        // LinearLayout skips onDraw by default, and clearing this flag makes the onDraw override
        // run.
        setWillNotDraw(false);
    }

    public void setHeaderImg(PartyUser user) {
        this.partyUser = user;
        // user and its getUser() must be non-null. The head image is loaded at HeaderSize.NORMAL.
        ImageUtils.loadHeaderImage(headerImg, user.getUser().getHeadImg(), HeaderSize.NORMAL);
        // The badge shows only when isVip equals 1. A null or any other value hides it.
        if (user.getUser().getIsVip() == null || user.getUser().getIsVip() != 1)
            logoImg.setVisibility(GONE);
        else
            logoImg.setVisibility(VISIBLE);
    }

    public void setScaleStyle() {
        // Once set, scaling stays on and applies from the next draw.
        this.scaleStyle = true;
    }

    public PartyUser getPartyUser() {
        return partyUser;
    }

}
