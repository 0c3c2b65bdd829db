/*
 * Collects the details of a party being created (title text, head image, start time, pay type,
 * invitee count, share scope and chosen goods) on top of a PartyData passed in through the intent
 * and held in the partyData field. Sub-pages for time, pay type, invite count and share scope are
 * opened through ActivityNavigator, and their results are merged back by request code in
 * onActivityResult. Submitting runs from the next button or the confirm dialog into submitParty,
 * which either uploads the image first or fills imageUrls directly. submitByPublishType then
 * chooses between a privacy request, an ask-for-pay request, or handing the data to the publish
 * page. Back navigation returns the edited PartyData with result 701 so the caller keeps the
 * edits.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.bean.en.PermissionParty;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.listener.OnViewTapListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.EnableTouchLinearLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PartyChooserGoodsView;
import calnelia.com.yidian.ui.widget.SettingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResume and most click handlers read partyData, so it is expected to have been set from the
 * intent extra in loadData first.
 */
public class CreatePartyInfoActivity extends BaseActivity {

    /**
     * Set while a finger is down on contentEdit and cleared when it lifts.
     */
    private boolean scrollLocked = false;

    private NewActionBar actionBar;

    private ScrollView scrollView;

    private SettingBar startTimeBar;
    private SettingBar personCountBar;
    private SettingBar payTypeBar;
    private SettingBar chooseItemBar;
    private TextView shareTypeText;
    private TextView locationText;

    private TextView nextButton;

    private EditText contentEdit;
    private SimpleDraweeView headImage;

    private EmptyLayout emptyLayout;

    private PartyData partyData;

    private PartyChooserGoodsView goodsChooser;

    /**
     * Length of the whole contentEdit text after the latest change, used by afterTextChanged to
     * warn once it passes 119 characters.
     */
    private int titleLength;

    private EnableTouchLinearLayout rootLayout;

    /**
     * Holds "0", "1" or "2" from the share page, or "3" when a secret ask-for-pay party is
     * submitted; the default "2" is the value onActivityResult labels as sharing to all, and
     * publishAskForPay parses it with Integer.valueOf.
     */
    private String shareType = "2";

    /** 派对发布类型 */
    private String publishType;

    /**
     * Image list sent with a submit: the uploaded URL, the login user's head image, or the local
     * path for non-ask-for-pay parties; a non-empty list lets an ask-for-pay submit skip the
     * upload.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Local file path of the head image, taken from the first album entry of the incoming data or
     * from the picker; it is copied into partyData's album list whenever the page hands partyData
     * on.
     */
    private String imagePath = null;

    /**
     * Becomes true once the user confirms clearing the chosen goods; only then does a tap on
     * chooseItemBar return to the caller to pick goods again.
     */
    private boolean itemsCleared = false;

    /**
     * 提交派对的回调
     */
    private BaseRequest submitCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            // Only the dialog is dismissed; partyData and the chosen goods stay as they were so
            // the user can submit again.
            hideProgress();
        }

        @Override
        public void onSuccess(String object) {
            hideProgress();
            // The shared goods lists in appContext are emptied so the next party creation starts
            // with nothing selected.
            appContext.getMerchantGoods().clear();
            appContext.getChosenGoods().clear();
            AppContext.showToast(R.string.publish_party_success_ask_for_pay);
            saveSetting("KEY_NEW_PARTY_CREATED", "true");
            saveSetting("KEY_NEW_PARTY_CREATED_FOR_LIST", "true");
            // 703 is the same result set when request 414 comes back with RESULT_OK, so the caller
            // sees one outcome for both publish paths.
            setResult(703);
            // The response body is parsed as JSON for a numeric partyId, e.g. a body holding
            // partyId 12 opens the detail page for 12.
            openPartyDetail(object);
            finish();
        }
    };

    /**
     * 打开派对详情
     */
    private void openPartyDetail(String object) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(object);
            // On a parse failure or a missing partyId the error is only logged, so no detail page
            // opens, yet onSuccess still finishes this activity.
            ActivityNavigator.openPartyDetail(this, jsonObject.getLong("partyId"));
        } catch (JSONException e) {
            LogUtils.logError("**" + e);
        }
    }

    /**
     * 上传图片的回调
     */
    private UploadCallback createUploadCallback() {
        // A new callback is built for each upload, and both of its outcomes dismiss the progress
        // dialog.
        return new UploadCallback() {

            @Override
            public void onUploadSuccess(String key) {
                hideProgress();
                // The storage key returned by the upload is appended to a fixed prefix to form the
                // image URL.
                String url = "http://cdn.example/" + key;
                // The list is replaced so exactly one image is sent; because it is now non-empty,
                // a later submitParty for an ask-for-pay party skips the upload.
                imageUrls.clear();
                imageUrls.add(url);
                submitByPublishType();
            }

            @Override
            public void onUploadFailed() {
                // Nothing is submitted on failure; imageUrls is left as it was, so the next tap on
                // next uploads again when it is still empty.
                hideProgress();
            }
        };
    }

    /**
     * The fields bound here are read by initListeners and loadData.
     */
    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.new_party_create_action_bar);
        startTimeBar = (SettingBar) findViewById(R.id.new_party_create_start_time_setting_bar);
        personCountBar = (SettingBar) findViewById(R.id.new_party_create_person_count_setting_bar);
        payTypeBar = (SettingBar) findViewById(R.id.new_party_create_pay_type_setting_bar);
        chooseItemBar = (SettingBar) findViewById(R.id.new_party_create_choose_item_setting_bar);
        shareTypeText = (TextView) findViewById(R.id.new_party_create_to_typed);
        locationText = (TextView) findViewById(R.id.new_party_create_location);
        contentEdit = (EditText) findViewById(R.id.new_party_create_edit_text);
        headImage = (SimpleDraweeView) findViewById(R.id.new_party_create_head_img);
        emptyLayout = (EmptyLayout) findViewById(R.id.new_party_create_empty_lay);
        rootLayout = (EnableTouchLinearLayout) findViewById(R.id.new_party_create_root);
        scrollView = (ScrollView) findViewById(R.id.new_party_create_scroll_view);
        goodsChooser = (PartyChooserGoodsView) findViewById(R.id.new_party_create_choose_goods);
        nextButton = (TextView) findViewById(R.id.new_party_create_next_btn);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_party_info;
    }

    @Override
    public void initListeners() {
        setActionBarListener();
        bindListeners();
        // The next button is routed to this activity's own onClick, which matches it by identity.
        nextButton.setOnClickListener(this);
    }

    private void setActionBarListener() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {

            @Override
            public void onReturnClick(View v) {
                // The back arrow returns the edited data the same way as the hardware back key.
                finishWithResult();
            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {

            }

            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    @Override
    public void loadData() {
        // The form is filled from the intent data here; loadData does nothing else.
        initSwipeBack();
    }

    public void initSwipeBack() {
        locationText.setText(AppContext.getInstance().getCityName());
        // When the extra is absent nothing is filled in, and emptyLayout and rootLayout keep their
        // layout visibility.
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            partyData = (PartyData) getIntent().getSerializableExtra("key_bundle_data");
            // The city id is overwritten with the app's current city, converted to a string.
            partyData.setCityId(appContext.getCityId() + "");
            // updatePayType may reset joinLimit to "1", so it must run before the count bar reads
            // joinLimit on the next line.
            updatePayType(partyData.getPartyPayType());
            personCountBar.setSubTitleTwo(partyData.getJoinLimit());
            publishType = partyData.getPartyPublishType();
            // Secret parties lock the count bar, and its click listener also ignores taps for
            // them.
            if (TextUtils.equals(partyData.getPartyPublishType(), PermissionParty.SECRETS.getValue() + "")) {
                personCountBar.setEditable(false);
            } else {
                personCountBar.setEditable(true);
            }
            partyData.setCreateAccount(appContext.getLoginAccount());
            // The share scope row is hidden only when publishType is "0".
            shareTypeText.setVisibility(TextUtils.equals(publishType, "0") ? View.GONE : View.VISIBLE);
            if (partyData.getAlbumList() != null && partyData.getAlbumList().size() > 0) {
                // Only the first album entry is used as the head image path.
                imagePath = partyData.getAlbumList().get(0);
                ImageUtils.setLocalImage(headImage, imagePath);
            }
            if (!TextUtils.isEmpty(partyData.getPartyTitle())) {
                contentEdit.setText(partyData.getPartyTitle());
            }
            // startTime is a numeric string parsed to long, so a non-numeric value throws
            // NumberFormatException.
            startTimeBar.setSubTitleTwo(DateUtils.formatSlashDateTime(Long.valueOf(partyData.getStartTime())));
            emptyLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (partyData.getList().size() > 0) {
            // Every item's source type is reset to the BX value on each resume before the chooser
            // is refilled with the list and the start time.
            for (OrderItemInfo item : partyData.getList()) {
                item.setSourceType(ItemsSourceType.BX.getValueStr());
            }
            goodsChooser.setPartyChooserGoodsData(partyData.getList(), Long.valueOf(partyData.getStartTime()));
        }
    }

    /**
     * Pay type "0" shows the me-pay label; any other value shows the other-pay label and forces
     * joinLimit to "1", e.g. type "1" gives joinLimit "1" and getPersonLimit then gives "2".
     */
    public void updatePayType(String type) {
        String payTypeString;
        if (type.equals("0")) {
            payTypeString = getResources().getString(R.string.party_me_pay);
        } else {
            payTypeString = getResources().getString(R.string.party_other_pay);
            partyData.setJoinLimit("1");
        }
        payTypeBar.setSubTitleTwo(payTypeString);
    }

    @Override
    public void onImagesSelected(Uri[] uris) {
        // Only the first selected uri is used.
        imagePath = ImageUtils.getFilePathFromUri(this, uris[0]);
        // Clearing the list makes the next ask-for-pay submit upload this new image instead of
        // reusing an earlier URL.
        imageUrls.clear();
        ImageUtils.setLocalImage(headImage, imagePath);
    }

    public void bindListeners() {
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser(rootLayout);
            }
        });
        shareTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen share type comes back under request code 404 and is read in
                // onActivityResult.
                ActivityNavigator.openSharePartyTo(CreatePartyInfoActivity.this,
                        shareType, 404);
            }
        });
        payTypeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (partyData != null) {
                    ActivityNavigator.openPartyPayWay(CreatePartyInfoActivity.this,
                            partyData);
                }
            }
        });
        personCountBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invitee count is only editable for non-secret parties, matching the setEditable
                // call in initSwipeBack.
                if (!TextUtils.equals(partyData.getPartyPublishType(),
                        PermissionParty.SECRETS.getValue() + "")) {
                    ActivityNavigator.openPartyInviteNumber(CreatePartyInfoActivity.this,
                            partyData);
                }
            }
        });
        startTimeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPartyTimeChose(CreatePartyInfoActivity.this,
                        partyData);
            }
        });
        // rootLayout is given contentEdit so the keyboard can be hidden when the user drags
        // elsewhere.
        rootLayout.setIsEnableMoveHideInput(true, contentEdit);
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down in the edit field the scroll view stops intercepting
                // touches, so the field can scroll its own text; on release the scroll view takes
                // over again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    scrollLocked = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollLocked = false;
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                }
                // Returning false lets the EditText still handle the touch itself (cursor, focus,
                // scrolling).
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleLength = s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is not cut or blocked; a toast appears for each change while it is over
                // 119 characters, e.g. at 120.
                if (titleLength > 119) {
                    AppContext.showToast(R.string.create_party_edit_tip);
                }

            }
        });
        goodsChooser.getPartyInfoMerchant().setOnMerchantChooserGoodsViewClickListener(new OnViewTapListener() {
            @Override
            public void onDeleteClick(View v) {
                // The current image path is saved into the album list first so it survives if the
                // page is left from this flow.
                if (!TextUtils.isEmpty(imagePath)) {
                    List<String> imagePaths = new ArrayList<String>();
                    imagePaths.add(imagePath);
                    partyData.setAlbumList(imagePaths);
                }
                String tip = getString(R.string.party_delete_chooser_goods);
                // true makes the confirm dialog clear the goods instead of submitting.
                showClearConfirm(tip, true);
            }
        });
        goodsChooser.getPartyInfoMerchant().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imagePath)) {
                    List<String> imagePaths = new ArrayList<String>();
                    imagePaths.add(imagePath);
                    partyData.setAlbumList(imagePaths);
                }
                // For a collection-into-merchant party, the chosen goods are copied into the
                // merchant goods and merchant home opens for the merchant of the first item, which
                // needs a non-empty list; otherwise the page returns to the caller.
                if (partyData.isCollectionIntoMerchant()) {
                    partyData.setPartyIntoMerchant(true);
                    appContext.getMerchantGoods().addAll((appContext.getChosenGoods()));
                    ActivityNavigator.openMerchantHome(CreatePartyInfoActivity.this, 0,
                            partyData.getList().get(0).getMerchantId() + "", partyData);
                } else {
                    finishWithResult();
                }
            }
        });
        chooseItemBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before goods are cleared this bar does nothing.
                if (itemsCleared) {
                    finishWithResult();
                }

            }
        });
    }

    /**
     * 用户确认创建派对或者清除商品提示
     */
    private void showClearConfirm(String tip, final boolean clearItems) {
        DialogHelper.createConfirmCancelBuilder(this, tip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (clearItems) {
                            appContext.getChosenGoods().clear();
                            appContext.getMerchantGoods().clear();
                            partyData.getList().clear();
                            goodsChooser.setVisibility(View.GONE);
                            itemsCleared = true;
                        } else if (partyData.getList().size() == 0) {
                            AppContext.showToast(getString(R.string.merchant_home_no_chooser_tip));
                        } else {
                            imageUrls.clear();
                            // With imageUrls now non-empty, submitParty for an ask-for-pay party
                            // goes straight to submitByPublishType without uploading.
                            imageUrls.add(appContext.getLoginUser().getHeadImg());
                            partyData.setPartyTitle(contentEdit.getText().toString().trim());
                            submitParty();
                        }
                    }
                }, null).create().show();
    }

    /**
     * 返回时候设置回传的值
     */
    private void finishWithResult() {
        if (!TextUtils.isEmpty(imagePath)) {
            List<String> imagePaths = new ArrayList<String>();
            imagePaths.add(imagePath);
            partyData.setAlbumList(imagePaths);
        }
        // The title is only overwritten when the field is not blank, so an emptied field keeps the
        // previous title.
        if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            partyData.setPartyTitle(contentEdit.getText().toString().trim());
        }
        Intent resultIntent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("key_bundle_data", partyData);
        resultIntent.putExtras(dataBundle);
        setResult(701, resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // The back key always returns the edited data instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Checks run in order: a blank title shows a tip, no image asks for confirmation
            // rather than blocking, no goods shows a tip, and only then is the party submitted.
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                AppContext.showToast(getString(R.string.party_create_tip_one));
            } else if (TextUtils.isEmpty(imagePath)) {
                showClearConfirm(getString(R.string.party_top_img), false);
            } else if (partyData.getList().size() == 0) {
                AppContext.showToast(getString(R.string.merchant_home_no_chooser_tip));
            } else {
                partyData.setPartyTitle(contentEdit.getText().toString().trim());
                submitParty();
            }

        }
    }

    /**
     * 提交创建派对数据前，判断状态
     */
    private void submitParty() {
        if (partyData.getPartyPayType().equals(PartyPayType.AskForPay.getValue() + "")) {
            if (imageUrls.size() > 0) {
                submitByPublishType();
            } else {
                uploadImageThenSubmit();
            }
        } else {
            if (!TextUtils.isEmpty(imagePath)) {
                imageUrls.clear();
                imageUrls.add(imagePath);
            }
            submitByPublishType();
        }
    }

    /**
     * 上传图片到服务器
     */
    private void uploadImageThenSubmit() {
        // Progress is shown before the upload starts; the delayed task makes the dialog cancelable
        // after 20 seconds so a stalled upload can be dismissed.
        showProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setCancelable(true);
                }
            }
        }, 20000);
        appContext.uploadImage(this, imagePath, createUploadCallback());
    }

    /**
     * 根据不同的发布类型，进入到不同的流程中
     */
    private void submitByPublishType() {
        // publishType comes only from the incoming PartyData in initSwipeBack. AskForPay secret
        // parties force shareType "3" and are created here with the selected users' accounts;
        // MePay ones go through the publish page like public ones (its private branch).
        if (publishType.equals(PermissionParty.SECRETS.getValue() + "")
                && partyData.getPartyPayType().equals(PartyPayType.AskForPay.getValue() + "")) {
            shareType = "3";
            publishSecretParty();
        } else {
            publishParty();
        }
    }

    /**
     * AA制派对直接提交，其他进入发布页面
     */
    private void publishParty() {
        if (partyData.getPartyPayType().equals(PartyPayType.AskForPay.getValue() + "")) {
            publishAskForPay();
        } else {
            partyData.setPartyPublishType(publishType);
            partyData.setAlbumList(imageUrls);
            partyData.setJoinLimit(partyData.getJoinLimit());
            partyData.setShareType(shareType);
            ActivityNavigator.openPublishParty(this, partyData);
        }
    }

    /**
     * 发布私密派对
     */
    private void publishSecretParty() {
        // Secret parties are sent together with the accounts of the selected members.
        publishWithUsers();
    }

    /**
     * 发布AA制派对
     */
    private void publishAskForPay() {
        showProgress();
        // Expired items are removed before the goods list is sent; the start time is sent
        // formatted, the share type as an int and the person limit as joinLimit plus one.
        removeExpiredItems();
        ApiRequests.addPartyWithImages(partyData.getPartyTitle(),
                partyData.getPartyType(), partyData.getPartyPayType(),
                imageUrls, Integer.valueOf(shareType), partyData.getCreateAccount(),
                getPersonLimit(), partyData.getCityId(), DateUtils.formatDateTime(Long.valueOf(partyData.getStartTime())),
                partyData.getList(), submitCallback);
    }

    /**
     * 移去过期的票
     */
    private void removeExpiredItems() {
        for (int i = 0; i < partyData.getList().size(); i ++) {
            OrderItemInfo itemInfo = partyData.getList().get(i);
            if (Long.valueOf(partyData.getStartTime()) > itemInfo.getAvlibleTime()) {
                partyData.getList().remove(itemInfo);
                i --;
            }
        }
    }

    /**
     * 发布指定人参加的派对
     */
    private void publishWithUsers() {
        showProgress();
        removeExpiredItems();
        List<String> accounts = new ArrayList<String>();
        // Invitees are the members selected in appContext, each added by its user's account.
        for (PartyUser partyUser : appContext.getSelectedMembers()) {
            accounts.add(partyUser.getUser().getAccount());
        }
        ApiRequests.addPrivacyParty(partyData.getPartyTitle(),
                partyData.getPartyType(), partyData.getPartyPayType(),
                imageUrls, partyData.getCreateAccount(),
                getPersonLimit(), partyData.getCityId(), DateUtils.formatDateTime(Long.valueOf(partyData.getStartTime())),
                partyData.getList(), accounts, submitCallback);
    }

    /**
     * 获取当前的人数限制string+1
     */
    private String getPersonLimit() {
        // Adds one to joinLimit, e.g. "3" gives "4"; a non-numeric joinLimit throws
        // NumberFormatException.
        return (Integer.valueOf(partyData.getJoinLimit()) + 1) + "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 404 && resultCode == RESULT_OK) {
            // Share types other than "0", "1" and "2" leave the label as it was.
            shareType = data.getStringExtra("cache_party_type");
            if (shareType.equals("2")) {
                shareTypeText.setText(R.string.party_share_type_all);
            } else if (shareType.equals("0")) {
                shareTypeText.setText(R.string.party_share_type_ground);
            } else if (shareType.equals("1")) {
                shareTypeText.setText(R.string.party_share_type_circle);
            }
        } else if (requestCode == 405) {
            if (resultCode == RESULT_OK) {
                String payType = data.getStringExtra("key_bundle_data");
                partyData.setPartyPayType(payType);
                // The pay type may reset joinLimit to "1", so the count bar is refreshed after it.
                updatePayType(partyData.getPartyPayType());
                personCountBar.setSubTitleTwo(partyData.getJoinLimit());
            }
        } else if (requestCode == 439) {
            if (resultCode == RESULT_OK) {
                String limit = data.getStringExtra("key_bundle_data");
                partyData.setJoinLimit(limit);
                personCountBar.setSubTitleTwo(partyData.getJoinLimit());
            }
        } else if (requestCode == 440) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK replaces the whole partyData with the one returned, then the start
                // time label is refreshed.
                partyData = (PartyData) data.getSerializableExtra("key_bundle_data");
                startTimeBar.setSubTitleTwo(DateUtils.formatSlashDateTime(Long.valueOf(partyData.getStartTime())));
            } else if (resultCode == 702) {
                partyData = (PartyData) data.getSerializableExtra("key_bundle_data");
                Intent resultIntent = new Intent();
                Bundle dataBundle = new Bundle();
                dataBundle.putSerializable("key_bundle_data", partyData);
                resultIntent.putExtras(dataBundle);
                setResult(702, resultIntent);
                finish();
            }
        } else if (requestCode == 414) {
            if (resultCode == RESULT_OK) {
                // On success the page closes with 703, the same result as a direct submit.
                setResult(703);
                finish();
            }
        } else if (requestCode == 442) {
            if (resultCode == 701) {
                // 701 is the code finishWithResult uses for returning edited data, so the returned
                // partyData replaces the current one and onResume redisplays its goods.
                partyData = (PartyData) data.getSerializableExtra("key_bundle_data");
            }
        }
    }

    /**
     * Created lazily on the first showProgress and reused for every later call.
     */
    private ProgressDialog progressDialog;

    private void showProgress() {
        // With network type code 0 only a toast is shown and no dialog opens.
        if (DeviceUtils.getNetworkTypeCode() == 0) {
            AppContext.showToast(R.string.error_network_get_data);
        } else {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
                // The dialog starts non-cancelable; the delayed task below makes it cancelable
                // after 20 seconds.
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            }, 20000);
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Cancelable is restored before dismissing so the reused dialog does not carry the
            // locked state.
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
        }
    }

}
