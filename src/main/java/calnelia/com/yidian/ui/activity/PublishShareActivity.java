/*
 * Lets the user write a mood text about the items checked in AppContext and publish it as a share.
 * The text count updates live. The text is saved to a settings key whenever the user leaves, and
 * restored on return. The action bar subtitle submits: it collects the listed items and sends them
 * with the text and city id, then on success clears the saved text, resets share state and opens
 * the main screen. The bottom publish button and the return action only save the text and go back.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderItemSwipeAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnConsumeListener;
import calnelia.com.yidian.listener.OnViewSelectListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PublishShareActivity extends BaseActivity {

	private Toolbar           toolbar;
	private TextView          publishButton;
	private EditText          moodInput;
	private TextView          charCountView;
	private TextView          cityView;
	private NewActionBar      actionBar;
	private NoVerScrollListView      shareListView;

	/**
	 * Created anew on each send in sendShareRequest and dismissed by shareCallback.
	 */
	private ProgressDialog    progressDialog;
	private OrderItemSwipeAdapter orderAdapter;

	/**
	 * Both outcomes re-enable the subtitle, which onSubTitleClick disabled to block double
	 * submits.
	 */
	private BaseRequest shareCallback = new BaseRequest() {
		@Override
		public void onFailure(Object paramObject) {
            progressDialog.dismiss();
            AppContext.showToast(getResources().getString(R.string.publish_share_error));
            actionBar.setSubTitleEnabled(true);
        }

		@Override
		public void onSuccess(String paramString) {
            // The saved text is cleared so the next share screen opens empty.
            saveSetting("key_publish_share_describe", "");
            progressDialog.dismiss();
            AppContext.showToast(getResources().getString(R.string.publish_share_succeed));
            ActivityNavigator.openMain(PublishShareActivity.this);
            actionBar.setSubTitleEnabled(true);
            appContext.resetShareState();
            appContext.cropHeight = "share";
            finish();
        }
    };

    @Override
	public void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        publishButton = (TextView) findViewById(R.id.publish_share_btn_bottom);
        moodInput = (EditText) findViewById(R.id.publish_share_mood);
        charCountView = (TextView) findViewById(R.id.typeface_current);
        cityView = (TextView) findViewById(R.id.city_name);
        actionBar = (NewActionBar) findViewById(R.id.publish_share_action_bar);
        shareListView = (NoVerScrollListView) findViewById(R.id.publish_share_listview);
    }

	@Override
	public int getLayoutId(){
        return R.layout.activity_publish_share;
    }

	@Override
	public void initListeners(){
        actionBar.setActionBarClickListener(new OnViewStateListener() {

            @Override
            public void onLeftImgClick(View paramView) {

            }

            @Override
            public void onCenterImgClick(View paramView) {

            }

            @Override
            public void onRightBtnClick(View paramView) {

            }

            @Override
            public void onTitleClick(View paramView) {

            }

            @Override
            public void onSubTitleClick(View paramView) {
                // The test counts attached row views. With none, the user is sent to pick goods
                // and this screen closes.
                if (shareListView.getChildCount() > 0) {
                    actionBar.setSubTitleEnabled(false);
                    submitShare();
                } else {
                    AppContext.showToast(getString(R.string.no_chooser_tip));
                    ActivityNavigator.openConsumerGoods(PublishShareActivity.this);
                    finish();
                }
            }

            @Override
            public void onReturnClick(View paramView) {
                // Saves the trimmed text before leaving so initListeners can restore it.
                saveSetting("key_publish_share_describe", moodInput.getText().toString().trim());
                onBackPressed();
                finish();
            }
        });

        // restore the mood text saved before leaving
        if (getSetting("key_publish_share_describe") != null && !TextUtils
                .isEmpty(getSetting("key_publish_share_describe"))) {
            String savedMood = getSetting("key_publish_share_describe");
            moodInput.setText(savedMood);
            // The saved text was trimmed when stored, so this count equals what updateCharCount
            // would show.
            charCountView.setText(String.valueOf(savedMood.length()));
        }

        publishButton.setOnClickListener(this);
        cityView.setOnClickListener(this);
    }

	@Override
	public void loadData(){
        TextWatcher contentWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounted after every edit, including the restore done in initListeners.
                updateCharCount();
            }
        };
        this.moodInput.addTextChangedListener(contentWatcher);
        initSwipeBack();
        // equals is called on the extra, so the intent must carry "key_bundle_data"; the value "1"
        // hides the publish button.
        if (getIntent().getStringExtra("key_bundle_data").equals("1")) {
            publishButton.setVisibility(View.GONE);
        } else {
            publishButton.setVisibility(View.VISIBLE);
        }
    }

    public void initSwipeBack() {
        // With no checked items no adapter is created, orderAdapter stays null and no row
        // listeners are set.
        List<OrderItemInfo> myItems = AppContext.getCheckedItems();
        if (myItems.size() > 0) {
            orderAdapter = new OrderItemSwipeAdapter(this, myItems);
            shareListView.setAdapter(orderAdapter);
            setAdapterListeners();
            shareListView.setDivider(null);
        }
    }

    public void setAdapterListeners() {
        orderAdapter.setRemoveListener(new OnViewSelectListener() {

            @Override
            public void onDeleteClick(View paramView) {
                // The text is saved before a possible finish. When the last item is removed the
                // screen returns RESULT_OK.
                saveSetting("key_publish_share_describe", moodInput.getText().toString().trim());
                if (shareListView.getAdapter().getCount() == 0) {
                    AppContext.showToast(getString(R.string.no_chooser_tip));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onViewSelectedAt(View paramView, int paramInt) {

            }
        });
        orderAdapter.setGoodDetailListener(new OnConsumeListener() {
            @Override
            public void onConsumeInfoAction(ConsumeInfo paramConsumeInfo, View paramView, boolean paramBoolean) {

            }

            @Override
            public void onConsumeToggle(View paramView, boolean paramBoolean, int paramInt1, int paramInt2) {

            }

            @Override
            public void onGoodsClick(View paramView, int paramInt1, int paramInt2) {
                // The second int is used as the list position of the tapped item.
                OrderItemInfo orderItem = (OrderItemInfo) shareListView.getItemAtPosition(paramInt2);
                // The item is marked with the BX source type before its detail screen opens.
                orderItem.setSourceType(ItemsSourceType.BX.getValueStr());
                MerchantData merchant = new MerchantData();
                merchant.setMerchantImg(orderItem.getMerchantImg());
                merchant.setMerchantName(orderItem.getMerchantName());
                merchant.setMerchantId(orderItem.getMerchantId());
                String group_account = orderItem.getCreateAccount();
                ActivityNavigator.openItemDetail(PublishShareActivity.this, orderItem, group_account, merchant);
            }
        });
    }

    /**
     * Requires a non-empty trimmed text. Items are read from list positions 0 up to the number of
     * attached row views, so that count sets how many are sent.
     */
    public void submitShare() {
        String describeStr = moodInput.getText().toString().trim();
        if (!TextUtils.isEmpty(describeStr)) {
            User user = appContext.getLoginUser();
            List<OrderItemInfo> orderItems = new ArrayList<OrderItemInfo>();
            int count = shareListView.getChildCount();
            for (int i = 0; i < count; ++i) {
                orderItems.add((OrderItemInfo) shareListView.getItemAtPosition(i));
            }
            sendShareRequest(user,describeStr,String.valueOf(appContext.getCityId()),orderItems,shareCallback);
        } else {
            // With no text nothing is sent, and the subtitle is enabled again so the user can
            // retry.
            AppContext.showToast(getString(R.string.share_mood));
            actionBar.setSubTitleEnabled(true);
        }
    }

    public void sendShareRequest(User user, String describe, String cityId, List<OrderItemInfo> list, BaseRequest callback) {
        // The dialog is shown before the request so shareCallback always has one to dismiss.
        progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.addShareByItems(user, describe, cityId, list, callback);
    }

    public void updateCharCount(){
        // Counts the trimmed text, so surrounding spaces are not counted and whitespace-only text
        // shows 0.
        String contentStr = moodInput.getText().toString().trim();
        if (!TextUtils.isEmpty(contentStr)) {
            int len = contentStr.length();
            charCountView.setText(len + "");
        } else {
            charCountView.setText("0");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The city name is refreshed on each resume so a change made on another screen appears
        // here.
        if (!TextUtils.isEmpty(appContext.getCityName())) {
            cityView.setText(appContext.getCityName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == publishButton) {
            // The publish button only saves the text and goes back; it does not submit the share.
            saveSetting("key_publish_share_describe", moodInput.getText().toString().trim());
            onBackPressed();
        }
    }
}
