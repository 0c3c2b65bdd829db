/*
 * Shows one picked local picture inside the story editor, with an optional cover-tip overlay and a
 * cancel icon. The root is sized from the screen width when it is inflated, and setShowMode can
 * later switch it to a taller ratio. Taps on the picture and on the cancel icon go to a single
 * OnViewTextActionListener, which receives this item so the owner can locate or remove it.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewTextActionListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.ui.AppContext;

public class EditStoryImgItem extends LinearLayout {
    private Context context;
    private RelativeLayout rootLayout;
    private SimpleDraweeView pictureView;
    private TextView firstTipView;
    private ImageView cancelImageView;
    /**
     * Path last passed to setImg. It stays null until a non-null path is given, and it is what
     * picture clicks report.
     */
    private String imgPath;
    private OnViewTextActionListener clickListener;

    public EditStoryImgItem(Context context) {
        this(context, null);
    }

    public EditStoryImgItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditStoryImgItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.wg_edit_story_img_item, this);
        rootLayout = (RelativeLayout) findViewById(R.id.edit_story_img_root);
        pictureView = (SimpleDraweeView) findViewById(R.id.edit_story_img_pic);
        firstTipView = (TextView) findViewById(R.id.edit_story_img_first_tip);
        cancelImageView = (ImageView) findViewById(R.id.edit_story_img_cancel_img);

        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = (int) AppContext.getInstance().getScreenWidth();
        // Height is 7/16 of the width in integer arithmetic; for example, a 1080 px screen gives
        // 1080 * 7 / 16 = 472.
        params.height = params.width * 7 / 16;
        rootLayout.setLayoutParams(params);

        // Alpha runs from 0 to 255, so 160 leaves the tip's background partly see-through over the
        // picture.
        firstTipView.getBackground().setAlpha(160);

        bindClickListeners();
    }

    public void bindClickListeners() {
        pictureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the handlers are
                // bound; when none is set, the tap is ignored.
                if (clickListener != null) {
                    clickListener.onPictureClick(EditStoryImgItem.this, imgPath);
                }
            }
        });
        cancelImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCancelClick(EditStoryImgItem.this);
                }
            }
        });
    }

    public void setImg(String path) {
        // A null path is ignored, keeping the previous picture and path.
        if (path != null) {
            this.imgPath = path;
            ImageUtils.setLocalImage(pictureView, path);
        }
    }

    public void setShowMode() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = (int) AppContext.getInstance().getScreenWidth();
        // Switches to a height of 6/9 of the width; for example, 1080 px wide gives 720 px high.
        params.height = params.width * 6 / 9;
        rootLayout.setLayoutParams(params);
    }

    public void setShowCancel(boolean isShow) {
        cancelImageView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setShowCoverTip(boolean isShow) {
        firstTipView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setOnEditStoryImgClickListener(OnViewTextActionListener listener) {
        this.clickListener = listener;
    }

    public String getImgPath() {
        return imgPath;
    }

}
