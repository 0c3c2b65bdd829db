/*
 * Shows the logged-in user's followed contacts as a letter-indexed sticky list with a side letter
 * bar, and lets the user search them by nickname into a separate result list. loadData checks the
 * network and requests the following list; friendsCallback decodes the "myFirends" array into
 * allUsers, and loadContactAdapter then builds the letter adapter in the background and switches
 * the views. A search runs filterUsers off the main thread into searchResults, and onPostExecute
 * swaps the result list in for the contact list. Clearing the search text swaps the contact list
 * back. Tapping a contact in either list opens a chat or card and closes this screen.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyChooserAdapter;
import calnelia.com.yidian.adapter.PartyMemberAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnUserClickListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.LetterBar.LetterBarView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.StickyHeader.StickyListHeadersListView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *通讯录activity
 */
public class BookAddressActivity extends BaseActivity {

    /**
     * Views found in initViews. contactList and letterBar are shown and hidden together, trading
     * places with searchLayout or emptyLayout depending on the load and search state.
     */
    private ClearEditText searchEditText;
    private EmptyLayout emptyLayout;
    private NewActionBar actionBar;
    private Toolbar toolbar;
    private TextView searchResultText;
    private StickyListHeadersListView contactList;
    private LinearLayout searchLayout;
    private ListView searchResultList;
    private LetterBarView letterBar;
    private LinearLayout findLayout;

    /**
     * 所有用户列表
     */
    private ArrayList<PartyUser> allUsers = new ArrayList<>();

    /**
     * 所有搜索结果
     */
    private List<PartyUser> searchResults = new ArrayList<>();

    /**
     * Rebuilt on every search that finds at least one match; it is never reused between searches.
     */
    private PartyChooserAdapter searchResultAdapter;
    /**
     * Created in loadContactAdapter's background step; the letter bar listener asks it whether a
     * letter has a section and at which list position that section starts.
     */
    private PartyMemberAdapter letterIndexAdapter;
    /**
     * A new dialog is created for each search and dismissed in that search's onPostExecute.
     */
    private ProgressDialog progressDialog;

    @Override
    public void initViews() {
        // Every view used by the later callbacks is looked up here, so this must run before
        // initListeners and loadData.
        searchResultText = (TextView) findViewById(R.id.book_address_search_result);
        searchLayout = (LinearLayout) findViewById(R.id.book_address_search_layout);
        findLayout = (LinearLayout) findViewById(R.id.book_address_find_layout);
        searchResultList = (ListView) findViewById(R.id.book_address_find_content_list);

        letterBar = (LetterBarView) findViewById(R.id.book_address_list_bar);
        contactList = (StickyListHeadersListView) findViewById(R.id.book_address_list);
        searchEditText = (ClearEditText) findViewById(R.id.book_address_find_name);
        emptyLayout = (EmptyLayout) findViewById(R.id.book_address_empty_layout);
        actionBar = (NewActionBar) findViewById(R.id.book_address_actionbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

    }

    @Override
    public int getLayoutId() {
        // Layout that holds every view id looked up in initViews.
        return R.layout.activity_book_address;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initListeners() {
        // Only the action bar's return click does anything; it leaves the screen like the back key.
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

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // Installs the editor-action, text-change and focus listeners on the search field.
        initSearchListeners();
        // Focus is given to the container rather than the search field. The field's focus listener
        // shows the soft keyboard whenever the field gains focus.
        findLayout.setFocusable(true);
        findLayout.setFocusableInTouchMode(true);
        findLayout.requestFocus();
        letterBar.setOnLetterSelectListener(new LetterBarView
                .LetterSelectListener() {

            @Override
            public void onLetterSelected(String s) {
                // "#" always jumps to the top. Any other letter moves the list only if the adapter
                // has a section for it; otherwise the selection stays where it was.
                if (s.equalsIgnoreCase("#")) {
                    contactList.setSelection(0);
                } else {
                    if (letterIndexAdapter.hasLetter(s)) {
                        int position = letterIndexAdapter.getPositionForLetter(s);
                        contactList.setSelection(position);
                    }
                }
            }
        });
    }




    @Override
    public void loadData() {
        // A code of 0 takes the offline branch, where no request is sent.
        int networkType = DeviceUtils.getNetworkTypeCode();
        if (networkType != 0) {
            // Requests the following list for the login account, passing null as the first
            // argument. Until the callback replaces them, the views show the empty layout with
            // error type 2 and hide the list and letter bar.
            ApiRequests.getFollowingList(null, appContext.getLoginUser().getAccount(), friendsCallback);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(2);
            contactList.setVisibility(View.GONE);
            letterBar.setVisibility(View.GONE);
        } else {
            // Offline: error type 1 is shown and nothing is requested, so the screen stays in this
            // state until loadData runs again.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
            contactList.setVisibility(View.GONE);
            letterBar.setVisibility(View.GONE);
        }
    }

    /**
     * Failures show error type 1. When the device is offline by then, the list and letter bar are
     * hidden as well.
     */
    private BaseRequest friendsCallback = new BaseRequest() {
        @Override
        public void onFailure(Object message) {
            int networkType = DeviceUtils.getNetworkTypeCode();
            if (networkType == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setErrorType(1);
                contactList.setVisibility(View.GONE);
                letterBar.setVisibility(View.GONE);
            } else {
                // If the device is still online, only the empty layout changes; the list and
                // letter bar keep whatever visibility they had.
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setErrorType(1);
            }
        }

        @Override
        public void onSuccess(String response) {
            try {
                // fastjson reads the "myFirends" array, which is turned back into text and decoded
                // by Gson into User objects. If the key is absent, the array is null and toString
                // throws, so the catch below shows error type 1.
                JSONObject jsonObject = JSONObject.parseObject(response);
                Object object = jsonObject.getJSONArray("myFirends");
                List<User> users = AppContext.fromJson(object.toString(),
                        new TypeToken<List<User>>() {
                        });


                if (users != null) {
                    for (User item : users) {
                        // Each account is parsed as a long into the entity id. A non-numeric
                        // account throws, which ends the loop at that user, skips
                        // loadContactAdapter and shows the error state; users added before it stay
                        // in allUsers.
                        item.setEntityId(Long.parseLong(item.getAccount()));
                        PartyUser partyUser = new PartyUser();
                        partyUser.setUser(item);
                        // allUsers is only appended to, so a second successful response adds its
                        // users after those already present.
                        allUsers.add(partyUser);
                    }
                    // When Gson yields null, this is skipped and the views stay as loadData left
                    // them.
                    loadContactAdapter();
                }
            } catch (Exception e) {
                LogUtils.logError("****************" + e.toString());
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setErrorType(1);
            }
        }
    };


    private void initSearchListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Only the IME search action is handled. Empty text consumes the action without
                // searching; the text is not trimmed here, so whitespace-only text still runs a
                // search.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    String search = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        searchContacts(search);
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed-empty text restores the full contact list and letter bar and hides the
                // result and empty layouts. Non-empty text changes nothing until the search action
                // fires.
                if (s.toString().trim().length() == 0) {
                    searchLayout.setVisibility(View.GONE);
                    contactList.setVisibility(View.VISIBLE);
                    letterBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        initFocusListener();
    }

    private void initFocusListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard through initSwipeBack; losing focus hides it.
                if (hasFocus) {
                    initSwipeBack();
                } else {
                    hideKeyboard();
                }
            }
        });
    }

    private void searchContacts(String search) {
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string
                .error_please_wait));
        progressDialog.show();
        // Filtering runs on a background thread, with the query passed as the task's single
        // argument.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... search) {

              // filterUsers always returns true, so the Boolean result carries no information;
              // onPostExecute reads the searchResults field instead.
              return   filterUsers(search[0]);


            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // With no matches, only a toast appears and whatever list was visible stays
                // visible.
                if (searchResults.size() == 0) {
                    AppContext.showToast(R.string.books_address_result);
                } else {
                    // The old adapter is detached before a new one is built over the fresh
                    // searchResults list.
                    searchResultList.setAdapter(null);
                    searchResultAdapter = new PartyChooserAdapter(BookAddressActivity.this, searchResults, true);
                    searchResultAdapter.setCheckedListener(new OnUserClickListener() {
                        @Override
                        public void onUserClick(View view) {
                            onContactClicked(view);
                        }

                        @Override
                        public void onAvatarClick(View v, User user) {
                            /**
                             * 查看个人名片
                             */
                            ActivityNavigator.openPersonalCardUser(BookAddressActivity.this, user);
                        }
                    });
                    searchResultList.setAdapter(searchResultAdapter);
                    searchResultList.setDivider(null);
                    searchResultList.setDividerHeight(0);
                    searchLayout.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.GONE);
                    letterBar.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    // The number of matches is formatted into the result-count string, for example
                    // 3 for three matching nicknames.
                    searchResultText.setText(getString(R.string.books_address_search_count,
                            searchResults.size()));
                    hideKeyboard();
                }
            }
        }.execute(search);
    }

    private void onContactClicked(View view) {
        // The row tag under R.id.tag_id must be a PartyUser; any other tag is ignored. A valid tap
        // opens the chat or card with the USER type value and then finishes this activity.
        if (view.getTag(R.id.tag_id) != null && view.getTag(R.id.tag_id) instanceof PartyUser) {
            ActivityNavigator.openChattingOrCard(this, (((PartyUser) view.getTag(R.id.tag_id))).getUser(), UserType.USER.getValue());
            finish();
        }
    }

    /**
     * 搜索过程，是否适合该用户
     */
    private boolean filterUsers(String search) {
        // A new list replaces the field on each search, so an earlier result adapter keeps the
        // list it was built with. The match is a case-sensitive substring test on the nickname:
        // "an" matches "Jane" but not "ANNA".
        searchResults = new ArrayList<>();

        for (PartyUser partyUser : allUsers) {
            if (partyUser.getUser().getNickName().contains(search)) {
                    searchResults.add(partyUser);
                }
            }
        return true;
    }

    /**
     * The adapter is constructed off the main thread from allUsers. Its click listener and all
     * visibility changes are applied in onPostExecute on the UI thread.
     */
    private synchronized void loadContactAdapter() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                letterIndexAdapter = new PartyMemberAdapter(BookAddressActivity.this, allUsers);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                letterIndexAdapter.setPartyMemberListener(new OnUserClickListener() {
                    @Override
                    public void onUserClick(View view) {
                        onContactClicked(view);
                    }

                    @Override
                    public void onAvatarClick(View v, User user) {
                        ActivityNavigator.openPersonalCardUser(BookAddressActivity.this, user);
                    }
                });
                // An empty allUsers shows error type 3 and hides the search bar along with the
                // list and letter bar.
                if (allUsers.size() > 0) {
                    contactList.setAdapter(letterIndexAdapter);
                    contactList.setDivider(null);
                    contactList.setDividerHeight(0);
                    contactList.setVisibility(View.VISIBLE);
                    letterBar.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    findLayout.setVisibility(View.VISIBLE);
                } else {
                    contactList.setVisibility(View.GONE);
                    letterBar.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setErrorType(3);
                    findLayout.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Despite its name, this only asks the input method to show the soft keyboard for the search
     * field.
     */
    public void initSwipeBack() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, 0);
    }

    /**
     * Hides the soft keyboard through the search field's window token, whichever view currently
     * has focus.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }


}
