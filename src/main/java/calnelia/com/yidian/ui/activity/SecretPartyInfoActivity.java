/*
 * Builds a private party from one screen: the pay type, one of four party types, a start date and
 * time, order items held in the shared appContext, and the selected members. The confirm action
 * packs these into a PartyData and opens the album step. appContext is the shared state: its order
 * items feed the list, the price total and the latest allowed start time, and its selected members
 * feed the member grid and the join limit. onResume re-reads both whenever the user returns from
 * the member, collection or login screens. A picked time is accepted only if it is no earlier than
 * two hours ahead, rounded down to the hour, and no later than the latest item availability time.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyUserAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.listener.OnIntListener;
import calnelia.com.yidian.listener.OnTripleActionListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.BottomPopupDialog;
import calnelia.com.yidian.ui.widget.CreatePartyChoseItem;
import calnelia.com.yidian.ui.widget.DatePickerFragment;
import calnelia.com.yidian.ui.widget.ListViewForScrollView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.WgCreatePartyListItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SecretPartyInfoActivity extends BaseActivity {

    private Toolbar toolbar;
    // actionbar
    private NewActionBar actionBar;
    // 付款类型
    private CreatePartyChoseItem payMeItem, payOthersItem;
    // 聚会类型
    private CreatePartyChoseItem infoType1Item, infoType2Item, infoType3Item, infoType4Item;
    // 日期时间选择
    private CreatePartyChoseItem dateSelect,hourSelect;

    /**
     * choiceItemImage is visible only while there are no order items, and the confirm action
     * clicks it to open the add dialog; addItemImage opens the same dialog.
     */
    private ImageView choiceItemImage,addItemImage;
    /**
     * merchantName shows the first item's merchant, merchantPrice shows the summed item price, and
     * memberTipText changes with the pay type.
     */
    private TextView merchantName, merchantPrice,memberTipText;
    private ListViewForScrollView itemListView;

    /**
     * Shown only when at least one order item exists, in place of choiceItemImage.
     */
    private LinearLayout choiceItemListBody;
    /**
     * Anchor view handed to DialogHelper.showDialogIfValid for both bottom dialogs.
     */
    private LinearLayout body;
    private GridView memberGrid;
    private LinearLayout memberEditLayout;
    private ScrollView scrollView;

    private PartyUserAdapter memberAdapter;

    /**
     * Replaced in refreshOrderItems by whatever appContext.getOrderItems() returns;
     * PartyItemAdapter reads this field directly.
     */
    private List<OrderItemInfo> orderItems = new ArrayList<OrderItemInfo>();
    private PartyItemAdapter itemAdapter;
    private BottomPopupDialog popupDialog;
    private BottomPopupDialog deleteDialog;
    /**
     * Created in initItemListener and passed to every row view so that a row's delete tap records
     * its position.
     */
    private OnIntListener itemClickListener;



    /**
     * Set to tomorrow at 12:00 by initSwipeBack, replaced by accepted picker values, and sent as
     * the party start time in milliseconds.
     */
    private Date startDate;
    /**
     * Default "10001" matches infoType1Item; the other three type items set "10002" to "10004".
     */
    private String partyType = "10001";


    /**
     * Holds the PartyData built by the most recent confirm.
     */
    private PartyData partyData;


    /**
     * Field initializers run before initViews, so infoType1Item is still null here and
     * selectedType starts as null until a type item is clicked.
     */
    private CreatePartyChoseItem selectedType = infoType1Item;

    /**
     * Row position captured from a delete tap and read by the delete dialog's actions.
     */
    private int selectedIndex;

    //付款方式设置
    private int payType = PartyPayType.MePay.getValue();
    /**
     * Read from the "key_bundle_data" intent extra. When true, the member edit row is hidden and
     * returning clears the shared member selections.
     */
    private boolean askPeople = false;
    /**
     * True only after the pay-for-others item is clicked; passed to the member selection screen.
     */
    private boolean askForPay = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Binds every view field. The listener setup, data loading and onResume code all dereference
     * these fields, so they fail until this has run.
     */
    @Override
    public void initViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        actionBar = (NewActionBar) findViewById(R.id.secret_party_action_bar);
        payMeItem = (CreatePartyChoseItem) findViewById(R.id.secret_party_pay_type_me);
        payOthersItem = (CreatePartyChoseItem) findViewById(R.id.secret_party_pay_type_others);
        infoType1Item = (CreatePartyChoseItem) findViewById(R.id.secret_party_info_type_1);
        infoType2Item = (CreatePartyChoseItem) findViewById(R.id.secret_party_info_type_2);
        infoType3Item = (CreatePartyChoseItem) findViewById(R.id.secret_party_info_type_3);
        infoType4Item = (CreatePartyChoseItem) findViewById(R.id.secret_party_info_type_4);
        dateSelect = (CreatePartyChoseItem) findViewById(R.id.secret_party_date_select);
        hourSelect = (CreatePartyChoseItem) findViewById(R.id.secret_party_hour_select);
        choiceItemImage = (ImageView) findViewById(R.id.secret_party_choice_item_img);
        addItemImage = (ImageView)findViewById(R.id.secret_party_add_item_img);

        merchantName = (TextView) findViewById(R.id.secret_party_merchant_name);
        merchantPrice = (TextView) findViewById(R.id.secret_party_merchant_price);
        memberTipText = (TextView)findViewById(R.id.secret_party_member_tip_text);

        itemListView = (ListViewForScrollView) findViewById(R.id.secret_party_list_view);

        choiceItemListBody = (LinearLayout) findViewById(R.id.secret_party_choice_item_list_body);
        body = (LinearLayout) findViewById(R.id.secret_party_body);
        memberGrid = (GridView) findViewById(R.id.secret_party_member_grid_view);
        memberEditLayout = (LinearLayout) findViewById(R.id.secret_party_member_onclick_edit);
        scrollView = (ScrollView) findViewById(R.id.secret_party_scroll);


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_secret_party_info;
    }

    /**
     * Only memberEditLayout routes to this activity's onClick; every other view gets its own
     * listener in initClickListeners.
     */
    @Override
    public void initListeners() {
        memberEditLayout.setOnClickListener(this);
    }

    /**
     * Reads the askPeople flag, wires the dialogs and click handlers, seeds the default start
     * time, and hooks up the action bar. Only its subtitle and return callbacks act.
     */
    @Override
    public void loadData() {

        // A missing extra yields false, which keeps the member edit row visible.
        askPeople = getIntent().getBooleanExtra("key_bundle_data", false);

        // initClickListeners builds the add and delete dialogs as well as the click handlers.
        // initSwipeBack sets startDate, which the confirm action dereferences.
        initClickListeners();
        initSwipeBack();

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

            // The subtitle click serves as the confirm action. It requires at least one order
            // item and at least one selected member, and otherwise sends the user to add the
            // missing one.
            @Override
            public void onSubTitleClick(View v) {

                // With no items the user is prompted, and the programmatic click opens the same
                // add dialog as tapping the image.
                if (orderItems == null || orderItems.isEmpty()) {
                    AppContext.showToast(R.string.party_create_tip_three);
                    choiceItemImage.performClick();
                } else {

                    // The join limit is the selected member count as text, for example "3" for
                    // three members. The start time is startDate's millisecond value as decimal
                    // text.
                    PartyData data = new PartyData();
                    data.setPartyType(partyType);
                    data.setPartyPayType(String.valueOf(payType));
                    data.setCreateAccount(appContext.getLoginAccount());
                    data.setJoinLimit(String.valueOf(appContext.getSelectedMembers()
                            .size()));
                    data.setCityId(String.valueOf(appContext.getCityId()));
                    data.setStartTime("" + startDate.getTime());
                    data.setList(orderItems);
                    data.setPartyAskPeople(askPeople);
                    // The field is assigned before the member check, so it holds the latest data
                    // even when navigation is blocked.
                    partyData = data;

                    if (appContext.getSelectedMembers().size() > 0) {
                        // Proceeds only when at least one member is selected; otherwise the member
                        // picker is opened through the same click path as a user tap.
                        ActivityNavigator.openCreatePartyAlbum(SecretPartyInfoActivity.this, "0",partyData);
                    } else {
                        AppContext.showToast(R.string.select_party_member_tip);
                        memberEditLayout.performClick();
                    }
                }

            }

            // The return click serves as the back action. When the screen was opened with
            // askPeople, the shared member and contact selections are dropped so they do not carry
            // over.
            @Override
            public void onReturnClick(View v) {

                if(askPeople){
                    appContext.getSelectedMembers().clear();
                    appContext.getFriendMembers().clear();
                }

                onBackPressed();
            }
        });
    }

    /**
     * Builds a new adapter over the shared selected members on each call and sizes the grid to fit
     * it. With member size m and margin c, seven or fewer members give a height of m + c, while
     * eight or more give 2m + c. The height never grows past two rows.
     */
    private void updateMemberGrid(){
        // With askPeople set the members cannot be edited from here, so the edit row is hidden.
        memberEditLayout.setVisibility(askPeople ? View.GONE : View.VISIBLE);

        memberAdapter = new PartyUserAdapter(getApplication(),
                appContext.getSelectedMembers());
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) memberGrid
                .getLayoutParams();
        int memberSize = getResources().getDimensionPixelOffset(
                R.dimen.space_64);
        int commonMargin = getResources().getDimensionPixelOffset(
                R.dimen.space_20);
        // 成员超过一行时显示两行的高度
        if (appContext.getSelectedMembers().size() > 7) {
            lp.height = memberSize * 2 + commonMargin;
        } else {
            lp.height = memberSize + commonMargin;
        }
        memberGrid.setLayoutParams(lp);
        memberGrid.setAdapter(memberAdapter);

    }

    /**
     * Disables the edit row before launching the member picker so a second tap cannot open it
     * twice; onResume enables it again. appContext.selectingMembers is raised after the launch.
     */
    @Override
    public void onClick(View v) {
        if (v == memberEditLayout) {
            memberEditLayout.setEnabled(false);
            ActivityNavigator.openSelectPartyMember(this,askForPay);
            appContext.selectingMembers = true;
        }
    }

    /**
     * Sets startDate to 12:00 on the next day, rolling over month and year as needed. Calendar.set
     * with hour and minute leaves the current seconds and milliseconds in place, so launching at
     * 15:47:23 yields 12:00:23 next day. This default is not checked against minDate or maxDate.
     */
    public void initSwipeBack() {
        startDate = new Date();
        Calendar startCal = new GregorianCalendar();
        startCal.setTime(startDate);
        startCal.add(Calendar.DAY_OF_MONTH, 1);
        startCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH),
                startCal.get(Calendar.DAY_OF_MONTH), 12, 0);
        startDate = startCal.getTime();
        dateSelect.setDate(startDate);
        hourSelect.setHour(startDate);

    }

    /**
     * Creates the dialogs first, then the handlers. The two pay items and the four type items each
     * act as a single-choice group by recolouring the previous choice.
     */
    public void initClickListeners() {
        initDialogs();

        dateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(true);
            }
        });

        hourSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(false);
            }
        });

        payMeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying oneself resets the tip text, payType and askForPay together, so the flag
                // passed to the member picker stays in step with payType.
                payMeItem.setChoiceTypeColor(true);
                payOthersItem.setChoiceTypeColor(false);
                memberTipText.setText(R.string.party_create_tip_pay);
                payType = PartyPayType.MePay.getValue();
                askForPay = false;
            }
        });

        // Paying by others sets the AskForPay value, and askForPay becomes true so the member
        // picker knows about it.
        payOthersItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMeItem.setChoiceTypeColor(false);
                payOthersItem.setChoiceTypeColor(true);
                memberTipText.setText(R.string.party_create_tip_for_pay);
                payType = PartyPayType.AskForPay.getValue();
                askForPay = true;
            }
        });

        // infoType1Item is the initial highlight, so it needs no special handling for a null
        // selectedType.
        infoType1Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoType1Item.setChoiceTypeColor(true);
                partyType = "10001";
                if (selectedType != null && selectedType != infoType1Item) {
                    selectedType.setChoiceTypeColor(false);
                }
                selectedType = infoType1Item;
            }
        });

        infoType2Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoType2Item.setChoiceTypeColor(true);
                partyType = "10002";
                // A null selectedType means no type has been clicked yet and the first item is
                // still the implicit choice, so its highlight is cleared by hand.
                if(selectedType == null){
                    infoType1Item.setChoiceTypeColor(false);
                }
                if (selectedType != null && selectedType != infoType2Item) {
                    selectedType.setChoiceTypeColor(false);
                }
                selectedType = infoType2Item;
            }
        });

        infoType3Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoType3Item.setChoiceTypeColor(true);
                partyType = "10003";
                if(selectedType == null){
                    infoType1Item.setChoiceTypeColor(false);
                }
                if (selectedType != null && selectedType != infoType3Item) {
                    selectedType.setChoiceTypeColor(false);
                }
                selectedType = infoType3Item;
            }
        });

        infoType4Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoType4Item.setChoiceTypeColor(true);
                partyType = "10004";
                if(selectedType == null){
                    infoType1Item.setChoiceTypeColor(false);
                }
                if (selectedType != null && selectedType != infoType4Item) {
                    selectedType.setChoiceTypeColor(false);
                }
                selectedType = infoType4Item;
            }
        });

        // These three wire the add image, the choice image and the row delete listener. The row
        // listener must exist before a row view is built, or rows get a null listener.
        initChoiceItemClick();
        initAddItemClick();
        initItemListener();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, then shows the add dialog
     * anchored on body.
     */
    private void initChoiceItemClick() {
        choiceItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focus = getWindow().peekDecorView();
                if (focus != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(focus.getWindowToken(),
                            0);
                }

                DialogHelper.showDialogIfValid(body,
                        SecretPartyInfoActivity.this, popupDialog);
            }
        });
    }

    /**
     * Same steps as the choice image: close the keyboard, then open the add dialog.
     */
    private void initAddItemClick() {
        addItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focus = getWindow().peekDecorView();
                if (focus != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(focus.getWindowToken(),
                            0);
                }

                DialogHelper.showDialogIfValid(body,
                        SecretPartyInfoActivity.this, popupDialog);
            }
        });
    }

    /**
     * The listener stores the tapped row position in selectedIndex, closes the keyboard and opens
     * the delete dialog. The dialog then removes the item at that position.
     */
    private void initItemListener(){
        itemClickListener = new OnIntListener() {
            @Override
            public void onImageClick(int data) {
                selectedIndex = data;

                // 点击删除商品
                View focus = getWindow().peekDecorView();
                if (focus != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(focus.getWindowToken(),
                            0);
                }
                DialogHelper.showDialogIfValid(body,
                        SecretPartyInfoActivity.this, deleteDialog);
            }
        };
    }

    public void initDialogs() {
        initAddDialog();
        initDeleteDialog();
    }

    /**
     * The null check makes this idempotent, so repeated setup keeps the first dialog. The dialog
     * offers one action, adding goods.
     */
    private void initAddDialog(){
        if (popupDialog == null){
            int[] actionsResId = new int[]{R.string.party_create_popup_tip_one};
            popupDialog = DialogHelper.createSelectDialog(this, actionsResId, new OnTripleActionListener() {
                @Override
                public void onFirstItemClick(View v) {
                    DialogHelper.dismissDialogSafely(SecretPartyInfoActivity.this,popupDialog);

                    // 点击添加商品跳转添加商品
                    if (appContext.isLogin()) {// 如果当前已经登录
                        // startDate is passed to the collection screen, so a null value is
                        // replaced by the current time first.
                        if (startDate == null) {
                            startDate = new Date();
                        }
                        ActivityNavigator.openMyCollection(
                                SecretPartyInfoActivity.this, 1, startDate);
                    } else {
                        AppContext.showToast(appContext.getString(R.string.login_please));
                        ActivityNavigator.openLogin(SecretPartyInfoActivity.this);
                    }
                }

                @Override
                public void onSecondItemClick(View v) {

                }

                @Override
                public void onCancelClick(View v) {
                    DialogHelper.dismissDialogSafely(SecretPartyInfoActivity.this, popupDialog);
                }
            });

        }
    }


    /**
     * The delete dialog's actions remove the item at selectedIndex from the shared list, and
     * refreshOrderItems then redraws the list and total.
     */
    private void initDeleteDialog(){
        if (deleteDialog == null){
            int[] actionsResId = new int[]{R.string.delete};
            deleteDialog = DialogHelper.createSelectDialog(this, actionsResId, new OnTripleActionListener() {
                @Override
                public void onFirstItemClick(View v) {
                    DialogHelper.dismissDialogSafely(SecretPartyInfoActivity.this,deleteDialog);

                    appContext.getOrderItems().remove(selectedIndex);
                    // refreshOrderItems recomputes maxDate only when items remain. Clearing it
                    // here once the list empties lifts the upper bound that the removed items
                    // imposed.
                    if(appContext.getOrderItems().size() == 0){
                        maxDate = null;
                    }
                    refreshOrderItems();
                }

                @Override
                public void onSecondItemClick(View v) {
                    DialogHelper.dismissDialogSafely(SecretPartyInfoActivity.this,deleteDialog);

                    appContext.getOrderItems().remove(selectedIndex);
                    refreshOrderItems();
                }

                @Override
                public void onCancelClick(View v) {
                    DialogHelper.dismissDialogSafely(SecretPartyInfoActivity.this,deleteDialog);
                }
            });

        }
    }


    /**
     * The returned callback captures isDate, so each picker opening reports which picker it came
     * from. A cancel leaves startDate and the display unchanged.
     */
    private DatePickerFragment.DatePickerCallback createPickerCallback(final boolean isDate) {
        return new DatePickerFragment.DatePickerCallback() {

            @Override
            public void onCancelled() {
            }

            // The date picker and the time picker both report a full date and time, which is
            // checked and kept whole. isDate decides which picker reopens on a rejected value; then
            // startDate is not changed and the display is not refreshed.
            @Override
            public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                                int hourOfDay, int minute,
                                                SublimeRecurrencePicker.RecurrenceOption option,
                                                String recurrenceRule) {

                Date now = new Date();

                Calendar calendar = selectedDate.getFirstDate();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                Date currentTime = calendar.getTime();
                if (isDate) {
                    if (isValidDate(currentTime)) {
                        startDate = currentTime;
                    } else {
                        // The date picker passes false, and takePhoto's confirm maps false to
                        // showPicker(true), so the date picker reopens after the message.
                        takePhoto(false);
                        return;
                    }
                    refreshDateTime();
                } else {
                    if (isValidTime(currentTime)) {
                        startDate = currentTime;
                    } else {
                        // The time picker passes true, which takePhoto maps to showPicker(false),
                        // so the time picker reopens.
                        takePhoto(true);
                        return;
                    }
                    refreshDateTime();
                }
            }
        };
    }


    /**
     * Shows startDate on both selectors and marks both as chosen.
     */
    private void refreshDateTime(){
        dateSelect.setDate(startDate);
        hourSelect.setHour(startDate);
        dateSelect.setDateSelected(true);
        hourSelect.setHourSelected(true);
    }

    /**
     * A new picker fragment is created on each call, with its own callback and the options passed
     * as fragment arguments under "SUBLIME_OPTIONS".
     */
    private void showPicker(final boolean isDate) {
        DatePickerFragment picker = new DatePickerFragment();
        picker.setCallback(createPickerCallback(isDate));

        Pair<Boolean, SublimeOptions> optionsPair = buildPickerOptions(isDate);

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        picker.setArguments(bundle);

        picker.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        picker.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Seeds the picker with startDate's date, hour and minute, so it opens on the current choice.
     * A null startDate is replaced by now and also written back to the field.
     */
    private Pair<Boolean, SublimeOptions> buildPickerOptions(boolean isDate) {
        // Set options
        SublimeOptions options = new SublimeOptions();
        if(startDate== null){
            startDate=new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        options.setDateParams(calendar);
        options.setTimeParams(calendar.getTime().getHours(),calendar.getTime().getMinutes(),false);

        // isDate only chooses which picker shows first; both are activated so the user can switch
        // between them.
        if (isDate) {
            options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        } else {
            options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        }

        options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER);

        return new Pair<Boolean, SublimeOptions>(true/*valid*/, options);
    }

    /**
     * Holds "tooLess" or "tooLarge", written only on a failed check and read by takePhoto to
     * choose the message.
     */
    private String dateError;

    /**
     * minDate is recomputed on every check. maxDate is the latest availability time among the
     * order items, or null when there is no upper bound.
     */
    private Date minDate, maxDate;

    /**
     * Validates a day and time picked in the picker, the same value that the picker's callback then
     * stores. The result must be no earlier than minDate and, when maxDate is set, no later than
     * maxDate. On success startDate is overwritten. On failure dateError and minDate are left for
     * takePhoto to read.
     */
    public boolean isValidDate(Date date) {
        boolean success = false;

        Calendar currentCal = new GregorianCalendar();
        currentCal.setTime(date);

        Calendar datetimeCal = new GregorianCalendar();
        datetimeCal.setTime(date);

        // 最早时间为当前时间两小时后的整点
        {
            // Adds two hours to now and drops minutes and seconds: at 10:15 the minimum is 12:00,
            // and at 11:05 it is 13:00.
            minDate = new Date();
            Calendar minCal = new GregorianCalendar();
            minCal.setTime(minDate);
            minCal.add(Calendar.HOUR_OF_DAY, 2);
            minCal.set(minCal.get(Calendar.YEAR), minCal.get(Calendar.MONTH),
                    minCal.get(Calendar.DAY_OF_MONTH),
                    minCal.get(Calendar.HOUR_OF_DAY), 0, 0);

            minDate = minCal.getTime();
        }

        // Calendar.set here keeps the same date, hour and minute and leaves seconds in place, so
        // the compared time equals the input.
        currentCal.set(currentCal.get(Calendar.YEAR),
                currentCal.get(Calendar.MONTH),
                currentCal.get(Calendar.DAY_OF_MONTH),
                datetimeCal.get(Calendar.HOUR_OF_DAY),
                datetimeCal.get(Calendar.MINUTE));

        Date currentTime = currentCal.getTime();
        // Only a time strictly before minDate fails, so a time exactly on minDate is accepted.
        if (minDate.getTime() > currentTime.getTime()) {
            dateError = "tooLess";
        } else {
            if (maxDate != null) {
                Calendar maxCal = new GregorianCalendar();
                maxCal.setTime(maxDate);
                // Only a time strictly after maxDate fails; a time equal to maxDate passes.
                if (currentTime.getTime() > maxDate.getTime()) {
                    dateError = "tooLarge";
                } else {
                    success = true;
                    startDate = currentTime;
                }
            } else {
                success = true;
                startDate = currentTime;
            }
        }

        return success;
    }


    /**
     * Counterpart of isValidDate for the time picker, checking the same picked day and time.
     * Bounds, side effects and error handling are the same as in isValidDate.
     */
    public boolean isValidTime(Date time) {
        boolean success = false;


        Calendar currentCal = new GregorianCalendar();
        currentCal.setTime(time);

        Calendar curCal = new GregorianCalendar();
        curCal.setTime(time);

        // 最早时间为当前时间两小时后的整点
        {
            minDate = new Date();
            Calendar minCal = new GregorianCalendar();
            minCal.setTime(minDate);
            minCal.add(Calendar.HOUR_OF_DAY, 2);
            minCal.set(minCal.get(Calendar.YEAR), minCal.get(Calendar.MONTH),
                    minCal.get(Calendar.DAY_OF_MONTH),
                    minCal.get(Calendar.HOUR_OF_DAY), 0, 0);

            minDate = minCal.getTime();
        }

        // The same field rebuild as isValidDate, so the value compared is the time passed in.
        currentCal.set(currentCal.get(Calendar.YEAR),
                currentCal.get(Calendar.MONTH),
                currentCal.get(Calendar.DAY_OF_MONTH),
                curCal.get(Calendar.HOUR_OF_DAY),
                curCal.get(Calendar.MINUTE));

        Date currentTime = currentCal.getTime();
        if (minDate.getTime() > currentTime.getTime()) {
            dateError = "tooLess";
        } else {
            if (maxDate != null) {
                Calendar maxCal = new GregorianCalendar();
                maxCal.setTime(maxDate);
                if (currentTime.getTime() > maxDate.getTime()) {
                    dateError = "tooLarge";
                } else {
                    success = true;
                    startDate = currentTime;
                }
            } else {
                success = true;
                startDate = currentTime;
            }
        }

        return success;
    }

    /**
     * Shows why a picked time was rejected and reopens a picker when the message is confirmed.
     * Callers reach this only after a failed check, and each failing branch sets dateError first.
     */
    public void takePhoto(final boolean isDate) {
        String msg;
        if (dateError.equals("tooLarge")) {
            // The upper bound is shown as a date only, through DateUtils.formatDate on maxDate.
            msg = getString(R.string.max_date, DateUtils.formatDate(maxDate));
        } else {
            // The lower bound is shown as date and time, joined to the min_date text with a space.
            String minDateStr = DateUtils.formatDateTime(minDate.getTime());
            msg = getString(R.string.min_date) + " " + minDateStr;
        }

        DialogHelper.createConfirmBuilder(this, msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isDate) {
                            showPicker(false);
                        } else {
                            showPicker(true);
                        }
                    }
                }).show();

    }

    /**
     * Re-reads the shared state after returning from other screens. With two or more selected
     * members the pay-for-others item is hidden, while zero or one member shows it. The edit row
     * disabled in onClick is enabled again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appContext.getSelectedMembers() != null && appContext.getSelectedMembers().size() > 1 ) {
            payOthersItem.setVisibility(View.GONE);
        } else {
            payOthersItem.setVisibility(View.VISIBLE);
        }

        refreshOrderItems();
        updateMemberGrid();

        memberEditLayout.setEnabled(true);
    }

    /**
     * Reloads the items from appContext and recomputes the total and maxDate. With no items it
     * shows the choice image and leaves maxDate as it was.
     */
    private void refreshOrderItems(){
        if(orderItems == null) {
            orderItems = new ArrayList<OrderItemInfo>();
        }

        orderItems = appContext.getOrderItems();

        if (orderItems.size() > 0) {
            // maxDate starts at now and is raised to the latest getAvlibleTime, so after a refresh
            // it is never earlier than the refresh moment.
            maxDate = new Date();
            double totalPrice = 0.0;

            for(OrderItemInfo orderItemInfo : orderItems){
                // Each item is stamped with the BX source type before pricing.
                orderItemInfo.setSourceType(ItemsSourceType.BX.getValueStr());
                // The line total is centsTimesRateValue(original price, discount) times the item
                // count, added up through MoneyMath. For example, unit values 30 and 15 with
                // counts 2 and 1 give 60 + 15 = 75.
                totalPrice = MoneyMath.add(totalPrice, MoneyMath.multiply(MoneyMath.centsTimesRateValue(orderItemInfo.getOriginalPrice(),orderItemInfo.getDiscount()), new Double(String.valueOf(orderItemInfo.getItemNum())).doubleValue()));
                if(maxDate.getTime() < orderItemInfo.getAvlibleTime()){
                    maxDate = new Date(orderItemInfo.getAvlibleTime());
                }
            }

            // The total is prefixed with the fullwidth yen sign (U+FFE5).
            merchantPrice.setText("\uffe5"+ MoneyMath.formatDecimal(totalPrice));
            showOrderList();
        } else {
            choiceItemImage.setVisibility(View.VISIBLE);
            choiceItemListBody.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the first item's merchant as the header, attaches a fresh adapter and reveals the list
     * body.
     */
    public void showOrderList() {

        merchantName.setText(orderItems.get(0).getMerchantName());
        choiceItemImage.setVisibility(View.GONE);

        itemAdapter = new PartyItemAdapter(this);
        itemListView.setDivider(null);
        itemListView.setAdapter(itemAdapter);

        choiceItemListBody.setVisibility(View.VISIBLE);

        // scrollView滑到到最下面
        Handler handler = new Handler();
        // Posting puts the scroll after the current main-thread work, so the newly filled list is
        // laid out before the view scrolls to the bottom.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen started with request code 422 that returns RESULT_OK finishes this screen
        // and passes RESULT_OK back to its caller.
        if (requestCode == 422
                && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The hardware back key clears the pending orders in appContext before leaving and reports the
     * key as handled. All other keys keep default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appContext.clearPendingOrders();
            isExit = true;
            onBackPressed();
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    /**
     * Reads the outer orderItems field on every call, so count and rows follow the list held at
     * that moment.
     */
    public class PartyItemAdapter extends BaseAdapter {

        private Context context;

        public PartyItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WgCreatePartyListItemView wgCreatePartyListItemView;
            // A recycled view is reused only when it carries a tag; otherwise a new row view is
            // built.
            if (convertView != null && convertView.getTag() != null) {
                wgCreatePartyListItemView = (WgCreatePartyListItemView) convertView;
            } else {

                wgCreatePartyListItemView = new WgCreatePartyListItemView(context);
            }
            // The position lets the row report its index through itemClickListener when its delete
            // control is tapped.
            wgCreatePartyListItemView.setPosition(position);
            wgCreatePartyListItemView.setOnCreatePartyListItemClickListener(itemClickListener);
            wgCreatePartyListItemView.setData(orderItems.get(position));
            // The last row hides its bottom part.
            if(position == orderItems.size()-1){
                wgCreatePartyListItemView.setHideBottom();
            }
            return wgCreatePartyListItemView;
        }

        @Override
        public int getCount() {
            return orderItems.size();
        }

        @Override
        public Object getItem(int position) {
            return orderItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Clears the pending orders in appContext when the screen is destroyed, whatever way it was
     * closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.clearPendingOrders();

    }
}
