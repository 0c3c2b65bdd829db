/*
 * Shows the rebate balance page and routes to income details, bank cards and withdrawal. Each
 * onResume fires two independent requests, rebate statistics and the card list. Each callback sets
 * its own loaded flag and calls tryShowContent, which reveals the content only after both have
 * succeeded and then resets both flags. A failure of either request shows the empty layout's error
 * state. The withdrawal row checks, in order, a bound phone, a bound card, a pending withdrawal
 * and a minimum amount before opening the withdraw screen.
 */
package calnelia.com.yidian.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.bean.en.BankCardType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SettingNewBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的返利-新
 */
public class MyCashBackNewActivity extends BaseActivity {
    private Toolbar toolbar;
    private NewActionBar actionBar;
    private TextView currentMoney;
    private TextView historyMoney;
    private SettingNewBar incomeExpenditureBar;//收支明细
    private SettingNewBar bankCardBar;//我的银行卡
    private SettingNewBar withdrawalBar;//余额提现
    private TextView askingText;//交易中
    private LinearLayout contentLayout;
    private EmptyLayout emptyLayout;
    private int isWithdrew;
    /**
     * Both amounts are in cents from the statistics response; they are converted through MoneyMath
     * only for display and comparisons.
     */
    private long availableRebate;
    private long totalRebate;

    /**
     * Each flag is set by its own successful callback and consumed together by tryShowContent, so
     * the two responses may arrive in either order.
     */
    private boolean isCashBackLoaded = false;
    private boolean isBankCardLoaded = false;

    /**
     * Replaced by each card-list response. onClick reads its size and first element, so before any
     * response arrives it is empty and withdrawal asks to bind a card.
     */
    private List<BankCardNewInfo> bankCards = new ArrayList<>();

    private BaseRequest cashBackInfoCallback = new BaseRequest() {

        @Override
        public void onFailure(Object o) {
            // Either request failing shows error type 1, even if the other one has succeeded; the
            // successful one's loaded flag stays set until tryShowContent clears it.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
            contentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(String s) {
            try {
                // The flag is set before parsing, so a body that fails to parse still counts as
                // loaded for tryShowContent while the catch only logs.
                isCashBackLoaded = true;
                JSONObject result = new JSONObject(s);
                isWithdrew = result.getInt("isWd");//1即已提交过提现申请，0为未申请
                availableRebate = result.getLong("sumAvailableRebate");
                totalRebate = result.getLong("sumTotalRebate");
                tryShowContent();
                updateWithdrawState();
                updateMoneyViews();
            } catch (Exception e) {
                LogUtils.logError("****" + e.toString());
            }
        }
    };

    private BaseRequest bankCardCallback = new BaseRequest() {

        @Override
        public void onFailure(Object o) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
            contentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(String s) {
            try {
                isBankCardLoaded = true;
                JSONObject result = new JSONObject(s);
                JSONArray bankCardInfos = result.getJSONArray("abcs");

                bankCards = AppContext.fromJson(bankCardInfos.toString(),
                        new TypeToken<List<BankCardNewInfo>>() {
                        });
                // The subtitle names the card with isMain 1 plus its type. If several are marked,
                // the last one wins; if none is, the subtitle keeps its earlier text.
                if (bankCards.size() > 0) {
                    for (BankCardNewInfo info : bankCards) {
                        if (info.getIsMain() == 1) {
                            bankCardBar.setSubTitle(info.getBankName() + BankCardType.getCardType(getApplication(), info.getCardType()));
                        }
                    }
                } else {
                    bankCardBar.setSubTitle(getString(R.string.cash_back_no_banding));
                }
                tryShowContent();
            } catch (Exception e) {
                LogUtils.logError("****" + e.toString());
            }
        }
    };

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.my_cash_back_new_action_bar);
        currentMoney = (TextView) findViewById(R.id.my_cash_back_new_current_money);
        historyMoney = (TextView) findViewById(R.id.my_cash_back_new_history_money);
        incomeExpenditureBar = (SettingNewBar) findViewById(R.id.my_cash_back_new_income_expenditure);
        bankCardBar = (SettingNewBar) findViewById(R.id.my_cash_back_new_me_bank_card);
        withdrawalBar = (SettingNewBar) findViewById(R.id.my_cash_back_new_balance_cash_withdrawal);
        askingText = (TextView) findViewById(R.id.my_cash_back_new_asking);
        contentLayout = (LinearLayout) findViewById(R.id.my_cash_back_new_layout);
        emptyLayout = (EmptyLayout) findViewById(R.id.my_cash_back_new_empty_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_cash_back_new;
    }

    @Override
    public void initListeners() {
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

        incomeExpenditureBar.setOnClickListener(this);
        bankCardBar.setOnClickListener(this);
        withdrawalBar.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCashBackInfo();
        loadBankCards();
    }

    @Override
    public void onClick(View v) {
        // The three setting rows registered in initListeners are the only views routed here.
        if (v == incomeExpenditureBar) {
            ActivityNavigator.openIncomeDetailed(this);
        } else if (v == bankCardBar) {
            ActivityNavigator.openMyBankCard(this);
        } else if (v == withdrawalBar) {
            // Phone binding is checked first; without a phone number the dialog offers phone
            // binding instead of card binding.
            if (!TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
                if (bankCards.size() == 0) {
                    showWithdrawDialog(getString(R.string.cash_back_get_cash_banding_bank_card), true);
                } else if (isWithdrew == 1) {
                    showTip(getString(R.string.cash_back_asking_dialog_tip));
                } else if (MoneyMath.centsValue(availableRebate) < 300) {
                    showTip(getString(R.string.cash_back_withdrawal_error));
                } else {
                    // The first card in the list is used, which need not be the one marked main.
                    // It carries the current available amount in yuan, as the withdraw screens show it.
                    bankCards.get(0).setSumAvailableRebate(MoneyMath.centsValue(availableRebate));
                    ActivityNavigator.openWithdrawalsCash(this, bankCards.get(0));
                }
            } else {
                showWithdrawDialog(getString(R.string.cash_back_get_cash_banding_mobile_phone), false);
            }
        }
    }

    /**
     * Only defers to the base implementation; no result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCashBackInfo() {
        ApiRequests.getMyRebateStatistics(appContext.getLoginUser(), cashBackInfoCallback);
    }

    private void loadBankCards() {
        ApiRequests.getAccountBankcard(appContext.getLoginAccount(), bankCardCallback);
    }

    /**
     * bindBankCard picks the target of the confirm button: card binding when true, phone binding
     * for the logged-in user when false. No cancel listener is given.
     */
    private void showWithdrawDialog(String message, final boolean bindBankCard) {
        DialogHelper.createConfirmCancelBuilder(MyCashBackNewActivity.this, message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bindBankCard) {
                            ActivityNavigator.openBindingBankCard(MyCashBackNewActivity.this, 0, null);
                        } else {
                            ActivityNavigator.openBindingPhone(MyCashBackNewActivity.this, appContext.getLoginUser());
                        }
                    }
                }, null).create().show();
    }

    private void showTip(String message) {
        DialogHelper.createConfirmBuilder(MyCashBackNewActivity.this, message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /**
     * Order matters here: updateWithdrawState runs first in the callback, so a balance below 300
     * greys the withdrawal title even after that method set it dark.
     */
    private void updateMoneyViews() {
        currentMoney.setText(MoneyMath.formatCents(availableRebate));
        historyMoney.setText(getString(R.string.cash_back_history_money, MoneyMath.formatCents(totalRebate)));

        if (MoneyMath.centsValue(availableRebate) < 300) {
            withdrawalBar.getTitle().setTextColor(getResources().getColor(R.color.new_theme_grey_light));
        }
    }

    private void updateWithdrawState() {
        // A pending withdrawal shows the in-progress text and greys the withdrawal title;
        // otherwise the text is hidden and the title turns dark again.
        if (isWithdrew == 1) {
            askingText.setVisibility(View.VISIBLE);
            withdrawalBar.getTitle().setTextColor(getResources().getColor(R.color.new_theme_grey_light));
        } else {
            askingText.setVisibility(View.GONE);
            withdrawalBar.getTitle().setTextColor(getResources().getColor(R.color.new_theme_dark));
        }
    }

    private void tryShowContent() {
        // Clearing both flags means the next onResume again waits for both responses before the
        // content is shown.
        if (isCashBackLoaded && isBankCardLoaded) {
            isCashBackLoaded = false;
            isBankCardLoaded = false;
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
