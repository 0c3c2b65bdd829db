/*
 * Activity for finding accounts: it shows a paged list of hot users, searches accounts by the
 * typed text, and lets the user follow or unfollow from either list. Over-scrolling the scroll
 * view loads the next hot-user page through loadMoreCallback, which uses page and the adapter
 * footer state to keep one load in flight and to stop after the last page. Follow and unfollow
 * clicks store the tapped row in selectedUser and selectedItem, and the shared callbacks update
 * whatever those hold when the reply arrives. followAccount, unfollowAccount and searchAccount
 * each replace progressDialog, and their callbacks dismiss it. onResume copies a follow state left
 * in shared data onto the matching hot-list users.
 */
package calnelia.com.yidian.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.UserAdapter;
import calnelia.com.yidian.adapter.UserListAdapter2;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnScrollChangeListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.ui.widget.NormalScrollView;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 查找账号
 */
public class SearchAccountActivity extends BaseActivity {

	/**
	 * Kept so anonymous listeners can pass the Activity to ActivityNavigator without writing
	 * SearchAccountActivity.this.
	 */
	private Activity activity = this;
	private Toolbar toolbar;
	private ListView searchResultList;
	private LinearLayout failView;
	private NewActionBar actionBar;
	private NoVerScrollListView hotUserList;

	private UserAdapter searchResultAdapter;
	private UserItem selectedItem;
	private UserListAdapter2 hotUserAdapter;
	private OnUserActionPairListener searchItemListener;
	//搜索的字符
	private int searchLength;
	/**
	 * One-based hot-user page number. It is incremented before each load-more request and
	 * decremented when that request fails.
	 */
	private int page =1;
	/**
	 * selectedUser and selectedItem are overwritten on every follow click, so a reply updates the
	 * row clicked most recently. currentUser is taken once in loadData.
	 */
	private User selectedUser,currentUser;

	//输入内容为空
	private boolean searchEmpty = true;

	private ClearEditText searchEdit;
	private ImageButton searchButton;
	private TextView myIdText;
	private ImageView myIdImage;
	private RelativeLayout botBg;
	private NormalScrollView scrollView;
	private LinearLayout editBg;
	private View botView;

	/**
	 * Holds only the most recent dialog created by followAccount, unfollowAccount or
	 * searchAccount; the matching callback dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void initViews() {
		toolbar = findViewById(R.id.toolbar);
		searchResultList = findViewById(R.id.search_account_list);
		failView = findViewById(R.id.searc_account_fail);
		actionBar = findViewById(R.id.search_account_action_bar);
		hotUserList = findViewById(R.id.search_account_hot_user_list);
		searchEdit = findViewById(R.id.search_account_edit_text);
		searchButton = findViewById(R.id.search_account_button);
		botBg = findViewById(R.id.search_account_bot_bg);
		scrollView = findViewById(R.id.search_account_scroll_view);
		editBg = findViewById(R.id.search_account_edit_bg);
		myIdText = findViewById(R.id.search_account_my_id_text);
		myIdImage = findViewById(R.id.search_account_my_id_img);
		botView = findViewById(R.id.search_account_bot_view);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_search_account;
	}

	@Override
	public void initListeners() {
		actionBar.setActionBarClickListener(new OnViewStateListener() {
			@Override
			public void onLeftImgClick(View view) {
			}

			@Override
			public void onCenterImgClick(View view) {
			}

			@Override
			public void onRightBtnClick(View view) {
				scanQrCode();
			}

			@Override
			public void onTitleClick(View view) {
			}

			@Override
			public void onSubTitleClick(View view) {
			}

			@Override
			public void onReturnClick(View view) {
				onBackPressed();
			}
		});
		// The label's layout text gets a space and then the login user's showAccount, or account
		// when showAccount is empty. Example: label "X", showAccount "", account "u100" gives "X
		// u100".
		String myIdTemp = myIdText.getText().toString();
		myIdTemp += " ";
		myIdTemp+= TextUtils.isEmpty(appContext.getLoginUser().getShowAccount())?appContext.getLoginUser().getAccount():appContext.getLoginUser().getShowAccount();
		myIdText.setText(myIdTemp);
		myIdImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openMyQrCode(activity,appContext.getLoginAccount());
			}
		});
		// Clearing the input restores the starting view: hot list and my-ID row shown, results and
		// fail view hidden, searchEmpty back to true.
		searchEdit.setmClearBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchResultList.setVisibility(View.GONE);
				failView.setVisibility(View.GONE);
				hotUserList.setVisibility(View.VISIBLE);
				searchEmpty = true;
				myIdText.setVisibility(View.VISIBLE);
				myIdImage.setVisibility(View.VISIBLE);
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchLength = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(searchEmpty) {

				}
			}
		});
		// This listener reads hotUserAdapter, which loadData creates, so any over-scroll must come
		// after loadData has run.
		scrollView.setScrollViewListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int scrollX, int scrollY, int oldX, int oldY) {
			}

			@Override
			public void onOverScrolled(boolean bool) {
				// FOOTER_LOADING is set while a page is loading and FOOTER_NO_MORE once a short
				// page has come back. Skipping both keeps scrolling from starting a second request
				// during a load or after the end.
				if((hotUserAdapter.getFooterState()!=PullRefreshListFragment.FOOTER_LOADING)&&(hotUserAdapter.getFooterState()!=PullRefreshListFragment.FOOTER_NO_MORE)) {
					// Only a true over-scroll flag loads more. The footer is marked loading and
					// page is raised before the request. Example: page 1 becomes 2, and page 2 is
					// requested for the current city and login account.
					if(bool) {
						hotUserAdapter.setFooterState(PullRefreshListFragment.FOOTER_LOADING);
						page++;
						hotUserAdapter.refreshFooter();
						calnelia.com.yidian.global.ApiRequests.getHotUsersList(page, appContext.getCityId(), appContext.getLoginAccount(), loadMoreCallback);
					}
				}
			}
		});
		// Clicks reach onClick(View) at the end of this class, which runs initSwipeBack for the
		// search button.
		searchButton.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// Search requests and follows started from search results use this captured user, not a
		// fresh read of the login user.
		currentUser = appContext.getLoginUser();
		hotUserAdapter = new UserListAdapter2(this);
		// The first page is requested with the footer already at FOOTER_LOADING, so a scroll
		// during this load does not start a second one.
		hotUserAdapter.setFooterState(PullRefreshListFragment.FOOTER_LOADING);
		ApiRequests.getHotUsersList(page,appContext.getCityId(),appContext.getLoginAccount(),loadMoreCallback);
		// In the hot list, eachOther "1" means already followed, so the click unfollows. Null or
		// any other value follows. The login user is read at click time.
		hotUserAdapter.setOnUserBtnClickListener(new OnUserActionPairListener() {
			@Override
			public void onFollowClick(View userItem, User user) {
				selectedUser = user;
				selectedItem = (UserItem) userItem;
				if ((user.getEachOther() != null) && user.getEachOther().equals("1")) {
					unfollowAccount(appContext.getLoginUser(), selectedUser.getAccount(), unfollowCallback);
				} else {
					followAccount(appContext.getLoginUser(), selectedUser.getAccount(), followCallback);
				}
			}

			@Override
			public void onAvatarClick(View userItem, User user) {
				ActivityNavigator.openUserCard(SearchAccountActivity.this, user);
			}
		});
		hotUserList.setDivider(null);
		hotUserList.setAdapter(hotUserAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (active) {
			active = false;
			return;
		}
		if (appContext.getSharedData().get("user_eachother_data") == null) {
			return;
		} else if (appContext.getSharedData().get("key_share_detail_account") == null) {
			return;
		}

		// The stored values must be a Boolean and a String; any other type makes these casts throw
		// ClassCastException.
		boolean eachOther = (Boolean) appContext.getSharedData().get("user_eachother_data");
		String account = (String) appContext.getSharedData().get("key_share_detail_account");

		List<User> userList = hotUserAdapter.getUsers();
		boolean updated = false;
		// Every hot-list entry with the shared account is checked. Entries already matching are
		// skipped, so the list is redrawn only after a change. Example: "a1" with eachOther "0"
		// and shared true becomes "1", and the adapter is notified.
		for (User item : userList) {
			if (item.getAccount().equals(account)) {
				if ("1".equals(item.getEachOther()) && eachOther) {
					continue;
				} else if ("0".equals(item.getEachOther()) && (!eachOther)) {
					continue;
				} else {
					item.setEachOther(eachOther ? "1" : "0");
					updated = true;
				}
			}
		}
		if (updated) {
			hotUserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 扫描二位码
	 */
	private void scanQrCode() {
		//权限判定
		if(ImageUtils.getInstance().checkPermission(this, 1, true)) {
			// The scanner opens here only when checkPermission returns true; the two hint strings
			// become its title and subtitle.
			ActivityNavigator.openCapture(this, getString(R.string.hint_scan_user), getString(R.string.hint_scan_user_sub_title));
		}
	}

	/**
	 *
	 * @param requestCode  请求码
	 * @param permissions 权限字符串数组
	 * @param grantResults 用户操作反馈结果数组
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The rationale dialog asks again for camera and both storage permissions; the other
		// dialog is given only read storage.
		final String[] authBaseArr0 = {Manifest.permission.READ_EXTERNAL_STORAGE};
		final String[] authBaseArr = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Only request code 103 with at least one result is handled, and only grantResults[0] is
		// checked. A grant opens the scanner. A denial that still allows a rationale shows the
		// retry dialog. Any other denial shows the retry-with-action dialog.
		if(requestCode == 103 && grantResults.length > 0) {
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				LogUtils.logError("用户成功授权相机读取");
				ActivityNavigator.openCapture(this, getString(R.string.hint_scan_user), getString(R.string.hint_scan_user_sub_title));
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
				//再次弹出权限框
				LogUtils.logError("用户点击了拒绝，弹出解析");
				DialogHelper.showPermissionRetryDialog(this,
						getString(R.string.camera_permission_ration_add),
						authBaseArr,
						103);
			} else {
				LogUtils.logError("超级重要权限，再弹出解析，如果统一则跳到系统设置界面");
				DialogHelper.showRetryWithActionDialog(this,
						getString(R.string.camera_permission_ration_add),
						authBaseArr0,
						103);

			}
		}
	}

	/**
	 * 按输入内容查找账号，输入为空时显示热门用户
	 */
	public void initSwipeBack() {
		// Empty input returns to the hot-user view. Non-empty input needs a logged-in currentUser,
		// which is taken once in loadData; without one the login dialog is shown.
		String text = searchEdit.getText().toString();
		// Empty input returns right away, with no request and no progress dialog.
		if(TextUtils.isEmpty(text)) {
			searchEmpty = true;
			searchResultList.setVisibility(View.GONE);
			hotUserList.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
			return;
		} else if(currentUser!=null){
			searchEmpty = false;
			searchAccount(currentUser, text, searchCallback);
		} else {
			DialogHelper.showLoginDialog(this);
		}
	}

	/**
	 * 展示搜索结果
	 */
	public void showSearchResult(String response) {
		try {
			// The response must be an object holding a "users" array. Bad JSON or a missing key
			// ends in the catch, which shows the json_error toast.
			JSONObject object = new JSONObject(response);
			JSONArray displayArr = object.getJSONArray("users");
			List<calnelia.com.yidian.bean.User> displayResult = AppContext.fromJson(displayArr.toString(), new TypeToken<List<User>>() {
			});
			// A null list from fromJson throws here and is also handled by the catch below.
			if (displayResult.size() > 0) {
				// Each search builds a new adapter and listener. Follows from results use
				// currentUser, while the hot list reads appContext.getLoginUser() at click time.
				searchResultAdapter = new UserAdapter(this, displayResult);
				failView.setVisibility(View.GONE);
				searchResultList.setVisibility(View.VISIBLE);
				searchResultList.setAdapter(searchResultAdapter);
				searchItemListener = new OnUserActionPairListener() {
					@Override
					public void onFollowClick(View userItem, User user) {
						selectedUser = user;
						selectedItem = (UserItem) userItem;
						if ((user.getEachOther() != null) && user.getEachOther().equals("1")) {
							// Both branches use currentUser, because followUser also follows on
							// behalf of currentUser.
							unfollowAccount(currentUser, selectedUser.getAccount(), unfollowCallback);
						} else {
							followUser(selectedUser, followCallback);
						}
					}

					@Override
					public void onAvatarClick(View userItem, User user) {
						ActivityNavigator.openUserCard(SearchAccountActivity.this,user);
					}
				};
				searchResultAdapter.setUserBtnListener(searchItemListener);
			} else {
				// An empty "users" array shows the fail view instead of results.
				searchResultList.setVisibility(View.GONE);
				failView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e2) {
			AppContext.showToast(R.string.json_error);
		}
		// Runs on every path, including after a parse error.
		searchEdit.requestLayout();
	}

	/**
	 * 关注用户
	 */
	public void followUser(User user, BaseRequest resultCallback) {
		followAccount(currentUser, user.getAccount(), resultCallback);
	}

	/**
	 * 关注账号
	 */
	public void followAccount(User user, String account,BaseRequest resultCallback) {
		// A new dialog is shown for each request, so progressDialog points at the newest one when
		// a callback dismisses it.
		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
		progressDialog.show();
		ApiRequests.attentionAccount(user, account,resultCallback,this);
	}

	public void unfollowAccount(User user, String account,BaseRequest resultCallback) {
		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
		progressDialog.show();
		ApiRequests.unattentionAccount(user, account, resultCallback, this);
	}

	public void searchAccount(User user, String account,BaseRequest resultCallback) {
		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
		progressDialog.show();
		// The hot list and my-ID row are hidden before the request, so they stay hidden after a
		// failure too. The clear button brings them back.
		hotUserList.setVisibility(View.GONE);
		myIdText.setVisibility(View.GONE);
		myIdImage.setVisibility(View.GONE);
		ApiRequests.searchAccount(user, account, resultCallback);
	}

	/**
	 * Unfollow success broadcasts BC_FOLLOWING_STATUS_UPDATE, turns the row off and sets eachOther
	 * "0", so the next click on that user follows.
	 */
	private BaseRequest unfollowCallback = new BaseRequest() {
		@Override
		public void onFailure(Object error) {
			progressDialog.dismiss();
			AppContext.showToast(getString(R.string.unattentionAccount_faile));
		}

		@Override
		public void onSuccess(String response) {
			progressDialog.dismiss();
			AppContext.showToast(getString(R.string.unattentionAccount_success));
			appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
			selectedItem.updateFollowState(false);
			selectedUser.setEachOther("0");
		}
	};

	private BaseRequest followCallback = new BaseRequest() {
		@Override
		public void onFailure(Object error) {progressDialog.dismiss(); }

		@Override
		public void onSuccess(String response) {
			progressDialog.dismiss();
			AppContext.showToast(getString(R.string.attentionAccount_success));
			appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
			selectedItem.updateFollowState(true);
			selectedUser.setEachOther("1");
		}
	};

	protected BaseRequest loadMoreCallback = new BaseRequest() {
		@Override
		public void onFailure(Object error) {
			// Failure restores FOOTER_HAS_MORE and undoes the page increment. Example: page 2
			// fails, page goes back to 1, and the next over-scroll asks for page 2 again.
			hotUserAdapter.setFooterState(PullRefreshListFragment.FOOTER_HAS_MORE);
			page--;
		}

		@Override
		public void onSuccess(String response) {
			try {
				List<User> items;
				// The footer is set to FOOTER_HAS_MORE before parsing. If parsing throws, the
				// exception is swallowed, the footer stays there and page keeps its increment, so
				// the next scroll asks for the following page.
				hotUserAdapter.setFooterState(PullRefreshListFragment.FOOTER_HAS_MORE);
				JSONObject jsList = new JSONObject(response);
				// Hot users come from the "bigVs" array; a missing key or bad JSON throws into the
				// empty catch.
				JSONArray displayArr = jsList.getJSONArray("bigVs");
				items = AppContext.fromJson(displayArr.toString(), new TypeToken<List<User>>() {
				});
				// A null result becomes an empty list, so the size check marks the end and
				// addUsers gets a list.
				if (items == null) {
					items = new ArrayList<User>();
				}
				// Pages hold up to 10 users. Fewer than 10, including none, is taken as the last
				// page, and FOOTER_NO_MORE stops further loads.
				if ((items.size() == 0) || (items.size() < 10)) {
					hotUserAdapter.setFooterState(PullRefreshListFragment.FOOTER_NO_MORE);
				} else {
					hotUserAdapter.setFooterState(PullRefreshListFragment.FOOTER_HAS_MORE);
				}
				// New users are appended to the ones already shown, not swapped in.
				hotUserAdapter.addUsers(items);
			} catch (Exception e2) { ;}
		}
	};

	private BaseRequest searchCallback = new BaseRequest() {
		@Override
		public void onFailure(Object error) {
			// The dialog is dismissed and the fail view shown only when searchResultList is
			// non-null.
			if (searchResultList != null) {
				progressDialog.dismiss();
				searchResultList.setVisibility(View.GONE);
				failView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onSuccess(String response) {
			// The dialog is closed before parsing, so a parse error does not leave it on screen.
			progressDialog.dismiss();
			showSearchResult(response);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the search button is handled; other views passed here do nothing.
		if(v==searchButton) {
			initSwipeBack();
		}
	}
}
