/*
 * Shows a party's start time, open places, pay type and goods list, and lets the user jump to an
 * item, its picture, a merchant or the full goods list. showPartyInfo fills the text views at once
 * and asks the server for the merchant of the first item. merchantCallback then attaches that
 * merchant to an order built from the party's items, hands the order to the detail view, sets the
 * show-more link, and notifies the OnInfoLoadedListener. The party, order and merchant fields are
 * shared between these steps, so the click handlers that read them rely on showPartyInfo and the
 * callback having run.
 */
package calnelia.com.yidian.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.bean.en.PartyPayStringType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.ui.widget.OrderDetailsView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.LogUtils;

import org.json.JSONObject;

public class PartyInfoFragment extends BaseFragment {
    LinearLayout rootLayout;

    TextView beginTimeView;
    TextView joinCountView;
    TextView payTypeView;
    OrderDetailsView detailView;
    TextView showMoreView;

    private PartyInfo party;
    private OnInfoLoadedListener infoListener;
    private MerchantInfo merchant;
    private OrderInfo order;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_party_info;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        rootLayout = (LinearLayout) view.findViewById(R.id.fragment_party_info_root);

        beginTimeView = (TextView) view.findViewById(R.id.party_begin_time);
        joinCountView = (TextView) view.findViewById(R.id.party_join_count);
        payTypeView = (TextView) view.findViewById(R.id.party_pay_type);
        detailView = (OrderDetailsView) view.findViewById(R.id.party_detail_content_list);
        showMoreView = (TextView) view.findViewById(R.id.fragment_party_info_show_more);
        // Taps on the show-more link are handled by this fragment's onClick.
        showMoreView.setOnClickListener(this);

        bindInfoListener();
        bindBodyClickListener();
    }

    private void updateMoreVisibility(OrderInfo order) {
        // The link shows only when exactly 10 items are present; 9 or 11 items hide it.
        showMoreView.setVisibility(order.getItems().size() == 10 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == showMoreView) {
            // Reads party and merchant, so showPartyInfo must have run. merchant stays null until
            // merchantCallback succeeds. The party id is turned into a string by concatenation.
            ActivityNavigator.openPartyGoodsShowMore(getActivity(), party.getId() + "", merchant);
        }

    }

    private void bindInfoListener() {
        if (detailView != null) {
            detailView.setOnMerchantInfoItemListener(new OnViewValueListener() {
                @Override
                public void onMerchantClick(View view, int position, String labelName) {
                    // Each navigation out of this fragment first sets navigatedAway on the app
                    // context.
                    appContext.navigatedAway = true;
                    ActivityNavigator.openMerchantHome(getActivity(), position, labelName, null);
                }

                @Override
                public void onMerchantCheckClick(View view, int position, boolean useful) {
                }
            });
        }
    }

    private void bindBodyClickListener() {
        if (detailView != null) {
            detailView.setOnGoodDetailBodyClickListener(new OnViewRangeListener() {
                @Override
                public void onBodyClick(View v, int position, int num) {
                    // The tapped view's tag must be the OrderInfo. Its merchant, set by
                    // merchantCallback, supplies the image, name and id for the detail page.
                    if (v.getTag() != null && v.getTag() instanceof OrderInfo) {
                        appContext.navigatedAway = true;
                        OrderInfo order = (OrderInfo) v.getTag();
                        OrderItemInfo itemInfo = order.getItems().get(position);
                        MerchantInfo merchant = order.getMerchant();

                        MerchantData merchantData = new MerchantData();
                        merchantData.setMerchantImg(merchant.getMerchantImg());
                        merchantData.setMerchantName(merchant.getMerchantName());
                        merchantData.setMerchantId(merchant.getId());

                        // The detail page gets a fresh OrderItemInfo with only the listed fields
                        // copied and the source type set to BX, so the item in the list is left
                        // unchanged.
                        OrderItemInfo info = new OrderItemInfo();
                        info.setItemName(itemInfo.getItemName());
                        info.setDiscount(itemInfo.getDiscount());
                        info.setOriginalPrice(itemInfo.getOriginalPrice());
                        info.setGoBack(itemInfo.getGoBack());
                        info.setCreateAccount(itemInfo.getCreateAccount());
                        info.setId(itemInfo.getId());
                        info.setSourceType(ItemsSourceType.BX.getValueStr());
                        // A zero available time is passed on as 0L; any other value is copied as
                        // it is.
                        if (itemInfo.getAvlibleTime() != 0) {
                            info.setAvlibleTime(itemInfo.getAvlibleTime());
                        } else {
                            info.setAvlibleTime(0L);
                        }
                        info.setItemImg(itemInfo.getItemImg());

                        String userId = itemInfo.getCreateAccount();
                        ActivityNavigator.openItemDetail(getActivity(), info, userId, merchantData);
                    }
                }

                @Override
                public void onImgClick(View v, int position, int num) {
                    if (v.getTag() != null && v.getTag() instanceof OrderInfo) {
                        appContext.navigatedAway = true;
                        // The picture comes from the party's own item list at the tapped position,
                        // not from the tagged order, and is shown alone.
                        String[] images = {party.getItems().
                                get(position).getItemImg()};
                        ActivityNavigator.openImageBrowser(getActivity(), 1, images);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void showPartyInfo(PartyInfo party) {
        // Ignores the call when party is null or the fragment is not attached to a live activity,
        // since getString and the views need one.
        if (party != null && isAdded() && getActivity()!= null && !getActivity().isFinishing()) {
            this.party = party;
            // An empty formatted start time leaves the field blank.
            beginTimeView.setText(TextUtils.isEmpty(DateUtils.formatDateTime(party.getStartTime())) ? "" : DateUtils.formatDateTime(party.getStartTime()));
            // Shows one less than the join limit, followed by the people label; a limit of 5 shows
            // "4" with the label.
            joinCountView.setText(TextUtils.isEmpty(String.valueOf(party.getJoinLimit() - 1)) ? "" : String.valueOf(party.getJoinLimit() - 1) + getString(R.string.party_detail_people));
            payTypeView.setText(PartyPayStringType.getPartyPayType(getContext(), party.getPayType()));

            order = new OrderInfo();
            order.setItems(party.getItems());
            // Without items no merchant is requested, so the detail view is not filled and the
            // listener is never notified.
            if(party.getItems() != null && !party.getItems().isEmpty()) {
                // Only the first item's merchant is fetched, and the whole order is shown under
                // that one merchant.
                ApiRequests.getMerchanifonById("" + party.getItems().get(0).getMerchantId(), merchantCallback);
            }
        }
    }

    private BaseRequest merchantCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {

        }

        @Override
        public void onSuccess(String response) {
            try {
                // Expects a "merchant" object in the reply. Any parsing error goes to the catch
                // below.
                JSONObject json = new JSONObject(response).getJSONObject("merchant");
                merchant = new Gson().fromJson(json.toString(), MerchantInfo.class);

                order.setMerchant(merchant);

                detailView.setData(order);

                //showmore
                updateMoreVisibility(order);

                detailView.getAdapter().setBackgroundRes(R.drawable.selector_selectable_tran_grey_light);

                if (infoListener != null) {
                    infoListener.onInfoLoaded();
                }
            } catch (Exception e) {
                // A failure is only logged, so the listener is not notified.
                LogUtils.logError("**" + e.toString());
            }
        }
    };


    public void setInfoLoadedListener(OnInfoLoadedListener listener) {
        this.infoListener = listener;
    }

    public int measureHeight() {
        if (rootLayout != null) {
            // Measuring with UNSPECIFIED specs in both directions gives the height the layout
            // wants with no limit from a parent. Before onViewCreated has run, the method returns
            // 0.
            int specW = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
            int specH =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            rootLayout.measure(specW, specH);
            return rootLayout.getMeasuredHeight();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnInfoLoadedListener {
        void onInfoLoaded();
    }
}
