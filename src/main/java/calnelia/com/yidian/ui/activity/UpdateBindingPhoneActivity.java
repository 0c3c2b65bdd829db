/*
 * Rebinds the user's phone number in two steps that share one code button. In step one the old
 * number must match the logged-in user's phone; a code is requested for it, and the submit button
 * stores the old number and code and swaps the form to the new-number fields. In step two each
 * valid new number is checked for an existing binding as it is typed, a code is requested for it,
 * and the action bar subtitle submits both numbers and codes together. Success saves the user with
 * the new number and closes the screen, while failure resets the form to step one. The handler
 * passed to appContext.startCountdown updates the code button.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.VerifyCode;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.StringUtils;

/**
 * 更换绑定手机
 */
public class UpdateBindingPhoneActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_binding_phone;
    }

    NewActionBar actionBar;
    EditText oldPhoneInput;
    EditText oldCodeInput;
    EditText newPhoneInput;
    EditText newCodeInput;
    TextView getCodeButton;
    TextView submitButton;

    /**
     * Set from sendVerifyCode's return value. The matching submit step refuses to go on until its
     * flag is true.
     */
    private boolean oldCodeSent = false;
    private boolean newCodeSent = false;
    /**
     * Exactly one of these is true. They choose which number the code button checks; initSwipeBack
     * flips them and a failed submit resets them.
     */
    private boolean stepOne = true;
    private boolean stepTwo = false;

    /**
     * phoneExists comes from the new-number binding check. oldPhoneMatches comes from comparing
     * the old number with the logged-in user's phone on every edit.
     */
    private boolean phoneExists = false;
    private boolean oldPhoneMatches = false;

    /**
     * Saved at the end of step one because the old fields are hidden by the time step two submits.
     */
    private String oldPhone;
    private String oldCode;
    private String newPhone;

    private User user;


    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.update_binding_phone_action_bar);
        oldPhoneInput = (EditText) findViewById(R.id.updatebinding_mobilephone_old);
        oldCodeInput = (EditText) findViewById(R.id.updatebinding_mobilephone_code_old);
        newPhoneInput = (EditText) findViewById(R.id.updatebinding_mobilephone_new);
        newCodeInput = (EditText) findViewById(R.id.updatebinding_mobilephone_code_new);
        getCodeButton = (TextView) findViewById(R.id.updatebinding_getcode);
        submitButton = (TextView) findViewById(R.id.update_binding_phone_submit);
    }

    @Override
    public void loadData() {
        // This user from the key_bundle_data extra is the one given the new number and saved on
        // success.
        user = (User) getIntent().getSerializableExtra("key_bundle_data");


        // checkNewPhone runs from both onTextChanged and afterTextChanged. Only numbers that pass
        // StringUtils.isValidPhone send a request.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                checkNewPhone();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkNewPhone();
            }
        };
        newPhoneInput.addTextChangedListener(textWatcher);

        TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                checkOldPhone();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkOldPhone();
            }
        };
        // The old number is re-compared on each edit, so oldPhoneMatches is current when the code
        // button is tapped.
        oldPhoneInput.addTextChangedListener(textWatcher2);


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
                // In step two initSwipeBack has set the subtitle text. A number known to be bound
                // is refused here before submitNewPhone runs its own checks.
                if (phoneExists) {
                    AppContext.showToast(getString(R.string.phone_exist));
                } else {
                    submitNewPhone();
                }
            }

            @Override
            public void onReturnClick(View view) {
                // The return click acts as back here, and the subtitle click as submit.
                UpdateBindingPhoneActivity.this.onBackPressed();
            }
        });
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {


        if (view == getCodeButton) {

            // Step one: the old number must be non-empty, well formed and equal to the logged-in
            // user's phone before a code is requested.
            if (stepOne) {
                String phone = oldPhoneInput.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    AppContext.showToast(getString(R.string.login_get_code_phone));
                    return;
                }
                if (!StringUtils.isValidPhone(phone)) {
                    AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
                    return;
                }
                if (!oldPhoneMatches) {
                    AppContext.showToast(getString(R.string.current_mobile_phone_error));
                    return;
                }

                // The handler travels in the callback's tag so that onSuccess can pass it to
                // startCountdown.
                codeCallback.setTag(handler);
                oldCodeSent = appContext.sendVerifyCode(phone, VerifyCode.UPDATE_PHONE_NUMBER_OLD.getValue(), codeCallback);
                // The button stays disabled until the request fails, the countdown ends or the step changes.
                getCodeButton.setEnabled(false);


            } else if (stepTwo) {

                // If the new number is known to be bound, the tap does nothing and the button
                // stays enabled.
                if (!phoneExists) {

                    String phone = newPhoneInput.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        AppContext.showToast(getString(R.string.login_get_code_phone));
                        return;
                    }
                    if (!StringUtils.isValidPhone(phone)) {
                        AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
                        return;
                    }
                    codeCallback.setTag(handler);
                    newCodeSent = appContext.sendVerifyCode(phone, VerifyCode.UPDATE_PHONE_NUMBER_NEW.getValue(), codeCallback);
                    getCodeButton.setEnabled(false);

                }
            }
        } else if (view == submitButton) {
            // The visible submit button ends step one.
            initSwipeBack();
        }
    }

    /**
     * Checks the old number, that a code was requested and that the code has at least 4 characters
     * ("123" is refused, "1234" passes). It then stores both and swaps the old fields and submit
     * button for the new-number fields.
     */
    public void initSwipeBack() {

        String phone = oldPhoneInput.getText().toString();
        String code = oldCodeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone));
            return;
        }
        if (!StringUtils.isValidPhone(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            return;
        }
        if (!oldCodeSent) {
            AppContext.showToast(getString(R.string.login_please_get_code));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            AppContext.showToast(getString(R.string.login_please_input_code));
            return;
        }
        if (code.length() < 4) {
            AppContext.showToast(getString(R.string.login_please_input_lenght_code, 4));
            return;
        }
        oldPhone = phone;
        oldCode = code;

        // Stops any running countdown and drops queued tick messages, so a late tick cannot
        // rewrite the button after it is reset for step two.
        appContext.stopCountdown();
        handler.removeMessages(101);

        submitButton.setVisibility(View.GONE);
        oldPhoneInput.setVisibility(View.GONE);
        oldCodeInput.setVisibility(View.GONE);
        newPhoneInput.setVisibility(View.VISIBLE);
        newCodeInput.setVisibility(View.VISIBLE);

        stepOne = false;
        stepTwo = true;
        getCodeButton.setText(getString(R.string.login_get_code));
        // This subtitle becomes the step-two submit control handled in onSubTitleClick.
        actionBar.setSubTitle(getString(R.string.me_binding));
        getCodeButton.setEnabled(true);
    }

    /**
     * The submit button is hidden in step two, so this is reached from the action bar's
     * subtitle click.
     */
    public void submitNewPhone() {

        String phone = newPhoneInput.getText().toString();
        String code = newCodeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone));
            return;
        }
        if (!StringUtils.isValidPhone(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            return;
        }
        if (phoneExists) {
            AppContext.showToast(R.string.phone_exist);
            return;
        }
        if (!newCodeSent) {
            AppContext.showToast(getString(R.string.login_please_get_code));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            AppContext.showToast(getString(R.string.login_please_input_code));
            return;
        }
        if (code.length() < 4) {
            AppContext.showToast(getString(R.string.login_please_input_lenght_code, 4));
            return;
        }
        // Kept so that submitCallback.onSuccess can write it into the user.
        newPhone = phone;
        requestBindingUpdate(user, oldPhone, oldCode, phone, code, submitCallback);

    }

    private ProgressDialog progressDialog;

    public void requestBindingUpdate(User user, String oldMobilePhone, String oldCode,
                                     String newMobilePhone, String newCode, BaseRequest resultCallback) {

        // Created here and dismissed in both branches of submitCallback, which relies on this
        // field being set first.
        progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.updateBindingPhoneNumber(this, this.user, oldMobilePhone, oldCode, newMobilePhone, newCode, resultCallback);

    }

    /**
     * Check whether the new phone number is already bound
     */
    public void checkNewPhone() {

        // Invalid or partial numbers send no request and leave phoneExists as it was.
        String phone = newPhoneInput.getText().toString();
        if (StringUtils.isValidPhone(phone)) {
            checkPhoneExists(phone, phoneCheckCallback);
        }
    }

    /**
     * check if the phone number is equals to the user's phone
     */
    public void checkOldPhone() {
        // Any number that is not a valid format resets the match to false, even if it once
        // matched.
        String phone = oldPhoneInput.getText().toString();
        if (StringUtils.isValidPhone(phone)) {
            oldPhoneMatches = appContext.getLoginUser().getMobilePhone().equals(phone);
        } else {
            oldPhoneMatches = false;
        }
    }

    // check phone
    public void checkPhoneExists(String phone, BaseRequest callback) {
        ApiRequests.checkBindingExist(phone, callback);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 101 is handled. arg1 is the remaining count shown on the button; zero or
            // less restores the button's text, blue background and enabled state.
            if (msg.what == 101) {
                int time = msg.arg1;
                if (time > 0) {
                    if (getCodeButton != null) {
                        getCodeButton.setText(String.format(getString(R.string.login_get_code_time_again), time));
                    }
                } else {
                    if (getCodeButton != null) {
                        getCodeButton.setText(getString(R.string.login_get_code));
                        getCodeButton.setBackgroundResource(R.drawable.color_blue_corner);
                        getCodeButton.setEnabled(true);
                    }
                }
            }
        }
    };

    /**
     * A failure re-enables the button at once. On success, startCountdown gets the handler that
     * onClick stored in the tag.
     */
    private BaseRequest codeCallback = new BaseRequest() {
        @Override
        public void onFailure(Object msg) {
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(String result) {
            UpdateBindingPhoneActivity.this.appContext.startCountdown(90, (Handler) getTag());
        }
    };
    /**
     * Any failure response sets phoneExists, so a failed check blocks submitting until a later
     * check succeeds. A successful check also shows the response text as a toast.
     */
    private BaseRequest phoneCheckCallback = new BaseRequest() {

        @Override
        public void onFailure(Object msg) {
            phoneExists = true;
        }

        @Override
        public void onSuccess(String result) {
            AppContext.showToast(result);
            phoneExists = false;
        }


    };

    private BaseRequest submitCallback = new BaseRequest() {
        @Override
        public void onFailure(Object msg) {
            // Failure returns the whole form to step one. The countdown and queued ticks are
            // cleared, the old fields and submit button come back, and the subtitle text is
            // emptied.
            progressDialog.dismiss();
            UpdateBindingPhoneActivity.this.appContext.stopCountdown();
            handler.removeMessages(101);

            submitButton.setVisibility(View.VISIBLE);
            oldPhoneInput.setVisibility(View.VISIBLE);
            oldCodeInput.setVisibility(View.VISIBLE);
            newPhoneInput.setVisibility(View.GONE);
            newCodeInput.setVisibility(View.GONE);

            stepOne = true;
            stepTwo = false;
            getCodeButton.setText(getString(R.string.login_get_code));
            AppContext.showToast(getString(R.string.updata_binding_phone_error));
            getCodeButton.setEnabled(true);
            actionBar.setSubTitle("");
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(String result) {
            // The new number is written into the user and saved before the screen closes.
            user.setMobilePhone(newPhone);
            UpdateBindingPhoneActivity.this.appContext.saveUser(user);
            progressDialog.dismiss();
            UpdateBindingPhoneActivity.this.appContext.stopCountdown();
            handler.removeMessages(101);
            getCodeButton.setEnabled(true);

            onBackPressed();
            finish();
        }
    };
}
