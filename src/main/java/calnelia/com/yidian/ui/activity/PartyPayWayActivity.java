/*
 * Lets the user choose who pays for a party: "me pay" or "ta pay". loadData picks the mode from
 * the incoming PartyData. If it already has a pay type, a tap sends the chosen value back as a
 * result and finishes. If not, the tap starts the next creation screen. Public parties go to the
 * invite-number screen with a fresh PartyData. Any other publish type goes to the time screen with
 * the received PartyData. onActivityResult turns results from those screens (request codes 440 and
 * 439) into result 703 and finishes, so that code travels back to the caller.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.bean.en.PermissionParty;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

public class PartyPayWayActivity extends BaseActivity {
    private NewActionBar actionBar;

    private RelativeLayout taPayLayout;

    private RelativeLayout mePayLayout;

    private PartyData partyData;

    /**
     * True only when the incoming PartyData has a non-empty pay type. onClick uses it to choose
     * between edit mode (return a result) and creation mode (open the next screen).
     */
    private boolean hasPayType = false;//已经选择过支付方式

    @Override
    protected void initViews() {
        mePayLayout = (RelativeLayout) findViewById(R.id.pay_way_party_me_pay);
        taPayLayout = (RelativeLayout) findViewById(R.id.pay_way_party_ta_pay);
        actionBar = (NewActionBar) findViewById(R.id.party_pay_type_action_bar);
        // Both rows use this activity as their listener, so onClick tells them apart by comparing
        // view identity.
        mePayLayout.setOnClickListener(this);
        taPayLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_way;
    }

    @Override
    public void initListeners() {
        // Only the subtitle and return clicks act, and both behave like the back key.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View bodyView) {

            }

            @Override
            public void onCenterImgClick(View bodyView) {

            }

            @Override
            public void onRightBtnClick(View bodyView) {

            }

            @Override
            public void onTitleClick(View bodyView) {

            }

            @Override
            public void onSubTitleClick(View bodyView) {
                onBackPressed();
            }

            @Override
            public void onReturnClick(View bodyView) {
                onBackPressed();
            }
        });
    }

    @Override
    public void loadData() {
        // Without this extra, nothing here runs, so partyData stays null and hasPayType keeps its
        // initial false.
        if (getIntent().hasExtra("key_bundle_data")) {
            partyData = (PartyData) getIntent().getSerializableExtra("key_bundle_data");
            // Edit mode shows the return button and clears the subtitle. Creation mode hides the
            // back view and the return button.
            if (!TextUtils.isEmpty(partyData.getPartyPayType())) {
                actionBar.setIsShowReturnBtn(true);
                actionBar.setSubTitle("");
                hasPayType = true;
            } else {
                actionBar.getvBack().setVisibility(View.GONE);
                actionBar.setIsShowReturnBtn(false);
                hasPayType = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v == mePayLayout) {
            if (hasPayType) {//修改
                // The pay type is written into partyData, but the result intent carries only the
                // type's value as a string under key_bundle_data. That string is the value
                // followed by "", which gives its decimal form.
                partyData.setPartyPayType(PartyPayType.MePay.getValue() + "");
                intent.putExtra("key_bundle_data", PartyPayType.MePay.getValue() + "");
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {//新建
                // A public party starts over with a new PartyData holding only the pay type and
                // PUBLIC. Any other publish type, including empty or null, is forced to SECRETS
                // with join limit "1" and passed on as the received object.
                if (TextUtils.equals(partyData.getPartyPublishType(), PermissionParty.PUBLIC.getValue() + "")) {
                    PartyData tmpData = new PartyData();
                    tmpData.setPartyPayType(PartyPayType.MePay.getValue() + "");
                    tmpData.setPartyPublishType(PermissionParty.PUBLIC.getValue() + "");
                    ActivityNavigator.openPartyInviteNumber(PartyPayWayActivity.this, tmpData);
                } else {
                    partyData.setPartyPayType(PartyPayType.MePay.getValue() + "");
                    partyData.setJoinLimit("1");
                    partyData.setPartyPublishType(PermissionParty.SECRETS.getValue() + "");
                    ActivityNavigator.openPartyTimeChose(PartyPayWayActivity.this, partyData);
                }
            }
        } else if (v == taPayLayout) {
            if (hasPayType) {//修改
                // Same flow as the me-pay row, but with AskForPay as the value.
                partyData.setPartyPayType(PartyPayType.AskForPay.getValue() + "");
                intent.putExtra("key_bundle_data", PartyPayType.AskForPay.getValue() + "");
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else { //新建
                if (TextUtils.equals(partyData.getPartyPublishType(), PermissionParty.PUBLIC.getValue() + "")) {//公开
                    PartyData tmpData = new PartyData();
                    tmpData.setPartyPayType(PartyPayType.AskForPay.getValue() + "");
                    tmpData.setPartyPublishType(PermissionParty.PUBLIC.getValue() + "");
                    ActivityNavigator.openPartyInviteNumber(PartyPayWayActivity.this, tmpData);
                } else {//私密
                    partyData.setPartyPayType(PartyPayType.AskForPay.getValue() + "");
                    partyData.setJoinLimit("1");
                    partyData.setPartyPublishType(PermissionParty.SECRETS.getValue() + "");
                    ActivityNavigator.openPartyTimeChose(PartyPayWayActivity.this, partyData);
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 440, only result 703 ends this screen with 703. For request 439, any result
        // except cancel does, so RESULT_OK also becomes 703. Other request codes are ignored.
        if (requestCode == 440) {
            if (resultCode == 703) {
                setResult(703);
                finish();
            }
        } else if (requestCode == 439) {
            if (resultCode != Activity.RESULT_CANCELED) {//取消不处理
                setResult(703);
                finish();
            }
        }
    }
}
