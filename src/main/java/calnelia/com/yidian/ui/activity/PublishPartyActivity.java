/*
 * Shows the total price of a party's items and publishes that party from either of two buttons.
 * The PartyData comes from the intent. Publishing first uploads local album images, then restores
 * their original order as remote urls, then sends a public or private create request. On success
 * it clears the party draft state kept in appContext and either opens the pay screen or the party
 * detail before finishing. The submitting flag blocks re-entry across this whole asynchronous
 * chain, and finishOnPublish carries the chosen button's mode from the click to the response.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.ImgUrlInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.RecommendInfo;
import calnelia.com.yidian.bean.en.PermissionParty;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPartyActivity extends BaseActivity {

	private Toolbar                toolbar;
	private NewActionBar           actionBar;
	private TextView               payMoneyView;
	private TextView               guideButton;
	private TextView               topButton;
	private TextView               bottomButton;

	/**
	 * Read from the intent in loadData. Its album list is rewritten in place to remote urls after
	 * upload, and its item list is pruned by removeExpiredItems before sending.
	 */
	private PartyData              party;
	private ProgressDialog         progressDialog;
	/**
	 * Set on each submission by startPublish: true from the top button and from the 448/403
	 * activity result, false from the bottom button. It picks the success route.
	 */
	private boolean                finishOnPublish   = false;
	/**
	 * Collects upload results in completion order, not album order. It is cleared at every
	 * startPublish so a retry starts from zero.
	 */
	private List<ImgUrlInfo>       uploadedImages    = new ArrayList<ImgUrlInfo>();
	/**
	 * Blocks a second submission while one is in flight; cleared on response, on the 20 second
	 * timeout, and on upload failure.
	 */
	private boolean                submitting        = false;

	/**
	 * Shared by both the public and the private create request.
	 */
	private BaseRequest publishCallback = new BaseRequest() {

		@Override
		public void onFailure(Object paramObject) {
			// On failure only the dialog and the flag are reset; no message is shown here.
			dismissWaitDialog();
			submitting = false;
		}

		@Override
		public void onSuccess(String response) {
			submitting = false;
			dismissWaitDialog();
			try {
				// A response without a "recommend" object throws JSONException, which is logged
				// and ends the screen without the success steps.
				JSONObject createResult = new JSONObject(response);
				RecommendInfo rec = new Gson().fromJson(createResult.getJSONObject("recommend").toString(), RecommendInfo.class);
				if (rec != null) {
					saveSetting("KEY_NEW_PARTY_CREATED", "true");
					saveSetting("KEY_NEW_PARTY_CREATED_FOR_LIST", "true");
					// The draft state in appContext is emptied so the next party starts blank.
					appContext.clearPendingOrders();
					appContext.getSelectedMembers().clear();
					appContext.getPartyDraftItems().clear();
					appContext.getPartyDraftCache().clear();
					if (finishOnPublish) {
                        // parsePartyId parses the response again and yields 0 if "partyId" is
                        // missing.
                        rec.setPartyId(parsePartyId(response));
                        saveSetting("key_intent_party_id", parsePartyId(response) + "");
                        ActivityNavigator.openWXPayEntry(PublishPartyActivity.this, rec, false);
                        PublishPartyActivity.this.setResult(Activity.RESULT_OK);
                        PublishPartyActivity.this.finish();
                    } else {
                        // Detail route: takePhoto(true) then shows the success toast, sets
                        // RESULT_OK and finishes.
                        ActivityNavigator.openPartyDetail(PublishPartyActivity.this, parsePartyId(response));
                        takePhoto(true);
                    }
				} else {
					finish();
				}
			} catch (JSONException e) {
                LogUtils.logError("***" + e);
                finish();
			}
		}
	};

    /**
     * Returns the "partyId" field of the create response, or 0 when the text is not JSON or the
     * key is absent, so callers never see the exception.
     */
    private long parsePartyId(String response){
        long id;
        try {
            JSONObject json = new JSONObject(response);
            id = json.getLong("partyId");
        } catch (JSONException e) {
            LogUtils.logError("**" + e);
            id = 0;
        }
        return id;
    }

    /**
     * Records the publish flags in settings, returns RESULT_OK and closes the screen. The toast is
     * shown only after a fresh publish, not on the 401/408 result.
     */
    private void takePhoto(boolean showToast){
        if (showToast)
            AppContext.showToast(R.string.publish_party_success);
        saveSetting("KEY_NEW_PARTY_CREATED", "true");
        saveSetting("KEY_NEW_PARTY_CREATED_FOR_LIST", "true");
        saveSetting("KEY_PUBLISH_SUCCEED", "true");
        setResult(Activity.RESULT_OK);
        finish();
    }

	@Override
	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		actionBar = (NewActionBar) findViewById(R.id.publish_party_action_bar);
		payMoneyView = (TextView) findViewById(R.id.publish_party_pay_money);
		guideButton = (TextView) findViewById(R.id.publish_party_btn_guide);
		topButton = (TextView) findViewById(R.id.publish_party_btn_top);
		bottomButton = (TextView) findViewById(R.id.publish_party_btn_bottom);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_publish_party;
	}

	@Override
	public void initListeners() {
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
			}

			@Override
			public void onReturnClick(View paramView) {
				onBackPressed();
			}
	    });
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);
    }

	@Override
	public void loadData() {
		// initSwipeBack needs party, so the extra must be read first.
		this.party = (PartyData) getIntent().getSerializableExtra("key_bundle_data");
		initSwipeBack();
	}

    @Override
    public void onClick(View v) {
        if (v == topButton) {
            if (!submitting) {
                String cancel = AppContext.getInstance().getResources()
                        .getString(R.string.login_cancel);
                String ok = AppContext.getInstance().getResources().getString(R.string.go_bind_phone);

                // a bound phone number is required before publishing
                if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
                    DialogHelper.createPictureTipTextBuilder(PublishPartyActivity.this,
                            getString(R.string.phone_detail_bind_title),
                            R.drawable.icon_binding_nomal, ok, cancel, getString(R.string.phone_detail_signed)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // The positive button only opens phone binding; no publish
                                    // starts from this dialog.
                                    ActivityNavigator.openBindingPhone(PublishPartyActivity.this, appContext.getLoginUser());
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                }
                            }).create().show();
                } else {
                    // submitting is set only once the phone check passes, so cancelling the dialog
                    // leaves the button usable.
                    submitting = true;
                    startPublish(true);
                }
            }
        } else if (v == bottomButton) {
            // The bottom button skips the phone check and publishes in detail mode.
            if (!submitting) {
                submitting = true;
                startPublish(false);
            }
        } else if (v == guideButton) {
            ActivityNavigator.openWebView((Context) this, "http://www.company.example/");
        }
	}

    /**
     * The order matters: the mode is stored and old results are dropped before any upload can call
     * back into uploadedImages.
     */
    private void startPublish(boolean finishOnPublish){
            this.finishOnPublish = finishOnPublish;
            uploadedImages.clear();
            showWaitDialog();
            uploadAlbumImages();
    }

    /**
     * Each callback captures its album position. Example: album [a, b, c] finishing c, a, b adds
     * indexes 2, 0, 1, and sorting restores a, b, c.
     */
    private UploadCallback imageUploadCallback(final int index){
        return new UploadCallback() {

            @Override
            public void onUploadSuccess(String key) {
                // The remote url is a fixed prefix plus the key returned by the upload.
                String image = "http://img.company.example/" + key;
                ImgUrlInfo urlInfo = new ImgUrlInfo();
                urlInfo.setIndex(index);
                urlInfo.setImgUrl(image);
                uploadedImages.add(urlInfo);
                // Publishing waits for the last success. After any failure the count can no longer
                // reach the album size, so that round never publishes.
                if (uploadedImages.size() == party.getAlbumList().size()) {
                    sortUploadedImages();
                    publishParty();
                }
            }

            @Override
            public void onUploadFailed() {
                // Each failed upload shows this toast and frees the buttons for another try.
                AppContext.showToast(getString(R.string.publish_party_error));
                dismissWaitDialog();
                submitting = false;
            }
        };
    }

	/**
	 * Sorts the results by captured index, then replaces the album list contents with the remote
	 * urls in that order.
	 */
	private void sortUploadedImages(){
        Collections.sort(uploadedImages, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareIndex((ImgUrlInfo)o1, (ImgUrlInfo)o2);
            }

            public int compareIndex(ImgUrlInfo left, ImgUrlInfo right) {
                return left.getIndex().compareTo(right.getIndex());
            }
        });
        party.getAlbumList().clear();
        for (ImgUrlInfo item : this.uploadedImages)
            party.getAlbumList().add(item.getImgUrl());
    }

    /**
     * Only the first entry is tested, and the whole list is sent as is when it is remote. The
     * album list must be non-empty, because get(0) is called unconditionally.
     */
    private void uploadAlbumImages() {
		// images that already have a remote url need no upload
		if (party.getAlbumList().get(0).contains("http"))
			publishParty();
		else {
			// index matches each path's position in the album list, which is what the sort later
			// relies on.
			int index = 0;
			for (String imgPath : party.getAlbumList()) {
				appContext.uploadImage(this, imgPath, imageUploadCallback(index));
                index++;
            }
        }
    }

	private void publishParty(){
        // The publish type is compared as a string with the decimal value of PUBLIC; any other
        // value, including an unknown one, takes the private path.
        if (party.getPartyPublishType().equals(""+PermissionParty.PUBLIC.getValue()))
            publishPublicParty();
        else
            publishPrivateParty();
    }

    private void publishPublicParty(){
        // Items unavailable at the start time are removed before sending, matching the total shown
        // by initSwipeBack.
        removeExpiredItems();
        // The share type and start time are stored as strings. They are parsed here, so a
        // non-numeric value throws NumberFormatException.
        ApiRequests.addPartyWithImages(party.getPartyTitle(),
                party.getPartyType(),
                party.getPartyPayType(),
                party.getAlbumList(),
                Integer.valueOf(party.getShareType()).intValue(),
                party.getCreateAccount(),
                getMaxJoinCount(),
                party.getCityId(),
                DateUtils.formatDateTime(Long.valueOf(party.getStartTime()).longValue()),
                party.getList(),
                publishCallback);
    }

    private void publishPrivateParty(){
        removeExpiredItems();
        // Private parties also send the account of each member selected in appContext.
        List<String> parters = new ArrayList<String>();
        for (PartyUser item : appContext.getSelectedMembers())
            parters.add(item.getUser().getAccount());
        ApiRequests.addPrivacyParty(party.getPartyTitle(),
                party.getPartyType(),
                party.getPartyPayType(),
                party.getAlbumList(),
                party.getCreateAccount(),
                getMaxJoinCount(),
                party.getCityId(),
                DateUtils.formatDateTime(Long.valueOf(party.getStartTime()).longValue()),
                party.getList(),
                parters,
                publishCallback);
    }

    /**
     * Sends the join limit plus one as a string, e.g. "5" becomes "6".
     */
    private String getMaxJoinCount(){
        return String.valueOf(Integer.valueOf(party.getJoinLimit()).intValue() + 1);
    }

	/**
	 * Adds up the discounted price times quantity for each item still available at the party start
	 * time. This is the same test removeExpiredItems keeps, so the total matches what is later
	 * sent.
	 */
	public void initSwipeBack(){
        double sumPayMoney = 0;
        for (OrderItemInfo item : party.getList()) {
            if (Long.valueOf(party.getStartTime()) <= item.getAvlibleTime()) {
                int discount = item.getDiscount();
                sumPayMoney = MoneyMath.add(sumPayMoney, MoneyMath
                        .multiply(MoneyMath.centsTimesRateValue(item.getOriginalPrice(), discount),
                                item.getItemNum()));
            }
        }
        payMoneyView.setText(getString(R.string.chatting_pay, "\uffe5" + MoneyMath.formatDecimal(sumPayMoney)));
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Request 401 with result 408 finishes without a toast. Request 448 with result 403 starts
        // publishing in pay mode, setting submitting first just as the top button does.
        if (401 == requestCode && 408 == resultCode)
            takePhoto(false);
        else if (requestCode == 448 && resultCode == 403) {
            submitting = true;
            startPublish(true);
        }
    }

    // drops items that are no longer available at the party start time
    private void removeExpiredItems(){
        // Removing shifts later items left, so i is stepped back. Example: [A expired, B]: A is
        // removed at i=0, i becomes -1, and the loop's increment checks B at 0.
        for (int i = 0; i < party.getList().size(); i++) {
            OrderItemInfo orderItem = party.getList().get(i);
            if (Long.valueOf(party.getStartTime()) > orderItem.getAvlibleTime()) {
                party.getList().remove(orderItem);
                i--;
            }
        }
    }

    private void showWaitDialog(){
        // With no network only a toast appears and no dialog is created; the upload that follows
        // still runs.
        if (DeviceUtils.getNetworkTypeCode() == 0) {
            AppContext.showToast(R.string.error_network_get_data);
            return;
        }
        this.progressDialog = DialogHelper.createProgressDialog((Context) this,
                getString(R.string.error_please_wait));
        this.progressDialog.show();
        // The dialog cannot be cancelled until the timeout below runs.
        this.progressDialog.setCancelable(false);
        // allow cancelling and resubmitting after 20 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 20 seconds later whether or not the request has answered, and frees
                // the buttons even when it has not.
                progressDialog.setCancelable(true);
                submitting = false;
            }
        }, 20000);
    }

    /**
     * Acts only on a dialog that exists and is showing, so it may be called repeatedly or before
     * any submission.
     */
    private void dismissWaitDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.setCancelable(true);
        }
    }

    @Override
	protected void onDestroy(){
        super.onDestroy();
        // An open progress dialog is closed so it does not stay attached to the destroyed window.
        dismissWaitDialog();
    }
}
