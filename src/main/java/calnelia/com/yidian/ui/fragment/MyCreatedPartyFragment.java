/*
 * Lists the parties the logged-in user created, in a pull-to-refresh list backed by PartyAdapter.
 * onNoNetwork asks the API for the user's party list with list type 0. loadFromCache turns the
 * JSON reply into a PartyList, and parseCache restores the same type from a stored object. Tapping
 * a row opens the party detail, and tapping the member list opens the member screen. When the
 * "KEY_NEW_PARTY_CREATED" setting reads "true", shouldLoadNetwork returns false once and clears
 * it.
 */
package calnelia.com.yidian.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.PartyList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnItemClickListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCreatedPartyFragment extends PullRefreshListFragment<PartyInfo> {

    private PartyAdapter partyAdapter;
    private OnItemClickListener partyClickListener;
    private OnSwipeDirectionListener partyActionListener;

    @Override
    protected ListEntity<PartyInfo> parseCache(Serializable seri) {
        PartyList list = toPartyList(seri);
        return list;
    }

    @Override
    protected ListEntity<PartyInfo> requestData(String key) throws Exception {
        return this.loadFromCache(key);
    }

    @Override
    protected ListAdapter2<PartyInfo> createAdapter() {
        // The adapter and both listeners are kept in fields because the listeners read the
        // adapter's current data by position when tapped.
        partyAdapter = new PartyAdapter(getActivity());
        partyClickListener = new OnItemClickListener() {

            @Override
            public void onMemberListClick(View convertView, int position) {
                // 我创建的
                if (partyAdapter.getData().get(position).getUsers().size() > 0 ) {
                    // Passes a fresh PartyInfo carrying only id, status, permission and creator
                    // account, not the full adapter item.
                    PartyInfo party=new PartyInfo();
                    party.setId(partyAdapter.getData().get(position).getId());
                    party.setStatus(partyAdapter.getData().get(position).getStatus());
                    party.setPermission(partyAdapter.getData().get(position).getPermission());
                    party.setCreateAccount(partyAdapter.getData().get(position).getCreateAccount());
                    ActivityNavigator.openPartyMemberLookMore(getActivity(), party);
                } else {
                    AppContext.showToast( getString(R.string.hint_no_join));
                }
            }
        };
        partyActionListener = new OnSwipeDirectionListener() {

            @Override
            public void onRowClick(View convertView, int position) {

            }

            @Override
            public void onLeftImgClick(View convertView, int position) {

            }

            @Override
            public void onAvatarClick(View convertView, int position) {

                // An avatar tap opens the creator's card. Row and left-image taps do nothing.
                ActivityNavigator.openUserCard(getActivity(), partyAdapter.getData()
                        .get(position).getCreateUser());
            }
        };
        partyAdapter.setPartyItemClickListener(partyClickListener);
        partyAdapter.setPartyUserItemListener(partyActionListener);
        return partyAdapter;
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores a tap whose position equals the data size. For example, with 5 parties,
                // position 5 is a row past the last party and opens nothing.
                if (partyAdapter.getData().size() != i) {
                    // Sets the shared app-context flag before navigating.
                    appContext.openedPartyDetail = true;// 是否进入到详情中
                    ActivityNavigator.openPartyDetail(getActivity(),
                            partyAdapter.getData().get(i).getId());
                }
            }
        });
    }

    @Override
    protected long getCacheDuration() {
        // Cache lifetime value handed to the base class. The joined-party list and the orders list
        // use the same 7200.
        return 7200;
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected boolean shouldLoadNetwork() {
        String newParty = getSetting("KEY_NEW_PARTY_CREATED");
        // The flag is consumed: when it reads "true" it is reset to an empty string and false is
        // returned, so only one call skips. Any other value defers to the base class.
        if (TextUtils.isEmpty(newParty) || !TextUtils.equals("true", newParty))
            return super.shouldLoadNetwork();
        else {
            saveSetting("KEY_NEW_PARTY_CREATED", "");
            return false;
        }
    }

    protected PartyList loadFromCache(String key) throws Exception {
        // Parses the "partys" array, copies each id into the entity id, and wraps the list in a
        // new PartyList on every call. A null parse result becomes an empty list, and a missing
        // array makes getJSONArray throw.
        JSONObject jsonObject = new JSONObject(key);
        List<PartyInfo> myCreatedPartyList = AppContext.fromJson(
                jsonObject.getJSONArray("partys").toString(),
                new com.google.gson.reflect.TypeToken<List<PartyInfo>>() {
                });
        if (myCreatedPartyList != null)
            for (PartyInfo partyInfo : myCreatedPartyList) {
                partyInfo.setEntityId(partyInfo.getId());
            }

        List<PartyInfo> resultPartyList = new ArrayList<PartyInfo>();
        resultPartyList = (myCreatedPartyList == null ? new ArrayList<PartyInfo>()
                : myCreatedPartyList);
        PartyList result = new PartyList();
        result.setList(resultPartyList);
        return result;
    }

    @Override
    protected void onNoNetwork() {
        if (appContext.getLoginUser() != null) {
            // The third argument 0 selects created parties; the joined list passes 1. When logged
            // out, only the login dialog is shown and the activity stays open.
            ApiRequests.getMyPartyList(appContext.getLoginUser().getAccount(), pageNumber, 0,
                    requestCallback);
        } else {
            DialogHelper.showLoginDialog(getActivity());
        }
    }

    @Override
    protected String getCachePrefix() {
        String key = "my_created_party_fragment";
        // One cache per account: "my_created_party_fragment_" plus the account, or the bare key
        // when logged out.
        return appContext.getLoginUser() != null ? key + "_" + appContext.getLoginAccount() : key;
    }


    @Override
    protected void setupDivider() {

    }

    protected PartyList toPartyList(Serializable data) {
        return (PartyList) data;
    }
}
