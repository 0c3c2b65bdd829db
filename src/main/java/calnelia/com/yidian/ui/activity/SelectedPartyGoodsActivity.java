/*
 * Shows the cart items the user has picked, grouped under their merchants. On each resume it reads
 * the cart from the app context and requests merchant info for the merchant ids of those items.
 * When the reply parses, it builds one MerchantData per distinct merchant id, holding that
 * merchant's items, and hands the list to a new adapter. A failed request or parse hides the body
 * and shows the error layout, and tapping that layout sends the request again. The bottom button
 * opens a popup, built once, whose first two items open the collection or shopping bag pages when
 * logged in, or else the login dialog.
 */
package calnelia.com.yidian.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.SelectedGoodsAdapter;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnTripleActionListener;
import calnelia.com.yidian.listener.OnViewMeasureListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.BottomPopupDialog;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectedPartyGoodsActivity extends BaseActivity {

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private NoVerScrollListView goodsList;
    private EmptyLayout errorLayout;
    private RelativeLayout bodyLayout;
    private TextView bottomButton;
    private LinearLayout popupBody;

    private BottomPopupDialog partyPopup;
    /**
     * Merchants parsed from the latest successful reply, possibly holding the same id more than
     * once.
     */
    private List<MerchantInfo> merchants;
    /**
     * Cart snapshot taken in the latest onResume; the error-layout retry and the merchant callback
     * both read this field rather than a copy.
     */
    private List<OrderItemInfo> orderItems;
    /**
     * Date passed to the collection and shopping bag pages; the popup listeners read this field at
     * click time.
     */
    private Date createDate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selected_goods;
    }

    /**
     * Uses bottomButton, errorLayout and actionBar, so it must run after initViews has found them.
     */
    @Override
    public void initListeners() {
        initSwipeBack();
        showPopup();

        // Overwrites the date showPopup may have just set. Because the popup reads the field when
        // clicked, it still gets this newer value.
        createDate = new Date();

        bottomButton.setOnClickListener(this);
        // A tap on the error layout loads the merchants again.
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMerchants(orderItems);
            }
        });

    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.selected_goods_action_bar);
        goodsList = (NoVerScrollListView) findViewById(R.id.selected_goods_list);
        errorLayout = (EmptyLayout) findViewById(R.id.selected_goods_error_layout);
        bodyLayout = (RelativeLayout) findViewById(R.id.selected_goods_body);
        bottomButton = (TextView) findViewById(R.id.selected_goods_bottom_btn);
        popupBody = (LinearLayout) findViewById(R.id.selected_goods_popup_body);

    }

    public void initSwipeBack() {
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

            // Only the return click is handled, and it leaves the screen. The other clicks are
            // ignored.
            @Override
            public void onReturnClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }

    @Override
    public void loadData() {

    }

    public void showPopup() {
        // The popup is built only once; later calls leave the existing dialog and its listeners
        // unchanged.
        if (partyPopup == null) {
            if (createDate == null) {
                createDate = new Date();
            }
            partyPopup = DialogHelper.createSelectDialog(this, new int[]{R.string.party_create_popup_tip_one,
                    R.string.party_create_popup_tip_two}, new OnTripleActionListener() {
                @Override
                public void onFirstItemClick(View v) {
                    DialogHelper.dismissDialogSafely(SelectedPartyGoodsActivity.this, partyPopup);
                    if (AppContext.getInstance().isLogin()) {
                        // Passes 1 and the screen's creation date; the shopping bag branch below
                        // passes the same pair.
                        ActivityNavigator.openMyCollection(SelectedPartyGoodsActivity.this, 1, createDate);
                    } else {
                        DialogHelper.showLoginDialog(SelectedPartyGoodsActivity.this);

                    }
                }

                @Override
                public void onSecondItemClick(View v) {
                    DialogHelper.dismissDialogSafely(SelectedPartyGoodsActivity.this, partyPopup);
                    if (AppContext.getInstance().isLogin()) {
                        ActivityNavigator.openMyShoppingBag(SelectedPartyGoodsActivity.this, 1, createDate);
                    } else {
                        DialogHelper.showLoginDialog(SelectedPartyGoodsActivity.this);
                    }
                }

                @Override
                public void onCancelClick(View v) {
                    DialogHelper.dismissDialogSafely(SelectedPartyGoodsActivity.this, partyPopup);
                }
            });
        }
    }

    /**
     * Dismissing here keeps the popup from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogSafely(this, partyPopup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so items removed or added on other screens show up when
        // returning.
        orderItems = appContext.getCartItems();

        // With a null or empty cart, no request is sent: the list is cleared and the body is shown
        // empty.
        if (orderItems != null && orderItems.size() > 0) {
            loadMerchants(orderItems);
        } else {
            goodsList.setAdapter(null);
            errorLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadMerchants(List<OrderItemInfo> orderItems) {
        // An empty list sends nothing and leaves the views as they are.
        if (orderItems.size() > 0) {
            // One id per item, duplicates kept: items from merchants 5, 5 and 7 send "5", "5",
            // "7".
            List<String> merchantIds = new ArrayList<>();
            for (OrderItemInfo item : orderItems) {
                merchantIds.add(String.valueOf(item.getMerchantId()));
            }
            ApiRequests.getMerchantInfosList(merchantIds, merchantCallback);
        }
    }

    /**
     * Merges the reply with the cart. Merchants [A(5), B(7), A(5)] and items with merchant ids 5,
     * 7, 5 give two groups: 5 holding two items and 7 holding one. Groups follow the reply's
     * order, and items whose merchant id is not in the reply are left out.
     */
    public void groupGoodsByMerchant(List<MerchantInfo> merchants, List<OrderItemInfo> orderItems) {
        List<MerchantData> merchantDatas = new ArrayList<>();
        List<MerchantInfo> merchantInfos = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Keep only the first merchant for each id
        for (MerchantInfo merchant : merchants) {
            if (!ids.contains(String.valueOf(merchant.getId()))) {
                ids.add(String.valueOf(merchant.getId()));
                merchantInfos.add(merchant);
            }
        }
        // Each item is checked against every kept merchant, so an item is placed under the one
        // merchant with its id.
        for (MerchantInfo merchant : merchantInfos) {
            MerchantData merchantData = new MerchantData();
            merchantData.setMerchantId(merchant.getId());
            merchantData.setMerchantName(merchant.getMerchantName());
            merchantData.setMerchantImg(merchant.getMerchantImg());
            List<OrderItemInfo> goods = new ArrayList<>();
            for (OrderItemInfo item : orderItems) {
                if (merchant.getId() == item.getMerchantId()) {
                    goods.add(item);
                }
            }
            merchantData.setGoodList(goods);
            merchantDatas.add(merchantData);
        }
        showGoods(merchantDatas);
    }

    /**
     * Builds a new adapter on every call, so the list reflects only the latest grouping.
     */
    public void showGoods(List<MerchantData> merchantDatas) {
        final SelectedGoodsAdapter adapter = new SelectedGoodsAdapter(this, merchantDatas);
        goodsList.setAdapter(adapter);
        adapter.setSelectedGoodsListener(new OnViewMeasureListener() {

            @Override
            public void onItemClick(View view, int position, int index) {
                // Here index is the merchant row in the list, and position is the item's place
                // within that merchant's good list.
                MerchantData data = (MerchantData) goodsList.getItemAtPosition(index);
                OrderItemInfo info = data.getGoodList().get(position);
                // Tags the item with the BX source type before the detail page opens.
                info.setSourceType(ItemsSourceType.BX.getValueStr());
                data.setMerchantImg(data.getMerchantImg());
                data.setMerchantName(data.getMerchantName());
                data.setMerchantId(data.getMerchantId());
                String accountName = info.getCreateAccount();
                ActivityNavigator.openItemDetail(SelectedPartyGoodsActivity.this, info, accountName, data);
            }

            @Override
            public void onDeleteClick(View view, int type, int position, int index) {
                MerchantData data = (MerchantData) goodsList.getItemAtPosition(index);
                OrderItemInfo info = data.getGoodList().get(position);
                // Removes the item from the app-wide cart first, so the size check below sees the
                // change.
                appContext.removeSelectedOrderItem(info);
                // Only type 1 removes the whole merchant row at index from the adapter; any other
                // type leaves the adapter untouched.
                if (type == 1) {
                    adapter.removeItem(index);
                }
                // Once the last cart item is gone, the screen closes instead of showing an empty
                // list.
                if (appContext.getCartItems().size() == 0) {
                    finish();
                }

            }
        });
        // A background-coloured divider, space_24 high, separates the merchant groups.
        int dividerHeight = AppHolder.getAppResources().getDimensionPixelOffset(R.dimen.space_24);
        goodsList.setDivider(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(
                AppHolder.getContext(), R.color.layout_background)));
        goodsList.setDividerHeight(dividerHeight);
        errorLayout.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // The bottom button is the only view given this activity as its click listener.
        if (v == bottomButton) {
            DialogHelper.showDialogIfValid(popupBody, this, partyPopup);
        }
    }

    /**
     * Shared by the first load and every retry. It groups the reply with the orderItems field as
     * it stands when the reply arrives, which a later onResume may have replaced.
     */
    private BaseRequest merchantCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            LogUtils.logError("getMerchantInfo failed");
            bodyLayout.setVisibility(View.GONE);
            // Failure hides the body, and the error layout's click handler then allows a retry.
            errorLayout.setErrorType(1);
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The reply must be an object with a "merchants" array. Any parse error is
                // logged and the error layout is shown.
                JSONArray merchantInfo = jsonObject.getJSONArray("merchants");
                merchants = AppContext.fromJson(merchantInfo.toString(), new com.google.gson.reflect.TypeToken<List<MerchantInfo>>() {
                });
                groupGoodsByMerchant(merchants, orderItems);
            } catch (Exception e) {
                LogUtils.logError("getMerchantInfo json error");
                bodyLayout.setVisibility(View.GONE);
                errorLayout.setErrorType(1);
            }
        }
    };
}
