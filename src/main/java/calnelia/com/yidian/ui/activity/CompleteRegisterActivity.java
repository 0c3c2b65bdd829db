/*
 * Second registration step: it receives the phone, verification code and password from the intent
 * and collects a nickname, remark, gender, birth date and cropped avatar. Submitting validates the
 * inputs, then uploads the avatar. A successful upload builds the image URL and calls register. A
 * successful registration logs in with the phone and password and closes the screen. The progress
 * dialog opens when the upload starts and is dismissed on upload failure, on any register result,
 * and in onResume and onDestroy.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.RegisterInfo;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.en.Gender;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.StringUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.Calendar;
import java.util.Date;

/**
 * 完善信息
 */
public class CompleteRegisterActivity extends BaseActivity {
    private String phone;
    private String verifyCode;
    private String password;

    private NewActionBar actionBar;
    private FrameLayout bodyLayout;
    private ClearEditText nicknameEdit;
    private ClearEditText remarkEdit;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private TextView submitText;
    private TextView ageText;
    private SimpleDraweeView headerImage;
    private Toolbar toolbar;
    private ImageView indicatorView;

    /**
     * Guard so the watcher ignores the change it makes itself while restoring the nickname.
     */
    private boolean updatingNickname = false;
    /**
     * Last nickname accepted by the length check; it is restored when a newer edit is too long.
     */
    private String validNickname = "";
    /**
     * Null until a date is picked; the picker then starts at 1970-01-01.
     */
    private Date birthDate;
    private Gender gender;
    /**
     * Local path of the cropped avatar; validateAndSubmit requires it before uploading.
     */
    private String headerPath;
    /**
     * Full image URL, set only after a successful upload and passed to register.
     */
    private String headerUrl;

    private ProgressDialog progressDialog;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.fill_reg_action_bar);
        bodyLayout = (FrameLayout) findViewById(R.id.fill_body);
        nicknameEdit = (ClearEditText) findViewById(R.id.fill_nickname);
        remarkEdit = (ClearEditText) findViewById(R.id.fill_remark);
        maleButton = (RadioButton) findViewById(R.id.fill_gender_male);
        femaleButton = (RadioButton) findViewById(R.id.fill_gender_female);
        submitText = (TextView) findViewById(R.id.fill_reg_submit);
        ageText = (TextView) findViewById(R.id.fill_age);
        headerImage = (SimpleDraweeView) findViewById(R.id.fill_header);
        indicatorView = (ImageView) findViewById(R.id.fill_indicator);
        toolbar = (Toolbar)findViewById(R.id.toolbar);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_complete_register;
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
                CompleteRegisterActivity.this.onBackPressed();
            }
        });

        headerImage.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        submitText.setOnClickListener(this);
        ageText.setOnClickListener(this);

    }

    @Override
    public void loadData() {

        if (getIntent().getStringExtra("key_phone") != null) {
            phone = getIntent().getStringExtra("key_phone");
        }
        if (getIntent().getStringExtra("key_code") != null) {
            verifyCode = getIntent().getStringExtra("key_code");
        }
        if (getIntent().getStringExtra("key_pwd") != null) {
            password = getIntent().getStringExtra("key_pwd");
        }

        // Male is the default, matching the case where neither radio button has been tapped.
        gender = Gender.Male;

        // finish() does not return from this method, so the watcher below is still attached before
        // the activity closes.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(password)) {
            finish();
        }


        TextWatcher nicknameWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 如果正在被修改，则忽略此次操作
                if (updatingNickname) {
                    return;
                }

                // Reads the whole field rather than the Editable s passed in; both hold the same
                // text.
                String editString = nicknameEdit.getText().toString();
                // 如果当前长度小于设定长度，就记录当前字符串
                if (StringUtils.getDisplayLength(editString) < 33) {
                    // Any display length up to 32 is accepted; 33 or more triggers the restore
                    // branch.
                    validNickname = editString;
                } else {
                    // 锁定正在修改的字段
                    updatingNickname = true;
                    // 如果当前长度超过设定的长度，就显示之前合法的字符串，并让光标指向最后位置
                    nicknameEdit.setText(validNickname);
                    // setText above calls this watcher again synchronously, and the flag makes
                    // that nested call return early; the cursor is then moved to the end of the
                    // restored text.
                    nicknameEdit.setSelection(validNickname.length());
                    // 修改完毕，取消锁定
                    updatingNickname = false;
                }
            }
        };

        nicknameEdit.addTextChangedListener(nicknameWatcher);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; all five clickable views are routed through this one
        // listener.
        if (v == headerImage) {
            showPhotoChooser(bodyLayout);
        } else if (v == femaleButton) {
            gender = Gender.Female;
        } else if (v == maleButton) {
            gender = Gender.Male;
        } else if (v == submitText) {
            validateAndSubmit();
        } else if (v == ageText) {
            initSwipeBack();
        }
    }

    /**
     * 显示时间选择界面
     */
    public void initSwipeBack() {
        if (birthDate == null) {
            // 默认日期 1970-01-01
            birthDate = new Date(70, 0, 1);
        }

        // Seeds the picker with the previously picked date, or with the 1970 default on first use.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthDate);
        // Date.getYear returns the year minus 1900, so the end year is one less than the current
        // year; for example, in 2024 getYear is 124 and the range is 1900 to 2023.
        DialogHelper.showDatePicker(this, new cn.qqtheme.framework.picker.WheelPicker.OnWheelListener<Date>() {

            @Override
            public void onSubmit(Date date) {
                // Only a submitted date fills ageText, and validateAndSubmit checks that text, so
                // the 1970 default alone does not pass validation.
                birthDate = date;
                ageText.setText(DateUtils.formatDate(birthDate));
            }
        }, calendar, 1900, new Date().getYear() + 1899);
    }

    @Override
    protected boolean needsCrop() {
        return true;
    }

    @Override
    protected void onCropSuccess() {
        // The avatar counts as set only when a crop result exists; headerPath is the value that
        // validation checks.
        if (cropUri != null) {
            cameraUri = null;
            headerPath = cropUri.getPath();
            ImageUtils.setLocalImage(headerImage, headerPath);
            // Swaps the indicator to the edit icon once an avatar is shown.
            indicatorView.setImageResource(R.drawable.icon_header_edit);
        }
    }

    private void validateAndSubmit() {
        //检测用户名
        Editable nicknameEditable = nicknameEdit.getText();
        String nickname = nicknameEditable.toString();

        // Checks run in order: empty nickname, nickname under 2 characters, missing avatar,
        // missing birth date. The first failure shows a toast and stops; for example, "a" has
        // length 1 and gets the second message.
        if (TextUtils.isEmpty(nickname)) {
            AppContext.showToast(getString(R.string.register_input_nickname));
            return;
        } else if (nickname.length() < 2) {
            AppContext.showToast(getString(R.string.register_input_correct_nickname, 2));
            return;
        }
        //检测头像
        if (TextUtils.isEmpty(headerPath)) {
            AppContext.showToast(getString(R.string.register_upload_picture));
            return;
        }

        if (TextUtils.isEmpty(ageText.getText())) {
            AppContext.showToast(getString(R.string.set_age_tip));
            return;
        }

        //上传用户头像
        uploadHeader();
    }

    private void uploadHeader() {
        // The dialog is created once and reused by later submits.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        progressDialog.show();
        //上传头像
        appContext.uploadImage(this, headerPath, uploadCallback);
    }

    private void register() {

        String nickname = nicknameEdit.getText().toString();
        String remark = remarkEdit.getText().toString();

        // An empty remark is replaced by a default string from resources.
        if (TextUtils.isEmpty(remark)) {
            remark = getString(R.string.register_default_remark);
        }
        // Every '/' is removed from the formatted birth date, so a value such as 1990/05/20 would
        // be sent as 19900520.
        ApiRequests.userRegister(this, phone, verifyCode, password, headerUrl, nickname,
                remark, DateUtils.formatSlashDate(birthDate).replaceAll("/", ""), gender.getValue(),
                registerCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes this screen when the user is already logged in, for example when returning to it
        // after registration has succeeded.
        if (appContext.isLogin()) {
            finish();
        }

        // Clears any dialog left showing when the activity comes back to the foreground.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    private void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 上传头像回调
     */
    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onUploadSuccess(String imageUrl) {
            // Prefixes the image host to the relative path returned by the upload.
            headerUrl = "http://images.example/" + imageUrl;
            register();
        }

        @Override
        public void onUploadFailure() {
            AppContext.showToast(getString(R.string.upload_failed));
            // progressDialog is non-null here because uploadHeader creates it before uploading.
            progressDialog.dismiss();
        }
    };

    /**
     * 用户注册回调
     */
    private BaseRequest registerCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            // ResultInfo errors show the message, close the dialog and reopen phone registration.
            // Other errors (already shown by BaseRequest) only close the dialog.
            if (error instanceof ResultInfo) {
                AppContext.showToast(((ResultInfo) error).getMsg());
                dismissProgress();
                ActivityNavigator.openPhoneRegister(CompleteRegisterActivity.this);
            } else {
                dismissProgress();
            }
        }

        @Override
        public void onSuccess(String data) {
            // Logs a fixed message at error level; the response body is not logged.
            LogUtils.logError("register response received");
            AppContext.showToast(getString(R.string.register_succeed));

            // Gson returns null for null or empty input, which the next check treats as a parse
            // error.
            RegisterInfo registerInfo = new Gson().fromJson(data, RegisterInfo.class);
            if (registerInfo == null || registerInfo.getUser() == null) {
                AppContext.showToast(getString(R.string.error_parse_error) + ": register info.");
            } else {
                // Copies the token and registration type from the response wrapper onto its user
                // object.
                registerInfo.getUser().setRyToken(registerInfo.getRyToken());
                registerInfo.getUser().setRegType(registerInfo.getRegType());

                // Logs in with the same phone and password that were just registered, then marks
                // the context as logged in.
                appContext.login(phone, password, null, null);
                appContext.setLoggedIn(true);
                finish();
            }
            // Runs after both branches, so the dialog closes whether or not parsing succeeded.
            dismissProgress();
        }
    };
}
