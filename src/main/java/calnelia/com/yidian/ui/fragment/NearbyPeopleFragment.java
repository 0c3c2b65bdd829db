/*
 * Shows a pull-to-refresh list of nearby users and lets the viewer follow or unfollow each one.
 * onNoNetwork sends the nearby-people request with the live or saved coordinates, the distance
 * option in position and the page number, and the JSON reply goes through requestData into
 * loadFromCache, which builds a UserList. setupList gives the adapter the OnPageActionListener
 * built in getCacheKey. Its follow click records the row in selectedUser and memberView, then
 * calls follow or unfollow. Those calls store a progress dialog, and the callbacks later dismiss
 * it and update the same row. onResume copies a follow state kept in two shared-data entries onto
 * the matching rows.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyMemberFollowAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPageActionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.widget.PartyMemberView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 附近的人列表
 */
public class NearbyPeopleFragment extends PullRefreshListFragment<User> {

    /**
     * Set in onFollowClick and read by followCallback and unfollowCallback to update the row that
     * was tapped.
     */
    private User selectedUser;
    private View headerView;
    private PartyMemberView memberView;
    /**
     * Returned by isRefreshEnabled.
     */
    private boolean pagingEnabled=true;
    /**
     * When true, onItemClick subtracts one from the tapped position to skip the header row.
     */
    private  boolean hasHeader=false;
    /**
     * Lets onClearData add headerView at most once.
     */
    private boolean headerPending=true;
    /**
     * Distance option sent with each nearby request; it stays -1 until setPosition is called.
     */
    public int position=-1;

    /**添加进度框*/
    private ProgressDialog progressDialog;
    /**
     * Built by getCacheKey, which setupList calls just before handing this to the adapter.
     */
    private OnPageActionListener itemListener;

    @Override
    protected ListAdapter2 createAdapter() {
        return setupList();
    }

    protected UserList castCache(Serializable cache) {
        return (UserList)cache;
    }

    /**
     * Parses the "users" array, and sets each user's entityId from the account parsed as a long,
     * so "10086" gives 10086. A non-numeric account throws NumberFormatException out of
     * requestData. A null list becomes an empty UserList.
     */
    protected UserList loadFromCache(String json) throws Exception {
        List<User> users=null;
            users = AppContext.fromJson(new JSONObject(json)
                    .getJSONArray("users").toString(), new TypeToken<List<User>>() {
            });
            if (users!=null){
                for (User user:users){
                    user.setEntityId(Long.parseLong(user.getAccount()));
                }
            }

        if (users==null) users=new ArrayList<User>();
        UserList userList=new UserList();
        userList.setList(users);
        return userList;
    }

    @Override
    protected UserList parseCache(Serializable serializable) {
        return castCache(serializable);
    }

    @Override
    protected UserList requestData(String json) throws Exception {
        return loadFromCache(json);
    }

    protected PartyMemberFollowAdapter setupList(){

        PartyMemberFollowAdapter result = new PartyMemberFollowAdapter(getActivity());
        // Must run before setMemberClickListener, because it is what assigns itemListener.
        getCacheKey();
        result.setMemberClickListener(itemListener);
        return result;
    }

    @Override
    protected void onClearData() {
        super.onClearData();
            if (headerView!=null && headerPending) {
                listView.addHeaderView(headerView);
                headerPending=false;
            }

    }

    @Override
    protected void setupDivider() {
        // A null divider removes the separators between rows.
        listView.setDivider(null);
    }

    @Override
    protected String getCachePrefix() {
        // Keeps one cache per account: account "123" gives "nearby_people_list__123", and a
        // logged-out viewer shares "nearby_people_list_".
        return appContext.getLoginUser()!=null
                ?"nearby_people_list__"+appContext.getLoginAccount()
                :"nearby_people_list_";
    }

    @Override
    protected long getCacheDuration() {
        return 7200L;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return pagingEnabled;
    }


    @Override
    protected void onNoNetwork() {



        // This method issues the page request; a logged-out viewer instead gets the login dialog
        // and the activity is closed.
        if (appContext.getLoginUser()==null) {
            DialogHelper.showLoginDialog(getActivity());
            getActivity().finish();
        }else{
            String userAccount =  AppContext.getInstance().getLoginAccount();
            // Prefers a live provider fix. Otherwise the saved location string is split at its
            // first comma into longitude and latitude, so "116.4,39.9" sends "116.4" and "39.9",
            // the same order as the live branch.
            Location location= LocationHelper.getInstance().locateByProviders(getActivity());
            if (location!=null) {
                ApiRequests.getNearbyPeopleList(userAccount, String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()), position, pageNumber, requestCallback);
            }else{

                ApiRequests.getNearbyPeopleList(userAccount,  AppContext.getInstance().getSavedLocation().substring(0,AppContext.getInstance().getSavedLocation().indexOf(",")), AppContext.getInstance().getSavedLocation().substring(AppContext.getInstance().getSavedLocation().indexOf(",")+1,AppContext.getInstance().getSavedLocation().length()), position, pageNumber, requestCallback);
            }
        }
    }

    @Override
    public boolean shouldLoadNetwork() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user;
        // 有头部视图时去掉头部所占的位置
        if (hasHeader) {
            // ListView positions count header rows, so one is subtracted when a header is present;
            // a null item opens nothing.
            user = adapter.getItemData(position - 1);
        }else{
            user = adapter.getItemData(position);
        }
        if (user != null) {
            ActivityNavigator.openUserCard(getActivity(), user);
        }

    }

    @Override
    protected void showData(List<User> items) {
        super.showData(items);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appContext.getSharedData().get("user_eachother_data")==null
                ||appContext.getSharedData().get("key_share_detail_account")==null) {
            return;
        }
        // Both entries were checked for null above, so these casts and the boolean unboxing cannot
        // meet a missing value.
        boolean eachOther= (boolean) appContext.getSharedData().get("user_eachother_data");
        String account= (String) appContext.getSharedData().get("key_share_detail_account");
        boolean state=false;
        for (User user:adapter.getDataList()){
            // Assumes each row has a non-null account. A null eachOther counts as differing.
            if (user.getAccount().equals(account)){
                // Rows already in the wanted state are skipped. For example, flag true on a row
                // holding "0" sets it to "1" and marks state, so the adapter redraws only if some
                // row changed.
                if (("1".equals(user.getEachOther()) && eachOther)
                        || ("0".equals(user.getEachOther()) && !eachOther)) {
                    continue;
                }
                user.setEachOther(eachOther?"1":"0");
                state=true;
            }
        }

        if (state){
            adapter.notifyDataSetChanged();
        }
    }

    private void getCacheKey() {
        // Only follow and avatar clicks act; the other callbacks are empty.
        itemListener=new OnPageActionListener(){

            @Override
            public void onRefuseConfirmed(View v, int position) {

            }

            @Override
            public void onAgreeConfirmed(View v, int position) {

            }

            @Override
            public void onFollowClick(View v, int position) {
               memberView= (PartyMemberView)v;

                selectedUser= adapter.getDataList().get(position);
                // "1" is treated as already followed and leads to unfollow; anything else, null
                // included, leads to follow.
                if (selectedUser.getEachOther()!=null &&selectedUser.getEachOther().equals("1")) {
                    unfollow(appContext.getLoginUser(), selectedUser.getAccount(), unfollowCallback);
                }else{
                    follow(appContext.getLoginUser(), selectedUser.getAccount(), followCallback);
                }
            }

            @Override
            public void onRowClick(View v, int position) {

            }

            @Override
            public void onAvatarClick(View v, int position) {
                // The avatar view's tag must hold the row's User.
                User user=(User)v.getTag();
                ActivityNavigator.openPersonalCard(getActivity(),user.getAccount());
            }
        };

    }

    /**关注请求*/
    private BaseRequest followCallback=new BaseRequest(){
        @Override
        public void onFailure(Object error) {
            progressDialog.dismiss();
            if (error!=null&&error instanceof ResultInfo){

                // When the failure message matches this exact text, it is treated as already
                // following, and the UI shows the followed state. If error is not a ResultInfo, no
                // toast is shown.
                if (((ResultInfo) error).getMsg().equals("已经关注过了，请忽重复操作")){
                    AppContext.showToast(getString(R.string.attentionAccount_success));
                    memberView.setFollowedBtnStatus(true);
                    selectedUser.setEachOther("1");

                }else{
                    progressDialog.dismiss();
                    AppContext.showToast(getString(R.string.attentionAccount_fail));
                }
            }

        }

        @Override
        public void onSuccess(String json) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.attentionAccount_success));
            appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
            memberView.setFollowedBtnStatus(true);
            selectedUser.setEachOther("1");
        }
    };

    /***取消关注*/
    private BaseRequest unfollowCallback=new BaseRequest(){
        @Override
        public void onFailure(Object error) {
            progressDialog.dismiss();
            if (error!=null&&error instanceof ResultInfo){

                // This exact server message is taken to mean the account was not followed, so the
                // row is shown as unfollowed.
                if (((ResultInfo) error).getMsg().equals("无关注操作，请输入正确帐号")){
                    AppContext.showToast(getString(R.string.unattentionAccount_success));
                    memberView.setFollowedBtnStatus(false);
                    selectedUser.setEachOther("0");
                }else{
                    AppContext.showToast(getString(R.string.unattentionAccount_faile));
                }
            }
        }

        @Override
        public void onSuccess(String json) {
            progressDialog.dismiss();
            appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
            AppContext.showToast(getString(R.string.unattentionAccount_success));
            memberView.setFollowedBtnStatus(false);
            selectedUser.setEachOther("0");
        }
    };

    /***
     * @category 关注其他人
     * @param curUser
     * @param account
     * @param callback
     */
    public void follow(User curUser, String account, BaseRequest callback){
        // A new dialog replaces the field on each call, and the callbacks dismiss whatever the
        // field holds at reply time.
        progressDialog = DialogHelper.createProgressDialog(getActivity(), getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.attentionAccount(curUser, account, callback, getActivity());
    }

    /***
     * @category 取消关注
     * @param curUser
     * @param account
     * @param callback
     */
    public void unfollow(User curUser,String account,BaseRequest callback ){
        progressDialog = DialogHelper.createProgressDialog(getActivity(), getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.unattentionAccount(curUser, account, callback, getActivity());
    }


    /**修改距离请求该数据*/
   public void setPosition(int position){
      // Stores the new distance option, then onRefresh reloads the list so the next request
      // carries it.
      this.position=position;
       onRefresh();
    }

}
