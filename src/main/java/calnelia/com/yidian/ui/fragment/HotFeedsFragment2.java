/*
 * Fragment for a city-scoped hot-feeds home screen that loads three lists (shares, merchants,
 * parties) through ApiRequests, each answered by its own BaseRequest callback that fills its
 * section, hides the section when empty and resets the swipe-refresh spinner. onStart requests
 * merchants and parties, onResume requests shares and the banner web page and draws cached hot
 * users; pull-to-refresh and tapping the empty layout request all three lists again. The three
 * callbacks share per-section empty flags, and only when all three report empty does the empty
 * state and a default-city dialog appear. Following or unfollowing from a share row shows a
 * progress dialog, tags the callback with the ShareInfo and, on success, rewrites the follow flag
 * in the shared shares list. An inner cached list loader supplies the hot-users row by publishing
 * its list into appContext and redrawing the row.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.GoodsRecommendAdapter2;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseListLoader;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewIntListener;
import calnelia.com.yidian.listener.OnViewPressListener;
import calnelia.com.yidian.listener.OnViewTripleListener;
import calnelia.com.yidian.listener.OnViewVisibilityListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.MainActivity;
import calnelia.com.yidian.ui.widget.BannerBarView;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.FancyCoverFlow.FancyCoverFlow;
import calnelia.com.yidian.ui.widget.HotMerchantGridView;
import calnelia.com.yidian.ui.widget.HotUsersItemNew;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.ui.widget.PartyActivitiesGridView;
import calnelia.com.yidian.ui.widget.YdWebView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as its own SwipeRefreshLayout's listener in initViews, so a pull-down gesture reaches
 * onRefresh.
 */
public class HotFeedsFragment2 extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener
{
    private HotUsersItemNew hotUsersView;
    /**
     * Single list instance that backs the share adapter; shareCallback clears and refills this
     * same object and updateFollowState edits its entries, so both act on what the adapter shows.
     */
    private List<ShareInfo> shares = new ArrayList<>();
    private FancyCoverFlow coverFlow;
    private YdWebView bannerWeb;
    private SwipeRefreshLayout refreshLayout;
    private HotMerchantGridView merchantGrid;
    private PartyActivitiesGridView partyGrid;
    private NoVerScrollListView shareList;
    private GoodsRecommendAdapter2 shareAdapter;
    private BannerBarView bannerBar;
    private EmptyLayout emptyLayout;
    private LinearLayout contentBody;

    /**
     * Section containers for merchants, shares and parties, shown or hidden one by one by their
     * callbacks; contentBody is the wrapper that the offline and retry paths hide as a whole.
     */
    private LinearLayout merchantContent, shareContent, partyContent;

    @Override public int getLayoutId()
    {
        return R.layout.fragment_hot_feeds_new;
    }

    /**
     * Binds every view field; the lifecycle methods and load callbacks use these fields directly,
     * so this must have run before any load is started or answered.
     */
    @Override public void initViews(View view)
    {
        hotUsersView = (HotUsersItemNew) view.findViewById(R.id.hot_feeds_new_hot_user);
        coverFlow = (FancyCoverFlow) view.findViewById(R.id.hot_feeds_new_fancyCoverFlow);
        bannerWeb = (YdWebView) view.findViewById(R.id.hot_feeds_new_banner_web);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.hot_feeds_new_swipeRefresh);
        merchantGrid = (HotMerchantGridView) view.findViewById(R.id.hot_feeds_new_hot_merchant_grid_view);
        partyGrid = (PartyActivitiesGridView) view.findViewById(R.id.hot_feeds_new_hot_party_activities_grid_view);
        shareList = (NoVerScrollListView) view.findViewById(R.id.hot_feeds_new_hot_list);
        bannerBar = (BannerBarView) view.findViewById(R.id.hot_feeds_new_more_big_vip);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.hot_feeds_new_empty_layout);
        contentBody = (LinearLayout) view.findViewById(R.id.hot_feeds_new_content_body);

        merchantContent = (LinearLayout) view.findViewById(R.id.hot_feeds_new_content_one);
        shareContent = (LinearLayout) view.findViewById(R.id.hot_feeds_new_content_two);
        partyContent = (LinearLayout) view.findViewById(R.id.hot_feeds_new_content_three);

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        refreshLayout.setOnRefreshListener(this);
        // Creates the hot-user click listeners once, so they exist before onResume's showHotUsers
        // attaches them to the row.
        initClickListeners();
        setEmptyListener();
    }

    @Override public void onStart()
    {
        super.onStart();
        // Only merchants and parties load here; shares, banner and hot users load in onResume(). A
        // network type of 0 takes the error path instead.
        if(DeviceUtils.getNetworkTypeCode() != 0)
        {
            // The city id becomes its decimal text by concatenation with an empty string; every
            // load call in this class passes the city this way.
            loadMerchants(appContext.getCityId() + "", merchantCallback);
            loadParties(appContext.getCityId() + "", partyCallback);
        }
        else
        {
            AppContext.showToast(R.string.error_network_get_data);
            // Offline at start: the empty layout takes over with error type 1 and the whole
            // content body is hidden.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
            contentBody.setVisibility(View.GONE);
        }
    }

    @Override public void onResume()
    {
        super.onResume();
        // Publishes the loader's current list into appContext, so the showHotUsers call right
        // after can draw cached users before any new data arrives.
        hotUserCache.onPreLoad();
        // Passing true means that with no cached users the row is hidden and onPreLoad runs again.
        showHotUsers(true);
        loadBanner(bannerWeb);
        // Hidden on every resume; nothing in this class makes the cover flow visible.
        coverFlow.setVisibility(View.GONE);
        // Shares reload on every resume, and each answer builds a fresh adapter through
        // showShares.
        loadShares(appContext.getCityId() + "", shareCallback);
    }

    @Override protected void onCreateExtras()
    {
        super.onCreateExtras();
        // The cache is created here, so it exists before onResume() calls onPreLoad on it.
        hotUserCache = new HotUsersCache(getActivity(), "cache_hot_user");
        // Expects the clicked view's tag to be a list of banners and newValue to be the index into
        // it; a tag of any other type makes the click do nothing.
        bannerClickListener = new OnViewIntListener()
        {
            @Override public void onBannerClick(View v, int newValue)
            {
                if(v.getTag() instanceof ArrayList)
                {
                    BannerInfo banner = (BannerInfo)((ArrayList)v.getTag()).get(newValue);
                    AppContext.handleBannerClick(getActivity(), banner);
                }
            }
        };
    }

    /**
     * Locks the refresh layout while three requests run; each callback re-enables it and stops the
     * spinner on success, parse error or failure, so the first answer to arrive ends the spinner
     * even if the other two are still pending.
     */
    @Override public void onRefresh()
    {
        if(DeviceUtils.getNetworkTypeCode() != 0)
        {
            if(refreshLayout != null)
            {
                refreshLayout.setRefreshing(true);
                refreshLayout.setEnabled(false);
                loadShares(appContext.getCityId() + "",shareCallback);
                loadMerchants(appContext.getCityId() + "", merchantCallback);
                loadParties(appContext.getCityId() + "", partyCallback);
            }
        }
        else
        {
            // The null checks skip the error display if the views are not bound yet.
            if(refreshLayout != null && emptyLayout != null && contentBody != null)
            {
                AppContext.showToast(R.string.error_network_get_data);
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setErrorType(1);
                contentBody.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Retry on tapping the empty layout: unlike onRefresh it leaves the spinner alone, and offline
     * it uses error type 2 instead of 1.
     */
    private void setEmptyListener()
    {
        if(emptyLayout != null)
        {
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    if(DeviceUtils.getNetworkTypeCode() != 0)
                    {
                        loadShares(appContext.getCityId() + "", shareCallback);
                        loadMerchants(appContext.getCityId() + "", merchantCallback);
                        loadParties(appContext.getCityId() + "", partyCallback);
                    }
                    else
                    {
                        AppContext.showToast(R.string.error_network_get_data);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setErrorType(2);
                        contentBody.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void loadMerchants(String CityID, BaseRequest handler)
    {
        ApiRequests.getHomeHotMerchantList(CityID, handler);
    }

    /**
     * Unlike the merchant and party loads, this request also sends the login account with the
     * city.
     */
    private void loadShares(String CityID, BaseRequest handler)
    {
        ApiRequests.getHomeHotShareList(appContext.getLoginAccount(), CityID, handler);
    }

    private void loadParties(String CityID, BaseRequest handler)
    {
        ApiRequests.getHomeHotPartyList(CityID, handler);
    }

    /**
     * Replaces the grid data and its listener on every call; a party opens only when the clicked
     * view's tag is a PartyInfo, and header clicks do nothing.
     */
    public void showParties(List<PartyInfo> parties)
    {
        partyGrid.setPartyActivitiesGridData(parties);
        partyGrid.setOnPartyActivitiesGridViewListener(new OnViewVisibilityListener()
        {

            @Override public void onHeaderClick(View child)
            {
            }

            @Override public void onPartyClick(View viewSelected)
            {
                if(viewSelected != null )
                {
                    if(viewSelected.getTag() instanceof PartyInfo)
                    {
                        PartyInfo party = (PartyInfo) viewSelected.getTag();
                        ActivityNavigator.openPartyDetail(getActivity(), party.getId(), "0");
                    }
                }
            }
        });
    }

    /**
     * Copies the list so the click handler indexes the same snapshot the grid received; grid
     * positions must match this list's order, since position is used directly as the index.
     */
    public void showMerchants(List<MerchantInfo> merchants)
    {
        final ArrayList<MerchantInfo> data = new ArrayList<MerchantInfo>(merchants);
        merchantGrid.setData(data);

        merchantGrid.setGridViewClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MerchantInfo merchant = data.get(position);
                ActivityNavigator.openMerchantHome(getActivity(), 0, merchant.getId() + "", null);
            }
        });
    }

    /**
     * A null list leaves the current adapter in place; otherwise a new adapter is built over the
     * given list and its listener handles avatar, follow and share taps through each row's
     * ShareInfo tag.
     */
    private void showShares(List<ShareInfo> items)
    {
        if(items != null)
        {
            shareAdapter = new GoodsRecommendAdapter2(getActivity(), items);
            shareAdapter.setOnGoodsRecommendListener(new OnViewTripleListener()
            {
                @Override public void onAvatarClick(View viewSelected)
                {
                    if(viewSelected.getTag() != null && viewSelected.getTag() instanceof ShareInfo)
                    {
                        ShareInfo share = (ShareInfo)viewSelected.getTag();
                        ActivityNavigator.openUserCard(getActivity(), share.getUser());
                    }
                }

                @Override public void onFollowClick(View viewSelected)
                {
                    if(viewSelected.getTag() != null && viewSelected.getTag() instanceof ShareInfo)
                    {
                        ShareInfo shareInfo = (ShareInfo) viewSelected.getTag();
                        User user = shareInfo.getUser();
                        // Logged in with a known user: an each-other value of "1" leads to the
                        // unfollow confirmation, any other value to a follow request; logged out
                        // or a share without a user shows the login dialog.
                        if(appContext.getLoginAccount() != null && user != null) {
                            if (TextUtils.equals(user.getEachOther(), "1"))
                                unfollowUser(shareInfo);
                            else
                                followUser(shareInfo);
                        }
                        else
                            DialogHelper.showLoginDialog(getActivity());
                    }
                }

                @Override public void onShareClick(View viewSelected)
                {
                    if(viewSelected.getTag() != null && viewSelected.getTag() instanceof ShareInfo)
                    {
                        ShareInfo shareInfo = (ShareInfo) viewSelected.getTag();
                        AppContext.handleShareInfo(getActivity(), shareInfo);
                    }
                }
            });
            shareList.setAdapter(shareAdapter);
            ActivityNavigator.setListDivider(shareList, R.dimen.space_20);
        }
    }

    /**
     * followCallback holds one tag, set here before the request; its onSuccess reads that tag back
     * to know which user to mark as followed.
     */
    public void followUser(final ShareInfo info)
    {
        final User user = info.getUser();
        // progressDialog is one field shared with unfollowUser; the callbacks dismiss whatever
        // dialog the field holds when they are answered.
        progressDialog = DialogHelper.createProgressDialog(getContext(), getString(R.string.error_please_wait));
        progressDialog.show();
        followCallback.setTag(info);
        ApiRequests.attentionAccount(appContext.getLoginUser(),user.getAccount(), followCallback, getActivity());
    }

    /**
     * Reads the "shares" array from the response; a null parse result counts as empty. Non-empty
     * shows the section and body and rebuilds the list; empty hides the section and checks whether
     * all three sections are empty.
     */
    private BaseRequest shareCallback = new BaseRequest()
    {
        @Override public void onFailure(Object error)
        {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }

        @Override public void onSuccess(String response)
        {
            try
            {
                JSONObject jData = new JSONObject(response);
                List<ShareInfo> shareList = AppContext.fromJson(jData.getJSONArray("shares").toString(),new TypeToken<List<ShareInfo>>(){});;
                if(shareList == null) shareList = new ArrayList<ShareInfo>();
                if(shareList.size()>0)
                {
                    emptyLayout.setVisibility(View.GONE);
                    shareContent.setVisibility(View.VISIBLE);
                    contentBody.setVisibility(View.VISIBLE);
                    shares.clear();
                    shares.addAll(shareList);
                    showShares(shares);
                    shareEmpty = false;
                }
                else
                {
                    shareContent.setVisibility(View.GONE);
                    shareEmpty = true;
                    showEmptyIfAllEmpty();
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            }
            catch (Exception e)
            {
                LogUtils.logDebug("****getShareListCallBack:" + e.toString());
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Same flow as shareCallback for the "merchants" array, handing the parsed list to
     * showMerchants and updating merchantEmpty.
     */
    private BaseRequest merchantCallback = new BaseRequest()
    {
        @Override public void onFailure(Object error)
        {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }

        @Override public void onSuccess(String response)
        {
            try
            {
                JSONObject jData = new JSONObject(response);
                List<MerchantInfo> merchantList = AppContext.fromJson(jData.getJSONArray("merchants").toString(), new TypeToken<List<MerchantInfo>>() {});
                if(merchantList == null) merchantList = new ArrayList<MerchantInfo>();
                if(merchantList.size()> 0)
                {
                    emptyLayout.setVisibility(View.GONE);
                    merchantContent.setVisibility(View.VISIBLE);
                    contentBody.setVisibility(View.VISIBLE);
                    showMerchants(merchantList);
                    merchantEmpty = false;
                }
                else
                {
                    merchantContent.setVisibility(View.GONE);
                    merchantEmpty = true;
                    showEmptyIfAllEmpty();
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            } catch (Exception e)
            {
                LogUtils.logDebug("****getHomeHotMerchantBack:" + e.toString());
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Same flow for parties, read from the array keyed "partys", updating partyEmpty.
     */
    private BaseRequest partyCallback = new BaseRequest()
    {
        @Override public void onFailure(Object error)
        {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }

        @Override public void onSuccess(String response)
        {
            try {
                JSONObject jData = new JSONObject(response);
                List<PartyInfo> partyList = AppContext.fromJson(jData.getJSONArray("partys").toString(), new TypeToken<List<PartyInfo>>() {});
                if (partyList == null) partyList = new ArrayList<PartyInfo>();
                if (partyList.size() > 0)
                {
                    emptyLayout.setVisibility(View.GONE);
                    partyContent.setVisibility(View.VISIBLE);
                    contentBody.setVisibility(View.VISIBLE);
                    showParties(partyList);
                    partyEmpty = false;
                }
                else
                {
                    partyContent.setVisibility(View.GONE);
                    partyEmpty = true;
                    showEmptyIfAllEmpty();
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            } catch (Exception e)
            {
                LogUtils.logDebug("****getHomeHotPartyListBack:" + e.toString());
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Failure only dismisses the progress dialog, leaving every follow flag unchanged; success
     * marks the tagged share's user as followed.
     */
    private BaseRequest followCallback = new BaseRequest()
    {
        @Override public void onFailure(Object error)
        {
            progressDialog.dismiss();
        }

        @Override public void onSuccess(String response)
        {
            progressDialog.dismiss();
            ShareInfo info = (ShareInfo) getTag();
            updateFollowState(info.getUser(), true);
        }
    };

    /**
     * Mirror of followCallback: success sets the tagged share's user to not followed.
     */
    private BaseRequest unfollowCallback = new BaseRequest()
    {
        @Override public void onFailure(Object error)
        {
            progressDialog.dismiss();
        }

        @Override public void onSuccess(String response)
        {
            progressDialog.dismiss();
            ShareInfo info = (ShareInfo)getTag();
            updateFollowState(info.getUser(), false);

        }
    };

    /**
     * Nothing is sent until the confirm button of the dialog is clicked; only then are the
     * progress dialog, the callback tag and the request set up.
     */
    public void unfollowUser(final ShareInfo info)
    {
        final User user = info.getUser();
        DialogHelper.createHtmlConfirmBuilder(getContext(),
                getString(R.string.confirmUnattentionAccount),
                new DialogInterface.OnClickListener()
                {

                    @Override public void onClick(DialogInterface dialog, int which)
                    {
                        progressDialog = DialogHelper.createProgressDialog(getContext(), getString(R.string.error_please_wait));
                        progressDialog.show();
                        unfollowCallback.setTag(info);
                        ApiRequests.unattentionAccount(appContext.getLoginUser(), user.getAccount(), unfollowCallback, getActivity());
                    }
                }).show();

    }

    public void updateFollowState(User u, boolean isAttention)
    {
        // Matches by account, so every listed share by the same user changes together. "1" here is
        // the value that onFollowClick treats as already followed.
        for (ShareInfo item : shares)
        {
            // Shares whose user is null are skipped; matching compares account strings, so a null
            // account only matches another null account.
            if (item.getUser() != null && TextUtils.equals(item.getUser().getAccount(), u.getAccount()))
                item.getUser().setEachOther(isAttention ? "1" : "0");
        }
        // Redraws from the edited entries; shareAdapter was built over this same shares list in
        // showShares.
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on every resume; the layout height and the swipe layout link are applied on every call,
     * whichever branch ran.
     */
    private void loadBanner(YdWebView bannerWeb)
    {
        appContext.configureWebView(bannerWeb);
        // With network available but an empty key, neither branch runs and the banner keeps its
        // current state.
        String key = ApiRequests.buildHomeHotUserParams(appContext.getLoginAccount(), appContext.getCityId());
        // The key carries a fresh timestamp on every call, so the account and city it is built
        // from tell whether the banner shown is still the right one.
        String bannerFor = appContext.getLoginAccount() + "_" + appContext.getCityId();
        // Loads only with network, a non-empty key and no load already started. bannerLoading goes
        // back to false only on the offline branch below, so later calls for the same account and
        // city skip loadUrl until then.
        if(DeviceUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(key)
                && (!bannerLoading || !TextUtils.equals(bannerFor, bannerKey)))
        {
            bannerLoading = true;
            bannerKey = bannerFor;
            bannerWeb.loadUrl(Urls.HOT_FEEDS_BANNER + "?key=" + key);
            bannerWeb.setVisibility(View.VISIBLE);
        }
        else if(!DeviceUtils.isNetworkAvailable(getActivity()))
        {
            bannerLoading = false;
            bannerWeb.setVisibility(View.GONE);
            // Because the banner was just set to GONE, in debug builds this check passes and the
            // toast shows on every offline call.
            if(AppContext.isDebug && bannerWeb.getVisibility() != View.VISIBLE)
                AppContext.showToast("HeaderView没有正确显示出来2");
        }
        // Full width, with the height taken from appContext's small image height.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                appContext.getSmallImageHeight());
        bannerWeb.setLayoutParams(param);
        bannerWeb.setSwipeLayout(refreshLayout);
    }

    /**
     * With cached users the row is shown with its listeners and data; with none, clearCache true
     * hides the row and starts onPreLoad, while false leaves the row untouched.
     */
    private void showHotUsers(boolean clearCache)
    {
        if(appContext.getHotUsers() != null && !appContext.getHotUsers().isEmpty() && hotUsersView != null)
        {
            hotUsersView.setVisibility(View.VISIBLE);
            hotUsersView.setOnItemClickListener(userClickListener);
            hotUsersView.setOnMoreBtnClickListener(moreClickListener);
            hotUsersView.setData(getActivity(), appContext.getHotUsers());
        }
        else if(clearCache && hotUsersView != null)
        {
            hotUsersView.setVisibility(View.GONE);
            hotUserCache.onPreLoad();
        }
    }

    // Only when all three sections came back empty: show the empty state and offer the default city
    private void showEmptyIfAllEmpty()
    {
        // Example: shares and merchants empty but parties non-empty means no dialog. When all
        // three are empty the flags are reset first, so the next round needs each section to
        // report empty again.
        if(shareEmpty &&  partyEmpty && merchantEmpty)
        {shareEmpty=false;merchantEmpty=false;partyEmpty=false;
            emptyLayout.setVisibility(View.VISIBLE);
            // Error type 3 is used only for this all-empty case; the offline paths use 1 and 2.
            emptyLayout.setErrorType(3);
            showCityDialog();
        }
    }

    /**
     * The dialog is built once and reused; the isShowing check keeps repeated all-empty rounds
     * from opening it twice.
     */
    private void showCityDialog()
    {
        if(cityDialog == null)
        {
            cityDialog = DialogHelper.createHtmlConfirmBuilder(getActivity(),
                    getString(R.string.error_city_data_empty),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming switches to a fixed default city id and name, then
                            // reloads the location. The cast requires getActivity() to return a
                            // MainActivity.
                            appContext.setSavedCityId(440100L);
                            appContext.saveCityName(getString(R.string.default_city));
                            ((MainActivity) getActivity()).refreshLocation();
                            // Reloads hot users so the row follows the newly saved city.
                            hotUserCache.onPreLoad();
                        }
                    }).create();
        }
        if(cityDialog != null && !cityDialog.isShowing())
            cityDialog.show();
    }

    /**
     * The null checks make repeated calls reuse the same listener objects; the banner bar listener
     * is set again on each call.
     */
    private void initClickListeners()
    {
        if(moreClickListener == null)
        {
            moreClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opening the full hot-users list needs a login; otherwise the login dialog
                    // shows.
                    if(appContext.isLogin())
                        ActivityNavigator.openHotUsers(getActivity());
                    else
                        DialogHelper.showLoginDialog(getActivity());

                }
            };
        }

        if(userClickListener == null)
        {
            userClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The clicked row item's tag must be a User, as cast here.
                    ActivityNavigator.openUserCard(getActivity(), (User) view.getTag());
                }
            };
        }

        if(bannerBar != null)
        {
            // Title taps do nothing; only the subtitle opens the goods recommendation screen.
            bannerBar.setOnBannerBarClickListener(new OnViewPressListener()
            {
                @Override
                public void onTitleClick(View view)
                {
                }

                @Override
                public void onSubTitleClick(View view)
                {
                    ActivityNavigator.openGoodRecommend(getActivity());
                }
            });
        }
    }

    /**
     * Cached list loader under the key "cache_hot_user": network answers go through parseUsers,
     * cached data through parseCache, and onPreLoad and onLoaded publish the list into appContext
     * around each load.
     */
    private class HotUsersCache extends BaseListLoader<User>
    {

        @Override protected ListEntity parseResponse(String response) throws Exception
        {
            return parseUsers(response);
        }

        public HotUsersCache(Context context, String cacheKey)
        {
            super(context, cacheKey);
        }

        @Override
        protected void onPreLoad()
        {
            // Sets loading and publishes the loader's current list before the load, so the row can
            // draw cached users at once.
            loading = true;
            appContext.setHotUsers(getList());
        }

        protected UserList parseUsers(String response) throws Exception
        {
            JSONObject jObj = new JSONObject(response);
            // Reads the "bigV" array and gives each user an entity id parsed from its account,
            // e.g. account "1024" gives id 1024; a non-numeric account throws
            // NumberFormatException out of the parse.
            List<User> userList = AppContext.fromJson(jObj.getJSONArray("bigV").toString(), new TypeToken<List<User>>() {});
            if(userList != null)
            {
                for(User u : userList)
                    u.setEntityId(Long.parseLong(u.getAccount()));
            }
            // A null parse result becomes an empty list, so the returned UserList never carries a
            // null list.
            if(userList == null) userList = new ArrayList<User>();
            UserList userListt = new UserList();
            userListt.setList(userList);
            return userListt;
        }

        @Override
        protected void onLoaded(List<User> result)
        {
            // Calls the base class first, then publishes the result, clears loading and redraws
            // the row; an empty result sends showHotUsers back through onPreLoad.
            super.onLoaded(result);
            appContext.setHotUsers(result);
            loading = false;
            showHotUsers(true);
        }

        @Override
        protected ListEntity<User> parseCache(Serializable serializable)
        {
            // The cached object must be a UserList, as written by this loader, or the cast throws
            // ClassCastException.
            return (UserList) serializable;
        }
    }

    /**
     * Built lazily by showCityDialog and kept for reuse.
     */
    private AlertDialog cityDialog;

    /**
     * Shared by follow and unfollow; replaced by each new request before it is shown.
     */
    private ProgressDialog progressDialog;

    private HotUsersCache hotUserCache;

    public boolean loading;

    private OnViewIntListener bannerClickListener;

    /**
     * Set when a banner load starts and cleared only by loadBanner's offline branch.
     */
    private boolean bannerLoading = false;

    /**
     * Account and city of the last started banner load, joined by an underscore, e.g. account "u1"
     * with city 3 gives "u1_3".
     */
    private String bannerKey;

    /**
     * Per-section empty results from the latest answers; all three must be true for
     * showEmptyIfAllEmpty to act, and it resets them together.
     */
    private boolean shareEmpty = false, merchantEmpty = false, partyEmpty = false;

    private View.OnClickListener moreClickListener;

    public boolean initialized = false;
    private View.OnClickListener userClickListener;
}
