/*
 * Preview card for a user's shares, showing a title, a formatted time and a row of up to four
 * thumbnails, or an empty-state body when there are no images. setData splits a ShareInfo into
 * setText and setImg. setImg chooses between the two states through setIsEmptyContent, which also
 * moves the left text. The thumbnails are rebuilt from scratch on every setImg call.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.ImageUtils;

import java.util.List;

public class PersonalCardShareContentView extends LinearLayout {

    private Context context;
    private TextView timeText;
    private LinearLayout imgBgLayout;
    private LinearLayout emptyBodyLayout;
    private LinearLayout textImgLayout;
    private TextView leftText;
    private TextView titleText;
    private ImageView rightIcon;
    /**
     * Edge length of each square thumbnail in pixels, set in setImg.
     */
    private int imgSize;

    public PersonalCardShareContentView(Context context) {
        this(context, null);
    }

    public PersonalCardShareContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalCardShareContentView(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater.from(context).inflate(R.layout.personal_card_share_content,
                this);
        timeText = (TextView) findViewById(R.id.personal_card_share_content_time);
        titleText = (TextView) findViewById(R.id.personal_card_share_content_title);
        leftText = (TextView) findViewById(R.id.personal_card_share_content_left_text);
        imgBgLayout = (LinearLayout) findViewById(R.id.personal_card_share_content_img_bg);
        rightIcon = (ImageView) findViewById(R.id.personal_card_share_content_right_icon);
        emptyBodyLayout = (LinearLayout) findViewById(R.id.personal_card_share_content_empty_body);
        textImgLayout = (LinearLayout) findViewById(R.id.personal_card_share_content_text_img);
    }

    public void setIsEmptyContent(boolean isEmpty) {
        // The same LayoutParams object is changed in place and set back at the end, so the new
        // gravity and margins take effect.
        LayoutParams params = (LayoutParams) leftText.getLayoutParams();
        // Empty state: hide the right icon and the image row, show the empty body, and centre the
        // left text with no margins.
        if (isEmpty) {
            rightIcon.setVisibility(GONE);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, 0, 0);
            textImgLayout.setVisibility(GONE);
            emptyBodyLayout.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(VISIBLE);
            params.gravity = Gravity.TOP;
            // With content, the left text sits at the top, pushed down by the space_42 dimension.
            params.setMargins(0, AppContext.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.space_42), 0, 0);
            textImgLayout.setVisibility(VISIBLE);
            emptyBodyLayout.setVisibility(GONE);
        }
        leftText.setLayoutParams(params);
    }

    public void setData(ShareInfo shareInfo) {
        // A null ShareInfo leaves the previous content shown.
        if (shareInfo != null) {
            setText(shareInfo.getShareTitle(),
                DateUtils.formatTime(shareInfo.getCreateTime()));
            setImg(shareInfo.getLastImgs());
        }
    }

    public void setText(String text, String time) {
        timeText.setText(time);
        titleText.setText(text);
    }

    public void setImg(List<String> imgList) {
        // A null or empty list switches the view to the empty state.
        if (imgList != null && imgList.size() != 0) {
            setIsEmptyContent(false);
            // Each thumbnail is a seventh of the screen width; a 1080-pixel screen gives 154-pixel
            // squares.
            imgSize = (int) AppContext.getInstance().getScreenWidth() / 7;
            // Clearing first keeps child indices equal to loop indices, which setMargin relies on.
            imgBgLayout.removeAllViews();
            int count = imgList.size();
            SimpleDraweeView img;
            LayoutParams params;
            Resources res = getResources();
            GenericDraweeHierarchyBuilder builder;
            GenericDraweeHierarchy hierarchy;
            // At most four images are shown, even if the list is longer.
            for (int i = 0; i < count && i < 4; i++) {
                img = new SimpleDraweeView(context);
                params = new LayoutParams(imgSize, imgSize);
                imgBgLayout.addView(img, i, params);
                // Each new image gives a right margin to the one before it, so gaps appear only
                // between images. With three images, children 0 and 1 get the margin and child 2
                // gets none.
                if (i > 0) {
                    setMargin(i - 1);
                }
                builder = new GenericDraweeHierarchyBuilder(res);
                // Each image gets its own hierarchy, with a dark placeholder shown until its load
                // completes.
                hierarchy = builder
                        .setPlaceholderImage(getResources().getDrawable(R.color.black26))
                        .build();
                img.setHierarchy(hierarchy);
                ImageUtils.loadImage(img, imgList.get(i));
            }
        } else {
            setIsEmptyContent(true);
        }

    }

    public void setMargin(int i) {
        // The index must name a child already added to imgBgLayout, and that child is cast to
        // SimpleDraweeView.
        SimpleDraweeView img = (SimpleDraweeView) imgBgLayout.getChildAt(i);
        LayoutParams params = (LayoutParams) img.getLayoutParams();
        params.setMargins(0,
            0,
            AppContext.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.space_16), 0);
        img.setLayoutParams(params);
    }

}
