/*
 * Shows one plaza activity as a card: a square cover image sized so two fit across the screen, a
 * title built from the activity type with a matching icon on its right, the join limit, and the
 * start time. Every constructor ends in initView, which inflates the layout and looks up the
 * children. After that, callers use setPartyActivitiesData, which sizes the image before loading
 * it and then fills the type, people and time texts.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.en.PartyType;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

/**
 * 广场活动
 */
public class PartyActivitiesView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from the constructor so getIconDrawable and the type-name lookup in setPartyType can
     * resolve resources.
     */
    private Context context;
    private SimpleDraweeView coverImg;
    private TextView titleView, peopleNumberView, timeView;

    public PartyActivitiesView(Context context) {
        this(context, null);
    }

    public PartyActivitiesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyActivitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflates with this view as the parent and attaches the children, so the findViewById
        // calls below search inside this card.
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_activities_view, this);
        coverImg = (SimpleDraweeView) findViewById(R.id.wg_party_activities_view_img);
        titleView = (TextView) findViewById(R.id.wg_party_activities_view_title);
        peopleNumberView = (TextView) findViewById(R.id.wg_party_activities_view_people_number);
        timeView = (TextView) findViewById(R.id.wg_party_activities_view_time);
    }

    /**
     * 设置广场活动数据
     *
     * @param partyInfo party info
     */
    public void setPartyActivitiesData(PartyInfo partyInfo) {
        // A null party leaves whatever the card showed before unchanged.
        if (partyInfo != null) {
            adjustImageSize();
            ImageUtils.loadImage(coverImg, partyInfo.getCoverImg());
            setPartyType(partyInfo.getPartyType());
            peopleNumberView.setText(getResources().getString(R.string.wg_party_activities_people_number, partyInfo.getJoinLimit()));
            timeView.setText(getResources().getString(R.string.wg_party_activities_time, DateUtils.formatSlashDateTime(partyInfo.getStartTime())));
        }
    }

    /**
     * 设置活动标签
     *
     * @param partyType 活动标签
     */
    private void setPartyType(int partyType) {
        // Starts as null so that an unknown type value clears any icon left on a reused title view
        // instead of keeping the old one.
        Drawable drawable = null;
        if (partyType == PartyType.EATING.getValue()) {
            drawable = getIconDrawable(R.drawable.icon_dinner_homepage_normal);
        } else if (partyType == PartyType.SINGING.getValue()) {
            drawable = getIconDrawable(R.drawable.icon_sing_homepage_normal);
        } else if (partyType == PartyType.MOVIE.getValue()) {
            drawable = getIconDrawable(R.drawable.icon_movie_homepage_normal);
        } else if (partyType == PartyType.COFFEE.getValue()) {
            drawable = getIconDrawable(R.drawable.icon_coffee_homepage_normal);
        }
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // The title text comes from PartyType.getPartyType for the same type value, formatted into
        // the title string resource.
        titleView.setText(getResources().getString(R.string.wg_party_activities_title, PartyType.getPartyType(context, partyType)));
    }

    /**
     * 获取图标
     *
     * @param id drawable id
     * @return drawable
     */
    private Drawable getIconDrawable(int id) {
        // On Lollipop and later the Context method is called directly; older releases go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(id);
        }
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * 图片的自适应
     */
    private void adjustImageSize() {
        // The cast requires the cover image's parent in the inflated layout to be a
        // RelativeLayout; any other parent type throws ClassCastException.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.coverImg.getLayoutParams();
        //获取padding的距离
        int space = getResources().getDimensionPixelOffset(R.dimen.space_24);
        // Fits two square images across the screen with three gaps (both edges and the middle).
        // With a 1080 px screen and a 24 px space this gives (1080 - 72) / 2 = 504 px per side,
        // and integer division drops any remainder.
        int imageSize = ((int) DeviceUtils.getScreenWidth() - (space * 3)) / 2;
        linearParams.width = imageSize;
        linearParams.height = imageSize;
        // Setting the params back is what makes the new width and height take effect in the next
        // layout pass.
        this.coverImg.setLayoutParams(linearParams);

    }

    @Override
    public void onClick(View v) {

    }
}
