/*
 * Shows the cart held in appContext, keeps two running totals, and turns the cart into either an
 * order or a party's item list. The adapter's plus and minus callbacks keep each quantity between
 * 0 and 30, update the matching cart entries and add or subtract one unit price from the totals.
 * Dropping to zero asks before removing the item. The submit button branches on fromParty. With a
 * party it stores the cart in the PartyData and either returns it or opens party creation; without
 * one it requires login and a bound phone, then posts the cart. The request callbacks lead to
 * payment for a single order or to the order list for several.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.MerchantChooserAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.CheckOutData;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedGoodsNewActivity extends BaseActivity {

    private PartyData selectedParty;
    private OrderInfo recommendOrder;

    /**
     * These running sums are shown on the operation button. totalPrice uses discounted unit
     * prices, and totalPriceWithGoBack uses values that also fold in goBack. They change only
     * through calculateTotals, addPrice, addPriceWithCount and subtractPrice.
     */
    private double totalPrice = 0;
    private double totalPriceWithGoBack = 0;

    /**
     * Set in loadData. It is true only when the intent carries "key_bundle_data".
     */
    private boolean fromParty = false;

    private NewActionBar actionBar;
    private NoVerScrollListView goodsListView;
    private MerchantChooserAdapter goodsAdapter;
    private OperationButton operationButton;

    /**
     * Created on the first showLoading call and reused, so one dialog covers both requests.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.selected_goods_action_bar);
        goodsListView = (NoVerScrollListView) findViewById(R.id.selected_goods_list_view);
        operationButton = (OperationButton) findViewById(R.id.selected_goods_operation_button);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_order;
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
                // The action bar's subtitle click is used as "clear all".
                confirmClearAll();
            }

            @Override
            public void onReturnClick(View v) {
                SelectedGoodsNewActivity.this.onBackPressed();
            }
        });

        // The adapter shows appContext's cart list. Totals are computed here from that cart and
        // then kept current by the quantity handlers.
        goodsAdapter = new MerchantChooserAdapter(this);
        goodsAdapter.setItems(appContext.getCartItems());
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setDivider(null);
        calculateTotals();
        setupAdapterListener();
        setupOperationButton();

    }

    private void setupOperationButton() {
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View view) {
            }

            @Override
            public void onRightButtonClick(View view) {
                // A user who is not logged in gets a login prompt. A logged-in user without a
                // party who has an empty mobile phone gets a binding dialog instead of a submit.
                if (appContext.isLogin()) {
                    if (!fromParty) {
                        if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
                            String contentOne  = AppContext.getInstance()
                                    .getResources()
                                    .getString(R.string.login_cancel);
                            String contentTwo = AppContext.getInstance().getResources()
                                    .getString(R.string.go_bind_phone);

                            String message = getString(R.string.phone_detail_bind_title);
                            // The first listener opens phone binding for the logged-in user; the
                            // second does nothing, so that button only dismisses the dialog.
                            DialogHelper.createPictureTipTextBuilder(SelectedGoodsNewActivity.this,
                                    message,
                                    R.drawable.icon_binding_nomal,
                                    contentTwo,
                                    contentOne,
                                    getString(R.string.phone_detail_signed),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityNavigator.openBindingPhone(SelectedGoodsNewActivity.this, appContext.getLoginUser());
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create().show();
                        } else {
                            confirmSubmit();
                        }
                    } else {
                        // The party receives the current cart. If isCollectionIntoMerchant is true
                        // the party goes back to the caller; otherwise party creation opens and
                        // this screen closes.
                        selectedParty.setList(appContext.getCartItems());
                        if (selectedParty.isCollectionIntoMerchant()) {
                            returnPartyResult();
                        } else {
                            ActivityNavigator.openCreatePartyInfo(SelectedGoodsNewActivity.this, selectedParty);
                            SelectedGoodsNewActivity.this.finish();
                        }
                    }
                } else {
                    DialogHelper.showLoginPrompt(
                            SelectedGoodsNewActivity.this,
                            getResources().getString(R.string.error_buy_please_login_first)
                    );
                }
            }
        });
    }

    /**
     * Returns the party, with the cart attached, under "key_bundle_data" with result code 701;
     * loadData reads the party from the same key.
     */
    private void returnPartyResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", selectedParty);
        intent.putExtras(bundle);
        this.setResult(701, intent);
        finish();
    }

    @Override
    public void loadData() {
        if(getIntent().hasExtra("key_bundle_data")){
            // selectedParty stays null when the extra is absent; it is only read on the fromParty
            // path.
            selectedParty = (PartyData)getIntent().getSerializableExtra("key_bundle_data");
            fromParty = true;
        }
        else{
            fromParty = false;
        }
    }

    /**
     * Used when settlement returns more than one recommend id: it hides the dialog, shows success,
     * opens my orders and closes with result code 438.
     */
    public void initSwipeBack() {
        hideLoading();
        AppContext.showToast(getResources().getString(R.string.submit_orders_succees));
        ActivityNavigator.openMyOrders(SelectedGoodsNewActivity.this);
        setResult(438);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here keeps the count correct when the cart changed while another screen was
        // on top.
        updateSubmitButton();
    }

    private void updateSubmitButton(){
        // The count is the number of cart entries, not the sum of their quantities: two entries
        // with quantities 3 and 5 show "(2)".
        operationButton.setRightButtonText(getString(R.string.me_binding_submit) + "(" + appContext.getCartItems().size() + ")");
    }

    private void confirmSubmit() {
        // Submission starts only after the user confirms; the cancel side has no listener.
        DialogHelper.createConfirmCancelBuilder(SelectedGoodsNewActivity.this,
                getResources().getString(R.string.tip_submit_affer_number),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitOrder();
                    }
                },
                null).create().show();
    }

    private void setupAdapterListener() {
        goodsAdapter.setNumberGetDataListener(new OnViewScrollListener() {
            @Override
            public void onNumberDecreased(View v, int action, int position) {
                decreaseQuantity(position);
            }

            @Override
            public void onNumberIncreased(View v, int action, int position) {
                increaseQuantity(position);
            }

        });
    }

    /**
     * The quantity is capped at 30. At 30 the number stays the same and no price is added, but the
     * cart entry is still written and RESULT_OK is still set. Example: 4 becomes 5 and one unit
     * price is added.
     */
    private void increaseQuantity(int position) {
        final OrderItemInfo goods = goodsAdapter.getItems().get(position);
        int number = goods.getItemNum();
        boolean increased = number < 30;
        if (increased) {
            number++;
        }
        goods.setItemNum(number);
        //判断是更新已选数量还是新增
        if (appContext.getCartItems().contains(goods)) {
            for (int j = 0; j < appContext.getCartItems().size(); j++) {
                if (TextUtils.equals(goods.getId(), appContext.getCartItems().get(j).getId())) {
                    appContext.getCartItems().get(j).setItemNum(goods.getItemNum());
                    setResult(RESULT_OK);
                }
            }
        } else {
            appContext.getCartItems().add(goods);
            setResult(RESULT_OK);
        }
        if (increased) {
            addPrice(goods);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * The quantity is floored at 0. If it is still above 0 after the step, the matching cart entry
     * takes the new number and one unit price is subtracted. Example: 1 becomes 0, the cart entry
     * is set back to 1 (0 + 1) and the delete dialog opens, so the totals still count that last
     * unit. Goods not in the cart are changed only on the item itself.
     */
    private void decreaseQuantity(final int position) {
        final OrderItemInfo goods = goodsAdapter.getItems().get(position);
        int number = goods.getItemNum();
        if (number > 0) {
            number--;
        }
        goods.setItemNum(number);
        if (appContext.getCartItems().contains(goods)) {
            for (int j = 0; j < appContext.getCartItems().size(); j++) {
                if (TextUtils.equals(goods.getId(), appContext.getCartItems().get(j).getId())) {
                    if (goods.getItemNum() > 0) {
                        appContext.getCartItems().get(j).setItemNum(goods.getItemNum());
                        subtractPrice(goods);
                        setResult(RESULT_OK);
                    } else {
                        appContext.getCartItems().get(j).setItemNum(goods.getItemNum() + 1);
                        confirmDelete(goods, position);
                    }
                }
            }
        }
        goodsAdapter.notifyDataSetChanged();
    }

    private void confirmDelete(final OrderItemInfo goods, final int position) {
        // On confirm the item leaves the cart and one unit price is subtracted, matching the
        // single unit kept by decreaseQuantity; an empty cart then closes the screen. Cancelling
        // leaves the cart entry at 1.
        DialogHelper.createConfirmCancelBuilder(
                SelectedGoodsNewActivity.this,
                getString(R.string.delete_goods_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        appContext.getCartItems().remove(goods);
                        updateSubmitButton();
                        subtractPrice(goods);
                        setResult(RESULT_OK);
                        goodsAdapter.notifyDataSetChanged();
                        if (appContext.getCartItems().size() == 0) {
                            finish();
                        }
                    }
                },
                null).create().show();
    }

    private void confirmClearAll() {
        // Does nothing when the cart is already empty. Otherwise it clears the cart and closes
        // with RESULT_OK, without recomputing totals because the screen is closing.
        DialogHelper.createConfirmCancelBuilder(
                SelectedGoodsNewActivity.this,
                getString(R.string.selected_goods_del_all_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (appContext.getCartItems().size() > 0) {
                            appContext.getCartItems().clear();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                },
                null).create().show();
    }

    private void refreshPriceDisplay(){
        // Both totals are formatted by MoneyMath and prefixed with the ￥ sign.
        operationButton.setLeftTopTitle("￥" + MoneyMath.formatDecimal(totalPrice), true);
        operationButton.setLeftBottomTitle("￥" + MoneyMath.formatDecimal(totalPriceWithGoBack), true);
    }
    /**
     * Adds each item's unit prices times its quantity onto the existing totals rather than
     * resetting them, and tags each item with source type BX first.
     */
    public void calculateTotals() {
        // 计算购物车总金额
        for (OrderItemInfo item : appContext.getCartItems()) {
            item.setSourceType(ItemsSourceType.BX.getValueStr());
            addPriceWithCount(item, item.getItemNum());
        }

        refreshPriceDisplay();
    }

    public void addPrice(OrderItemInfo cartItem) {
        // Adds one unit of the item: the discounted price goes to totalPrice and the
        // goBack-adjusted price goes to totalPriceWithGoBack.
        double price = MoneyMath.centsTimesRateValue(cartItem.getOriginalPrice(), cartItem.getDiscount());

        double priceWithGoBack = MoneyMath.scaledProductValue(cartItem.getOriginalPrice(), cartItem.getDiscount(), cartItem.getGoBack());

        totalPrice = MoneyMath.add(totalPrice, price);
        totalPriceWithGoBack = MoneyMath.add(totalPriceWithGoBack, priceWithGoBack);

        refreshPriceDisplay();
    }

    public void addPriceWithCount(OrderItemInfo cartItem, int count) {
        // Uses the same unit prices as addPrice, multiplied by count through MoneyMath before they
        // are added.
        double price = MoneyMath.centsTimesRateValue(cartItem.getOriginalPrice(), cartItem.getDiscount());
        double priceWithGoBack = MoneyMath.scaledProductValue(cartItem.getOriginalPrice(), cartItem.getDiscount(), cartItem.getGoBack());

        totalPrice = MoneyMath.add(totalPrice, MoneyMath.multiply(price, count));
        totalPriceWithGoBack = MoneyMath.add(totalPriceWithGoBack, MoneyMath.multiply(priceWithGoBack, count));

        refreshPriceDisplay();
    }

    // 减去购物车项目后的价格
    public void subtractPrice(OrderItemInfo cartItem) {
        // Removes exactly one unit of the item from both totals, the inverse of addPrice.
        double price = MoneyMath.centsTimesRateValue(cartItem.getOriginalPrice(), cartItem.getDiscount());
        double priceWithGoBack = MoneyMath.scaledProductValue(cartItem.getOriginalPrice(), cartItem.getDiscount(), cartItem.getGoBack());

        totalPrice = MoneyMath.subtract(totalPrice, price);
        totalPriceWithGoBack = MoneyMath.subtract(totalPriceWithGoBack, priceWithGoBack);

        refreshPriceDisplay();
    }

    private void submitOrder() {
        // Each cart entry becomes one CheckOutData. sourceType is set twice, and the second call
        // leaves it as BX.
        List<CheckOutData> dataList = new ArrayList<>();
        for (OrderItemInfo goods : appContext.getCartItems()) {
            CheckOutData data = new CheckOutData();
            data.setId(goods.getId());
            data.setSourceType(goods.getSourceType());
            data.setItemNum(goods.getItemNum());
            data.setMerchantId(goods.getMerchantId());
            data.setSourceId(goods.getSourceId());
            data.setSourceType(ItemsSourceType.BX.getValueStr());
            dataList.add(data);
        }
        // recommendCallback handles the settlement reply.
        submitOrderRequest(appContext.getLoginUser(), dataList, recommendCallback);
    }

    public void submitOrderRequest(User user, List<CheckOutData> dataList, BaseRequest callback) {
        // The loading dialog is shown before the request and hidden by whichever callback ends the
        // flow.
        showLoading();
        ApiRequests.settleRecommend(user,"0", dataList, callback);
    }

    /**
     * Reads "recommendIds" from the settlement reply. Only JSONException is caught here. With one
     * id the dialog stays up through the detail request.
     */
    public BaseRequest recommendCallback = new BaseRequest() {
        @Override
        public void onFailure(Object failureInfo) {
            hideLoading();
        }

        @Override
        public void onSuccess(String doc) {
            try {
                JSONObject jsonObject = new JSONObject(doc);
                List<Long> list = AppContext.fromJson(jsonObject.getJSONArray("recommendIds").toString(),
                        new TypeToken<List<Long>>() {
                        });
                // One id: store it and fetch the order detail for payment. More than one: go to my
                // orders. None is shown as an error.
                if (list != null && list.size() == 1) {
                    // The stored id is read back for the detail request, and later by
                    // onActivityResult for request code 401.
                    appContext.setRecommendId(String.valueOf(list.get(0)));
                    showLoading();
                    ApiRequests.getRecommendById(appContext.getRecommendId(), "false", orderDetailCallback);
                } else if (list != null && list.size() > 1) {
                    initSwipeBack();
                } else {
                    hideLoading();
                    AppContext.showToast(getString(R.string.json_error));
                }

            } catch (JSONException je) {
                hideLoading();
                AppContext.showToast(getString(R.string.json_error));
            }
        }

    };
    /**
     * Parses the "recommend" object into OrderInfo with Gson and opens the WX pay entry screen
     * with it. Any failure while parsing or opening is logged and shown as a JSON error toast.
     */
    private BaseRequest orderDetailCallback = new BaseRequest() {

        @Override
        public void onSuccess(String doc) {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(doc);
                JSONObject objectOne = jsonObject.getJSONObject("recommend");
                recommendOrder = new Gson().fromJson(objectOne.toString(), OrderInfo.class);

                ActivityNavigator.openWXPayEntry(SelectedGoodsNewActivity.this,
                        recommendOrder,
                        false);
            } catch (Exception je) {
                LogUtils.logError("error on getting order detail");
                AppContext.showToast(getString(R.string.json_error));
            }
        }

        @Override
        public void onFailure(Object failureInfo) {
            hideLoading();
            AppContext.showToast(getString(R.string.json_error));
        }
    };

    @Override
    public void onClick(View v) {

    }

    private void showLoading() {
        // Creates the dialog once and reuses it, so repeated calls show the same dialog.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        progressDialog.show();

    }

    private void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 448 with result 403 resubmits the cart. Request 401 with result 408 opens the
        // details of the stored recommend order, then clears the stored id and closes; the id is
        // read before it is cleared.
        if (requestCode == 448) {
            if (resultCode == 403) {
                submitOrder();
            }
        } else if (requestCode == 401) {
            if (resultCode == 408) {
                ActivityNavigator.openOrderDetails(this,
                        null,
                        String.valueOf(appContext.getRecommendId()));
                appContext.setRecommendId("");
                finish();
            }
        }

    }
}
