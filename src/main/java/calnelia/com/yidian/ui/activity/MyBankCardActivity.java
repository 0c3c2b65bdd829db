/*
 * Shows the logged-in account's bank card and lets the user unbind it or go add one. Each onResume
 * shows a progress dialog and requests the account's cards. bankCardInfoCallback dismisses the
 * dialog, parses the "abcs" array into bankCards and hands it to showBankCards, which shows either
 * the first card or the add-card body. Deleting asks for confirmation, then sends an unbind
 * request for the first card in bankCards, the same list the fetch filled.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewSimpleListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.BankCardItem;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity {
    private NewActionBar actionBar;
    private BankCardItem bankCardItem;
    private LinearLayout addBody;

    private ProgressDialog progressDialog;

    private List<BankCardNewInfo> bankCards = new ArrayList<>();
    private boolean showDeleteBtn = true;

    /**
     * Builds the callback for the unbind request, or null when showDeleteBtn is false. On success
     * it swaps the card view for the add-card body without refetching, so bankCards keeps the
     * removed card until the next onResume.
     */
    private BaseRequest initSwipeBack() {
        BaseRequest baseRequest = showDeleteBtn ? new BaseRequest() {
            @Override
            public void onFailure(Object o) {
                AppContext.showToast(R.string.bank_card_unbind_failed);
            }

            @Override
            public void onSuccess(String s) {
                bankCardItem.setVisibility(View.GONE);
                addBody.setVisibility(View.VISIBLE);

                AppContext.showToast(R.string.bank_card_unbind_succeed);
            }
        } : null;
        return baseRequest;
    }

    /**
     * Both paths first dismiss the dialog opened by requestWithLoading. A parse error falls back
     * to an empty list, which shows the add-card body. A failed request only logs and leaves the
     * views as they were.
     */
    private BaseRequest bankCardInfoCallback = new BaseRequest() {
        @Override
        public void onFailure(Object o) {
            progressDialog.dismiss();
            LogUtils.logError("get bankCardInfo json error");
        }

        @Override
        public void onSuccess(String s) {
            progressDialog.dismiss();

            try {
                JSONObject result = new JSONObject(s);
                JSONArray bankCardInfos = result.getJSONArray("abcs");

                bankCards.clear();
                // The TypeToken keeps the generic List type so Gson builds BankCardNewInfo
                // elements; the field is replaced by the parsed list.
                bankCards = AppContext.fromJson(bankCardInfos.toString(),
                        new TypeToken<List<BankCardNewInfo>>() {
                        });

                showBankCards(bankCards);

            } catch (Exception e) {
                LogUtils.logError("get bankCardInfo json error" + e);
                showBankCards(new ArrayList<BankCardNewInfo>());
            }
        }
    };


    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.my_bank_card_actionbar);
        bankCardItem = (BankCardItem) findViewById(R.id.my_bank_card_item);
        addBody = (LinearLayout) findViewById(R.id.my_bank_card_add_body);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_bank_card;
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

        // The same flag decides whether the delete listener is wired and whether the item shows
        // its delete button.
        if (showDeleteBtn)
            bankCardItem.setOnBankCardItemClickListener(new OnViewSimpleListener() {
                @Override
                public void onDeleteClick(View v) {
                    DialogHelper.createHtmlConfirmBuilder(MyBankCardActivity.this, getString(R.string.bank_card_unbind_hint),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unbinds the first card, the one showBankCards displays; its
                                    // id is sent as a string.
                                    ApiRequests.unbindingBankCard(appContext.getLoginAccount(), bankCards.get(0).getId() + "", initSwipeBack());
                                }
                            }).show();
                }
            });

        bankCardItem.setIsShowDeleteBtn(showDeleteBtn);
        addBody.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    /**
     * 显示银行卡
     *
     * @param bankCards
     */
    public void showBankCards(List<BankCardNewInfo> bankCards) {
        // Both views are hidden first so only one ends up visible: the first card when the list is
        // non-empty, otherwise the add-card body.
        addBody.setVisibility(View.GONE);
        bankCardItem.setVisibility(View.GONE);
        if (bankCards.size() > 0) {
            bankCardItem.setData(this, bankCards.get(0));
            bankCardItem.setVisibility(View.VISIBLE);
        } else addBody.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here refreshes the card after returning from the add-card screen opened by
        // onClick.
        requestWithLoading(appContext.getLoginAccount(), bankCardInfoCallback);
    }

    @Override
    public void onClick(View v) {
        if (v == addBody) {
            ActivityNavigator.openBindingBankCard(this, 0, null);
        }
    }

    public void requestWithLoading(String phoneNum, BaseRequest callBack) {
        // Dismisses a dialog left from an earlier call before the reference is replaced.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.getAccountBankcard(phoneNum, callBack);
    }
}
