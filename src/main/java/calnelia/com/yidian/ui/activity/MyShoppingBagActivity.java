/*
 * Hosts a shopping-bag list fragment, shows the selected totals in a bottom bar, and runs checkout
 * and deletion of checked items. initListeners adds the ShoppingBagFragment behind a weak
 * reference, and confirmDelete, deleteSelected, the delete callback and loadData all dereference
 * it. Tapping the action-bar subtitle starts deletion: checked merchants and items are removed
 * from the local list, the fragment is redrawn, and the server is asked to delete them, with a
 * failure merging them back. The bottom right button copies the checked items into OrderItem
 * objects and opens the goods-count screen, or asks the user to log in.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.ShoppingBagFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 购物袋
 **/
public class MyShoppingBagActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout root;//activity根布局

    private OperationButton operationButton;//底部价格和操作按钮

    private NewActionBar actionBar;//activity主标题和子标题

    /**
     * Set through setMerchants and read only at checkout when date is non-null.
     */
    private List<MerchantData> merchants;
    /**
     * Set in loadData only when the bundle flag is "1"; a non-null value makes checkout rebuild
     * the pay items from merchants and makes an empty bag show the party tip.
     */
    private Date date;
    /**
     * Value of the key_bundle_data extra; "1" changes the right button text and the checkout
     * target, and keeps the delete subtitle hidden.
     */
    private String bundleData;

    private String fragmentTag = ShoppingBagFragment.class.getName();
    private Context context = this;
    /**
     * Assigned when initListeners adds the fragment.
     */
    private WeakReference<ShoppingBagFragment> fragmentRef;//购物袋

    /**
     * Holds the list returned by cancelCacheTask when the delete subtitle is tapped;
     * deleteSelected edits it in place and hands it to refreshBag.
     */
    private List<MerchantData> merchantList = new ArrayList<>();//商家集合
    /**
     * Collects whole or partial merchants removed by deleteSelected until the delete request
     * answers; both callbacks clear it afterwards.
     */
    private List<MerchantData> deletedMerchants = new ArrayList<>();//临时保存删除项
    private LinearLayout partyTip;//派对提示模块

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        root = (LinearLayout) findViewById(R.id.my_shopping_bag_root);
        actionBar = (NewActionBar) findViewById(R.id.my_shopping_bag_action_bar);
        operationButton = (OperationButton) findViewById(R.id.my_shopping_bag_operation_button);
        partyTip = (LinearLayout) findViewById(R.id.my_shopping_bag_party_tip);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_shopping_bag;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
                onBackPressed();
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
                // Snapshots the fragment's list before confirming, so a later deleteSelected works
                // on this list.
                merchantList = fragmentRef.get().cancelCacheTask();
                confirmDelete();
            }

            @Override
            public void onReturnClick(View v) {
                appContext.clearSelectedOrderItems();
                onBackPressed();
            }
        });
        // The delete subtitle starts half transparent; updatePriceTitles raises it to full opacity
        // once the total price is above zero.
        actionBar.getSubTitleTextView().setAlpha(0.5f);
        if (!isFinishing()) {
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ShoppingBagFragment fragment = new ShoppingBagFragment();
            fragmentRef = new WeakReference<>(fragment);
            transaction.replace(R.id.my_shopping_bag_container, fragment, fragmentTag);
            // commitAllowingStateLoss lets the transaction run even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss();
            initSwipeBack();
        }
    }

    public void initSwipeBack() {
        operationButton.setLeftTopTitle("￥0.00", true);
        operationButton.setLeftBottomTitle("￥0.00", true);
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onRightButtonClick(View view) {
                // In date mode the pay items are rebuilt from every checked item of merchants;
                // otherwise whatever appContext already holds is sent.
                if (date != null) {
                    appContext.getShoppingBagPayItems().clear();
                    for (MerchantData merchant : merchants) {
                        for (OrderItemInfo item : merchant.getGoodList()) {
                            if (item.isChecked()) {
                                appContext.getShoppingBagPayItems().add(item);
                            }
                        }
                    }
                }
                List<OrderItemInfo> shoppingBagItemsPay = appContext.getShoppingBagPayItems();
                if (appContext.getLoginUser() != null) {
                    if (shoppingBagItemsPay.size() > 0) {
                        // Each pay item is copied field by field into an OrderItem, including its
                        // position and parent position within the bag.
                        List<OrderItem> goodsItemList = new ArrayList<>();
                        for (OrderItemInfo item : shoppingBagItemsPay) {
                            OrderItem orderItem = new OrderItem();
                            orderItem.setId(item.getId());
                            orderItem.setDiscountValue(item.getDiscount());
                            orderItem.setRatioValue(item.getGoBack());
                            orderItem.setAvlibleTime(item.getAvlibleTime());
                            orderItem.setGoodsImg(item.getItemImg());
                            orderItem.setGoodsName(item.getItemName());
                            orderItem.setGoodsOriginal(item.getOriginalPrice());
                            orderItem.setMerchantId(item.getMerchantId());
                            orderItem.setSourceId(item.getSourceId());
                            orderItem.setSourceType(item.getSourceType());
                            orderItem.setCreateAccount(item.getCreateAccount());
                            orderItem.setMerchantImg(item.getMerchantImg());
                            orderItem.setMerchantName(item.getMerchantName());
                            orderItem.setPosition(item.getPosition());
                            orderItem.setParentPosition(item.getParentPosition());
                            goodsItemList.add(orderItem);
                        }
                        BundleData incomingJson = new BundleData();
                        incomingJson.setMapList(goodsItemList);
                        incomingJson.setData("0");
                        // A bundle value of "1" opens the second goods-count screen; any other
                        // value, null included, opens the first.
                        if ("1".equals(bundleData)) {
                            ActivityNavigator.openSetGoodsNumberExist2(MyShoppingBagActivity.this, incomingJson);
                        } else {
                            ActivityNavigator.openSetGoodsNumberExist(MyShoppingBagActivity.this, incomingJson);
                        }
                        appContext.setSelectMode(bundleData);
                    } else {
                        AppContext.showToast(MyShoppingBagActivity.this.getString(R.string.no_chooser_lable));
                    }
                } else {
                    // Without a logged-in user the login dialog is shown and this activity closes.
                    DialogHelper.showLoginDialog(MyShoppingBagActivity.this);
                    finish();
                }
            }
        });
    }

    public void confirmDelete() {
        //determine if any item is checked
        int selectCount = 0;
        // Fetches the fragment's list again, separately from the copy stored in merchantList.
        List<MerchantData> currentList = fragmentRef.get().cancelCacheTask();
        // The loop stops at the first hit, so selectCount only ever ends as 0 or 1: a checked
        // merchant counts, and so does any checked item inside an unchecked merchant.
        for (int i = 0; i < currentList.size() && selectCount == 0; i++) {
            MerchantData merchant = currentList.get(i);
            if (merchant.isChecked()) {
                selectCount++;
                break;
            } else {
                for (int j = 0; j < merchant.getGoodList().size(); j++) {
                    if (merchant.getGoodList().get(j).isChecked()) {
                        selectCount++;
                        break;
                    }
                }
            }
        }
        // With nothing selected, an information dialog whose button does nothing is shown;
        // otherwise a confirm dialog calls deleteSelected when accepted.
        if (selectCount == 0) {
            DialogHelper.createConfirmBuilder(context, this.getString(R.string.null_selecte_confirm), new
                    DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            }).show();
        } else {
            DialogHelper.createConfirmDialog(context, this.getString(R.string.confirm_delete_bag_items), new
                    DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected();
                }
            }).show();
        }

    }

    /**
     * Walks merchantList in place: a checked merchant moves whole into deletedMerchants, while for
     * an unchecked one its checked items move into a new MerchantData that copies the merchant's
     * name, code, image, discount, address and id, added only if at least one item moved. Each
     * removal is followed by a decrement so the shifted element is not skipped; removing index 2
     * of 5 moves old index 3 to 2, and the decrement makes the loop visit 2 again. A merchant left
     * with no items stays in the list.
     */
    public void deleteSelected() {
        for (int i = 0; i < merchantList.size(); i++) {
            MerchantData merchant = merchantList.get(i);
            if (merchant.isChecked()) {
                deletedMerchants.add(merchant);
                merchantList.remove(i);
                i--;
            } else {
                MerchantData newMerchant = new MerchantData();
                for (int j = 0; j < merchant.getGoodList().size(); j++) {
                    OrderItemInfo currentPartyDetailInfo = merchant.getGoodList().get(j);
                    if (currentPartyDetailInfo.isChecked()) {
                        if (newMerchant.getGoodList() == null) {
                            newMerchant.setGoodList(new ArrayList<OrderItemInfo>());
                        }
                        newMerchant.getGoodList().add(currentPartyDetailInfo);
                        merchant.getGoodList().remove(j);
                        j--;
                    }
                }
                if (newMerchant.getGoodList() != null) {
                    newMerchant.setIsMerchantCheckBoxChecked(false);
                    newMerchant.setMerchantName(merchant.getMerchantName());
                    newMerchant.setMerchantCode(merchant.getMerchantCode());
                    newMerchant.setMerchantImg(merchant.getMerchantImg());
                    newMerchant.setDiscount(merchant.getDiscount());
                    newMerchant.setMerchantAddress(merchant.getMerchantAddress());
                    newMerchant.setMerchantId(merchant.getMerchantId());
                    deletedMerchants.add(newMerchant);
                }
            }
        }
        ApiRequests.deleteShoppingBagItemList(deletedMerchants, appContext
                .getLoginUser(), deleteCallback);
        deleteCallback.setShowError(false);
        // The fragment is redrawn with the trimmed list right away, before the server answers.
        fragmentRef.get().refreshBag(merchantList);
    }

    /**
     * Failure merges the removed groups back into merchantList and redraws; success resets the
     * totals, hides the bar on an empty bag and drops the deleted items from the pay list.
     */
    private BaseRequest deleteCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorBundle) {
            AppContext.showToast(R.string.failed_delete_shopping_bag_item);
            //restore deleted list
            restoreDeletedMerchants();
            fragmentRef.get().refreshBag(merchantList);

            deletedMerchants.clear();
        }

        @Override
        public void onSuccess(String responseString) {
            AppContext.showToast(R.string.delete_shopping_bag_succese_dialog);
            operationButton.setLeftTopTitle("￥0.00", true);
            operationButton.setLeftBottomTitle("￥0.00", true);
            // An empty bag after deletion clears the subtitle and hides the bottom bar.
            if (merchantList != null && merchantList.size() == 0) {
                actionBar.setSubTitle(null);
                operationButton.setVisibility(View.GONE);
            }
            //update appcontext shoppingbagitems
            for (MerchantData merchant : deletedMerchants) {
                for (OrderItemInfo item : merchant.getGoodList()) {
                    // Removes deleted items from the pay list so a later checkout does not send
                    // them.
                    if (appContext.getShoppingBagPayItems().contains(item)) {
                        appContext.removeShoppingItem(item);
                    }
                }
            }
            deletedMerchants.clear();
        }
    };

    /**
     * restore deleted items when delete fails
     */
    public void restoreDeletedMerchants() {
        // Each removed group is merged into every merchant with the same id and discount (compared
        // with ==), or appended as its own entry if none matches; a wholly removed merchant has no
        // match left and so comes back at the end of the list.
        for (int i = 0; i < deletedMerchants.size(); i++) {
            MerchantData deletedMerchant = deletedMerchants.get(i);
            boolean merged = false;
            for (int j = 0; j < merchantList.size(); j++) {
                MerchantData merchant = merchantList.get(j);
                if (deletedMerchant.getMerchantId() == merchant.getMerchantId() &&
                        merchant.getDiscount() == deletedMerchant.getDiscount()) {
                    for (OrderItemInfo item : deletedMerchant.getGoodList()) {
                        merchant.getGoodList().add(item);
                    }
                    merged = true;
                }
            }
            if (!merged) {
                merchantList.add(deletedMerchant);
            }
        }
    }

    @Override
    public void loadData() {
        // Without this extra, bundleData stays null and the normal mode applies.
        if (getIntent().getStringExtra("key_bundle_data") != null) {
            bundleData = getIntent().getStringExtra("key_bundle_data");
            if ("1".equals(bundleData)) {
                date = new Date();
                // The fresh Date is replaced at once by the serialized date from the intent.
                date = (Date) getIntent().getSerializableExtra
                        ("key_bundle_date");
                // Needs fragmentRef, which initListeners assigns.
                fragmentRef.get().setFilterDate(date);
                // In this mode the delete subtitle is emptied and the right button reads next.
                actionBar.setSubTitle("");
                operationButton.setRightButtonText(getResources().getString(R.string.next));
            }
        }
    }

    public void updateBottomBar(String count) {
        // A null or "0" count hides the bottom bar and shows the party tip only in date mode; any
        // other count shows the bar and the delete subtitle, unless bundleData is "1".
        if (count == null || count.equals("0")) {
            actionBar.setSubTitle("");
            operationButton.setVisibility(View.GONE);
            if (date != null) {
                partyTip.setVisibility(View.VISIBLE);
            } else {
                partyTip.setVisibility(View.GONE);
            }
        } else {
            partyTip.setVisibility(View.GONE);
            operationButton.setVisibility(View.VISIBLE);
            if (!"1".equals(bundleData)) {
                actionBar.setSubTitle(getString(R.string.delete));
            }
        }

    }

    /**
     * Both values get a ￥ prefix; totalPrice "12.50" sets the subtitle alpha to 1.0 and "0" to
     * 0.5, while a non-numeric string leaves it unchanged because the parse exception is
     * swallowed.
     */
    public void updatePriceTitles(String totalPrice, String totalCb) {
        operationButton.setLeftTopTitle("￥" + totalPrice, true);
        operationButton.setLeftBottomTitle("￥" + totalCb, true);
        try {
            Float floatTotalPrice = Float.valueOf(totalPrice);
            if (floatTotalPrice > 0) {
                actionBar.getSubTitleTextView().setAlpha(1.0f);
            } else {
                actionBar.getSubTitleTextView().setAlpha(0.5f);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 406 with RESULT_OK clears the collected items and then finishes; 411 only
        // finishes; any other result keeps the activity open.
        if (requestCode == 406) {
            if (resultCode == RESULT_OK) {
                appContext.getCollectedItems().clear();
                finish();
            }
        } else if (requestCode == 411) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Stores the list reference as given; checkout reads it in date mode.
     */
    public void setMerchants(List<MerchantData> merchantList) {
        this.merchants = merchantList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the selected order items and collected items held on appContext when the activity
        // is destroyed.
        appContext.clearSelectedOrderItems();
        appContext.getCollectedItems().clear();
    }
}
