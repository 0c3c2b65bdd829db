/*
 * Lets the user choose between a public and a private party, or leave. Tapping the public or
 * private area opens the matching next screen through ActivityNavigator and closes this one.
 * Tapping the root layout or the action bar subtitle closes it without a choice. The action bar is
 * restyled with an empty back label, a white subtitle and a transparent background.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

public class SelectPartyTypeActivity extends BaseActivity {
    private LinearLayout layoutRoot;
    private RelativeLayout publicLayout, privateLayout;
    private NewActionBar actionBar;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.content_select_party_type_action_bar);
        layoutRoot = (LinearLayout) findViewById(R.id.content_select_party_type_layout);
        privateLayout = (RelativeLayout) findViewById(R.id.content_select_party_type_private_onclick);
        publicLayout = (RelativeLayout) findViewById(R.id.content_select_party_type_public_onclick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_party_type;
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
                // The action bar's subtitle click is used here as the close action.
                finish();
            }

            @Override
            public void onReturnClick(View v) {

            }
        });
        // actionBar must already be bound by initViews, or these calls fail.
        actionBar.getvBack().setText("");
        actionBar.getSubTitleTextView().setTextColor(getResources().getColor(R.color.white));
        actionBar.getBackgroundItem().setBackgroundColor(getResources().getColor(R.color.transparent));


        // The activity is the click listener for all three areas; onClick tells them apart by view
        // identity.
        layoutRoot.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // A root tap calls onBackPressed and then finish. Each choice finishes right after
        // launching the next screen, so this screen is not left on the back stack.
        if (v == layoutRoot) {
            onBackPressed();
            finish();
        } else if (v == publicLayout) {
            ActivityNavigator.openPublicPartyInfo(this);
            finish();
        } else if (v == privateLayout) {
            ActivityNavigator.openSelectPartyMember(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 421 and 423 are handled the same way: the screen closes only on RESULT_OK,
        // and any other code or result leaves it open.
        if (requestCode == 421) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 423) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
