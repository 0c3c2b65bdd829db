/*
 * Shows the user's rebate totals in a CashBackFragment2 and starts a withdrawal. initListeners
 * adds the fragment and wires the action bar and empty layout. loadData requests rebate
 * statistics, or shows the empty layout's error state when offline. cashBackInfoCallback reads the
 * amounts in cents, passes formatted text to the fragment, saves it with saveSetting and enables
 * the subtitle action unless a withdrawal is pending or both totals are zero. The subtitle leads
 * to a bank card info request; withdrawCallback then opens the withdraw screen or shows a tip,
 * reading sumAvailableRebate as the last statistics response left it.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.b.a.SecretConfig;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.CashBackFragment2;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MyCashBackActivity extends BaseActivity {

    private NewActionBar actionBar;
    private Toolbar toolbar;
    /**
     * Set when the fragment is added in initListeners and read by the statistics callback to push
     * text into the fragment.
     */
    private WeakReference<CashBackFragment2> fragmentRef;

    private EmptyLayout emptyLayout;
    private FrameLayout listContainer;

    /**
     * Available rebate in cents from the last statistics response; withdrawCallback uses it for
     * both the displayed amount and the threshold check.
     */
    private long sumAvailableRebate;
    private ProgressDialog progressDialog;

    private int isWithdrew;

    private BaseRequest cashBackInfoCallback = new BaseRequest() {

        @Override
        public void onFailure(Object o) {
            // Replaces the list with error type 1 of the empty layout, only once both views have
            // been found.
            if (emptyLayout != null && listContainer != null) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setErrorType(1);
                listContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(String s) {
            emptyLayout.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            try {
                JSONObject result = new JSONObject(s);
                // Amounts arrive in cents. A missing key throws JSONException into the catch
                // below, which disables the subtitle and reuses onFailure.
                long sumTotalRebate = result.getInt("sumTotalRebate");
                isWithdrew = result.getInt("isWd");//1即已提交过提现申请，0为未申请
                sumAvailableRebate = result.getInt("sumAvailableRebate");

                if (fragmentRef.get() != null) {
                    fragmentRef.get().startLoadTask("￥" + MoneyMath.formatCents(sumTotalRebate));
                }

                // With a withdrawal pending, the fragment shows the submitted text, the same text
                // is saved under key_not_Withdrew_Cash, and the subtitle action is disabled and
                // blanked.
                if (isWithdrew == 1) {
                    if (fragmentRef != null) {
                        fragmentRef.get().setNotWithdrewCash(getString(R.string.submit_acceptance));
                        saveSetting("key_not_Withdrew_Cash", getString(R.string.submit_acceptance));
                    }

                    actionBar.setSubTitleEnabled(false);
                    actionBar.setSubTitle("");
                } else {
                    if (fragmentRef != null) {
                        fragmentRef.get().setNotWithdrewCash(getString(R.string.none_get_cash_back, "￥" + MoneyMath.formatCents(sumAvailableRebate)));
                        saveSetting("key_not_Withdrew_Cash", getString(R.string.none_get_cash_back, "￥" + MoneyMath.formatCents(sumAvailableRebate)));
                    }

                    // The action stays enabled when either total is non-zero. For example, total
                    // 500 and available 0 still enables it, and withdrawCallback then decides by
                    // the available amount.
                    if ((sumTotalRebate == 0) && (sumAvailableRebate == 0)) {
                        actionBar.setSubTitleEnabled(false);
                    } else {
                        actionBar.setSubTitleEnabled(true);
                    }

                    actionBar.setSubTitle(getString(R.string.get_cash_back));
                }

                // The formatted total is saved whatever the withdrawal state.
                saveSetting("key_total_cash", MoneyMath.formatCents(sumTotalRebate));

            } catch (Exception e) {
                LogUtils.logError("****** error" + e);
                actionBar.setSubTitleEnabled(false);
                onFailure(e);
            }
        }
    };

    private BaseRequest withdrawCallback = new BaseRequest() {
        @Override
        public void onFailure(Object o) {
            // Navigation happens only when a dialog exists, that is after requestWithLoading has
            // run.
            if (progressDialog != null) {
                progressDialog.dismiss();

                ActivityNavigator.openBindingBankCard(MyCashBackActivity.this, 0, null);//直接进添加银行卡页面
            }
        }

        @Override
        public void onSuccess(String s) {
            if (progressDialog != null)
                progressDialog.dismiss();

            try {
                JSONObject result = new JSONObject(s);
                String tailCardNo = result.getString("tailCardNo");
                String cardholderName = result.getString("cardholderName");

                BundleData data = new BundleData();
                data.setTailCardNo(tailCardNo);
                // The cardholder name arrives encrypted and is decrypted with the token key;
                // tailCardNo is passed as received.
                data.setCardholderName(SecretConfig.getInstance(MyCashBackActivity.this).decryptWithTokenKey(cardholderName));

                data.setmNoneWithdrew("￥" + MoneyMath.formatCents(sumAvailableRebate));

                // Branches on the converted available amount. Above 1 it opens the withdraw screen
                // with the card details, exactly 0 shows the no-rebate tip, and anything else,
                // such as exactly 1, shows the minimum-amount tip.
                double cashMoney = MoneyMath.centsValue(sumAvailableRebate);
                if (cashMoney > 1) {
                    ActivityNavigator.openGetCashBack(MyCashBackActivity.this, data);
                } else if (cashMoney == 0) {
                    showTip(getString(R.string.get_cash_back_no_tip));
                } else {
                    showTip(getString(R.string.get_cash_back_tip));
                }
            } catch (Exception e) {
                LogUtils.logError("****** error" + e);
                AppContext.showToast(getString(R.string.json_error));
            }
        }
    };

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.my_cash_back_action_bar);
        toolbar = (Toolbar) findViewById(R.id.my_cash_back_toolbar);
        emptyLayout = (EmptyLayout) findViewById(R.id.content_my_cash_back_empty_layout);
        listContainer = (FrameLayout) findViewById(R.id.my_cash_back_list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_cash_back;
    }

    /**
     * Single-button dialog whose button only closes it.
     */
    public void showTip(String message) {
        DialogHelper.createConfirmBuilder(MyCashBackActivity.this, message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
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
                // The action bar's subtitle click opens a confirmation whose OK fetches
                // withdraw info behind a progress dialog.
                DialogHelper.createConfirmCancelBuilder(MyCashBackActivity.this, getString(R.string.get_cash_back_config_tip),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestWithLoading(appContext.getLoginAccount(), withdrawCallback);
                            }
                        }, null).show();
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the empty layout retries the statistics request and shows state 2 while waiting;
        // a successful response brings the list back.
        if (emptyLayout != null) {
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiRequests.getMyRebateStatistics(AppContext.getInstance().getLoginUser(), cashBackInfoCallback);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setErrorType(2);
                    listContainer.setVisibility(View.GONE);
                }
            });
        }

        // The fragment is added only while the activity is not finishing; commitAllowingStateLoss
        // lets the commit proceed even after instance state has been saved.
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CashBackFragment2 fragment = new CashBackFragment2();
            fragmentRef = new WeakReference<>(fragment);
            transaction.replace(R.id.my_cash_back_list, fragment);

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the empty layout in state 3 instead of the list, disables that layout and turns off
     * the subtitle action.
     */
    public void initSwipeBack() {
        listContainer.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyLayout.setErrorType(3);
        emptyLayout.setEnabled(false);

        actionBar.setSubTitleEnabled(false);
    }

    @Override
    public void loadData() {
        // Offline, no request is sent and the same error state as a failed request is shown.
        if (DeviceUtils.isNetworkAvailable(this)) {
            ApiRequests.getMyRebateStatistics(AppContext.getInstance().getLoginUser(), cashBackInfoCallback);
        } else if (emptyLayout != null && listContainer != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Any earlier dialog is dismissed before a new one is shown; the callback passed in is
     * responsible for dismissing it. This fetches bank card info, not the card list.
     */
    public void requestWithLoading(String phoneNum, BaseRequest callBack) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.getAccountBankcardInfo(phoneNum, callBack);
    }
}
