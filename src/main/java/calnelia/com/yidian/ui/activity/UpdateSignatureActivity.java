/*
 * Edits the signature of the User passed under "key_bundle_data". A TextWatcher calls
 * updateLengthText after every edit, so the counter always shows the length of the trimmed text.
 * The subtitle click checks the trimmed text, which must not be empty and may have at most 12
 * characters, then writes it into the user and sends it. saveSignature shows a progress dialog
 * before the request. The callback saves the user and closes the screen on success, or shows a
 * toast on failure.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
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
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.DialogHelper;

public class UpdateSignatureActivity extends BaseActivity {

    NewActionBar actionBar;
    EditText signatureEdit;
    /**
     * Counter label, set only through updateLengthText.
     */
    TextView lengthText;
    private ProgressDialog progressDialog;
    private User user;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_signature;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.update_signature_action_bar);
        signatureEdit = (EditText) findViewById(R.id.signature_edit_text);
        lengthText = (TextView) findViewById(R.id.signature_edit_text_length);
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
                //保存用户的签名，不能为空，长度不能超过12个字符
                String signature = signatureEdit.getText().toString().trim();
                // These checks use the trimmed text, matching the counter.
                if (TextUtils.isEmpty(signature)) {
                    AppContext.showToast(getString(R.string.account_signature_hint));
                } else if (signature.length() > 12) {
                    AppContext.showToast(getString(R.string.account_signature_length));
                } else {
                    // The same user object later goes to the server and, on success, is saved
                    // locally.
                    user.setSignature(signature);
                    saveSignature(user);
                }
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
        //监听输入变化
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLengthText();
            }
        };
        signatureEdit.addTextChangedListener(textWatcher);
    }

    public void updateLengthText() {
        // Spaces at either end are not counted. Example: "  ab " shows 2, and text made only of
        // spaces shows 0 through the else branch.
        String signatureString = signatureEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(signatureString)) {
            int length = signatureString.length();
            // The count fills the placeholder of the signature_length string.
            lengthText.setText(getString(R.string.signature_length, length));
        } else {
            lengthText.setText(getString(R.string.signature_length, 0));
        }
    }

    @Override
    public void loadData() {
        //初始化用户的数据
        user = (User) getIntent().getSerializableExtra("key_bundle_data");
        // With no user or an empty signature, the field is left as the layout set it.
        if (user != null && !TextUtils.isEmpty(user.getSignature())) {
            signatureEdit.setText(user.getSignature());
            signatureEdit.setTextColor(getResources().getColor(R.color.black54));
            //将光标移到最后
            signatureEdit.setSelection(user.getSignature().length());
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Shows the blocking dialog before the network call, and the callback dismisses it.
     */
    public void saveSignature(User user) {
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        sendSignatureUpdate(this.user);
    }


    private void sendSignatureUpdate(User user) {
        //请求网络
        ApiRequests.updateAccountInfo(user, callback);
    }

    private BaseRequest callback = new BaseRequest() {
        @Override
        public void onFailure(Object reason) {
            progressDialog.dismiss();
            // On failure the screen stays open and the edited text is kept in the field.
            AppContext.showToast(getString(R.string.updata_signature_error));
        }

        @Override
        public void onSuccess(String content) {
            // Saves the user that onSubTitleClick updated, only after the server accepted the
            // change.
            appContext.saveUser(user);
            progressDialog.dismiss();
            UpdateSignatureActivity.this.onBackPressed();
            UpdateSignatureActivity.this.finish();
        }

    };

}
