/*
 * Lists the shares posted by one user, passed in through setUser, under a header with that user's
 * avatar, VIP mark and background image, and fades an action bar supplied by the host as the
 * header scrolls away. onNoNetwork requests a page of that user's shares. The reply passes through
 * requestData into loadFromCache, which attaches the user to every item. onClearData fills the
 * header and attaches it to the list once, hidden until showData receives a non-empty page. The
 * host must supply actionBar, actionBarBackground and container through setters, because
 * onScrolled and updateTheme use the latter two without null checks. onResume reloads when static
 * AppContext flags report a published or changed share.
 */
package calnelia.com.yidian.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ShareAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.ShareList;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的发布的活动列表
 */
public class ShareListFragment extends PullRefreshListFragment<ShareInfo> implements View.OnClickListener{

    // 是否需要重新请求数据
    private boolean needRefresh=false;
    /**
     * Built in setupList and given to the adapter as its photo click listener.
     */
    private OnPermissionListener shareListener;

    // 头部用户信息
    private  View headerView;
    private NewActionBar actionBar;
    private FrameLayout actionBarBackground;
    private FrameLayout container;
    private SimpleDraweeView backgroundImage;
    // 头部是否已添加到列表
    boolean headerAdded=false;


    /**
     * Called when the logged-in owner taps the header background.
     */
    private OnViewAttachListener backgroundClickListener;

    /**
     * Owner of the listed shares. While it is null, no request is sent and the header is left
     * unfilled.
     */
    private User user;
    /**
     * Set from the intent in initData. When true, tapping the avatar closes the screen with a
     * finish animation instead of opening the user card.
     */
    private boolean fromPersonalCard=false;

    @Override
    protected ListAdapter2 createAdapter() {
        return setupList();
    }

    protected ShareList castCache(Serializable cache) {
        return (ShareList) cache;
    }

    /**
     * Parses the "shares" array, gives every item this fragment's user and an entityId equal to
     * its id, and turns a null list into an empty ShareList. The user should therefore be set
     * before data arrives.
     */
    protected ShareList loadFromCache(String json) throws Exception {
        List<ShareInfo> shares = AppContext.fromJson(new JSONObject(json)
                .getJSONArray("shares").toString(), new TypeToken<List<ShareInfo>>() {
        });
        if (shares!=null){
            for (ShareInfo item:shares){
                item.setUser(user);
                item.setEntityId(item.getId());
            }
        }

        if (shares==null) shares=new ArrayList<ShareInfo>();
        ShareList shareList=new ShareList();
        shareList.setList(shares);
        return shareList;
    }

    @Override
    protected ShareList parseCache(Serializable serializable) {
        return castCache(serializable);
    }

    @Override
    protected ShareList requestData(String json) throws Exception {
        return loadFromCache(json);
    }

    @Override
    protected void setupDivider() {
        // Divider height comes from the space_16 dimension.
        ActivityNavigator.setListDivider(listView, R.dimen.space_16);
    }



    protected ShareAdapter setupList(){

        shareListener =new OnPermissionListener(){

            @Override
            public void onPhotoClick(View view, int position, String[] params, int resultType) {
                // The adapter passes the item index in resultType, not in position.
                ShareInfo item= adapter.getItemData(resultType);
                AppContext.handleShareInfo(getActivity(), item);
            }

            @Override
            public void onScrollTouchUp(View view, int position) {

            }


            };

        ShareAdapter result = new ShareAdapter(getActivity());
        result.setPhotoClickListener(shareListener);
        // User details are left off each row because the header already shows them.
        result.setShowUserInfo(false);
        return result;
    }

    /**
     * Sends a request only when a user is set. This clears the needRefresh flag that onResume() sets.
     */
    @Override
    protected void onNoNetwork() {
        // Both branches send the same request with the page number and the viewer's account; the
        // only difference is that the flag is reset.
        User user = this.user;
        if (user != null) {
            if (this.needRefresh) {
                this.needRefresh = false;
                ApiRequests.getShareByAccountV13(user, this.pageNumber, this.appContext.getLoginAccount(), this.requestCallback);
            } else {
                ApiRequests.getShareByAccountV13(user, this.pageNumber, this.appContext.getLoginAccount(), this.requestCallback);
            }
        }
    }


    @Override
    protected long getCacheDuration() {
        return 7200L;
    }

    @Override
    protected String getCachePrefix() {

        // Keeps one cache per listed user, so account "abc" gives "my_share_list_abc". The key is
        // also kept in cacheKey.
        if (user!=null) {
            cacheKey =   "my_share_list_" + user.getAccount();
         }else{
            cacheKey =  "my_share_list_" ;
        }

        return  cacheKey;
    }

    String cacheKey;



    /**
     * True switches to a white container, the blue theme and blue icon, and on devices below
     * Lollipop shows line1. False switches back only when the theme is not already white, so
     * repeated scroll events near the top do not reapply it.
     */
    private void updateTheme(boolean updateBlue) {
        if (updateBlue) {
            this.container.setBackgroundResource(R.color.white);
            this.actionBar.setThemeBlue();
            this.actionBar.setImgRight(R.drawable.selector_icon_message_blue);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.actionBar.getLine1().setVisibility(View.VISIBLE);
            }
        } else if (this.actionBar.getTheme() != ThemeType.WHITE) {
            this.container.setBackgroundResource(R.color.transparent);
            this.actionBar.setThemeWhite();
            this.actionBar.setImgRight(R.drawable.selector_icon_message_white);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.actionBar.getLine1().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListView listView = this.listView;
        if (listView != null && listView.getChildAt(0) != null && this.listView.getFirstVisiblePosition() < 1) {
            NewActionBar newActionBar = this.actionBar;
            if (newActionBar != null) {
                // Alpha is how far the header has scrolled up divided by space_96 in pixels. With
                // a top of -48 and 96px the result is 0.5 and the white theme stays; with -72 it
                // is 0.75, above 0.6, and the theme turns blue. This runs only while position 0,
                // the header row, is the first visible one.
                float imgcommentalpha = ((float) (0 - this.listView.getChildAt(0).getTop())) / ((float) getResources().getDimensionPixelOffset(R.dimen.space_96));
                updateTheme(imgcommentalpha > 0.6);
                newActionBar.getBackgroundItem().setAlpha(imgcommentalpha);
                this.actionBarBackground.setAlpha(imgcommentalpha);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returned by the ListView accounts for header rows, so position can be used
        // as is.
        ShareInfo item= (ShareInfo) parent.getAdapter().getItem(position);

        AppContext.handleShareInfo(getActivity(), item);

    }

    @Override
    protected void showData(List<ShareInfo> items) {
        super.showData(items);

        // The header stays hidden when the page is empty.
        if (items.size()>0){
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // A published share takes precedence. It also sets the feed and profile refresh flags, and
        // every flag is cleared before the refresh so each event reloads once.
        if (AppContext.sharePublished) {
            AppContext.sharePublished = false;
            this.needRefresh = true;
            onRefresh();
            AppContext.feedNeedRefresh = true;
            AppContext.profileNeedRefresh = true;
        } else if (AppContext.shareChanged) {
            AppContext.shareChanged = false;
            this.needRefresh = true;
            onRefresh();
        }
    }



    @Override
    public void initData(){
        // An absent extra leaves fromPersonalCard false.
        Intent intent = this.getActivity().getIntent();
        Serializable isFromPersonalCard=intent.getSerializableExtra("key_card_is_from_personal_card");
        if (isFromPersonalCard!=null){
            fromPersonalCard=(Boolean) getActivity().getIntent().getSerializableExtra("key_card_is_from_personal_card");
        }
    }

    @Override
    public void onClearData() {
        // The header is inflated only once and reused on later clears.
        if (this.headerView == null) {
            this.headerView = this.inflater.inflate( R.layout.content_header_info, null);
            this.backgroundImage = (SimpleDraweeView) this.headerView.findViewById(R.id.headerinfo_image_background);
        }

        // 先隐藏头部,取到分享信息后再显示
        this.headerView.setVisibility(View.GONE);

        // Header details are filled only when a user is set; without one the list adapter is not
        // reattached here either.
        if (this.user != null) {
            SimpleDraweeView imageIcon = (SimpleDraweeView) this.headerView.findViewById(R.id.headerinfo_image_header);
            ImageView imgVip = (ImageView) this.headerView.findViewById(R.id.headerinfo_logo_img);
            if (this.user.getIsVip() != null && this.user.getIsVip().intValue() == 1) {
                imgVip.setVisibility(View.VISIBLE);
            } else {
                imgVip.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams layoutParams = this.backgroundImage.getLayoutParams();
            // Gives a 16:9 banner with integer math; a width of 1080 gives 1080*9/16 = 607.
            layoutParams.height = (int) AppContext.getInstance().getScreenWidth() * 9 / 16;
            this.backgroundImage.setLayoutParams(layoutParams);
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ShareListFragment.this.user != null && ShareListFragment.this.user.getHeadImg() != null) {


                        if (fromPersonalCard) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                        } else {

                            ActivityNavigator.openUserCard(getActivity(), ShareListFragment.this.user, false, true);

                        }

                    }
                }
            });

            ImageUtils.loadImage(imageIcon, this.user.getHeadImg());
            if (!TextUtils.isEmpty(this.user.getFBackgroundImg())) {
                ImageUtils.loadImage(this.backgroundImage, this.user.getFBackgroundImg());
            } else {
                ImageUtils.setResourceImage(this.backgroundImage, R.drawable.icon_bg_mepage);
            }
            this.backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The logged-in owner's tap goes to backgroundClickListener if set and
                    // otherwise does nothing. Anyone else opens the background image in the
                    // browser when it exists.
                    if ((AppContext.getInstance().isLogin() && AppContext.getInstance().getLoginAccount().equals(ShareListFragment.this.user.getAccount()))) {
                        if (ShareListFragment.this.backgroundClickListener != null) {
                            ShareListFragment.this.backgroundClickListener.onViewClick(view);
                            return;
                        }
                        return;
                    }
                    if (ShareListFragment.this.user.getFBackgroundImg() != null) {
                        ActivityNavigator.openImageBrowser(ShareListFragment.this.getActivity(), 1, new String[]{ShareListFragment.this.user.getFBackgroundImg()});
                    }
                }
            });


            // The adapter is cleared before addHeaderView because older ListView versions accept
            // headers only while no adapter is set. headerAdded makes this happen once, and the
            // adapter is reattached on every call.
            if (!this.headerAdded) {
                if (this.listView.getHeaderViewsCount() > 0) {
                    this.listView.removeHeaderView(this.headerView);
                }
                this.listView.setAdapter(null);
                this.listView.addHeaderView(this.headerView, null, true);
                this.listView.setHeaderDividersEnabled(false);
                this.headerAdded = true;
            }
            this.listView.setAdapter(this.adapter);
        }
    }

    /**
     * Shows a new background URL in the header, but only once onClearData has inflated it.
     */
    public void startLoadTask(String imageUrl) {
        if (this.backgroundImage != null) {
            ImageUtils.loadImage(this.backgroundImage, imageUrl);
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Should be called before loading starts, since the cache key, the request and loadFromCache
     * all read this user.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setActionBar(NewActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setActionBarBackground(FrameLayout myShareBackground) {
        this.actionBarBackground = myShareBackground;
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public void setBackgroundClickListener(OnViewAttachListener onViewAttachListener) {
        this.backgroundClickListener = onViewAttachListener;
    }
}
