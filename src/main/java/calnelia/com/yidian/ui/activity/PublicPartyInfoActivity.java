/*
 * Collects the settings for a new party: who pays, the party type, how many people may join, a
 * start date and time, and the items from the cart, then hands a PartyData to the next screen.
 * Each control has a click listener that writes one field (payType, partyType, joinLimit,
 * selectedDate), and the subtitle button reads all of them. The cart list is held by appContext,
 * not by this activity. refreshOrderList re-reads it on every resume, redraws the rows and total,
 * and derives maxDate from the items. Date and time picks are checked against a two-hour minimum
 * and that maxDate, and are stored only when they pass.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.listener.OnIntListener;
import calnelia.com.yidian.listener.OnTripleActionListener;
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

/**
 * Activity that collects basic information needed to publish a new party.
 */
public class PublicPartyInfoActivity extends BaseActivity {

    private NewActionBar actionBar;

    private CreatePartyChoseItem payTypeMeItem;
    private CreatePartyChoseItem payTypeOthersItem;
    private CreatePartyChoseItem infoTypeItem1;
    private CreatePartyChoseItem infoTypeItem2;
    private CreatePartyChoseItem infoTypeItem3;
    private CreatePartyChoseItem infoTypeItem4;
    private CreatePartyChoseItem dateSelectItem;
    private CreatePartyChoseItem hourSelectItem;
    private LinearLayout memberDecreaseBg;
    private ImageView memberDecreaseImg;
    private ImageView memberIncreaseImg;
    private LinearLayout memberIncreaseBg;
    private TextView memberCountText;
    private ImageView choiceItemImg;
    private ImageView addItemImg;
    private TextView merchantNameText;
    private TextView merchantPriceText;
    private TextView memberTipText;
    private ListViewForScrollView orderListView;
    private LinearLayout choiceItemListBody;
    private LinearLayout body;
    private ScrollView scrollView;

    private BottomPopupDialog choiceItemPopup;
    private BottomPopupDialog deletePopup;

    private PartyOrderAdapter orderAdapter;
    private PartyData partyData;

    /**
     * Sent as the party type code; the default matches the code that the first type option sets.
     */
    private String partyType = "10001";
    private int payType = PartyPayType.MePay.getValue();
    /**
     * Number of people allowed to join, kept between 1 and 50 by the increase and decrease
     * listeners.
     */
    private int joinLimit = 1;
    /**
     * Row index from the last delete tap; the delete popup removes this index from the cart.
     */
    private int selectedPosition;
    /**
     * Chosen start time. It is set by initDefaultDate, replaced only when a picker result passes
     * validation, and sent as epoch milliseconds.
     */
    private Date selectedDate;
    /**
     * Earliest allowed start. It is recomputed on each validation and read by the error dialog.
     */
    private Date minDate;
    /**
     * Latest allowed start, derived from the cart items in refreshOrderList. When null, there is
     * no upper bound.
     */
    private Date maxDate;
    /**
     * Either "tooLess" or "tooLarge", written by the two validators just before they return false.
     */
    private String errorReason;
    private OnIntListener itemClickListener;
    /**
     * Field initializers run before initViews, so this starts as null. selectPartyType handles
     * that null case on the first tap.
     */
    private CreatePartyChoseItem selectedInfoType = infoTypeItem1;

    /**
     * Binds every widget reference. All listener and refresh methods below dereference these
     * fields, so this must run before them.
     */
    @Override
    public void initViews() {
        // Locate all widgets from the layout hierarchy.
        actionBar = (NewActionBar) findViewById(R.id.create_party_action_bar);
        payTypeMeItem = (CreatePartyChoseItem) findViewById(R.id.create_party_pay_type_me);
        payTypeOthersItem = (CreatePartyChoseItem) findViewById(R.id.create_party_pay_type_others);
        infoTypeItem1 = (CreatePartyChoseItem) findViewById(R.id.create_party_info_type_1);
        infoTypeItem2 = (CreatePartyChoseItem) findViewById(R.id.create_party_info_type_2);
        infoTypeItem3 = (CreatePartyChoseItem) findViewById(R.id.create_party_info_type_3);
        infoTypeItem4 = (CreatePartyChoseItem) findViewById(R.id.create_party_info_type_4);
        dateSelectItem = (CreatePartyChoseItem) findViewById(R.id.create_party_date_select);
        hourSelectItem = (CreatePartyChoseItem) findViewById(R.id.create_party_hour_select);
        memberDecreaseBg = (LinearLayout) findViewById(R.id.create_party_member_decrease_bg);
        memberDecreaseImg = (ImageView) findViewById(R.id.create_party_member_decrease_img);
        memberIncreaseImg = (ImageView) findViewById(R.id.create_party_member_increase_img);
        memberIncreaseBg = (LinearLayout) findViewById(R.id.create_party_member_increase_bg);
        memberCountText = (TextView) findViewById(R.id.create_party_member_count_text);
        choiceItemImg = (ImageView) findViewById(R.id.create_party_choice_item_img);
        addItemImg = (ImageView) findViewById(R.id.create_party_add_item_img);
        merchantNameText = (TextView) findViewById(R.id.create_party_merchant_name);
        merchantPriceText = (TextView) findViewById(R.id.create_party_merchant_price);
        memberTipText = (TextView) findViewById(R.id.create_party_member_tip_text);
        orderListView = (ListViewForScrollView) findViewById(R.id.create_party_list_view);
        choiceItemListBody = (LinearLayout) findViewById(R.id.create_party_choice_item_list_body);
        body = (LinearLayout) findViewById(R.id.create_party_body);
        scrollView = (ScrollView) findViewById(R.id.create_party_scrollview);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_party_info;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadData() {

    }

    /**
     * setupListeners runs before initDefaultDate. Both need the widgets from initViews, and
     * initDefaultDate gives selectedDate a value before any picker or submit can read it.
     */
    @Override
    public void initListeners() {
        // Wire up listeners and bootstrap calendar-based date selection.
        setupListeners();
        initDefaultDate();
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {
                // Verify that we have at least one item selected before allowing the
                // user to move to the next step in the creation flow.
                List<OrderItemInfo> items = appContext.getCartItems();

                // With an empty or missing cart, the user is shown a tip, and a simulated tap on
                // the choice image opens the item popup instead of moving on.
                if (items == null || items.isEmpty()) {
                    AppContext.showToast(R.string.party_create_tip_three);
                    choiceItemImg.performClick();
                } else {
                    // Assemble the party payload and launch the next step.
                    PartyData tmpPartyData = new PartyData();
                    // Numeric fields are sent as strings. The city comes from appContext, as does
                    // the login account.
                    tmpPartyData.setPartyType(partyType);
                    tmpPartyData.setPartyPayType(String.valueOf(payType));
                    tmpPartyData.setCreateAccount(appContext.getLoginAccount());
                    tmpPartyData.setJoinLimit(String.valueOf(joinLimit));
                    tmpPartyData.setCityId(String.valueOf(appContext.getCityId()));
                    // The start time goes out as epoch milliseconds in string form. selectedDate
                    // was already set by initDefaultDate in initListeners.
                    tmpPartyData.setStartTime(selectedDate.getTime() + "");
                    tmpPartyData.setList(items);

                    // The payload is kept in partyData before the next screen is opened. The
                    // literal "1" is passed to the navigator unchanged.
                    partyData = tmpPartyData;
                    ActivityNavigator.openCreatePartyAlbum(PublicPartyInfoActivity.this, "1", partyData);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-reads the cart each time the screen comes back, so items added from a screen opened
        // by the choice popup show up here.
        super.onResume();
        refreshOrderList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the screen launched with request code 422 reports RESULT_OK, this activity passes
        // RESULT_OK on to its own caller and closes.
        if (requestCode == 422 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, appContext.clearSelectedOrderItems runs before leaving. The key is
        // consumed, so the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appContext.clearSelectedOrderItems();
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the selected items in appContext again on destroy, which also covers exits that
        // skip the back key.
        appContext.clearSelectedOrderItems();
    }

    /**
     * Default the selected date to tomorrow at 12:00.
     */
    public void initDefaultDate() {
        // Starts from now, adds one day, then sets hour 12 and minute 0. For example, a call at
        // 21:40 gives 12:00 on the next day. Seconds and milliseconds are carried over from the
        // current time, because the five-argument Calendar.set leaves them untouched.
        selectedDate = new Date();

        Calendar selectCalendar = new GregorianCalendar();

        selectCalendar.setTime(selectedDate);
        selectCalendar.add(Calendar.DAY_OF_MONTH, 1);
        selectCalendar.set(selectCalendar.get(Calendar.YEAR)
                , selectCalendar.get(Calendar.MONTH)
                , selectCalendar.get(Calendar.DAY_OF_MONTH)
                , 12
                , 0);

        selectedDate = selectCalendar.getTime();

        // Both display items get the same Date: one shows the day and the other shows the hour.
        dateSelectItem.setDate(selectedDate);
        hourSelectItem.setHour(selectedDate);
    }

    /**
     * Attach all user interaction listeners and initialize popups.
     */
    public void setupListeners() {


        // Popups are built before the listeners that show them, so choiceItemPopup and deletePopup
        // are non-null when tapped.
        initPopups();

        dateSelectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens the picker on the date page; false opens it on the time page. The
                // chosen page also decides which validator checks the result.
                showDateTimePicker(true);
            }
        });

        hourSelectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(false);
            }
        });

        payTypeMeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "我来付款"按钮
                payTypeMeItem.setChoiceTypeColor(true);
                payTypeOthersItem.setChoiceTypeColor(false);
                memberDecreaseBg.setClickable(true);
                memberIncreaseBg.setClickable(true);
                memberTipText.setText(R.string.party_create_tip_pay);
                memberIncreaseImg.setImageResource(R.drawable.icon_increase_normal);
                memberDecreaseImg.setImageResource(R.drawable.icon_decrease_normal);
                payType = PartyPayType.MePay.getValue();
                resetMemberCount(false);
            }
        });

        // Switching to payment by others fixes the count at 1 by making both member buttons
        // unclickable and showing both icons greyed.
        payTypeOthersItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "他人付款"按钮
                payTypeMeItem.setChoiceTypeColor(false);
                payTypeOthersItem.setChoiceTypeColor(true);
                memberCountText.setText("1");
                memberDecreaseBg.setClickable(false);
                memberIncreaseBg.setClickable(false);
                memberTipText.setText(R.string.party_create_tip_for_pay);
                memberIncreaseImg.setImageResource(R.drawable.icon_increase_unavailable);
                memberDecreaseImg.setImageResource(R.drawable.icon_decrease_unavailable);
                payType = PartyPayType.AskForPay.getValue();
                // resetMemberCount(true) also greys the increase icon and sets joinLimit back to
                // 1, so the count sent later matches the displayed "1".
                resetMemberCount(true);
            }
        });

        bindPartyTypeListeners();
        bindMemberDecreaseListener();
        bindMemberIncreaseListener();
        bindChoiceItemListener();
        bindAddItemListener();
        createItemClickListener();
    }

    /**
     * Sets joinLimit to 1 and greys the decrease icon, because 1 is the minimum. The flag only
     * decides whether the increase icon is shown as usable.
     */
    private void resetMemberCount(boolean disableIncrease) {
        // Reset default member count and sync button state.
        joinLimit = 1;
        memberCountText.setText(String.valueOf(joinLimit));
        memberIncreaseImg.setImageResource(disableIncrease ? R.drawable.icon_increase_unavailable : R.drawable.icon_increase_normal);
        memberDecreaseImg.setImageResource(R.drawable.icon_decrease_unavailable);
    }

    private void bindPartyTypeListeners() {
        // Bind listeners for the four party-type options.
        infoTypeItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first option passes true. That lets selectPartyType clear the first
                // option's highlight when another option is picked before anything else has been
                // tapped.
                selectPartyType(infoTypeItem1, "10001", true);
            }
        });

        infoTypeItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPartyType(infoTypeItem2, "10002", false);
            }
        });

        infoTypeItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPartyType(infoTypeItem3, "10003", false);
            }
        });

        infoTypeItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPartyType(infoTypeItem4, "10004", false);
            }
        });
    }

    /**
     * Example: with nothing picked yet, tapping option 3 highlights it, sets "10003" and, since
     * selectedInfoType is null, clears option 1. Tapping option 1 afterwards highlights option 1
     * and clears option 3. Tapping the same option twice clears nothing.
     */
    private void selectPartyType(View view, String partyTypeCode, boolean isFirstType) {
        // Highlight the selected party type and keep track of the current choice.
        ((CreatePartyChoseItem) view).setChoiceTypeColor(true);
        partyType = partyTypeCode;

        if (!isFirstType && selectedInfoType == null) {
            infoTypeItem1.setChoiceTypeColor(false);
        }

        // Skips clearing when the same option is tapped again; otherwise it would un-highlight the
        // option it just highlighted.
        if (selectedInfoType != null && selectedInfoType != (CreatePartyChoseItem) view) {
            selectedInfoType.setChoiceTypeColor(false);
        }

        selectedInfoType = (CreatePartyChoseItem) view;
    }

    private void bindMemberDecreaseListener() {
        // "减少可加入人数" control.
        memberDecreaseBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icon updates are based on the value before the change. Going down from 50 makes
                // increase usable again, and going down from 2 reaches the minimum, so decrease is
                // greyed.
                if (joinLimit == 50) {
                    memberIncreaseImg.setImageResource(R.drawable.icon_increase_normal);
                }

                if (joinLimit == 2) {
                    memberDecreaseImg.setImageResource(R.drawable.icon_decrease_unavailable);
                }

                // At 1 the tap does nothing, so joinLimit never drops below 1.
                if (joinLimit != 1) {
                    joinLimit--;
                    memberCountText.setText(String.valueOf(joinLimit));
                }
            }
        });
    }

    private void bindMemberIncreaseListener() {
        // "增加可加入人数" control.
        memberIncreaseBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the decrease logic. Going up from 49 reaches the cap of 50, so
                // increase is greyed, and leaving 1 makes decrease usable again.
                if (joinLimit == 49) {
                    memberIncreaseImg.setImageResource(R.drawable.icon_increase_unavailable);
                }

                if (joinLimit == 1) {
                    memberDecreaseImg.setImageResource(R.drawable.icon_decrease_normal);
                }

                // At 50 the tap does nothing, which keeps joinLimit at most 50.
                if (joinLimit != 50) {
                    joinLimit++;
                    memberCountText.setText(String.valueOf(joinLimit));
                }
            }
        });
    }

    private void bindChoiceItemListener() {
        // Show the item choice popup when the user taps the choice image.
        choiceItemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // peekDecorView returns null when the window has no decor yet. Otherwise its token
                // is used to hide the soft keyboard before the popup opens.
                View currentFocus = getWindow().peekDecorView();

                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // Passes body and the popup to DialogHelper.showDialogIfValid to show the
                // item-choice popup.
                DialogHelper.showDialogIfValid(body, PublicPartyInfoActivity.this, choiceItemPopup);
            }
        });
    }

    private void bindAddItemListener() {

        // Opens the same item-choice popup as choiceItemImg, with the same keyboard handling.
        addItemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentFocus = getWindow().peekDecorView();

                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                DialogHelper.showDialogIfValid(body, PublicPartyInfoActivity.this, choiceItemPopup);
            }
        });
    }

    private void createItemClickListener() {
        // Prompt for removal of an item from the list.
        itemClickListener = new OnIntListener() {
            @Override
            public void onImageClick(int value) {

                // The position is stored before the delete popup opens, because the popup's
                // handlers read selectedPosition later, when the user confirms.
                selectedPosition = value;
                View currentFocus = getWindow().peekDecorView();

                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                DialogHelper.showDialogIfValid(body, PublicPartyInfoActivity.this, deletePopup);
            }
        };
    }

    /**
     * Each create method builds its popup only when the field is still null, so repeated calls
     * keep the existing instances.
     */
    public void initPopups() {

        createChoiceItemPopup();
        createDeletePopup();
    }

    private void createChoiceItemPopup() {
        if (choiceItemPopup == null) {

            choiceItemPopup = DialogHelper.createSelectDialog(this, new int[]{R.string.party_create_popup_tip_one}
                    , new OnTripleActionListener() {
                        @Override
                        public void onFirstItemClick(View view) {
                            DialogHelper.dismissDialogSafely(PublicPartyInfoActivity.this, choiceItemPopup);
                            // Without a login, the user is sent to the login screen and the
                            // collection screen is not opened.
                            if (!appContext.isLogin()) {
                                AppContext.showToast(appContext.getString(R.string.login_please));
                                ActivityNavigator.openLogin((Context) PublicPartyInfoActivity.this);
                                return;
                            }
                            // Falls back to the current time so the collection screen always gets
                            // a non-null date.
                            if (selectedDate == null) {
                                selectedDate = new Date();
                            }
                            ActivityNavigator.openMyCollection(PublicPartyInfoActivity.this, 1, selectedDate);
                        }

                        @Override
                        public void onSecondItemClick(View view) {
                        }

                        @Override
                        public void onCancelClick(View view) {

                            DialogHelper.dismissDialogSafely(PublicPartyInfoActivity.this, choiceItemPopup);
                        }
                    });
        }
    }

    private void createDeletePopup() {
        if (deletePopup == null) {

            deletePopup = DialogHelper.createSelectDialog(this, new int[]{R.string.delete}
                    , new OnTripleActionListener() {
                        @Override
                        public void onFirstItemClick(View view) {
                            // 移除所选项
                            DialogHelper.dismissDialogSafely(PublicPartyInfoActivity.this, deletePopup);
                            // Removes by index from the list that appContext holds. The adapter
                            // holds that same list reference, so refreshOrderList shows the
                            // change.
                            appContext.getCartItems().remove(selectedPosition);

                            // Once the cart is empty, maxDate is dropped so the date checks no
                            // longer have an upper bound.
                            if (appContext.getCartItems().size() == 0) {
                                maxDate = null;
                            }
                            refreshOrderList();
                        }

                        @Override
                        public void onSecondItemClick(View view) {
                            DialogHelper.dismissDialogSafely(PublicPartyInfoActivity.this, deletePopup);

                            // Removes the row like onFirstItemClick but leaves maxDate unchanged.
                            appContext.getCartItems().remove(selectedPosition);

                            refreshOrderList();
                        }

                        @Override
                        public void onCancelClick(View view) {
                            DialogHelper.dismissDialogSafely(PublicPartyInfoActivity.this, deletePopup);
                        }
                    });
        }
    }

    /**
     * 显示日期选择器
     *
     * @param getDate true to show the date picker, false to show the time picker
     */
    private void showDateTimePicker(boolean getDate) {

        // A new fragment is built for each tap. The callback captures getDate, so the result is
        // checked as a date change or as a time change to match the page that was opened.
        final DatePickerFragment pickerFrag = new DatePickerFragment();
        pickerFrag.setCallback(createPickerCallback(getDate));

        // Only the options half of the pair is used. buildPickerOptions always puts true in the
        // first slot.
        Pair<Boolean, SublimeOptions> optionsPair = buildPickerOptions(getDate);

        Bundle bundle = new Bundle();
        // The options reach DatePickerFragment as a Parcelable argument under this key.
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    private Pair<Boolean, SublimeOptions> buildPickerOptions(boolean getDate) {
        SublimeOptions options = new SublimeOptions();

        // Guards against a null selectedDate, so the picker always opens on a concrete date and
        // time.
        if (selectedDate == null) {
            selectedDate = new Date();
        }

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(selectedDate);
        options.setDateParams(dateCalendar);
        // The picker opens on the current selection's date, hour and minute, whichever page is
        // shown first.
        options.setTimeParams(dateCalendar.getTime().getHours(), dateCalendar.getTime().getMinutes(), false);

        if (getDate) {
            options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        } else {
            options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        }

        // Enable the date and time pickers.
        options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER);

        return new Pair<>(true, options);
    }

    private void refreshDateTimeViews() {

        // Shows the stored field, not the raw picker value. The validators write the merged date
        // into selectedDate before this runs.
        dateSelectItem.setDate(selectedDate);
        hourSelectItem.setHour(selectedDate);
        dateSelectItem.setDateSelected(true);
        hourSelectItem.setHourSelected(true);
    }

    /**
     * Inside onDateTimeSet, the name selectedDate is the picker's parameter, which hides the
     * activity field. The field changes only inside the validators.
     */
    private DatePickerFragment.DatePickerCallback createPickerCallback(final boolean getDate) {
        DatePickerFragment.DatePickerCallback callback = new DatePickerFragment.DatePickerCallback() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onDateTimeSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                Date date = new Date();

                // Takes the picked day from the result and applies the picked hour and minute to
                // it. Which parts are kept is decided by the validator that follows.
                Calendar calendar = selectedDate.getFirstDate();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                date = calendar.getTime();
                // On failure the matching error dialog is shown, and its OK button reopens the
                // same picker page.
                if (getDate) {

                    if (isDateSelectable(date)) {
                        refreshDateTimeViews();
                    } else {
                        showDateErrorDialog(false);
                    }
                } else {
                    if (isTimeSelectable(date)) {
                        refreshDateTimeViews();
                    } else {
                        showDateErrorDialog(true);
                    }
                }
            }
        };

        return callback;
    }

    /**
     * Keeps the picked day but takes the hour and minute from the current selectedDate. For
     * example, with a current selection at 12:00 and a new day picked at 09:30, the day is checked
     * at 12:00.
     */
    public boolean isDateSelectable(Date selectDate) {
        // Ensure the selected date sits between currentDate+2 hours and the latest availability of selected products.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(selectDate);
        GregorianCalendar tmpDate = new GregorianCalendar();
        tmpDate.setTime(selectedDate);

        minDate = new Date();
        Calendar calendar1 = new GregorianCalendar();
        calendar1.setTime(minDate);
        // Minimum start is now plus two hours, cut to the whole hour. At 14:37 this gives 16:00,
        // so 16:00 passes while 15:59 fails with "tooLess".
        calendar1.add(Calendar.HOUR_OF_DAY, 2);
        calendar1.set(calendar1.get(calendar1.YEAR), calendar1.get(calendar1.MONTH)
                , calendar1.get(calendar1.DAY_OF_MONTH), calendar1.get(calendar1.HOUR_OF_DAY), 0, 0);

        minDate = calendar1.getTime();


        // Only year, month, day, hour and minute are replaced. Seconds and milliseconds stay as
        // they were on the picked calendar.
        calendar.set(calendar.get(calendar.YEAR)
                , calendar.get(calendar.MONTH)
                , calendar.get(calendar.DAY_OF_MONTH)
                , tmpDate.get(tmpDate.HOUR_OF_DAY)
                , tmpDate.get(tmpDate.MINUTE));

        selectDate = calendar.getTime();

        if (minDate.getTime() > selectDate.getTime()) {
            errorReason = "tooLess";
            return false;
        }

        // maxDate comes from the cart items. A start after it fails with "tooLarge". Without items
        // there is no upper check.
        if (maxDate != null) {
            GregorianCalendar calendar2 = new GregorianCalendar();
            calendar2.setTime(maxDate);

            if (selectDate.getTime() > maxDate.getTime()) {
                errorReason = "tooLarge";
                return false;
            }
        }


        // The date is stored here on success.
        selectedDate = selectDate;
        return true;
    }

    /**
     * Opposite merge to isDateSelectable: the day comes from the current selectedDate and only the
     * hour and minute come from the pick, so changing the time never moves the day.
     */
    public boolean isTimeSelectable(Date selectDate) {
        // When only the time component changes we need to revalidate combined date/time values.

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(selectedDate);
        GregorianCalendar tmpDate = new GregorianCalendar();
        tmpDate.setTime(selectDate);

        // The two-hour minimum is recomputed here in the same way as in isDateSelectable.
        minDate = new Date();
        Calendar calendar1 = new GregorianCalendar();
        calendar1.setTime(minDate);
        calendar1.add(Calendar.HOUR_OF_DAY, 2);
        calendar1.set(calendar1.get(calendar1.YEAR), calendar1.get(calendar1.MONTH)
                , calendar1.get(calendar1.DAY_OF_MONTH), calendar1.get(calendar1.HOUR_OF_DAY), 0, 0);

        minDate = calendar1.getTime();


        calendar.set(calendar.get(calendar.YEAR)
                , calendar.get(calendar.MONTH)
                , calendar.get(calendar.DAY_OF_MONTH)
                , tmpDate.get(tmpDate.HOUR_OF_DAY)
                , tmpDate.get(tmpDate.MINUTE));

        selectDate = calendar.getTime();

        if (minDate.getTime() > selectDate.getTime()) {
            errorReason = "tooLess";
            return false;
        }

        if (maxDate != null) {
            GregorianCalendar calendar2 = new GregorianCalendar();
            calendar2.setTime(maxDate);

            if (selectDate.getTime() > maxDate.getTime()) {
                errorReason = "tooLarge";
                return false;
            }
        }


        // Stored only on success, so a rejected time leaves the previous selection and the display
        // unchanged.
        selectedDate = selectDate;
        return true;
    }

    public void showDateErrorDialog(final boolean fromTimePicker) {

        String msg = "";

        // Any reason other than "tooLarge" is treated as too early. The message then shows minDate
        // with its time, while the too-late message shows only maxDate's date.
        if (errorReason.equals("tooLarge")) {
            String maxDateStr = DateUtils.formatDate(maxDate);
            msg = getString(R.string.max_date, maxDateStr);
        } else {

            String minDateStr = DateUtils.formatDateTime(minDate.getTime());
            msg = getString(R.string.min_date) + " " + minDateStr;
        }

        DialogHelper.createConfirmBuilder(this, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // After the dialog is acknowledged, the same picker page is reopened so the user
                // can pick again.
                if (fromTimePicker) {
                    showDateTimePicker(false);
                } else {
                    showDateTimePicker(true);
                }
            }
        }).show();
    }


    /**
     * A null cart is treated as empty. An empty cart shows the choice image and hides the list.
     */
    private void refreshOrderList() {
        List<OrderItemInfo> orderItemInfos = appContext.getCartItems();
        if (orderItemInfos == null) {
            orderItemInfos = new ArrayList<>();
        }

        if (orderItemInfos.size() > 0) {
            // The cap starts at the refresh time and is raised to the latest getAvlibleTime among
            // the items, compared as epoch milliseconds. If every item's time is already past,
            // maxDate stays at the refresh moment.
            maxDate = new Date();
            double totalPrice = 0;

            for (OrderItemInfo loopInfo : orderItemInfos) {
                // Each line adds centsTimesRateValue(original price, discount) times the item
                // count, summed with MoneyMath. The count goes through String and Double to match
                // MoneyMath's double arguments.
                totalPrice = MoneyMath.add(totalPrice, MoneyMath.multiply(MoneyMath.centsTimesRateValue(loopInfo.getOriginalPrice(), loopInfo.getDiscount()), new Double(String.valueOf(loopInfo.getItemNum()))));

                if (maxDate.getTime() < loopInfo.getAvlibleTime()) {
                    maxDate = new Date(loopInfo.getAvlibleTime());
                }
            }

            // The total is shown with a yuan sign prefix after MoneyMath.formatDecimal.
            merchantPriceText.setText("￥" + MoneyMath.formatDecimal(totalPrice));

            showOrderList(orderItemInfos);
        } else {
            choiceItemImg.setVisibility(View.VISIBLE);
            choiceItemListBody.setVisibility(View.GONE);
        }
    }

    public void showOrderList(List<OrderItemInfo> items) {
        // The merchant name is taken from the first item only. The caller calls this only for a
        // non-empty list.
        merchantNameText.setText(items.get(0).getMerchantName());
        choiceItemImg.setVisibility(View.GONE);

        // The adapter is created and attached once. Later calls only swap the list reference and
        // notify, which also re-runs getView, so the last-row flag is reapplied.
        if (orderAdapter == null) {
            orderAdapter = new PartyOrderAdapter(this);
            orderAdapter.setItems(items);
            orderListView.setDivider(null);
            orderListView.setAdapter(orderAdapter);
        } else {
            orderAdapter.setItems(items);
            orderAdapter.notifyDataSetChanged();
        }

        choiceItemListBody.setVisibility(View.VISIBLE);

        // Posting the scroll defers it until after this pass, once the newly shown list has been
        // laid out, so the view lands at the bottom.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Draws cart rows for the ListViewForScrollView. Each row gets its position and the activity's
     * itemClickListener, which opens the delete popup for that index.
     */
    public class PartyOrderAdapter extends BaseAdapter {

        private Context context;
        private List<OrderItemInfo> items;

        public PartyOrderAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }

        /**
         * Keeps the given list reference rather than a copy. The rows therefore follow removals
         * done on appContext's cart once notifyDataSetChanged or a refresh runs.
         */
        public void setItems(List<OrderItemInfo> itemList) {
            this.items = itemList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            WgCreatePartyListItemView itemView;
            // A recycled view is reused only if it carries a tag; otherwise a fresh row view is
            // built.
            if (view != null && view.getTag() != null) {
                itemView = (WgCreatePartyListItemView) view;
            } else {
                itemView = new WgCreatePartyListItemView(context);
            }
            itemView.setPosition(i);
            // Position and listener are set on every bind, so a reused row reports its new index
            // when its image is tapped.
            itemView.setOnCreatePartyListItemClickListener(itemClickListener);
            itemView.setData(items.get(i));

            // Only the last row gets setHideBottom.
            if (i == items.size() - 1) {
                itemView.setHideBottom();
            }

            return itemView;
        }
    }
}
