/*
 * Lists the parties the logged-in user joined, with the same structure as the created-party list.
 * onNoNetwork asks the API for the user's party list with list type 1. loadFromCache parses the
 * reply into a PartyList, and parseCache casts a stored object back to that type. Row taps open
 * the party detail and member-list taps open the member screen. The "KEY_NEW_PARTY_JOINED"
 * setting, when "true", makes shouldLoadNetwork return false once and is then cleared.
 */
package calnelia.com.yidian.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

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

public class MyJoinedPartyFragment extends PullRefreshListFragment<PartyInfo> {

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
        // Listeners read partyAdapter's data by position at tap time, so the adapter is kept in a
        // field.
        partyAdapter = new PartyAdapter(getActivity());

        partyClickListener = new OnItemClickListener() {

            @Override
            public void onMemberListClick(View convertView, int position) {// 我加入的
                // Opens the member screen even when the party has no users, unlike the created
                // list. The copy carries id, permission and creator account but no status.
                PartyInfo party=new PartyInfo();
                party.setId(partyAdapter.getData().get(position).getId());
                party.setPermission(partyAdapter.getData().get(position).getPermission());
                party.setCreateAccount(partyAdapter.getData().get(position).getCreateAccount());
                ActivityNavigator.openPartyMemberLookMore(getActivity(),party);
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
                // A position equal to the data size, such as 3 with 3 parties, is skipped. Unlike
                // the created list, openedPartyDetail is not set here.
                if (partyAdapter.getData().size() != i)
                    ActivityNavigator.openPartyDetail(getActivity(),
                            partyAdapter.getData().get(i).getId());
            }
        });
    }




    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected boolean shouldLoadNetwork() {
        String newParty = getSetting("KEY_NEW_PARTY_JOINED");
        // Consumed once: a "true" value is cleared to an empty string and false returned. Anything
        // else defers to the base class.
        if (TextUtils.isEmpty(newParty) || !TextUtils.equals("true", newParty))
            return super.shouldLoadNetwork();
        else {
            saveSetting("KEY_NEW_PARTY_JOINED", "");
            return false;
        }
    }

    protected PartyList loadFromCache(String key) throws Exception {
        // Parses the "partys" array, mirrors each id into the entity id, and returns a new
        // PartyList. A null parse becomes an empty list, and a missing array throws from
        // getJSONArray.
        JSONObject jsonObject = new JSONObject(key);
        List<PartyInfo> myJoinedPartyList = AppContext.fromJson(
                jsonObject.getJSONArray("partys").toString(),
                new com.google.gson.reflect.TypeToken<List<PartyInfo>>() {
                });
        if (myJoinedPartyList != null)
            for (PartyInfo partyInfo : myJoinedPartyList) {
                partyInfo.setEntityId(partyInfo.getId());

            }
        List<PartyInfo> resultPartyList = new ArrayList<PartyInfo>();
        resultPartyList = (myJoinedPartyList == null ? new ArrayList<PartyInfo>()
                : myJoinedPartyList);
        PartyList result = new PartyList();
        result.setList(resultPartyList);
        return result;
    }

    @Override
    protected void onNoNetwork() {
        if (appContext.getLoginUser() != null) {
            // List type 1 selects joined parties. When logged out, only the login dialog is shown.
            ApiRequests.getMyPartyList(appContext.getLoginUser().getAccount(), pageNumber, 1,
                    requestCallback);
        } else {
            DialogHelper.showLoginDialog(getActivity());
        }
    }

    @Override
    protected String getCachePrefix() {
        String key = "my_joined_party_fragment";
        // Per-account cache: "my_joined_party_fragment_" plus the account, or the bare key when
        // logged out.
        return appContext.getLoginUser() != null ? key + "_" + appContext.getLoginAccount() : key;
    }



    @Override
    protected void setupDivider() {

    }

    protected PartyList toPartyList(Serializable data) {
        return (PartyList) data;
    }

    @Override
    protected long getCacheDuration() {
        return 7200;
    }
}
