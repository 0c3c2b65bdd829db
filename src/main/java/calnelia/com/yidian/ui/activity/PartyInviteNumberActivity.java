/*
 * Lets the user choose the party's head count and then either moves on or returns the value. With
 * no join limit in the PartyData extra, the chosen count is written into that data and the
 * time-selection screen opens. With a limit already set, the chooser starts at that limit and the
 * count goes back to the caller as a string. Scrolling of the chooser is turned off for the
 * AskForPay pay type.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.HorizontalControlChooserNumberView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

/**
 * 选择聚会人数界面
 */
public class PartyInviteNumberActivity extends BaseActivity {

    private NewActionBar actionBar;

    private HorizontalControlChooserNumberView numberChooser;
    private TextView nextButton;
    private PartyData partyData;
    /**
     * Decides which branch the next button takes; it is set only in initSwipeBack.
     */
    private boolean hasJoinLimit = false;


    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.party_count_action_bar);
        numberChooser = (HorizontalControlChooserNumberView) findViewById(R.id.party_invite_number_select_count);
        nextButton = (TextView) findViewById(R.id.party_invite_number_next_btn);
        nextButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_party_invite_number;
    }

    @Override
    public void initListeners() {

        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
            }

            @Override
            public void onCenterImgClick(View v) {
            }

            @Override
            public void onRightBtnClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onSubTitleClick(View v) {
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void loadData() {
        if (getIntent().hasExtra("key_bundle_data")) {
            partyData = (PartyData) getIntent().getSerializableExtra("key_bundle_data");
            // The pay type is compared as text with the enum value written in decimal. Both
            // branches call initSwipeBack, and only the scroll setting differs.
            if (TextUtils.equals(partyData.getPartyPayType(), "" + PartyPayType.AskForPay.getValue())) {
                initSwipeBack();
                numberChooser.setScroll(false);
            } else {
                initSwipeBack();
                numberChooser.setScroll(true);
            }
        }
    }

    private void initSwipeBack() {
        // A null or empty limit keeps the next-step flow. A limit such as "8" sets the chooser to
        // 8 and changes the button to the submit text, while a limit that is not a number throws
        // NumberFormatException.
        if (TextUtils.isEmpty(partyData.getJoinLimit())) {
            hasJoinLimit = false;
            nextButton.setText(getString(R.string.next));
        } else {
            numberChooser.setNumber(Integer.valueOf(partyData.getJoinLimit()));
            hasJoinLimit = true;
            nextButton.setText(getString(R.string.me_binding_submit));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            if (!hasJoinLimit) {
                // The count is stored as text, so a chosen value of 6 becomes "6".
                partyData.setJoinLimit("" + numberChooser.getValue());
                ActivityNavigator.openPartyTimeChose(this, partyData);
            } else {
                Intent intent = new Intent();
                // Here the result under key_bundle_data is the count as a String, not a PartyData
                // object.
                intent.putExtra("key_bundle_data", "" + numberChooser.getValue());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 703 from request 440 is passed on to this screen's caller, and this screen closes
        // too.
        if (requestCode == 440) {
            if (resultCode == 703) {
                setResult(703);
                finish();
            }
        }
    }
}
