/*
 * Shows a summary of a party being created, lets the user set its title and share range, and
 * submits it. loadData reads the party, its local album paths and a source type from the launching
 * intent, then initSwipeBack fills the views. Tapping the action bar subtitle checks the title,
 * and for source type "0" also checks the selected members, before submitParty runs. Ask-for-pay
 * parties first upload their album and are then sent to the server through createCallback; other
 * parties are handed to a publish screen. The isSubmitting flag is shared by all these paths and
 * guards against a double submit.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.ImgUrlInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.bean.en.PartyType;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePartyConfirmActivity extends BaseActivity {

    private SimpleDraweeView headerImage;
    private TextView headerImgCount;
    private TextView memberCountText;
    private TextView partyTimeText;
    private TextView locationText;
    private TextView partyTypeText;
    private TextView payTypeText;
    private TextView totalPriceText;
    private TextView shareTypeText;
    private EditText titleEdit;
    private LinearLayout titleEditBg, memberCountBg;
    /**
     * Party being created, read from the intent. loadData assigns it only when both intent extras
     * are present, and the handlers below dereference it directly.
     */
    private PartyData partyData;
    /**
     * Local image paths from the intent. After a full upload round, sortUploadedImages replaces
     * its contents with the remote URLs in the original album order.
     */
    private List<String> albumUrls;
    /**
     * Title length after the latest edit. onTextChanged writes it and afterTextChanged reads it.
     */
    private int titleLength;
    private String sourceType;// "0": 选人活动
    private NewActionBar actionBar;
    private ProgressDialog progressDialog;
    /**
     * Share range sent with public parties. It starts as "2" and is replaced by the share-to
     * screen's result.
     */
    private String shareType = "2";
    /**
     * One entry is added per successful upload, in the order the callbacks arrive, each tagged
     * with its album position.
     */
    private List<ImgUrlInfo> uploadedImages = new ArrayList<ImgUrlInfo>();
    /**
     * Set on the first submit tap. It is cleared on request failure or success, on a validation
     * miss, on a cancelled 414 result, or by the 10-second timer in uploadAlbumImages.
     */
    private boolean isSubmitting = false;

    @Override
    public void initViews() {
        memberCountBg = (LinearLayout) findViewById(R.id.create_party_member_count_bg);
        totalPriceText = (TextView) findViewById(R.id.create_party_total_price_text);
        memberCountText = (TextView) findViewById(R.id.create_party_member_count_tex);
        partyTimeText = (TextView) findViewById(R.id.create_party_party_time_text);
        partyTypeText = (TextView) findViewById(R.id.create_party_party_type_text);
        payTypeText = (TextView) findViewById(R.id.create_party_pay_type_text);
        locationText = (TextView) findViewById(R.id.create_party_location_text);
        shareTypeText = (TextView) findViewById(R.id.create_party_share_type_text);
        titleEditBg = (LinearLayout) findViewById(R.id.create_party_edit_text_bg);
        titleEdit = (EditText) findViewById(R.id.create_party_edit_text);
        headerImgCount = (TextView) findViewById(R.id.create_party_header_img_count);
        headerImage = (SimpleDraweeView) findViewById(R.id.create_party_header_img);
        actionBar = (NewActionBar) findViewById(R.id.create_party_new_action_bar);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_create_party;
    }

    @Override
    public void initListeners() {
        // Only the subtitle and return callbacks act; the other overrides are left empty.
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

            // The action bar's subtitle click serves as the submit button here. isSubmitting
            // blocks a second tap while a submit is in flight, so every path below that does not
            // submit must set it back to false.
            @Override
            public void onSubTitleClick(View v) {

                if (!isSubmitting) {
                    isSubmitting = true;
                } else {
                    return;
                }

                // The title is trimmed, so input made only of spaces counts as empty and shows the
                // tip.
                String title = titleEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    partyData.setPartyTitle(title);

                    // 选人活动要有人 否则提示
                    if (sourceType.equals("0")) {

                        // 分享人数是0，需要选人
                        if (appContext.getSelectedMembers().size() > 0) {

                            submitParty();
                        } else {

                            // 选人
                            AppContext.showToast(R.string.select_party_member_tip);
                            // Reuses the share-type click handler, which for source type "0" opens
                            // the member picker.
                            shareTypeText.performClick();
                            isSubmitting = false;
                        }
                    } else {

                        submitParty();
                    }

                } else {

                    AppContext.showToast(getString(R.string.party_create_tip_one));
                    isSubmitting = false;
                }
            }

            @Override
            public void onReturnClick(View v) {

                // 返回
                onBackPressed();
            }
        });

        // These helpers attach listeners to views looked up in initViews, so those fields must
        // already be set.
        bindTitleClick();
        bindAlbumClick();
        bindShareTypeClick();
        bindTitleWatcher();
    }

    /**
     * Ask-for-pay parties need their images uploaded before the server request, so they go through
     * uploadAlbumImages. Other pay types go straight to publishParty with the local paths.
     */
    private void submitParty() {

        //AA
        if (partyData.getPartyPayType().equals(String.valueOf(PartyPayType.AskForPay.getValue()))) {
            uploadAlbumImages();
            // The submit control stays disabled while uploads run; each upload callback turns it
            // back on.
            actionBar.setSubTitleEnabled(false);
        } else {
            publishParty();
        }
    }

    @Override
    public void loadData() {
        // Both extras must be present. Otherwise sourceType, partyData and albumUrls stay null and
        // no views are filled.
        if (getIntent().getStringExtra("cache_party_type") != null
                && getIntent().getSerializableExtra("KEY_CREAT_PARTY_SAVED_DATA") != null) {
            sourceType = getIntent().getStringExtra("cache_party_type");
            // For source type "0" the member count row is hidden and the share label shows how
            // many members are already selected. Otherwise the label shows the share-to-all text.
            if (sourceType.equals("0")) {
                memberCountBg.setVisibility(View.GONE);
                shareTypeText.setText(getString(R.string.party_share_number, appContext.getSelectedMembers().size()));
            } else {
                memberCountBg.setVisibility(View.VISIBLE);
                shareTypeText.setText(R.string.party_share_type_all);
            }
            partyData = (PartyData) getIntent().getSerializableExtra("KEY_CREAT_PARTY_SAVED_DATA");
            albumUrls = (List<String>) getIntent().getSerializableExtra("KEY_CREAT_PARTY_SAVED_ALBUM");
            initSwipeBack();
            // The share range cannot be changed when the party's isPartyAskPeople flag is set.
            shareTypeText.setEnabled(!partyData.isPartyAskPeople());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 选择分享范围返回
        if (requestCode == 404 && resultCode == RESULT_OK) {
            shareType = data.getStringExtra("cache_party_type");

            if (shareType.equals("2")) {
                shareTypeText.setText(R.string.party_share_type_all);
            } else if (shareType.equals("0")) {
                shareTypeText.setText(R.string.party_share_type_ground);
            } else if (shareType.equals("1")) {
                shareTypeText.setText(R.string.party_share_type_circle);
            }
        } else if (requestCode == 421) {
            shareTypeText.setText(getString(R.string.party_share_number, appContext.getSelectedMembers().size()));
            partyData.setJoinLimit("" + appContext.getSelectedMembers().size());
        } else if (requestCode == 414) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                isSubmitting = false;
            }
        }
    }

    /**
     * The header shows the first album image and the image count. Pay type is shown as "me pay"
     * only when it equals MePay, otherwise as the other-pay label. getPartyType and getStartTime
     * must hold numeric text, since they are parsed before formatting.
     */
    public void initSwipeBack() {
        if (albumUrls != null && albumUrls.size() > 0) {
            ImageUtils.setLocalImage(headerImage,albumUrls.get(0));
            headerImgCount.setText(String.valueOf(albumUrls.size()));
        }
        locationText.setText(AppContext.getInstance().getCityName());
        if (partyData != null) {
            payTypeText.setText(partyData.getPartyPayType().equals(String.valueOf(PartyPayType.MePay.getValue())) ? R.string.party_me_pay : R.string.party_other_pay);
            partyTypeText.setText(PartyType.getPartyType(this, Integer.parseInt(partyData.getPartyType())));
            partyTimeText.setText(DateUtils.formatSlashDateTime(Long.valueOf(partyData.getStartTime())));
            memberCountText.setText(partyData.getJoinLimit());

            // With an empty or null item list the price label is left as it is.
            if (partyData.getList() != null && partyData.getList().size() > 0) {
                double total = 0.00;
                for (OrderItemInfo ibs : partyData.getList()) {
                    // Each item adds its discounted unit value times its count. For example, if
                    // centsTimesRateValue gives 10.0 and the count is 3, the item adds 30.0 to the
                    // total.
                    total = MoneyMath.add(total, MoneyMath.multiply(MoneyMath.centsTimesRateValue(ibs.getOriginalPrice(), ibs.getDiscount()), new Double(String.valueOf(ibs.getItemNum()))));
                }
                totalPriceText.setText("￥" + MoneyMath.formatDecimal(total));
            }
        }
    }

    /**
     * 创建活动结果回调
     */
    private BaseRequest createCallback = new BaseRequest() {
        @Override
        public void onSuccess(String data) {
            // The requests that use this callback are reached only through uploadAlbumImages,
            // which creates progressDialog, so the dialog is non-null here.
            isSubmitting = false;
            progressDialog.dismiss();
            progressDialog.setCancelable(true);
            actionBar.setSubTitleEnabled(true);

            AppContext.showToast(R.string.publish_party_success_ask_for_pay);
            saveSetting("KEY_NEW_PARTY_CREATED", "true");
            saveSetting("KEY_NEW_PARTY_CREATED_FOR_LIST", "true");
            // Clears the pending orders and the shared member selections held in AppContext, so
            // they do not carry over into the next party.
            appContext.clearPendingOrders();
            appContext.getSelectedMembers().clear();
            appContext.getFriendMembers().clear();
            // The result is set before finish so the caller receives OK. The detail screen opens
            // from the response's partyId.
            setResult(RESULT_OK);
            openPartyDetail(data);
            finish();
        }

        @Override
        public void onFailure(Object data) {
            // On failure the dialog is dismissed and both the submit control and the guard are
            // reset, so the user can tap submit again.
            progressDialog.dismiss();
            progressDialog.setCancelable(true);
            actionBar.setSubTitleEnabled(true);
            isSubmitting = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开活动详情
     */
    private void openPartyDetail(String data) {
        // The response must be a JSON object with a numeric partyId. Parse errors are only logged,
        // so no detail screen opens, but onSuccess still finishes this activity.
        try {
            JSONObject object = new JSONObject(data);
            long partyId = object.getLong("partyId");
            ActivityNavigator.openPartyDetail(this, partyId);
        } catch (JSONException e) {
            LogUtils.logError("**" + e);
        }
    }

    private void bindShareTypeClick() {
        shareTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before opening the member picker this sets the selectingMembers flag on
                // AppContext. It also tells the picker whether the party is ask-for-pay.
                if (sourceType.equals("0")) {
                    appContext.selectingMembers = true;
                    boolean flag = partyData.getPartyPayType().equals(String.valueOf(PartyPayType.AskForPay.getValue()));
                    ActivityNavigator.openSelectPartyMember(CreatePartyConfirmActivity.this, flag);
                } else {
                    // The current shareType is passed so the share-to screen can start from the
                    // existing choice.
                    ActivityNavigator.openSharePartyTo(CreatePartyConfirmActivity.this, shareType, 404);
                }
            }
        });
    }

    private void bindAlbumClick() {
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] urls = albumUrls.toArray(new String[albumUrls.size()]);
                ActivityNavigator.openImageBrowser(CreatePartyConfirmActivity.this, 1, urls);
            }
        });
    }

    private void bindTitleClick() {
        titleEditBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the title field focus before asking the input method service to show the
                // keyboard for it.
                titleEdit.requestFocus();
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                InputMethodManager inputManager = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(titleEdit, 0);
            }
        });
    }

    private void bindTitleWatcher() {
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a warning: the text is not cut. For example, a 120-character title shows
                // the toast again on every further edit.
                if (titleLength > 119) {
                    AppContext.showToast(R.string.create_party_edit_tip);
                }
            }
        });
    }

    /**
     * index is the image's position in albumUrls and is captured for this one upload. The returned
     * data is appended to a fixed image host prefix to form the remote URL.
     */
    private UploadCallback createUploadCallback(final int index) {
        return new UploadCallback() {

            @Override
            public void onUploadSuccess(final String data) {
                actionBar.setSubTitleEnabled(true);
                String imgUrl = "http://images.example/" + data;
                ImgUrlInfo urlInfo = new ImgUrlInfo();
                urlInfo.setIndex(index);
                urlInfo.setImgUrl(imgUrl);
                uploadedImages.add(urlInfo);

                // Publishing starts only when every image has come back. With three images, the
                // third successful callback triggers it, whichever upload that is.
                if (uploadedImages.size() == albumUrls.size()) {
                    sortUploadedImages();
                    publishParty();
                }
            }

            @Override
            public void onUploadFailure() {
                // 提示图片上传失败
                actionBar.setSubTitleEnabled(true);
                AppContext.showToast(getString(R.string.upload_failed));
                actionBar.setSubTitleEnabled(true);
                progressDialog.dismiss();
                progressDialog.setCancelable(true);
            }
        };
    }

    /**
     * 上传开始
     */
    private void uploadAlbumImages() {
        // Cancel is blocked while uploads run. After 10 seconds the posted runnable allows cancel
        // again and clears isSubmitting, so a retry is possible even if callbacks are still
        // pending.
        progressDialog = DialogHelper.createProgressDialog(CreatePartyConfirmActivity.this, getString(R.string.error_please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                progressDialog.setCancelable(true);
                isSubmitting = false;
            }
        }, 10000);

        // Cleared so that results from an earlier attempt do not count toward this attempt's size
        // check.
        uploadedImages.clear();
        // With no images there is nothing to upload and no callback would fire, so publishing
        // happens right away.
        if (albumUrls.isEmpty()) {
            publishParty();
            return;
        }
        // iter gives each callback its image's position, which sortUploadedImages later uses to
        // restore album order.
        int iter = 0;
        for (String item : albumUrls) {
            appContext.uploadImage(this, item, createUploadCallback(iter));
            iter++;
        }
    }

    private void publishParty() {
        // Source type "0" parties go out as private parties to the selected members; any other
        // source type goes out as a public party.
        if (sourceType.equals("0")) {
            // 发起私人活动
            publishGroupParty();
        } else {
            // 发布活动
            publishPublicParty();
        }
    }

    /**
     * 发布公共活动
     */
    private void publishPublicParty() {
        if (partyData.getPartyPayType().equals(String.valueOf(PartyPayType.AskForPay.getValue()))) {

            createAskForPayParty();
        } else {

            // Non-ask-for-pay public parties are not sent from here. Publish type "0", the album
            // and the share range are set on partyData, and the publish screen takes it over.
            partyData.setPartyPublishType("0");
            partyData.setAlbumList(albumUrls);
            partyData.setJoinLimit(partyData.getJoinLimit());
            partyData.setShareType(shareType);
            ActivityNavigator.openPublishParty(CreatePartyConfirmActivity.this, partyData);
        }
    }

    /**
     * 发起私人活动
     */
    private void publishGroupParty() {
        if (partyData.getPartyPayType().equals(String.valueOf(PartyPayType.AskForPay.getValue()))) {
            createAskForPayGroupParty();
        } else {
            // The same hand-off as the public case, but with publish type "1" and no share range.
            partyData.setPartyPublishType("1");
            partyData.setAlbumList(albumUrls);
            partyData.setJoinLimit(partyData.getJoinLimit());
            ActivityNavigator.openPublishParty(CreatePartyConfirmActivity.this, partyData);
        }
    }

    /**
     * Sorts by stored index, then rewrites albumUrls in place with the remote URLs, so the
     * requests send uploaded URLs rather than local paths. For example, results that arrived for
     * positions 2, 0, 1 are written back as 0, 1, 2.
     */
    private void sortUploadedImages() {
        Collections.sort(uploadedImages, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                return compareByIndex((ImgUrlInfo) obj1, (ImgUrlInfo) obj2);
            }

            public int compareByIndex(ImgUrlInfo item1, ImgUrlInfo item2) {
                return item1.getIndex().compareTo(item2.getIndex());
            }
        });

        albumUrls.clear();

        for (ImgUrlInfo item : uploadedImages) {
            albumUrls.add(item.getImgUrl());
        }
    }

    /**
     * 发起多人AA活动
     */
    private void createAskForPayParty() {
        // shareType must be numeric text because it is parsed to an int. The start time string is
        // parsed to a long and formatted by DateUtils.formatDateTime.
        ApiRequests.addPartyWithImages(partyData.getPartyTitle(), partyData.getPartyType(),
                partyData.getPartyPayType(), albumUrls, Integer
                        .valueOf(shareType).intValue(), partyData.getCreateAccount(),
                getTotalMemberCount(), partyData.getCityId(), DateUtils
                        .formatDateTime(Long.valueOf(partyData.getStartTime())), partyData
                        .getList(), createCallback);
    }


    /**
     * 获取总人数
     */
    private String getTotalMemberCount() {
        // The join limit must be numeric text. One is added for the creator, so a join limit of
        // "4" gives "5".
        int size = Integer.valueOf(partyData.getJoinLimit());
        return String.valueOf(size + 1); // 包括自己
    }

    /**
     * 发起大家AA的私人活动
     */
    private void createAskForPayGroupParty() {
        // Sends the account of each selected member, in selection order, alongside the party
        // fields.
        List<String> userList = new ArrayList<String>();
        for (PartyUser item : appContext.getSelectedMembers()) {
            userList.add(item.getUser().getAccount());
        }
        ApiRequests.addPrivacyParty(partyData.getPartyTitle(), partyData.getPartyType(),
                partyData.getPartyPayType(), this.albumUrls, partyData
                        .getCreateAccount(), getTotalMemberCount(),
                partyData.getCityId(), DateUtils.formatDateTime(Long
                        .valueOf(partyData.getStartTime())), partyData
                        .getList(), userList, createCallback);
    }
}
