/*
 * Shows one shared post as a card: the author's avatar, nickname, age, gender badge, VIP logo and
 * follow button, the share title, and a 16:9 ViewPager of the shared items' images with a circle
 * indicator. setGoodsRecommendData fills every part from a ShareInfo and keeps it. The avatar, the
 * follow button and each page tag the tapped view with that ShareInfo before calling an
 * OnViewTripleListener. Both the listener and shareInfo are read at tap time, so the tag carries
 * the most recent binding.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.CirclePageIndicator;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ViewPagerAdapter;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.listener.OnViewTripleListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.ui.AppContext;

import java.util.ArrayList;
import java.util.List;

public class GoodsRecommendView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private FrameLayout container;
    private SimpleDraweeView headerImg;
    private TextView followedText;
    private TextView nameText;
    private TextView ageText;
    private TextView describeText;
    private LinearLayout genderLayout;
    private ImageView genderImg;
    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private List<View> viewList;
    private ImageView vipLogo;
    private ShareInfo shareInfo;
    private OnViewTripleListener listener;

    public GoodsRecommendView(Context context) {
        this(context, null);
    }

    public GoodsRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_goods_recommend_view, this);
        container = (FrameLayout) findViewById(R.id.wg_goods_recommend_view_layout);
        headerImg = (SimpleDraweeView) findViewById(R.id.wg_goods_recommend_view_image_header);
        followedText = (TextView) findViewById(R.id.wg_goods_recommend_view_followed);
        nameText = (TextView) findViewById(R.id.wg_goods_recommend_view_name);
        describeText = (TextView) findViewById(R.id.wg_goods_recommend_view_describe);
        ageText = (TextView) findViewById(R.id.wg_goods_recommend_view_age);
        pager = (ViewPager) findViewById(R.id.wg_goods_recommend_view_pages_viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.wg_goods_recommend_view_pages_indicator);
        vipLogo = (ImageView) findViewById(R.id.wg_goods_recommend_view_logo_img);
        genderImg = (ImageView) findViewById(R.id.wg_goods_recommend_view_gender);
        genderLayout = (LinearLayout) findViewById(R.id.wg_goods_recommend_view_gender_layout);
        // Only these two views are routed to onClick; the pager pages get their own listeners when
        // they are built.
        headerImg.setOnClickListener(this);
        followedText.setOnClickListener(this);
    }

    public void setGoodsRecommendData(ShareInfo info) {
        // A null info is ignored; otherwise info.getUser() must be non-null, since nearly every
        // line below reads it.
        if(info!=null) {
            this.shareInfo=info;
            ImageUtils.loadImage(headerImg, info.getUser().getHeadImg());
            nameText.setText(info.getUser().getNickName());
            boolean isMale = true;
            // A missing age is shown as "0" rather than hiding the field, and the field is made
            // visible in both cases.
            if (info.getUser().getAge() == null) {
                ageText.setText("0");
            } else {
                ageText.setText("" + info.getUser().getAge());
            }
            ageText.setVisibility(View.VISIBLE);

            // Only gender 1 counts as male; any other value, such as 0 or 2, shows the female
            // badge.
            if (info.getUser().getGender() == 1) {
                isMale = true;
            } else {
                isMale = false;
            }
            setGender(isMale);
            describeText.setText(info.getShareTitle());
            // TextUtils.equals treats two nulls as equal, so an author account and a login account
            // that are both null also hide the button; INVISIBLE keeps its space in the layout.
            if(TextUtils.equals(info.getUser().getAccount(), AppContext.getInstance().getLoginAccount())){
                followedText.setVisibility(View.INVISIBLE);
            }else {
                followedText.setVisibility(View.VISIBLE);
                setFollowed(info.getUser().getEachOther());
            }
            // With null or empty items, the previous pages and indicator state are kept.
            setScrollImgFrameLayout(info.getItems());
            // Checks for null first, because comparing a null Integer with == 1 unboxes it and
            // throws.
            if (info.getUser().getIsVip() != null && info.getUser().getIsVip() == 1) {
                vipLogo.setVisibility(View.VISIBLE);
            } else {
                vipLogo.setVisibility(View.GONE);
            }
        }
    }

    private void setScrollImgFrameLayout(List<OrderItemInfo> data) {
        //set viewPager
        adjustPagerHeight();
        viewList = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            // The indicator is shown only when there is more than one page to switch between.
            pageIndicator.setVisibility(data.size() > 1 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < data.size(); i++) {
                CustomSimpleDrawView simpleDrawView = new CustomSimpleDrawView(context);
                simpleDrawView.setGoodsRecommendImg(data.get(i).getItemImg());
                simpleDrawView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            v.setTag(shareInfo);
                            listener.onShareClick(v);
                        }
                    }
                });
                viewList.add(simpleDrawView);
            }
            // A new adapter replaces the old pages, and the indicator is reattached to the pager
            // so it follows the new page count.
            ViewPagerAdapter adapter = new ViewPagerAdapter(context,viewList);
            pager.setAdapter(adapter);
            pageIndicator.setViewPager(pager);
        }
    }

    private void adjustPagerHeight() {
        // The cast requires the pager's parent to be a FrameLayout; any other LayoutParams type
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pager.getLayoutParams();
        int width = (int) DeviceUtils.getScreenWidth();
        // Uses 16:9 of the screen width, not of this view's width; for example, 1080 px gives 1080
        // * 9 / 16 = 607 px after integer division.
        params.height = width * 9 / 16;
        pager.setLayoutParams(params);
    }

    private void setFollowed(String eachOther) {
        // Only the string "1" counts as followed; null or any other value shows the not-followed
        // style.
        if (TextUtils.equals(eachOther,"1")) {
            followedText.setText(getResources().getString(R.string.wg_goods_recommend_followed));
            followedText.setTextColor(getResources().getColor(R.color.blue_theme));
            followedText.setBackgroundResource(R.drawable.selector_box_gold);
            // Clears the add icon that the other branch may have set, since a recycled card can
            // switch between states.
            followedText.setCompoundDrawables(null, null, null, null);
        } else {
            followedText.setText(getResources().getString(R.string.wg_goods_recommend_no_followed));
            followedText.setTextColor(getResources().getColor(R.color.white));
            followedText.setBackgroundResource(R.drawable.selector_box_gold_covered);
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.icon_add_homepage_normal);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            followedText.setCompoundDrawables(drawable, null, null, null);
            followedText.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.space_8));
        }
    }

    public void setGender(boolean isMale) {
        genderLayout.setBackgroundColor(getResources().getColor(isMale ? R.color.male_background : R.color.female_background));
        genderImg.setVisibility(View.VISIBLE);
        genderImg.setImageResource(isMale ? R.drawable.icon_male_white : R.drawable.icon_female_white);
    }

    @Override
    public void onClick(View v) {
        // Avatar and follow-button taps both tag the view with shareInfo first.
        if(headerImg==v){
            if(listener!=null){
                v.setTag(shareInfo);
                listener.onAvatarClick(v);
            }
            return;
        }
        if(followedText==v){
            if(listener!=null){
                v.setTag(shareInfo);
                listener.onFollowClick(v);
            }
            return;
        }
    }

    /**
     * Only one listener is held; a new one replaces the old, and null silences avatar, follow and
     * page taps alike.
     */
    public void setOnGoodsRecommendListener(OnViewTripleListener listener) {
        this.listener = listener;
    }
}
