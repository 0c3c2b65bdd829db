/*
 * Lists the user's orders in a MyOrdersFragment and lets the user narrow them by status, either
 * from an inline filter list or from a popup opened by the action bar's right button. Both paths
 * post the chosen position to statusHandler, which maps it to a status code, passes that to the
 * fragment, retitles the action bar and hides the filter layout. onResume rebuilds the filter
 * list, refreshes the fragment when a flag asks for it and may start the first-consumption check.
 * onActivityResult refreshes or navigates when other screens return, and can offer a questionnaire
 * after a first completed consumption.
 */
package calnelia.com.yidian.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderFilterAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.OrderFilterStatus;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.MyOrdersFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.SignatureUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends BaseActivity {

    private FrameLayout ordersContainer;
    private WeakReference<Fragment> fragmentRef;
    private LinearLayout filterLayout;
    private ListView filterListView;
    private ArrayList<OrderFilterStatus> filterStatuses;
    private TextView closeTextView;
    private NewActionBar actionBar;
    private ListPopupWindow actionBarDialog;
    private MyOrdersFragment ordersFragment;
    /**
     * Status code passed to the fragment; 11 goes with the all-orders title.
     */
    private int currentStatus = 11;
    private int selectedIndex = 0;
    private Toolbar toolbar;
    /**
     * Maps a filter position to a status code: 0 gives 11, and positions 1 to 4 give codes 0 to 3,
     * so position 2 sends 1 with the to-be-used title. Any other position leaves status and title
     * unchanged, but the filter layout is still hidden.
     */
    private final Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                currentStatus = 11;
                ordersFragment.setOrderStatus(currentStatus);
                actionBar.setTitle(getString(R.string.order_list_all));
            } else if (msg.what == 1) {
                currentStatus = 0;
                ordersFragment.setOrderStatus(currentStatus);
                actionBar.setTitle(getString(R.string.order_list_to_be_pay));
            } else if (msg.what == 2) {
                currentStatus = 1;
                ordersFragment.setOrderStatus(currentStatus);
                actionBar.setTitle(getString(R.string.order_list_to_be_use));
            } else if (msg.what == 3) {
                currentStatus = 2;
                ordersFragment.setOrderStatus(currentStatus);
                actionBar.setTitle(getString(R.string.order_list_finished));
            } else if (msg.what == 4) {
                currentStatus = 3;
                ordersFragment.setOrderStatus(currentStatus);
                actionBar.setTitle(getString(R.string.order_list_canceled));
            }
            selectedIndex = 0;
            initSwipeBack();
        }
    };

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.fragment_orders_action_bar);
        filterLayout = (LinearLayout) findViewById(R.id.fragment_orders_layout);
        ordersContainer = (FrameLayout) findViewById(R.id.orders_container);
        filterListView = (ListView) findViewById(R.id.popwindow_list_cells);
        closeTextView = (TextView) findViewById(R.id.popwidow_close);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_orders;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {
                showActionBarDialog(v);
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
        // The fragment is created and the close text listener is set only when the activity is not
        // finishing; commitAllowingStateLoss lets the replace proceed after state has been saved.
        if (!this.isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //创建fragment
            ordersFragment = new MyOrdersFragment();
            fragmentRef = new WeakReference<Fragment>(ordersFragment);
            transaction.replace(R.id.orders_container, fragmentRef.get(), "");
            transaction.commitAllowingStateLoss();
            closeTextView.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadData runs on every resume, so the filter list is rebuilt with "all" checked each
        // time.
        loadData();
        // 检查刷新
        if (appContext.needRefresh) {
            // At most one refresh happens per resume: the app context flag takes priority, the
            // saved setting is checked only when the flag is off, and each is reset after use.
            ordersFragment.onRefresh();
            appContext.needRefresh = false;
        }
        else if (!TextUtils.isEmpty(getSetting("key_my_orders_refresh"))) {
            ordersFragment.onRefresh();
            saveSetting("key_my_orders_refresh", "");
        }

        // 第一次完成消费的提示
        if (TextUtils.isEmpty(getSetting("KEY_FIRST_COMPLETE_CONSUMPTION"))) {
            // Runs on every resume until a value is stored under this setting key.
            appContext.checkFirstConsumption();
        }
    }

    @Override
    public void loadData() {
        // Logged-out users see neither the list nor the filter button, and the filter list is
        // built only when logged in.
        if (!appContext.isLogin()) {
            ordersContainer.setVisibility(View.GONE);
            actionBar.setRightBtnVisible(false);
        } else {
            ordersContainer.setVisibility(View.VISIBLE);
            actionBar.setRightBtnVisible(true);
            filterStatuses = new ArrayList<>();
            filterStatuses.add(new OrderFilterStatus(getResources().getString(R.string.all_order), true));
            filterStatuses.add(new OrderFilterStatus(getResources().getString(R.string.new_pay_status_to_be_pay), false));
            filterStatuses.add(new OrderFilterStatus(getResources().getString(R.string.new_pay_status_to_be_use), false));
            filterStatuses.add(new OrderFilterStatus(getResources().getString(R.string.new_pay_status_finished), false));
            filterStatuses.add(new OrderFilterStatus(getResources().getString(R.string.new_pay_status_canceled), false));
            final OrderFilterAdapter adapter = new OrderFilterAdapter(this, filterStatuses);
            filterListView.setAdapter(adapter);
            filterListView.setDivider(null);
            // A tap leaves only the tapped row checked, and 200 ms later its position is posted to
            // statusHandler, which applies the status and hides the layout.
            filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (int i = 0; i < filterStatuses.size(); i++) {
                        filterStatuses.get(i).setIsChecked(false);
                    }
                    filterStatuses.get(position).setIsChecked(true);
                    adapter.notifyDataSetChanged();
                    statusHandler.sendEmptyMessageDelayed(position, 200);
                }
            });
        }
    }

    /**
     * The popup is built on the first call and reused; later calls toggle it, showing it when
     * hidden and dismissing it when shown. Its five options are in the same order as the inline
     * filter, so a position means the same status in both.
     */
    public void showActionBarDialog(View v) {
        if (actionBarDialog == null) {
            actionBarDialog = new ListPopupWindow(this);
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.all_order));
            options.add(getString(R.string.new_pay_status_to_be_pay));
            options.add(getString(R.string.new_pay_status_to_be_use));
            options.add(getString(R.string.new_pay_status_finished));
            options.add(getString(R.string.new_pay_status_canceled));
            ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(this, R.layout.list_party_detail_action_bar_dialog_item,
                    R.id.list_party_detail_action_bar_dialog_item_title, options);
            actionBarDialog.setAdapter(dropdownAdapter);
            actionBarDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A popup choice is posted at once, without the inline list's delay, and the
                    // popup then closes.
                    statusHandler.sendEmptyMessage(position);
                    actionBarDialog.dismiss();
                }
            });
            actionBarDialog.setAnchorView(v);
            // The width is that of the widest measured item; before Lollipop twice the space_24
            // dimension is added, so if that dimension resolves to 30 px, a 200 px widest item
            // gives 260 px.
            int dropdownWidth = ActivityNavigator.measureMaxItemWidth(this, dropdownAdapter);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dropdownWidth = dropdownWidth + getResources().getDimensionPixelOffset(R.dimen.space_24) * 2;
            }
            actionBarDialog.setContentWidth(dropdownWidth);
            actionBarDialog.setHeight(ListPopupWindow.WRAP_CONTENT);
            actionBarDialog.setModal(true);
        }
        if (actionBarDialog == null || !actionBarDialog.isShowing()) {
            actionBarDialog.show();
        } else {
            actionBarDialog.dismiss();
        }
    }

    /**
     * Called by the close text, onPause and statusHandler to hide the filter layout: the out
     * animation is started on it, and it is set to GONE straight away.
     */
    public void initSwipeBack() {
        Animation amAction = AnimationUtils.loadAnimation(this, R.anim.dialog_out_bottom_top);
        Animation amContent = AnimationUtils.loadAnimation(this, R.anim.dialog_out_top);
        filterLayout.startAnimation(amContent);
        amAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        filterLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeTextView) {
            selectedIndex = 0;
            initSwipeBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page always hides the filter layout, so it is not still open when the user
        // comes back.
        selectedIndex = 0;
        initSwipeBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both codes to match, except 417, which acts on any result code. 401
        // with 408 opens the details of the stored recommend id and then clears that id.
        if (401 == requestCode && 408 == resultCode) {
            ActivityNavigator.openOrderDetails(this, null, String.valueOf(appContext.getRecommendId()), true);
            appContext.setRecommendId("");
        } else if (412 == requestCode && 413 == resultCode) {
            ordersFragment.onRefresh();
            // The questionnaire prompt appears only when the first-consumption setting is "true"
            // and the finish setting is still empty; the dialog's listener stores the finish
            // setting, so after that the prompt is not shown again.
            if (!TextUtils.isEmpty(getSetting("KEY_FIRST_COMPLETE_CONSUMPTION"))
                    && TextUtils.equals(getSetting("KEY_FIRST_COMPLETE_CONSUMPTION"), "true")
                    && TextUtils.isEmpty(getSetting("key_finish_complete_consumption"))) {
                showFirstConsumptionDialog();
            }
        }
        else if (requestCode == 417) {
            // Request 417 reports a successful share and clears the saved share description.
            appContext.onPublishShareSuccess();
            saveSetting("key_publish_share_describe", "");
        } else if (448 == requestCode && 403 == resultCode) {
            ordersFragment.onRefresh();
        }
    }

    /**
     * 完成消费的弹窗
     */
    private void showFirstConsumptionDialog() {
        // The supplied listener stores the finish setting and opens the questionnaire in a web
        // view titled with the questionnaire string; the second listener passed is null.
        DialogHelper.createTwoButtonBuilder(MyOrdersActivity.this,
                getString(R.string.first_consumption_finish_tip),
                getString(R.string.first_consumption_go_look),
                getString(R.string.first_consumption_no_participate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSetting("key_finish_complete_consumption", "true");
                        ActivityNavigator.openWebView(MyOrdersActivity.this, getQuestionnaireUrl(),
                                getString(R.string.questionnaire_title));
                    }
                }, null).show();
    }

    /**
     * Builds the questionnaire address from Urls.GET_QUESTIONS with three query parameters: a
     * signature computed over the login account in UTF-8, the same account as userid, and qtype 1.
     */
    private String getQuestionnaireUrl() {
        return Urls.GET_QUESTIONS
                + "?sign=" + SignatureUtil.sign(appContext.getLoginAccount(), "YOUR_SIGN_KEY", "UTF-8")
                + "&userid=" + appContext.getLoginAccount()
                + "&qtype=1";
    }
}
