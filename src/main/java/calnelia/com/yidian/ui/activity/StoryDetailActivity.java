/*
 * Rebuilds a story for display from an ordered list of tagged strings in the intent extras.
 * Entries starting with TEXT become styled text views and entries starting with PIC become image
 * items in show mode. They are appended to the content layout in list order. Apart from the return
 * click, the action bar handlers do nothing.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.EditStoryImgItem;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.ArrayList;

/**
 * 展开故事
 */
public class StoryDetailActivity extends BaseActivity {

    private NewActionBar actionBar;
    private LinearLayout contentLayout;

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.story_detail_new_actionbar);
        contentLayout = (LinearLayout) findViewById(R.id.story_detail_root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_story_detail;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {

            }

            // The action bar's return click is used as its back button.
            @Override
            public void onReturnClick(View view) {
                StoryDetailActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();

            if (uri != null) {
                String host = uri.getHost();
                String dataString = intent.getDataString();
                String sourceType = uri.getQueryParameter("sourceType");
                String sourceId = uri.getQueryParameter("sourceId");
                String path = uri.getPath();
                String encodedPath = uri.getEncodedPath();
                String queryString = uri.getQuery();
            }
        }

        Intent pre_intent = getIntent();
        Bundle bundle = pre_intent.getExtras();
        // Missing extras or a missing key_bundle_key list leave the page empty.
        ArrayList<String> strs = bundle != null ? bundle.getStringArrayList("key_bundle_key") : null;
        if (strs != null && strs.size() > 0) {
            for (String str_item : strs) {
                if (str_item.startsWith("TEXT")) {
                    TextView contentView = new TextView(this);
                    applyTextStyle(contentView);
                    StringBuffer buffer = new StringBuffer(str_item);
                    // Deletes the first four characters, the TEXT tag, so "TEXTHello" shows as
                    // "Hello".
                    buffer.replace(0, 4, "");
                    contentView.setText(buffer.toString());
                    contentLayout.addView(contentView);
                }
                // This is checked separately rather than as an else. No string starts with both
                // TEXT and PIC, so each entry adds at most one view, and entries with neither
                // prefix add none.
                if (str_item.startsWith("PIC")) {
                    EditStoryImgItem item = new EditStoryImgItem(this);
                    // Puts the item in show mode and turns its cancel control off below.
                    item.setShowMode();

                    contentLayout.addView(item);
                    item.setShowCancel(false);
                    StringBuffer buffer = new StringBuffer(str_item);
                    // Strips the three-character PIC tag and passes the rest to setImg, so
                    // "PIC/path/a.jpg" gives "/path/a.jpg".
                    buffer.replace(0, 3, "");
                    item.setImg(buffer.toString());
                }
            }
        }

    }

    /**
     * Styles one story paragraph: full width, wrapping height, space_14 padding on the left and
     * space_12 on the other sides, black text, several lines allowed and no background.
     */
    public void applyTextStyle(TextView contentView) {
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentView.setPadding(getResources().getDimensionPixelOffset(R.dimen.space_14),
                getResources().getDimensionPixelOffset(R.dimen.space_12),
                getResources().getDimensionPixelOffset(R.dimen.space_12),
                getResources().getDimensionPixelOffset(R.dimen.space_12));
        contentView.setTextColor(ContextCompat.getColor(this,R.color.black));
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_24px));
        contentView.setSingleLine(false);
        contentView.setBackgroundDrawable(null);
    }

    @Override
    public void onClick(View view) {

    }
}
