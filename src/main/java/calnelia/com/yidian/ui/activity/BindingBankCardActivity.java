/*
 * Collects the card holder's name, card number, bank branch and bank type, and submits them to
 * bind a bank card. A formatter watcher regroups the card number into blocks of four separated by
 * spaces. That watcher and the name and branch watchers all call updateSubmitState, which enables
 * submit only when all four fields are filled. Tapping the bank field opens the bank type page
 * with the current bankTypeId, and the choice returns through onActivityResult on request code
 * 436. Submit strips spaces, requires at least four digits, asks for confirmation and then calls
 * ApiRequests.bindingBankCard with a callback from initSwipeBack.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BankTypeInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

/**
 * 绑定银行卡
 */
public class BindingBankCardActivity extends BaseActivity {
    private NewActionBar actionBar;

    private TextView bottomHintView;
    private ClearEditText nameEdit;
    private ClearEditText cardNumberEdit;

    private ClearEditText bankBranchEdit;

    private TextView bankAccountView;
    private TextView submitButton;
    /**
     * Starts at 1 and is replaced by the id chosen on the bank type page; it is both the
     * preselection sent to that page and the type sent in the bind request.
     */
    private int bankTypeId = 1;

    private ProgressDialog progressDialog;
    private LinearLayout bankBranchLayout;
    private LinearLayout bankAccountLayout;
    private Toolbar toolbar;


    /**
     * Builds a fresh callback for each bind request; on success it either returns to the caller or
     * shows a toast, and both paths finish the page.
     */
    private BaseRequest initSwipeBack() {
        return new BaseRequest() {
            @Override
            public void onFailure(Object result) {
                dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                int key = getIntent().getIntExtra("key_bundle_key", 0);
                getIntent().getSerializableExtra("key_bundle_data");
                // When launched with key 401 the page returns result 402 with its own launching
                // intent, so the caller gets its original extras back.
                if (key == 401) {
                    // 绑定成功，返回402
                    setResult(402, getIntent());
                    finish();
                } else {
                    AppContext.showToast(R.string.bank_card_bind_succeed);
                    finish();
                }
            }
        };
    }

    @Override
    public void initViews() {
        bottomHintView = (TextView) findViewById(R.id.binding_card_bottom_hint);
        bankBranchLayout = (LinearLayout) findViewById(R.id.bank_card_bank_branch_layout);
        bankAccountLayout = (LinearLayout) findViewById(R.id.bank_card_chooser_bank_account_layout);
        bankBranchEdit = (ClearEditText) findViewById(R.id.bank_card_bank_branch);
        bankAccountView = (TextView) findViewById(R.id.bank_card_chooser_bank_account);
        nameEdit = (ClearEditText) findViewById(R.id.binding_card_name);
        cardNumberEdit = (ClearEditText) findViewById(R.id.binding_card_number);
        actionBar = (NewActionBar) findViewById(R.id.binding_card_action_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        submitButton = (TextView) findViewById(R.id.binding_card_submit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_binding_bank_card;
    }

    @Override
    public void initListeners() {
        // Both optional rows are made visible and the button reads "next" before any listener is
        // attached.
        bankAccountLayout.setVisibility(View.VISIBLE);
        bankBranchLayout.setVisibility(View.VISIBLE);
        submitButton.setText(getString(R.string.next));
        bottomHintView.setText(getString(R.string.bank_card_description_new));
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

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // 卡号格式化
        setupCardNumberFormatter();
        // 按钮状态设置
        setupTextWatchers();
        submitButton.setOnClickListener(this);
        bankAccountView.setOnClickListener(this);
    }

    /**
     * Formats the card number as it is typed, for example "12345" becomes "1234 5". setText inside
     * afterTextChanged fires this watcher again, and mFormatting stops that nested pass from
     * formatting a second time.
     */
    private void setupCardNumberFormatter() {
        TextWatcher cardNumberWatcher = new TextWatcher() {
            private char[] chars;
            int beforeLength = 0;
            int afterLength = 0;
            boolean mFormatting = false;
            int set_num = 0;
            private StringBuffer buf = new StringBuffer();
            int space_num = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Records the old length and how many spaces the old text held; the new space
                // count is compared with it to move the cursor.
                beforeLength = charSequence.length();
                if (buf.length() > 0) {
                    buf.delete(0, buf.length());
                }
                space_num = 0;
                for (int j = 0; j < charSequence.length(); ++j) {
                    if (charSequence.charAt(j) == ' ') {
                        space_num++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                afterLength = charSequence.length();
                buf.append(charSequence.toString());
                // Formatting runs only when the length changed and the text is longer than three
                // characters. In the nested pass caused by setText, mFormatting is still true, so
                // this branch resets it and that pass skips formatting.
                if (afterLength != beforeLength && afterLength > 3 && !mFormatting) {
                    mFormatting = true;
                } else {
                    mFormatting = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mFormatting) {
                    set_num = cardNumberEdit.getSelectionEnd();
                    // 先去掉所有空格，不管是复制的还是直接输入的
                    int i = 0;
                    // Spaces are removed by index without advancing i on a deletion, so runs of
                    // several spaces are all removed.
                    while (i < buf.length()) {
                        if (buf.charAt(i) == ' ') {
                            buf.deleteCharAt(i);
                        } else {
                            ++i;
                        }
                    }
                    int space_num_new = 0;
                    for (int j = 0; j < buf.length(); j++) {
                        // 每4位加一个空格，并修正光标
                        if ((j) % 5 == 4) {
                            buf.insert(j, ' ');
                            space_num_new++;
                        }
                    }
                    // The cursor moves forward only by the number of spaces added. Typing the
                    // fifth digit turns "12345" into "1234 5", with 0 old spaces and 1 new, so the
                    // cursor goes from 5 to 6.
                    if (space_num_new > space_num) {
                        set_num += (space_num_new - space_num);
                    }
                    chars = new char[buf.length()];
                    buf.getChars(0, buf.length(), chars, 0);
                    String formatted = buf.toString();
                    // Clamps the cursor to 0..length so setSelection never gets an index outside
                    // the new text.
                    if (set_num > formatted.length()) {
                        set_num = formatted.length();
                    } else if (set_num < 0) {
                        set_num = 0;
                    }

                    cardNumberEdit.setText(formatted);
                    Selection.setSelection(cardNumberEdit.getText(), set_num);
                    mFormatting = false;
                }
                // Runs on every change, nested passes included, because the card number field has
                // no other watcher that updates the button.
                updateSubmitState();
            }

        };

        cardNumberEdit.addTextChangedListener(cardNumberWatcher);
    }

    /**
     * The button is enabled only when name, card number, bank name and branch are all non-empty;
     * the bank name is filled only by onActivityResult.
     */
    private void updateSubmitState() {
        String name = nameEdit.getText().toString();
        String cardNumber = cardNumberEdit.getText().toString();
        String bankAccount = bankAccountView.getText().toString();
        String branch = bankBranchEdit.getText().toString();
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(bankAccount) || TextUtils.isEmpty(branch)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void setupTextWatchers() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        // The card number field is left out here because its formatter already calls
        // updateSubmitState.
        nameEdit.addTextChangedListener(watcher);
        bankBranchEdit.addTextChangedListener(watcher);
    }


    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            // 开始绑卡
            final String cardNumber = cardNumberEdit.getText().toString().replaceAll(" ", "");
            final String name = nameEdit.getText().toString();
            String bankAccount = bankAccountView.getText().toString();
            final String branch = bankBranchEdit.getText().toString();
            if (cardNumber.length() < 4) {
                AppContext.showToast(getString(R.string.bank_card_number_error, 4));
                return;
            }
            // Submission proceeds only when all four values are non-empty; otherwise the click
            // does nothing further.
            if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(bankAccount) && !TextUtils.isEmpty(branch)) {
                confirmBinding(cardNumber, name, bankAccount, branch);
            }
        } else if (view == bankAccountView) {
            // 弹出银行类型选择页面
            ActivityNavigator.openBankType(this, bankTypeId);
        }
    }

    private void confirmBinding(final String cardNumber, final String name, final String bankAccount, final String branch) {
        DialogHelper.createConfirmCancelBuilder(this, getString(R.string.bank_card_confirm_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the login account, the chosen bank type id and the space-free card
                        // number, with a new callback from initSwipeBack; the dialog's cancel
                        // button has no listener and only closes it.
                        ApiRequests.bindingBankCard(BindingBankCardActivity.this, appContext.getLoginAccount(),
                                bankTypeId, 1, cardNumber.replaceAll(" ", ""), name, branch, initSwipeBack());
                    }
                }, null).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so leaving the bank type page without tapping an item keeps
        // the previous choice.
        if (requestCode == 436 && resultCode == RESULT_OK) {
            BankTypeInfo bankType = (BankTypeInfo) data.getSerializableExtra("key_bank_type_id");
            bankAccountView.setText(bankType.getBankName());
            bankTypeId = bankType.getId();
            // The bank name view has no text watcher, so the button state is updated here by hand.
            updateSubmitState();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
