/*
 * Lists the logged-in account's chat sessions, read page by page from MessageManager on an
 * AsyncTask, with pull-to-refresh and pull-up loading. onResume and taps on the empty layout go
 * through updateLoginState, which either shows a login prompt or resets to page 1 and loads.
 * loadSessions cancels any pending task before starting a new one. showSessions replaces the list
 * on page 1, appends on later pages, and rolls pageIndex back when a later page is empty. Tapping
 * a row opens a chat or a user card; deleting asks for confirmation, removes the conversation and
 * broadcasts a count update.
 */
package calnelia.com.yidian.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.UserItemAdapter;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.bean.RSession;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewPositionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;

public class SessionListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private SessionLoadTask sessionTask;
    private OnUserActionPairListener itemListener;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private EmptyLayout emptyLayout;
    private UserItemAdapter sessionAdapter;
    private MessageManager sessionManager;
    /**
     * Shared with the load task, which reads this field when it runs rather than the value passed
     * to execute.
     */
    private int pageIndex = 1;
    /**
     * Records whether the last first-page load returned any sessions.
     */
    private boolean hasData = false;
    /**
     * Counts consecutive empty load-more results; a non-empty page resets it. Example: the first
     * and second empty pulls stay silent, and the third shows the all-loaded toast.
     */
    private int emptyCount = 0;
    private boolean isLoading = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        this.sessionManager = MessageManager.getInstance();
        this.swipeLayout = ((SwipeRefreshLayout) view.findViewById(R.id.session_swipe_layout));
        this.listView = ((ListView) view.findViewById(R.id.session_list_listview));
        this.emptyLayout = ((EmptyLayout) view.findViewById(R.id.session_error_layout));
        this.swipeLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        this.swipeLayout.setOnRefreshListener(this);
        this.swipeLayout.setOnLoadListener(this);
        // Both pull-to-refresh and pull-up loading start enabled; an empty later page narrows this
        // to refresh only.
        this.swipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        this.swipeLayout.setLoadNoFull(false);
        this.emptyLayout.setErrorType(5);
        this.emptyLayout.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openLogin((Context) getActivity());
            }
        });
        this.itemListener = new OnUserActionPairListener() {
            @Override
            public void onFollowClick(View targetView, User user) {
            }

            @Override
            public void onAvatarClick(View targetView, User user) {
                ActivityNavigator.openUserCard(getActivity(), user);
            }
        };
        this.sessionAdapter = new UserItemAdapter(getActivity());
        this.sessionAdapter.setUserBtnClickListener(this.itemListener);
        this.sessionAdapter.setMessageClickListener(new OnViewPositionListener() {
            @Override
            public void onItemClick(View v, boolean opened, int position) {
                // Rows reported as opened are ignored, so only a plain tap navigates.
                if (!opened) {
                    RSession session = SessionListFragment.this.sessionAdapter.getItemAt(position);
                    // Navigation needs the session's last message and its chat target; if toUser
                    // returns null, the tap is only logged.
                    if ((session != null) && (session.getLastMessage() != null) && (!TextUtils.isEmpty(session.getLastMessage().getChatToId()))) {
                        User user = MessageManager.toUser(session.getLastMessage());
                        if (user != null) {
                            ActivityNavigator.openChattingOrCard(SessionListFragment.this.getActivity(), user, user.getUserType().intValue());
                        } else {
                            LogUtils.logError("create user error.");
                        }
                    }
                }
            }

            @Override
            public void onDeleteClick(View v, int position) {
                deleteSession(position);
            }

            @Override
            public void onGoodDeleteClick(View v, int from, int to) {
            }
        });
        this.listView.setAdapter(this.sessionAdapter);
        this.listView.setOnItemClickListener(this);
        this.emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLoginState();
            }
        });
    }

    /**
     * Logged-out users get the login prompt and a hidden list; logged-in users always restart from
     * page 1.
     */
    private void updateLoginState() {
        if (!appContext.isLogin()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setNeedLogin();
            emptyLayout.setErrorMessage(getActivity().getString(R.string.error_please_login_first));
            emptyLayout.setErrorType(6);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            pageIndex = 1;
            loadSessions();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoginState();
    }

    public void deleteSession(final int position) {
        // The position is captured when the dialog is built and read again on confirm. The adapter
        // row and local list change only when the session has a non-empty chat target.
        DialogHelper.createHtmlConfirmBuilder(getActivity(), appContext.getString(R.string.hint_delete_chat), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String toId = sessionAdapter.getItemAt(position).getChatToId();
                if (!TextUtils.isEmpty(toId)) {
                    MessageManager.getInstance().deleteConversation(appContext.getLoginAccount(), toId);
                    sessionAdapter.removeItem(position);
                    appContext.sendBroadcast(new Intent("BC_UPDATE_MESSAGE_COUNT"));
                }
            }
        }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The full-screen loading state appears only for page 1 on an empty adapter, so a refresh
     * keeps the current list visible.
     */
    public void loadSessions() {
        cancelSessionTask();
        if ((pageIndex == 1)
                && ((sessionAdapter.getItems() == null) || (sessionAdapter.getItems().size() == 0))) {
            this.emptyLayout.setErrorType(2);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
        this.sessionTask = new SessionLoadTask();
        // The page is passed to execute, but loadSessionsInBackground queries using the pageIndex
        // field instead.
        this.sessionTask.execute(pageIndex);
    }

    private void cancelSessionTask() {
        if (this.sessionTask != null) {
            // With AsyncTask, a cancelled task gets onCancelled instead of onPostExecute, so a
            // stale result never reaches showSessions.
            this.sessionTask.cancel(true);
            this.sessionTask = null;
        }
    }

    private void hideLoading() {
        if (this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
            this.swipeLayout.setLoading(false);
        }
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables pull-up loading, which an empty later page may have switched off.
     */
    @Override
    public void onRefresh() {
        this.swipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        this.pageIndex = 1;
        loadSessions();
    }

    @Override
    public void onLoadMore() {
        // The page is increased before loading; showSessions decreases it again if the page comes
        // back empty.
        pageIndex = pageIndex + 1;
        loadSessions();
    }

    private class SessionLoadTask extends AsyncTask<Integer, Integer, ArrayList<RSession>> {

        @Override
        protected ArrayList<RSession> doInBackground(Integer... pages) {
            return loadSessionsInBackground(pages);
        }

        @Override
        protected void onPostExecute(ArrayList<RSession> sessions) {
            showSessions(sessions);
        }

        protected ArrayList<RSession> loadSessionsInBackground(Integer... pages) {
            if (sessionManager == null) {
                sessionManager = MessageManager.getInstance();
            }
            // Runs on the background thread and reads pageIndex and the login account at that
            // moment.
            return sessionManager.querySessions(appContext.getLoginAccount(), pageIndex);
        }

        protected void showSessions(ArrayList<RSession> sessions) {
            super.onPostExecute(sessions);
            // The fragment may have been detached while the query ran; without this check the view
            // calls could fail.
            if (isAdded()) {
                hideLoading();
                if (sessionAdapter != null) {
                    if (pageIndex == 1) {
                        sessionAdapter.setItems(sessions);
                        if ((sessions != null) && (sessions.size() > 0)) {
                            hasData = true;
                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            hasData = false;
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setErrorType(5);
                            listView.setVisibility(View.GONE);
                        }
                    } else if ((sessions != null) && (sessions.size() > 0)) {
                        // The list position is moved to one past the old count before the new rows
                        // are appended.
                        listView.setSelection(sessionAdapter.getCount() + 1);
                        sessionAdapter.addItems(sessions);
                        emptyCount = 0;
                    } else {
                        // nothing more to load: step back a page and only show the hint after repeated attempts
                        swipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
                        pageIndex--;
                        emptyCount++;
                        if (emptyCount > 2) {
                            AppContext.showToast(R.string.chatting_load_all_session);
                        }
                    }
                }
            }
        }
    }
}
