/*
 * Purse screen with three rows: rebate details, points, and bank card. loadData puts the stored
 * total cash into the rebate row. Every onResume shows a progress dialog and requests the
 * account's bank cards. bankCardCallback then parses the reply and sets the bank card row's
 * subtitle to the main card, or to a not-bound text when the list is empty. Clicking the rebate or
 * bank card row opens its screen; the points row does nothing.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.bean.en.BankCardType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SettingBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPurseActivity extends BaseActivity {

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private SettingBar rebateBar;//我的返利明细
    private SettingBar integralBar;//我的积分
    private SettingBar bankCardBar;//我的储蓄卡
    private ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced as a whole by each parsed response.
     */
    private List<BankCardNewInfo> bankCards = new ArrayList<>();

    /**
     * Every bank card request made from onResume uses this callback. Both outcomes dismiss the
     * dialog that loadBankCards creates, which is the only place progressDialog is assigned.
     */
    private BaseRequest bankCardCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            progressDialog.dismiss();
            LogUtils.logError("get bankCardInfo json error");
        }

        @Override
        public void onSuccess(String response) {
            progressDialog.dismiss();
            try {
                // The reply must be a JSON object holding the cards in an "abcs" array. A missing
                // key or malformed JSON throws, is caught below and only logged, and the subtitle
                // keeps its old text.
                JSONArray array = new JSONObject(response).getJSONArray("abcs");
                bankCards = AppContext.fromJson(array.toString(),new TypeToken<List<BankCardNewInfo>>() {
                });
                if (bankCards.size() > 0) {
                    for (BankCardNewInfo info : bankCards) {
                        // A card with isMain equal to 1 is the main card. Each match overwrites
                        // the subtitle, so if several are flagged the last one shows; if none is
                        // flagged the subtitle is left unchanged.
                        if (info.getIsMain() == 1) {
                            // The subtitle is the bank name followed directly by the card-type
                            // text that BankCardType.getCardType returns for the card's type code.
                            bankCardBar.setSubTitle(info.getBankName() + BankCardType.getCardType(getApplication(), info.getCardType()));
                        }
                    }

                } else {
                    bankCardBar.setSubTitle(getString(R.string.account_mobile_phone_no_binding));
                }
            } catch (Exception e) {
                LogUtils.logError("get bankCardInfo json error" + e);
            }
        }
    };



    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.money_action_bar);
        rebateBar = (SettingBar) findViewById(R.id.setting_rebate);
        integralBar = (SettingBar) findViewById(R.id.setting_integral);
        bankCardBar = (SettingBar) findViewById(R.id.setting_bank_card);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_money;
    }

    @Override
    public void initListeners() {
        rebateBar.getSubTitleTextView().setTextColor(getResources().getColor(R.color.new_theme_red));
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

                MyPurseActivity.this.onBackPressed();
            }
        });
        rebateBar.setOnClickListener(this);
        integralBar.setOnClickListener(this);
        bankCardBar.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Any yuan signs in the stored value are removed before one is added in front, so a stored
        // "￥12.50" and a stored "12.50" both show as "￥12.50". An empty or missing setting leaves
        // the subtitle as it is.
        if(!TextUtils.isEmpty(getSetting("key_total_cash"))){
            rebateBar.setSubTitle("￥"+getSetting("key_total_cash").replace("￥",""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, so coming back from the bank card screen shows the
        // current main card.
        loadBankCards(appContext.getLoginAccount(), bankCardCallback);
    }

    @Override
    public void onClick(View v) {
        if (v == rebateBar) {
            //我的返利明细
            ActivityNavigator.openMyCashBackNew(this);
        } else if (v == integralBar) {
            //我的积分

        } else if (v == bankCardBar) {
            //我的储蓄卡
            ActivityNavigator.openMyBankCard(this);
        }
    }

    /**
     * 请求获取我的银行卡信息
     */
    public void loadBankCards(String account, BaseRequest callback) {
        // An earlier dialog is dismissed before a new one replaces the field; otherwise a dialog
        // from an earlier resume could stay on screen with no reference left to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        // The reply goes to the callback passed in; onResume always passes bankCardCallback.
        ApiRequests.getAccountBankcard(account, callback);
    }

}
