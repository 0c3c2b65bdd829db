/*
 * Lets the logged-in user pick members from their following list and keeps the picks in the shared
 * app context. On each resume, restoreState either reuses the cached friend list or requests it,
 * and friendsCallback wraps each returned User in a PartyUser before loadMembers attaches a
 * letter-grouped adapter. Ticking a row adds an avatar header to the horizontal strip (at most 9)
 * and to appContext's selected members, and tapping an avatar removes it from both. A nickname
 * search filters the same PartyUser objects into a second list, so checked flags are shared
 * between the two views. In bundle mode each new pick replaces the previous one.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyChooserAdapter;
import calnelia.com.yidian.adapter.PartyMemberLetterAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnUserClickListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.HorizontalScroll;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PartyUserHeaderView;
import calnelia.com.yidian.ui.widget.StickyHeader.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class SelectPartyMemberActivity extends BaseActivity{
    /**
     * Every member row's PartyUser. restoreState assigns appContext's friend list object itself,
     * so checked flags set here are also seen in that cache.
     */
    private ArrayList<PartyUser> allUsers = new ArrayList<>();
    private PartyMemberLetterAdapter partyAdapter;
    /**
     * Adapter for search results. It is built only when a search returns at least one match, so it
     * is null until then.
     */
    private PartyChooserAdapter bindBackClick;
    /**
     * Results of the latest search. filterMembers replaces the list object on each search instead
     * of editing it.
     */
    private List<PartyUser> bindTextWatcher = new ArrayList<>();
    /**
     * Read in loadData from the "key_bundle_data" extra, defaulting to false. When true, addHeader
     * clears the strip and the selection before adding, leaving a single pick.
     */
    private boolean bundleMode;

    /**
     * True while at least one avatar header exists, so takePhoto(true) runs only on the first
     * pick. removeHeader resets it when the strip empties.
     */
    private boolean bindPartyAdapter = false;
    /**
     * True after a non-empty keyboard search and false again once the search field loses focus.
     * takePhoto uses it to decide whether the search field stays visible.
     */
    private boolean bindSearchAdapter = false;

    private ProgressDialog progressDialog;

    /**
     * Selected members found in allUsers by loadMembers, replayed as avatar headers once the
     * adapter is attached.
     */
    private List<PartyUser> adjustBodyHeight = new ArrayList<>();

    private boolean restored = false;
    /**
     * Set when the friends request fails. A tap on the empty layout retries only while it is set.
     */
    private boolean needsReload = false;
    /**
     * Armed by onResume outside editing mode so that the back key clears the shared selected and
     * friend lists once.
     */
    private boolean pendingClear = false;

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private EmptyLayout emptyLayout;
    private StickyListHeadersListView memberList;

    private EditText searchEdit;

    private ImageView searchImgLeft;
    private ImageView searchImgRight;

    private LinearLayout findBody;
    private LinearLayout rightImgLayout;

    /**
     * Strip of PartyUserHeaderView avatars, one per selected member. Its child count is the
     * selection count checked against the limit of 9.
     */
    private HorizontalScroll loadFriends;

    /**
     * Overlay shown while the search field has focus. A tap on it takes focus away from the field
     * and ends editing.
     */
    private LinearLayout bindListeners;
    private ListView bindSearchButton;

    /**
     * Container for the search results. Its visibility decides which list a selection change must
     * update.
     */
    private LinearLayout bindFocusLayer;

    /**
     * Shows the number of search matches.
     */
    private TextView bindSearchFocus;

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.content_select_party_member_actionbar);
        emptyLayout = (EmptyLayout) findViewById(R.id.content_select_party_member_empty_layout);
        memberList = (StickyListHeadersListView) findViewById(R.id.content_select_party_member_list);
        searchEdit = (EditText) findViewById(R.id.content_select_party_member_find_name);
        searchImgLeft = (ImageView) findViewById(R.id.content_select_party_member_find_img_left);
        searchImgRight = (ImageView) findViewById(R.id.content_select_party_member_find_img_right);
        findBody = (LinearLayout) findViewById(R.id.content_select_party_member_find_body);
        rightImgLayout = (LinearLayout) findViewById(R.id.content_select_party_member_find_img_right_layout);
        loadFriends = (HorizontalScroll) findViewById(R.id.content_select_party_member_user_layout);
        bindListeners = (LinearLayout) findViewById(R.id.content_select_party_member_focus_transparent);
        bindSearchButton = (ListView) findViewById(R.id.content_select_party_member_find_content_list);
        bindFocusLayer = (LinearLayout) findViewById(R.id.content_select_party_member_search_layout);
        bindSearchFocus = (TextView) findViewById(R.id.content_select_party_member_search_result);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_party_member;
    }

    /**
     * Besides wiring the action bar, list and search, it makes the empty layout a retry button.
     * needsReload is cleared after a retry so repeated taps do not send more requests until
     * another failure.
     */
    @Override
    public void initListeners() {
        initActionBar();
        setupListView();
        resizeFindBody();
        initSearchListeners();
        if (this.emptyLayout != null) {
            this.emptyLayout.setOnLayoutClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    if (needsReload) {
                        requestFriends();
                        needsReload = false;
                    }
                }
            });
        }
    }

    /**
     * A network type code of 0 is treated as offline and shows error type 1 without any request.
     * Otherwise the request goes out with friendsCallback and error type 2 stays up until
     * loadMembers' onPostExecute hides the empty layout and shows the list.
     */
    private void requestFriends() {
        if (DeviceUtils.getNetworkTypeCode() != 0) {
            ApiRequests.getFollowingList(null, appContext.getLoginUser().getAccount(), friendsCallback);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(2);
            memberList.setVisibility(View.GONE);
            findBody.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
            memberList.setVisibility(View.GONE);
            findBody.setVisibility(View.GONE);
        }
    }

    private void initSearchListeners() {
        bindSearchButtonClick();
        bindFocusLayerClick();
        setupSearchFocus();
        setupEditorAction();
        setupTextWatcher();
    }

    /**
     * The right search icon opens the search field. requestFocus fires the focus listener, which
     * shows the overlay and the keyboard.
     */
    private void bindSearchButtonClick() {
        this.searchImgRight.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.setHint(R.string.search_commit);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchImgLeft.setVisibility(View.GONE);
                rightImgLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Tapping the overlay moves focus onto it, so the search field loses focus and its listener
     * hides the overlay and keyboard. The letter adapter is refreshed so check marks changed
     * during search are redrawn.
     */
    private void bindFocusLayerClick() {
        bindListeners.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                bindListeners.setFocusable(true);
                bindListeners.setFocusableInTouchMode(true);
                bindListeners.requestFocus();
                if (partyAdapter != null) {
                    partyAdapter.notifyDataSetChanged();
                }
                hideKeyboard();
            }
        });
    }

    private void setupSearchFocus() {
        searchEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View view, boolean hasFocus) {
                // The overlay exists only while typing, so a tap outside the field ends editing
                // instead of reaching the list below.
                bindListeners.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                    // Leaving the field resets search mode, so the next takePhoto(true) collapses
                    // the bar to the right icon.
                    bindSearchAdapter = false;
                }
            }
        });
    }

    /**
     * Only the keyboard's search action is consumed. An empty query is consumed but ignored, and
     * other actions return false so default handling still runs.
     */
    private void setupEditorAction() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView textView, int actionId, android.view.KeyEvent event) {
                boolean handled = true;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        searchMembers(searchEdit.getText().toString());
                        // Set right after the asynchronous search starts, before its results
                        // arrive.
                        bindSearchAdapter = true;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    private void setupTextWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field returns from search results to the full list. Typing text
                // alone never searches, so a search needs the keyboard action.
                if (TextUtils.isEmpty(editable.toString())) {
                    setSearchMode(false);
                }
            }
        });
    }

    /**
     * Sizes the search bar area to one avatar plus its top and bottom margins, the same dimensions
     * addHeader gives each header view.
     */
    private void resizeFindBody() {
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.space_64);
        int bodyPadding = getResources().getDimensionPixelOffset(R.dimen.space_24);
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) findBody.getLayoutParams();
        bodyParams.height = itemHeight + (bodyPadding * 2);
        findBody.setLayoutParams(bodyParams);
    }

    /**
     * Indents the back view, then makes the subtitle act as next or confirm depending on the
     * shared editing flag.
     */
    private void initActionBar() {
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) actionBar.getvBack().getLayoutParams();
        backParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.space_32), 0, 0, 0);
        this.actionBar.getvBack().setLayoutParams(backParams);
        this.actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(android.view.View v) {
            }

            @Override
            public void onCenterImgClick(android.view.View v) {
            }

            @Override
            public void onRightBtnClick(android.view.View v) {
            }

            @Override
            public void onTitleClick(android.view.View v) {
            }

            @Override
            public void onSubTitleClick(android.view.View v) {
                // Nothing picked shows a tip. In editing mode the flag is cleared and the screen
                // finishes back to its caller; otherwise the party info screen opens.
                if (appContext.getSelectedMembers().size() > 0) {
                    if (appContext.editingMembers) {
                        appContext.editingMembers = false;
                        finish();
                    } else {
                        ActivityNavigator.openSecretPartyInfo(SelectPartyMemberActivity.this);
                    }
                } else {
                    AppContext.showToast(R.string.select_party_member_tip);
                }
            }

            @Override
            public void onReturnClick(android.view.View v) {
            }
        });
        setBackClick();
    }

    /**
     * Cancel clears the shared selection and friend cache so that the next visit starts from an
     * empty pick and a fresh list.
     */
    private void setBackClick() {
        this.actionBar.getvBack().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onBackPressed();
                appContext.getSelectedMembers().clear();
                appContext.getFriendMembers().clear();
                finish();
            }
        });
    }

    private void setupListView() {
        this.memberList.setDivider(null);
        this.memberList.setDividerHeight(0);
    }

    /**
     * Both adapters send checkbox taps to onCheckboxClick and avatar taps to the user's card, so
     * the main list and search results share one selection path.
     */
    private void setupPartyAdapterListener() {
        this.partyAdapter.setCheckedListener(new OnUserClickListener() {
            @Override
            public void onUserClick(android.view.View view) {
                onCheckboxClick(view);
            }

            @Override
            public void onAvatarClick(android.view.View view, User user) {
                ActivityNavigator.openPersonalCardUser(SelectPartyMemberActivity.this, user);
            }
        });
    }

    private void setupSearchAdapterListener() {
        this.bindBackClick.setCheckedListener(new OnUserClickListener() {
            @Override
            public void onUserClick(android.view.View view) {
                onCheckboxClick(view);
            }

            @Override
            public void onAvatarClick(android.view.View view, User user) {
                ActivityNavigator.openPersonalCardUser(SelectPartyMemberActivity.this, user);
            }
        });
    }

    /**
     * Reads the PartyUser in the view's tag and treats its checked flag as the state to apply.
     * With 9 headers already present, a check is forced back to false and takes the uncheck path,
     * so removeHeader finds no header and only strips the selected list.
     */
    private void onCheckboxClick(android.view.View view) {
        if (view.getTag() != null) {
            PartyUser partyUser = (PartyUser) view.getTag();
            if (partyUser.isChecked() && loadFriends.getLayout().getChildCount() >= 9) {
                partyUser.setChecked(false);
            }
            if (partyUser.isChecked()) {
                ((ImageView) view).setImageResource(R.drawable.icon_party_checkbox_selected);
                addHeader(partyUser);
                if (!bindPartyAdapter) {
                    bindPartyAdapter = true;
                    // The first pick collapses the search bar to make room for the avatar strip.
                    takePhoto(true);
                }
            } else {
                ((ImageView) view).setImageResource(R.drawable.icon_party_checkbox_normal);
                removeHeader(partyUser);
            }
        }
    }

    /**
     * With show true and no active search, it hides the field and left icon and shows the right
     * icon layout. During a search it keeps the field with the search_commit hint. With show false
     * it restores the full field with the find_following hint and the left icon.
     */
    public void takePhoto(boolean show) {
        if (show) {
            if (!bindSearchAdapter) {
                searchEdit.setVisibility(View.GONE);
                searchImgLeft.setVisibility(View.GONE);
                rightImgLayout.setVisibility(View.VISIBLE);
            } else {
                searchEdit.setVisibility(View.VISIBLE);
                searchImgLeft.setVisibility(View.GONE);
                rightImgLayout.setVisibility(View.GONE);
                searchEdit.setHint(R.string.search_commit);
            }
        } else {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.setHint(R.string.find_following);
            searchImgLeft.setVisibility(View.VISIBLE);
            rightImgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the row whose account matches and unchecks every other row, giving single
     * selection; addHeader calls it only in bundle mode. When search results are visible, both
     * lists are updated and the search adapter is refreshed; otherwise only the main list is
     * updated.
     */
    private void syncCheckedState(PartyUser selectedUser) {
        if (bindFocusLayer.getVisibility() == android.view.View.VISIBLE) {
            for (int j = 0; j < bindSearchButton.getAdapter().getCount(); j++) {
                PartyUser item = (PartyUser) bindSearchButton.getItemAtPosition(j);
                if (TextUtils.equals(selectedUser.getUser().getAccount(), item.getUser().getAccount())) {
                    ((PartyUser) bindSearchButton.getItemAtPosition(j)).setChecked(true);
                } else {
                    ((PartyUser) bindSearchButton.getItemAtPosition(j)).setChecked(false);
                }
            }
            for (int k = 0; k < memberList.getAdapter().getCount(); k++) {
                PartyUser item2 = (PartyUser) memberList.getItemAtPosition(k);
                if (TextUtils.equals(selectedUser.getUser().getAccount(), item2.getUser().getAccount())) {
                    ((PartyUser) memberList.getItemAtPosition(k)).setChecked(true);
                } else {
                    ((PartyUser) memberList.getItemAtPosition(k)).setChecked(false);
                }
            }
            bindBackClick.notifyDataSetChanged();
        } else {
            for (int j = 0; j < memberList.getAdapter().getCount(); j++) {
                PartyUser item3 = (PartyUser) memberList.getItemAtPosition(j);
                if (TextUtils.equals(selectedUser.getUser().getAccount(), item3.getUser().getAccount())) {
                    ((PartyUser) memberList.getItemAtPosition(j)).setChecked(true);
                } else {
                    ((PartyUser) memberList.getItemAtPosition(j)).setChecked(false);
                }
            }
            partyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing once 9 headers exist. Each header goes to index 0, so the newest pick appears
     * first.
     */
    private void addHeader(PartyUser partyUser) {
        if (loadFriends.getLayout().getChildCount() < 9) {
            PartyUserHeaderView headerView = new PartyUserHeaderView(this);
            headerView.setScaleStyle();
            headerView.setHeaderImg(partyUser);
            int size = getResources().getDimensionPixelOffset(R.dimen.space_64);
            int vMargin = getResources().getDimensionPixelOffset(R.dimen.space_24);
            int hMargin = getResources().getDimensionPixelOffset(R.dimen.space_8);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(size, size);
            headerParams.setMargins(0, vMargin, hMargin, vMargin);
            headerView.setLayoutParams(headerParams);

            // In bundle mode the strip and selection are emptied first and the check marks are
            // synced, so exactly one member stays picked.
            if (this.bundleMode) {
                this.loadFriends.getLayout().removeAllViews();
                this.appContext.getSelectedMembers().clear();
                this.bindHeaderClick(headerView);
                this.loadFriends.addView(headerView, 0);
                this.appContext.getSelectedMembers().add(partyUser);
                this.syncCheckedState(partyUser);
            } else {
                this.bindHeaderClick(headerView);
                this.loadFriends.addView(headerView, 0);
                this.appContext.getSelectedMembers().add(partyUser);
            }
            // The strip grows by one avatar plus its right margin per header, for example 3
            // headers make it 3 × (size + hMargin). A ninth header leaves the width at the
            // 8-header value.
            if (loadFriends.getLayout().getChildCount() <= 8) {
                setScrollWidth((size + hMargin) * loadFriends.getLayout().getChildCount());
            }
        }
    }

    /**
     * Removes every header whose account matches, resizes the strip and restores the full search
     * bar when it empties. It then removes the member from the selected list even if no header
     * matched.
     */
    private void removeHeader(PartyUser selectedUser) {
        int size = getResources().getDimensionPixelOffset(R.dimen.space_64);
        int hMargin = getResources().getDimensionPixelOffset(R.dimen.space_8);

        for (int findFlag = 0; findFlag < loadFriends.getLayout().getChildCount(); findFlag++) {
            PartyUserHeaderView childView = (PartyUserHeaderView) loadFriends.getLayout().getChildAt(findFlag);
            if (TextUtils.equals(selectedUser.getUser().getAccount(), childView.getPartyUser().getUser().getAccount())) {
                loadFriends.removeView(childView);
                setScrollWidth(loadFriends.getLayout().getChildCount() * (size + hMargin));
                if (loadFriends.getLayout().getChildCount() == 0) {
                    bindPartyAdapter = false;
                    takePhoto(false);
                }
            }
        }

        removeSelected(selectedUser);
    }

    /**
     * Matches are collected first and removed with removeAll because removing inside the for-each
     * over the same list would throw ConcurrentModificationException.
     */
    private void removeSelected(PartyUser selectedUser) {
        if (appContext.getSelectedMembers().size() > 0) {
            List<PartyUser> selectedUsers = appContext.getSelectedMembers();
            List<PartyUser> toRemove = new ArrayList<>();
            for (PartyUser user : selectedUsers) {
                if (TextUtils.equals(selectedUser.getUser().getAccount(), user.getUser().getAccount()))
                    toRemove.add(user);
            }
            appContext.getSelectedMembers().removeAll(toRemove);
        }
    }

    /**
     * Tapping an avatar deselects that member. It removes the header and selection entry, clears
     * the row's checked flag in the main list and, when results are showing, in the search list
     * too, then refreshes the adapter on screen. The progress dialog covers these synchronous
     * loops.
     */
    private void bindHeaderClick(PartyUserHeaderView headerView) {
        headerView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                PartyUser selectedUser = ((PartyUserHeaderView) v).getPartyUser();
                removeHeader(selectedUser);
                progressDialog = DialogHelper.createProgressDialog(SelectPartyMemberActivity.this, getString(R.string.error_please_wait));
                progressDialog.show();
                progressDialog.setCancelable(false);

                if (bindFocusLayer.getVisibility() == android.view.View.VISIBLE && bindSearchButton.getAdapter() != null) {
                    for (int p = 0; p < bindSearchButton.getAdapter().getCount(); p++) {
                        PartyUser item = (PartyUser) bindSearchButton.getItemAtPosition(p);
                        if (TextUtils.equals(selectedUser.getUser().getAccount(), item.getUser().getAccount())) {
                            ((PartyUser) bindSearchButton.getItemAtPosition(p)).setChecked(false);
                        }
                    }
                    for (int q = 0; q < memberList.getAdapter().getCount(); q++) {
                        PartyUser member = (PartyUser) memberList.getItemAtPosition(q);
                        if (TextUtils.equals(selectedUser.getUser().getAccount(), member.getUser().getAccount())) {
                            ((PartyUser) memberList.getItemAtPosition(q)).setChecked(false);
                        }
                    }
                    bindBackClick.notifyDataSetChanged();
                } else {
                    for (int q = 0; q < memberList.getAdapter().getCount(); q++) {
                        PartyUser member = (PartyUser) memberList.getItemAtPosition(q);
                        if (TextUtils.equals(selectedUser.getUser().getAccount(), member.getUser().getAccount())) {
                            ((PartyUser) memberList.getItemAtPosition(q)).setChecked(false);
                        }
                    }
                    partyAdapter.notifyDataSetChanged();
                }
                progressDialog.dismiss();
                progressDialog.setCancelable(true);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void loadData() {
        // Missing extra means multi-select mode.
        this.bundleMode = getIntent().getBooleanExtra("key_bundle_data", false);
    }

    /**
     * Marks each allUsers entry whose account matches a current selection and collects those
     * picks. The adapter is built in doInBackground and attached in onPostExecute on the UI
     * thread.
     */
    private synchronized void loadMembers() {
        if (allUsers != null) {
            if (appContext.getSelectedMembers().size() > 0) {
                adjustBodyHeight.clear();
                for (PartyUser selectedUser : appContext.getSelectedMembers()) {
                    for (int j = 0; j < allUsers.size(); j++) {
                        if (TextUtils.equals(selectedUser.getUser().getAccount(), allUsers.get(j).getUser().getAccount())) {
                            allUsers.get(j).setChecked(true);
                            adjustBodyHeight.add(selectedUser);
                        }
                    }
                }
                // Emptied because addHeader re-adds every replayed pick, which would otherwise
                // duplicate them.
                appContext.getSelectedMembers().clear();
            }
            LogUtils.logError("*******^^^^");

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    partyAdapter = new PartyMemberLetterAdapter(SelectPartyMemberActivity.this, allUsers);
                    setupPartyAdapterListener();
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (memberList != null) {
                        memberList.setAdapter(partyAdapter);
                        memberList.setVisibility(android.view.View.VISIBLE);
                        findBody.setVisibility(android.view.View.VISIBLE);
                        emptyLayout.setVisibility(android.view.View.GONE);
                        // Restores the strip for members picked before the reload. The compact bar
                        // is applied first.
                        if (adjustBodyHeight.size() > 0) {
                            takePhoto(true);
                            // Cleared first so that a repeat resume does not stack duplicate
                            // avatars.
                            loadFriends.getLayout().removeAllViews();
                            for (PartyUser selectedUser : adjustBodyHeight) {
                                addHeader(selectedUser);
                            }
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Sets the strip's layout width in pixels. Callers pass header count × (avatar size + right
     * margin).
     */
    public void setScrollWidth(int width) {
        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) loadFriends.getLayoutParams();
        scrollParams.width = width;
        loadFriends.setLayoutParams(scrollParams);
    }

    /**
     * Shows a non-cancelable wait dialog and filters on a background thread. onPostExecute
     * detaches the old adapter, attaches a new one only when there are matches, switches to result
     * view and shows the match count. With zero matches the result list stays empty and the count
     * reads 0.
     */
    private void searchMembers(String searchContent) {
        progressDialog = DialogHelper.createProgressDialog(
                SelectPartyMemberActivity.this, getString(R.string.error_please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return filterMembers(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                progressDialog.setCancelable(true);
                bindSearchButton.setAdapter(null);
                if (bindTextWatcher.size() > 0) {
                    setupSearchAdapter();
                }
                setSearchMode(true);
                bindSearchFocus.setText(getString(R.string.my_following_count, bindTextWatcher.size()));
            }
        }.execute(searchContent);
    }

    /**
     * The case-sensitive substring match means "an" finds "Brian" but not "Anna". It always
     * returns true, and the new list object leaves an older search adapter's data untouched.
     */
    private boolean filterMembers(String search) {
        List<PartyUser> results = new ArrayList<>();
        for (PartyUser partyUser : allUsers) {
            if (partyUser.getUser().getNickName().contains(search)) {
                results.add(partyUser);
            }
        }
        bindTextWatcher = results;
        return true;
    }

    /**
     * Created per search over the current result list and wired to the shared checkbox handler.
     */
    private void setupSearchAdapter() {
        bindBackClick = new PartyChooserAdapter(this, bindTextWatcher, false);
        setupSearchAdapterListener();
        bindSearchButton.setAdapter(bindBackClick);
        bindSearchButton.setDivider(null);
    }

    /**
     * Search mode shows the results container and hides the main list and overlay; leaving it
     * reverses all three.
     */
    private void setSearchMode(boolean searchActive) {
        bindListeners.setVisibility(searchActive ? View.GONE : View.VISIBLE);
        memberList.setVisibility(searchActive ? View.GONE : View.VISIBLE);
        bindFocusLayer.setVisibility(searchActive ? View.VISIBLE : View.GONE);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 420 finishes this screen, passing RESULT_OK on to its caller.
        if (requestCode == 420) {
            if (resultCode == RESULT_CANCELED) {
                if (!appContext.editingMembers) {
                    appContext.editingMembers = false;
                }
            } else if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    // Receives the user's following list and fills the member list
    BaseRequest friendsCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            // Without network the offline state is shown. With network the earlier state stays.
            // Either way a tap on the empty layout may retry.
            if (DeviceUtils.getNetworkTypeCode() == 0) {
                emptyLayout.setVisibility(android.view.View.VISIBLE);
                emptyLayout.setErrorType(1);
                memberList.setVisibility(android.view.View.GONE);
                findBody.setVisibility(android.view.View.GONE);
            }
            needsReload = true;
        }

        @Override
        public void onSuccess(String result) {
            try {
                // Reads the array under "myFirends" and maps it to User objects with Gson.
                List<User> users = (List) AppContext.fromJson(JSONObject.parseObject(result).getJSONArray("myFirends").toString(),
                        new com.google.gson.reflect.TypeToken<List<User>>() {
                        });
                if (users != null) {
                    // The shared friend cache is rebuilt together with allUsers so that later
                    // resumes can reuse it. parseLong on the account throws for non-numeric
                    // accounts; the catch below logs it and skips loadMembers.
                    appContext.getFriendMembers().clear();
                    allUsers = new ArrayList<>();
                    for (User user : users) {
                        user.setEntityId(Long.parseLong(user.getAccount()));
                        PartyUser partyUser = new PartyUser();
                        partyUser.setUser(user);
                        allUsers.add(partyUser);
                        appContext.getFriendMembers().add(partyUser);
                    }
                }
                // Also runs when the parse yields null, reusing the previous allUsers.
                loadMembers();
            } catch (Exception e) {
                LogUtils.logError("****************" + e.toString());
            }
        }
    };

    /**
     * Prefers the cached friend list so a resume does not refetch. The cast shares the cache's
     * list object with allUsers. With no cache and no logged-in user nothing is loaded.
     */
    private void restoreState() {
        if (appContext.getFriendMembers().size() > 0) {
            allUsers = new ArrayList<>();
            ArrayList fromCache = (ArrayList<PartyUser>) appContext.getFriendMembers();
            allUsers = fromCache;
            loadMembers();
            restored = true;
        } else if (appContext.getLoginUser() != null) {
            requestFriends();
        }
    }

    /**
     * Outside editing mode the back view reads cancel, the subtitle reads next, and pendingClear
     * is armed; editing mode hides back and shows confirm. The list is reloaded on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!appContext.editingMembers) {
            this.actionBar.getvBack().setVisibility(android.view.View.VISIBLE);
            this.actionBar.getvBack().setText(getString(R.string.cancel));
            this.actionBar.getSubTitleTextView().setText(getString(R.string.next));
            appContext.editingMembers = false;
            pendingClear = true;
        } else {
            this.actionBar.getvBack().setVisibility(android.view.View.GONE);
            this.actionBar.getSubTitleTextView().setText(getString(R.string.confirm));
        }
        restoreState();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean handled;
        // The back key is always consumed here. In editing mode it finishes only when
        // something is picked and shows the tip otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (appContext.editingMembers) {
                if (appContext.getSelectedMembers().size() > 0) {
                    appContext.editingMembers = false;
                    finish();
                } else {
                    AppContext.showToast(R.string.select_party_member_tip);
                }
            } else {
                onBackPressed();
            }
            // Only armed outside editing mode, so leaving a fresh selection drops the shared picks
            // and friend cache, and the next visit refetches.
            if (pendingClear) {
                pendingClear = false;
                appContext.getSelectedMembers().clear();
                appContext.getFriendMembers().clear();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }
}
