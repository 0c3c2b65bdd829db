/*
 * Builds the party detail body: the creator header, the party title text, an info block, a grid of
 * member avatars and an order details block. setData fills the first four at once and starts a
 * request for the merchant of the first ordered item. When that request succeeds, merchantCallback
 * attaches the merchant to the shared orderInfo, fills the details view and notifies an optional
 * OnMerchantLoadedListener. Most listener setters only store their listener, which reaches the
 * children during setData or, for the grid click, in onClick; the member-grid setter passes
 * straight through.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnItemSelectListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.listener.OnViewClickListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyContentItem extends FrameLayout implements View.OnClickListener {

    private Context context;
    private LinearLayout rootLayout;
    private PartyUserItem userItem;
    private TextView descView;
    private PartyInfoItem infoItem;
    private PartyMemberListBig memberListBig;
    private OrderDetailsView detailsView;
    private PartyInfo partyInfo;
    private OrderInfo orderInfo;
    private OnViewClickListener contentItemListener;
    private OnSwipeDirectionListener userItemListener;
    private OnViewValueListener merchantInfoListener;
    private OnViewRangeListener bodyClickListener;
    /**
     * Called after the merchant data has been shown, so the owner can react once the asynchronous
     * part of setData has finished.
     */
    private OnMerchantLoadedListener merchantLoadedListener;

    public PartyContentItem(Context context) {
        this(context, null);
    }

    public PartyContentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyContentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_detail_content, this);
        rootLayout = (LinearLayout) findViewById(R.id.party_detal_content_root);
        userItem = (PartyUserItem) findViewById(R.id.party_detail_user_item);
        descView = (TextView) findViewById(R.id.party_detail_content_desc);
        infoItem = (PartyInfoItem) findViewById(R.id.party_detail_content_item);
        memberListBig = (PartyMemberListBig) findViewById(R.id.party_detail_content_item_img);
        detailsView = (OrderDetailsView) findViewById(R.id.party_detail_content_list);
        // The merchant row gets its selectable background once at inflate time; the goods rows get
        // theirs from the adapter after each merchant load.
        detailsView.getMerchantItemView().setBackgroundResource(R.drawable.selector_selectable_tran_grey_light);
        // Clicks on the member grid come back to onClick here and are forwarded to
        // contentItemListener.
        memberListBig.setOnClickListener(this);
    }

    /**
     * 设置聚会详情数据
     *
     * @param partyInfo      聚会
     * @param partyTypeInfos 聚会目的
     * @param account        本地用户的账号
     */
    public void setData(Context context, PartyInfo partyInfo, List<PartyTypeInfo> partyTypeInfos, String account) {
        // partyInfo must be non-null, because its title, creator account, users and items are all
        // read below.
        this.partyInfo = partyInfo;
        // The user-item listener is handed over only if it was set before this call.
        if (userItemListener != null) {
            userItem.setOnPartyUserItemListener(userItemListener);
        }
        userItem.setPartyContentItemData(this.partyInfo, partyTypeInfos);
        // A null or empty title shows as empty text; otherwise surrounding whitespace is trimmed.
        descView.setText(!TextUtils.isEmpty(this.partyInfo.getPartyTitle()) ? this.partyInfo.getPartyTitle().trim() : "");
        infoItem.setData(context, partyInfo);
        List<User> users = partyInfo.getUsers();
        ArrayList<String> headers = new ArrayList<>();
        if (users != null && users.size() > 0) {
            for (User partyUser : users) {
                headers.add(partyUser.getHeadImg());
            }
            memberListBig.setVisibility(VISIBLE);
            memberListBig.getGridView().setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The grid label depends on whether the local account created the party;
            // getCreateAccount must be non-null for this comparison.
            if (this.partyInfo.getCreateAccount().equals(account)) {
                memberListBig.setData(getResources().getString(R.string.selected_people), users);
            } else {
                memberListBig.setData(getResources().getString(R.string.see_people), users);
            }

        } else {
            // With no users, the whole member grid is hidden.
            memberListBig.setVisibility(GONE);
        }

        //转换数据
        orderInfo = new OrderInfo();
        orderInfo.setItems(this.partyInfo.getItems());
        if (this.partyInfo.getItems() != null && !this.partyInfo.getItems().isEmpty()) {
            // Only the first item's merchant id is requested. With no items, no request is made
            // and the details view is not filled here.
            ApiRequests.getMerchanifonById(this.partyInfo.getItems().get(0).getMerchantId() + "", merchantCallback);
        }
        // These listeners are passed to the details view at the end of each setData, so setting
        // them afterwards has no effect until the next setData.
        detailsView.setOnMerchantInfoItemListener(merchantInfoListener);
        detailsView.setOnGoodDetailBodyClickListener(bodyClickListener);

    }

    @Override
    public void onClick(View v) {
        if (v == memberListBig) {
            // contentItemListener must be set before the grid can be clicked, since it is called
            // here without a null check.
            contentItemListener.onClick(v);
        }
    }

    public void setOnGoodDetailBodyClickListener(OnViewRangeListener l) {
        bodyClickListener = l;
    }

    public void setOnMerchantInfoItemListener(OnViewValueListener l) {
        merchantInfoListener = l;
    }

    public void setOnMerchantLoadedListener(OnMerchantLoadedListener l) {
        merchantLoadedListener = l;
    }

    public void setOnPartyContentItemListener(OnViewClickListener l) {
        contentItemListener = l;
    }

    public void setOnPartyUserItemListener(OnSwipeDirectionListener l) {
        userItemListener = l;
    }

    public void setOnPartyMemberListBigListener(OnItemSelectListener l) {
        // Unlike the other setters, this goes straight to the grid, so it takes effect at any time
        // after construction.
        memberListBig.setOnPartyMemberListBigListener(l);
    }

    //获取merchant的callback
    private BaseRequest merchantCallback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            try {
                // Expects a JSON object holding a "merchant" object, which Gson maps onto
                // MerchantInfo. A parse error or missing key lands in the catch and is only
                // logged.
                JSONObject json = new JSONObject(result);
                JSONObject merchantObj = json.getJSONObject("merchant");
                MerchantInfo merchant = new Gson().fromJson(merchantObj.toString(), MerchantInfo.class);
                orderInfo.setMerchant(merchant);
                detailsView.setData(orderInfo);
                detailsView.getAdapter().setBackgroundRes(R.drawable.selector_selectable_tran_grey_light);
                if (merchantLoadedListener != null) {
                    merchantLoadedListener.onLoaded();
                }
            } catch (Exception e) {
                LogUtils.logError("**" + e.toString());
            }
        }

        @Override
        public void onFailure(Object message) {

        }
    };

    public interface OnMerchantLoadedListener {
        void onLoaded();
    }

}
