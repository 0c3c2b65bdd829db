/*
 * Edits the nickname of the User passed under "key_bundle_data". A TextWatcher keeps the last
 * accepted text in the nickname field as long as StringUtils.getCharLength of the text is below
 * 33. When an edit reaches 33 or more, the watcher puts the previously accepted text back. The
 * subtitle click checks that saved value, not the live field, before copying it into the user and
 * sending it. The callback saves the user and closes the screen on success, or shows a toast on
 * failure.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.StringUtils;

public class UpdateNameAcitivity extends BaseActivity {

    NewActionBar actionBar;
    EditText nameEdit;
    /**
     * Prevents re-entry: setText inside afterTextChanged fires afterTextChanged again, and while
     * this flag is true that nested call does nothing.
     */
    private boolean isSaving = false;
    private ProgressDialog progressDialog;
    private User user;

    /**
     * Only the watcher sets this, so it always holds text whose char length was below 33 when it
     * was accepted.
     */
    private String nickname;


    @Override
    public int getLayoutId() {
        return R.layout.activity_updatename;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.updatename_action_bar);
        nameEdit = (EditText) findViewById(R.id.name_edit_text);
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
                //保存用户昵称
                //首先需要判断用户昵称是否为空，然后再判断昵称是否不少于2位
                if (TextUtils.isEmpty(nickname)) {
                    AppContext.showToast(getString(R.string.register_input_nickname));
                } else if (nickname.length() < 2) {
                    // The 2 fills the minimum-length placeholder of the message. Example: "a" has
                    // length 1 and gets this toast, while "ab" is accepted.
                    AppContext.showToast(getString(R.string.register_input_correct_nickname, 2));
                } else {
                    user.setNickName(nickname);
                    saveName(user);
                }
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
        //监听edittext的变化
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                if (!isSaving) {
                    String content = nameEdit.getText().toString();
                    //当小于33的时候保存下来
                    if (StringUtils.getCharLength(content) < 33) {
                        nickname = content;
                    } else {
                        isSaving = true;

                        // Restores the last accepted text and moves the cursor to its end, so the
                        // rejected keystroke seems to have been ignored.
                        nameEdit.setText(nickname);
                        nameEdit.setSelection(nickname.length());
                        isSaving = false;
                    }
                }
            }
        };
        nameEdit.addTextChangedListener(textWatcher);
    }

    public void saveName(User user) {
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        sendNameUpdate(user);
    }

    private void sendNameUpdate(User user) {
        //请求网络
        ApiRequests.updateAccountInfo(user, callback);
    }

    private BaseRequest callback = new BaseRequest() {
        @Override
        public void onFailure(Object reason) {
            progressDialog.dismiss();
            AppContext.showToast(getResources().getString(R.string.update_name_error));
        }

        @Override
        public void onSuccess(String content) {
            appContext.saveUser(user);
            progressDialog.dismiss();
            UpdateNameAcitivity.this.onBackPressed();
            UpdateNameAcitivity.this.finish();
        }
    };


    @Override
    public void loadData() {
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            user = (User) getIntent().getSerializableExtra("key_bundle_data");
            // This local shadows the field; the field is filled only when the watcher sees the
            // text set below.
            String nickname = user.getNickName();
            // A stored name whose char length is over 32 is cut to its first 16 Java chars before
            // it is shown.
            if (StringUtils.getCharLength(nickname) > 32) {
                nickname = nickname.substring(0, 16);
            }
            nameEdit.setText(nickname);
            // The preloaded name is shown in the black54 colour.
            nameEdit.setTextColor(getResources().getColor(R.color.black54));
            nameEdit.setSelection(nickname.length());
        }
    }


    @Override
    public void onClick(View view) {

    }
}
