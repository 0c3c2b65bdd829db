/*
 * Shows and edits the logged-in user's profile and album. onResume calls refreshUserInfo, which
 * copies the login user from appContext into the user field and the setting bars, and then
 * requests the album list; the album callback fills albums and imageUrls and reveals the body.
 * Clicks on the setting bars open edit screens, or a date picker for the birthday. Avatar changes
 * arrive through onCropSuccess, which uploads the cropped file and hands the returned URL to
 * uploadCallback. The birthday and avatar edits both change the shared login user before the
 * server call, restore the old value on failure, and on success save the user and call
 * refreshUserInfo again.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.AlbumInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnItemSelectListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PartyMemberListBig;
import calnelia.com.yidian.ui.widget.SettingBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountInfoActivity extends BaseActivity {
    private PartyMemberListBig memberList;
    /**
     * Set by refreshUserInfo from the login user, and passed by the click handlers to the edit
     * screens. It stays null until refreshUserInfo has found a login user.
     */
    private User user;
    private LinearLayout body;
    private EmptyLayout emptyLayout;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private NewActionBar actionBar;
    private SettingBar headIconSetting;
    private SettingBar nameSetting;
    private SettingBar signatureSetting;
    private SettingBar phoneSetting;
    private SettingBar ageSetting;
    private SettingBar sexSetting;
    private SettingBar accountSetting;
    /**
     * Filled only by albumCallback when the album request succeeds; the album grid click reads it.
     */
    private List<AlbumInfo> albums;
    /**
     * Image URLs in album order, built next to albums and passed to the image browser when a grid
     * item is chosen.
     */
    private String[] imageUrls;
    /**
     * Handles the result of the avatar upload started in onCropSuccess. That method also creates
     * the progressDialog that both callbacks dismiss.
     */
    private UploadCallback uploadCallback = new UploadCallback() {

        @Override
        public void onUploadSuccess(String url) {
            // The relative URL returned by the upload is prefixed with the image host to form the
            // stored head image address.
            String headImg = "http://img.example/" + url;
            final User user = appContext.getLoginUser();
            // The old value is kept so the failure callback can restore it. The new value is put
            // on the shared login user before the request because updateAccountInfo sends that
            // user object.
            final String oldHeadImg = user.getHeadImg();
            user.setHeadImg(headImg);

            ApiRequests.updateAccountInfo(user, new BaseRequest() {
                @Override
                public void onFailure(Object error) {
                    user.setHeadImg(oldHeadImg);
                    AppContext.showToast(R.string.updata_pwd_error);
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String content) {
                    // The user is saved locally and the bars are redrawn from it only after the
                    // server accepts the change.
                    appContext.saveUser(user);
                    refreshUserInfo();
                    progressDialog.dismiss();
                    emptyLayout.setVisibility(View.GONE);
                    body.setVisibility(View.VISIBLE);
                    appContext.aspectX = true;
                    appContext.aspectY = true;
                }
            });
        }

        @Override
        public void onUploadFailure() {
            progressDialog.dismiss();
            AppContext.showToast("上传失败");
        }
    };

    /**
     * Result handler for requestAlbums. Both outcomes hide emptyLayout and show body, so the
     * profile stays usable without albums.
     */
    private BaseRequest albumCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            LogUtils.logError("**error getAlbumInfo");
            emptyLayout.setVisibility(View.GONE);
            body.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                // Expects a JSON object holding an albums array. Gson turns the array text into
                // AlbumInfo items, and the anonymous TypeToken keeps the List element type at
                // runtime.
                JSONArray dataArray = object.getJSONArray("albums");
                albums = AppContext.fromJson(dataArray.toString(), new com.google.gson.reflect.TypeToken<List<AlbumInfo>>() {
                });
                // The array is sized to the album count, so imageUrls index i matches albums index
                // i and the grid position.
                imageUrls = new String[albums.size()];
                for (int i = 0; i < albums.size(); i++) {
                    String imgUrl = albums.get(i).getImgUrl();
                    imageUrls[i] = imgUrl;
                }
                memberList.setNumber(String.valueOf(6));
                // A transparent selector removes the grid's press highlight.
                memberList.getGridView().setSelector(new ColorDrawable(Color.TRANSPARENT));
                memberList.setAccountData(getString(R.string.my_albumInfo), albums);
                emptyLayout.setVisibility(View.GONE);
                body.setVisibility(View.VISIBLE);
                memberList.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // On a parse error the body is still revealed, as on a request failure.
                LogUtils.logError("**error getAlbumInfo");
                emptyLayout.setVisibility(View.GONE);
                body.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    public void initViews() {
        body = (LinearLayout) findViewById(R.id.account_info_body);
        emptyLayout = (EmptyLayout) findViewById(R.id.account_info_error_layout);
        memberList = (PartyMemberListBig) findViewById(R.id.account_info_img);
        accountSetting = (SettingBar) findViewById(R.id.setting_one_account);
        sexSetting = (SettingBar) findViewById(R.id.setting_sex);
        phoneSetting = (SettingBar) findViewById(R.id.setting_mible_phone);
        ageSetting = (SettingBar) findViewById(R.id.setting_age);
        signatureSetting = (SettingBar) findViewById(R.id.setting_signature);
        nameSetting = (SettingBar) findViewById(R.id.setting_name);
        headIconSetting = (SettingBar) findViewById(R.id.setting_header_icon);

        actionBar = (NewActionBar) findViewById(R.id.account_info_action_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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

            @Override
            public void onReturnClick(View view) {
                // The return click is the only handled bar click, and it acts as back.
                onBackPressed();
            }
        });

        nameSetting.setOnClickListener(this);
        signatureSetting.setOnClickListener(this);
        phoneSetting.setOnClickListener(this);
        ageSetting.setOnClickListener(this);
        sexSetting.setOnClickListener(this);
        headIconSetting.setOnClickListener(this);
        memberList.setOnClickListener(this);
        // The empty layout doubles as a retry button.
        if (emptyLayout != null) {
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network code of 0 takes the branch with the network error toast. Any other
                    // code hides the body and requests the albums again, and the album callback
                    // shows the body once more.
                    if (DeviceUtils.getNetworkTypeCode() != 0) {
                        body.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setErrorType(2);
                        requestAlbums(appContext.getLoginAccount(), albumCallback);
                    } else {
                        AppContext.showToast(R.string.error_network_get_data);
                        body.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setErrorType(1);
                    }
                }
            });
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        if (v == nameSetting) {
            // 修改昵称
            ActivityNavigator.openUpdateName((Context) this, user);
        } else if (v == signatureSetting) {
            // 修改个性签名
            ActivityNavigator.openUpdateSignature((Context) this, user);
        } else if (v == ageSetting) {
            // 选择生日
            initSwipeBack();
        } else if (v == phoneSetting) {
            //绑定或换绑手机
            if (TextUtils.isEmpty(user.getMobilePhone())) {
                // An empty phone number leads to the binding screen; an existing number leads to
                // the screen for changing the binding.
                ActivityNavigator.openBindingPhone(this, user);
            } else {
                ActivityNavigator.openUpdateBindingPhone((Context) this, user);
            }
        } else if (v == sexSetting) {
            // 修改性别
            ActivityNavigator.openUpdateGender((Context) this, user);
        } else if (v == headIconSetting) {
            //修改头像
            showPhotoChooser(body);
        } else if (v == memberList) {
            AppContext.getInstance();
            // Copies every album image URL onto user before opening the album screen. This relies
            // on albums having been filled by albumCallback.
            ArrayList<String> list = new ArrayList<>();
            for (AlbumInfo albumInfo : albums) {
                list.add(albumInfo.getImgUrl());
            }
            user.setAlbumImgs(list);
            AppContext context = appContext;
            ActivityNavigator.openPersonalAlbumNew(this, user);
        }
    }

    /**
     * Opens a date picker seeded with the stored birthday and, on submit, sends the new birthday
     * to the server.
     */
    public void initSwipeBack() {
        Date date = null;
        // The stored birthday is an eight-digit year, month and day string, sliced as 4, 2 and 2
        // characters. Date takes years since 1900 and zero-based months, so year 1995 becomes 95
        // and month 03 becomes 2.
        if (!TextUtils.isEmpty(user.getBirthdayStr())) {

            String y = user.getBirthdayStr().substring(0, 4);
            String m = user.getBirthdayStr().substring(4, 6);
            String d = user.getBirthdayStr().substring(6, 8);
            date = new Date(Integer.valueOf(y) - 1900, Integer.valueOf(m) - 1, Integer.valueOf(d));
        } else {
            // 显示时间为 1970年1月1日
            date = new Date(70, 0, 1);
        }
        // The Calendar carries the start date into the picker.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        DialogHelper.showDatePicker(this, new cn.qqtheme.framework.picker.WheelPicker.OnWheelListener<Date>() {

            @Override
            public void onSubmit(final Date selected) {
                // A new dialog is created for each submit and dismissed in either callback.
                progressDialog = DialogHelper.createProgressDialog((Context) AccountInfoActivity.this, getString(R.string.error_please_wait));
                progressDialog.show();

                final User user = appContext.getLoginUser();
                final String oldBirthday = user.getBirthdayStr();
                // The picked date is formatted with slashes and the slashes are then removed. The
                // result must leave the year, month and day digits in the order that
                // refreshUserInfo and this method slice.
                user.setBirthdayStr(DateUtils.formatSlashDate(selected).replaceAll("/", ""));

                ApiRequests.updateAccountInfo(user, new BaseRequest() {
                    @Override
                    public void onFailure(Object error) {
                        user.setBirthdayStr(oldBirthday);
                        AppContext.showToast(R.string.updata_pwd_error);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String content) {
                        // 更新年龄
                        int age = (new Date().getYear()) - (selected.getYear());
                        // The age is the difference of the two year fields only; month and day do
                        // not affect it.
                        user.setAge(age);
                        appContext.saveUser(user);
                        refreshUserInfo();
                        AppContext.showToast(R.string.updata_pwd_success);
                        progressDialog.dismiss();
                    }
                });
            }
        }, calendar, 1900, new Date().getYear() + 1899);
    }

    @Override
    protected void onCropSuccess() {
        if (cropUri != null) {
            cameraUri = null;
            progressDialog = DialogHelper.createProgressDialog((Context) AccountInfoActivity.this, getString(R.string.error_please_wait));
            progressDialog.show();
            appContext.uploadImage(this, cropUri.getPath(), uploadCallback);
            cropUri = null;
        }
    }

    @Override
    protected boolean needsCrop() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        if (DeviceUtils.getNetworkTypeCode() != 0) {
            requestAlbums(appContext.getLoginAccount(), albumCallback);
        } else {
            body.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
        }
    }

    /**
     * Copies the login user into the user field and its values onto the setting bars. Without a
     * login user, nothing changes except the album listener binding.
     */
    public void refreshUserInfo() {
        User loginUser = appContext.getLoginUser();
        if (loginUser != null) {
            user = loginUser;
            if (!TextUtils.isEmpty(loginUser.getHeadImg())) {
                headIconSetting.setImgCenter(loginUser.getHeadImg());
            }
            if (!TextUtils.isEmpty(loginUser.getNickName())) {
                nameSetting.setSubTitle(loginUser.getNickName());
            }
            if (!TextUtils.isEmpty(loginUser.getMobilePhone())) {
                // Masks the middle four digits. prefix is the first three characters and suffix is
                // everything from index 7, so 12345678901 becomes 123****8901. The number needs at
                // least seven characters.
                String number = loginUser.getMobilePhone();
                String rest = number.substring(3);
                String prefix = number.substring(0, number.length() - rest.length());
                String suffix = number.substring(7);
                phoneSetting.setSubTitle(prefix + "****" + suffix);
            } else {
                phoneSetting.setSubTitle(getString(R.string.account_mobile_phone_no_binding));
            }
            if (!TextUtils.isEmpty(loginUser.getBirthdayStr())) {
                String year = loginUser.getBirthdayStr().substring(0, 4);
                String month = loginUser.getBirthdayStr().substring(4, 6);
                String day = loginUser.getBirthdayStr().substring(6, 8);
                // Same yyyyMMdd slicing as initSwipeBack, then shown through formatSlashDate.
                Date birthday = new Date(Integer.valueOf(year) - 1900, Integer.valueOf(month) - 1, Integer.valueOf(day));
                ageSetting.setSubTitleTwo(DateUtils.formatSlashDate(birthday.getTime()));
            } else {
                ageSetting.setSubTitleTwo(getString(R.string.not_setted));
            }
            if (!TextUtils.isEmpty(loginUser.getAccount())) {
                // showAccount, when set, is shown instead of account; both are read from the login
                // user again rather than from loginUser.
                if (TextUtils.isEmpty(appContext.getLoginUser().getShowAccount())) {
                    accountSetting.setSubTitle(appContext.getLoginUser().getAccount());
                } else {
                    accountSetting.setSubTitle(appContext.getLoginUser().getShowAccount());
                }
            }
            if (!TextUtils.isEmpty(loginUser.getSignature())) {
                signatureSetting.setSubTitle(loginUser.getSignature());
            } else {
                signatureSetting.setSubTitle(getString(R.string.register_default_remark));
            }
            // Gender 1 shows 男; any other value shows 女.
            if (loginUser.getGender() == 1) {
                sexSetting.setSubTitle("男");
            } else {
                sexSetting.setSubTitle("女");
            }
        }
        // The album item listener is bound again on every refresh.
        bindAlbumListener();
    }

    /**
     * Both callers pass the login account as unionId.
     */
    public void requestAlbums(String unionId, BaseRequest callback) {
        ApiRequests.getUserAlbum(unionId, callback);
    }

    public void bindAlbumListener() {
        // Each grid item opens the image browser at position plus one, so the first item is sent
        // as 1, together with imageUrls from the latest album response.
        memberList.setOnPartyMemberListBigListener(new OnItemSelectListener() {

            @Override
            public void onItemSelected(View parent, int position) {
                ActivityNavigator.openImageBrowser(AccountInfoActivity.this, position + 1, imageUrls);
            }
        });
    }
}
