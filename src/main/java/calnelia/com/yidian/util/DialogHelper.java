package calnelia.com.yidian.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnStringTransformListener;
import calnelia.com.yidian.listener.OnTripleActionListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.widget.BottomPopupDialog;
import calnelia.com.yidian.ui.widget.UserItem;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class for creating and managing dialogs throughout the app.
 * 
 * <p>This class provides factory methods for creating various types of dialogs
 * and handles common dialog operations like showing/dismissing.
 */
public class DialogHelper {
    
    /**
     * Listener interface for number picker value selection.
     */
    public interface OnValueSelectedListener {
        void onValueSelected(int value);
    }
    
    /**
     * Created on the first getInstance call. The class has no instance fields and every factory
     * here is static, so the instance holds no state.
     */
    private static DialogHelper instance;
    
    /**
     * Get singleton instance of DialogHelper.
     * 
     * @return The singleton DialogHelper instance
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }
    
    /**
     * Create a new AlertDialog Builder.
     * 
     * @param context The context
     * @return A new AlertDialog Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createAlertBuilder(Context context) {
        // Every builder factory in this class starts from this call, so changing the builder type
        // or its construction changes all of them.
        return new android.support.v7.app.AlertDialog.Builder(context);
    }
    
    /**
     * Create a new ProgressDialog.
     * 
     * @param context The context
     * @param message Optional message to display
     * @return A new ProgressDialog
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        // TextUtils.isEmpty covers both null and "", so either one leaves the dialog with no
        // message at all, rather than an empty one.
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        return dialog;
    }
    
    /**
     * Create a simple confirmation dialog (OK button only).
     * 
     * @param context The context
     * @param message The message to display
     * @param listener Listener for button click
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createConfirmBuilder(Context context, String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton("确定", listener);
        return builder;
    }
    
    /**
     * Create a simple message dialog (OK button only).
     * 
     * @param context The context
     * @param message The message to display
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createMessageBuilder(Context context, String message) {
        // Delegates with a null listener, so this dialog has the same single button as
        // createConfirmBuilder but runs no caller code when it is pressed.
        return createConfirmBuilder(context, message, null);
    }
    
    /**
     * Create a simple html dialog.
     * 
     * @param context The context
     * @param message The message to display
     * @param listener Listener for button click
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createHtmlConfirmBuilder(Context context, String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        // The message is parsed as HTML, so tags in it are rendered; a literal '<' or '&' meant as
        // text must be escaped by the caller.
        builder.setMessage(android.text.Html.fromHtml(message));
        builder.setPositiveButton("确定", listener);
        // The second button gets a null listener, so pressing it runs no caller code.
        builder.setNegativeButton("取消", null);
        return builder;
    }

    /**
     * Create a simple html dialog.
     * 
     * @param context The context
     * @param message The message to display
     * @param listener Listener for button click
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        // Configured exactly like createHtmlConfirmBuilder: HTML message, caller listener on the
        // first button, none on the second.
        builder.setMessage(android.text.Html.fromHtml(message));
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", null);
        return builder;
    }
    
    /**
     * Create a confirm/cancel dialog.
     * 
     * @param context The context
     * @param message The message to display
     * @param okListener Listener for OK button
     * @param cancelListener Listener for cancel button
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createConfirmCancelBuilder(Context context, String message, 
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton("确定", okListener);
        builder.setNegativeButton("取消", cancelListener);
        return builder;
    }

    /**
     * Create a user dialog.
     * 
     * @param context The context
     * @param msgTitle The dialog title
     * @param msgContent The message to display
     * @param user The user shown in the dialog
     * @param positionListener Listener for OK button
     * @param negativeListener Listener for refuse button
     * @param userItemOnclickListener Listener for clicks on the user item
     * @param onUserActionPairListener Listener for the user item's buttons
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createUserDialog(final Context context,
            String msgTitle,
            String msgContent,
            User user,
            DialogInterface.OnClickListener positionListener,
            DialogInterface.OnClickListener negativeListener,
            View.OnClickListener userItemOnclickListener,
            OnUserActionPairListener onUserActionPairListener) {

        // Inflated with a null parent because the view is handed to the builder below rather than
        // attached here; layout params on the XML root are therefore not applied.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_show_picture, null);

        // The layout must contain a UserItem under this id. A missing or differently typed view
        // fails here with a NullPointerException or ClassCastException, before any builder exists.
        UserItem userItem = (UserItem) rootView.findViewById(R.id.dialgo_picture_user_item);
        userItem.setOnClickListener(userItemOnclickListener);
        userItem.setOnUserBtnClickListener(onUserActionPairListener);
        userItem.setData(user, false);

        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setTitle(msgTitle);
        builder.setMessage(msgContent);
        builder.setView(rootView);
        builder.setPositiveButton("确定", positionListener);
        builder.setNegativeButton("拒绝", negativeListener);
        return builder;
    }

    /**
     * Create a dialog with an image.
     *
     * @param context The context
     * @param msgTitle The dialog title
     * @param msgContent The message to display
     * @param resId Image resource id
     * @param msgConfirm Text for confirm button
     * @param msgCancel Text for cancel button
     * @param confirmListener Listener for confirm button
     * @param cancelListener Listener for cancel button
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createPictureTipBuilder(Context context, 
            String msgTitle,
            String msgContent,
            int resId, 
            String msgConfirm,
            String msgCancel,
            DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener) {
        // Inflated with a null parent, as in createUserDialog, since the view is only passed to
        // the builder.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_show_picture_and_tip, null);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.dialog_show_picture_img);
        // setBackgroundResource rather than setImageResource, so the drawable is stretched to the
        // view's bounds. A resId of 0 leaves the view with no background.
        imageView.setBackgroundResource(resId);

        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);

        builder.setTitle(msgTitle);
        builder.setMessage(msgContent);
        builder.setView(rootView);
        builder.setPositiveButton(msgConfirm, confirmListener);
        builder.setNegativeButton(msgCancel, cancelListener);

        return builder;
    }
    
    /**
     * Create a dialog with an image and a tip text.
     * 
     * @param context The context
     * @param msgTitle The dialog title
     * @param resId Image resource id
     * @param msgConfirm Text for confirm button
     * @param msgCancel Text for cancel button
     * @param msgContent Tip text shown below the image
     * @param confirmListener Listener for confirm button
     * @param cancelListener Listener for cancel button
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createPictureTipTextBuilder(Context context, 
            String msgTitle,
            int resId, 
            String msgConfirm,
            String msgCancel,
            String msgContent,
            DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_show_picture_and_tip, null);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.dialog_show_picture_img);
        // Unlike createPictureTipBuilder, the content text goes into the layout's tip TextView and
        // is never passed to the builder as a message.
        TextView content = (TextView) rootView.findViewById(R.id.dialog_show_tips_txt);
        imageView.setBackgroundResource(resId);
        content.setText(msgContent);

        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);

        builder.setTitle(msgTitle);
        builder.setView(rootView);
        builder.setPositiveButton(msgConfirm, confirmListener);
        builder.setNegativeButton(msgCancel, cancelListener);
        
        return builder;
    }

    /**
     * Create password input dialog.
     *
     * @param context The context
     * @param title The message to display
     * @param okListener Listener for OK button
     * @param cancelListener Listener for cancel button
     * @param inputTransformListener Receives the entered text on OK
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createPasswordInputBuilder(Context context,
            String title,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener,
            OnStringTransformListener inputTransformListener
    ){
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null);
        // The shared layout holds separate password and text fields. Only the one looked up here
        // is made visible; the other keeps whatever visibility the layout gives it.
        final EditText input = (EditText) rootView.findViewById(R.id.dialog_input_text_pwd);
        input.setVisibility(View.VISIBLE);
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(title);
        // Wraps the caller's OK listener so the typed text is delivered as well. okListener runs
        // first, then inputTransformListener gets the text; either may be null and is then
        // skipped.
        final DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(okListener != null){
                    okListener.onClick(dialog,which);
                }
                if(inputTransformListener != null && input != null){
                    // The text is read when the button is pressed, so it reflects every edit made
                    // so far; an empty field gives "", never null.
                    inputTransformListener.onInputConfirmed(input.getText().toString());
                }
            }
        };
        builder.setView(rootView);
        builder.setPositiveButton("确定", newOkListener);
        builder.setNegativeButton("取消", cancelListener);
        return builder;
    }

    /**
     * Create text input dialog.
     * 
     * @param context The context
     * @param title The message to display
     * @param okListener Listener for OK button
     * @param cancelListener Listener for cancel button
     * @param inputTransformListener Receives the entered text on OK
     * @return AlertDialog. Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createTextInputBuilder(Context context, 
            String title,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener,
            OnStringTransformListener inputTransformListener
    ){
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null);
        // Same flow as createPasswordInputBuilder, but with the plain text field of the same
        // layout.
        final EditText input = (EditText) rootView.findViewById(R.id.dialog_input_text_txt);
        input.setVisibility(View.VISIBLE);
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(title);
        // okListener runs before the entered text reaches inputTransformListener; either may be
        // null.
        final DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(okListener != null){
                    okListener.onClick(dialog,which);
                }
                if(inputTransformListener != null && input != null){
                    inputTransformListener.onInputConfirmed(input.getText().toString());
                }
            }
        };
        builder.setView(rootView);
        builder.setPositiveButton("确定", newOkListener);
        builder.setNegativeButton("取消", cancelListener);
        return builder;
    }
    
    /**
     * Show DatePicker.
     * 
     * @param context The context
     * @param listener Listener for date value
     * @param datetime Default date to show
     * @param startYear Min year
     * @param endYear Max year
     */
    public static void showDatePicker(Activity context,
            cn.qqtheme.framework.picker.WheelPicker.OnWheelListener<Date> listener, Calendar datetime, int startYear, int endYear) {
        cn.qqtheme.framework.picker.DateTimePicker picker = new cn.qqtheme.framework.picker.DateTimePicker(context);
        picker.setMode(cn.qqtheme.framework.picker.DateTimePicker.Mode.YEAR_MONTH_DAY);
        picker.setRange(startYear, endYear);
        // Calendar months are zero-based, while the picker is given a one-based month: March is
        // MONTH 2 and is passed as 3. datetime must be non-null, since its fields are read at
        // once.
        picker.setSelectedDate(datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH) + 1,
                datetime.get(Calendar.DAY_OF_MONTH));
        picker.setOnWheelListener(listener);
        
        // Above API 19 the navigation bar height is passed to the picker
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            picker.showAtBottom(0, DeviceUtils.getNavigationBarHeight(context));
        } else {
            picker.showAtBottom();
        }
    }
    
    /**
     * Show TimePicker.
     * 
     * @param context The context
     * @param listener Listener for time value
     * @param datetime Default time to show
     */
    public static void showTimePicker(Activity context,
            cn.qqtheme.framework.picker.WheelPicker.OnWheelListener<Date> listener, Calendar datetime) {
        cn.qqtheme.framework.picker.DateTimePicker picker = new cn.qqtheme.framework.picker.DateTimePicker(context);
        picker.setMode(cn.qqtheme.framework.picker.DateTimePicker.Mode.HOUR_MINUTE);
        // The time picker takes the whole timestamp in milliseconds, unlike the date picker, which
        // is given separate year, month and day fields.
        picker.setDate(datetime.getTimeInMillis());
        picker.setOnWheelListener(listener);
        
        // Above API 19 the navigation bar height is passed to the picker
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            picker.showAtBottom(0, DeviceUtils.getNavigationBarHeight(context));
        } else {
            picker.showAtBottom();
        }
    }
    
    /**
     * Create a bottom select dialog.
     * 
     * @param context The context
     * @param items Item values
     * @param listener Listener for item click
     * @return BottomPopupDialog
     */
    public static BottomPopupDialog createSelectDialog(Activity context, int[] items,
            OnTripleActionListener listener) {
        // No show call is made here; showDialogIfValid is the matching way to display the returned
        // dialog.
        BottomPopupDialog dialog = new BottomPopupDialog(context);
        dialog.setLabels(items);
        dialog.setListener(listener);
        return dialog;
    }
    
    /**
     * Show dialog if dialog and view context both valid.
     * 
     * @param context The view context
     * @param activity The activity context
     * @param dialog The dialog to show
     */
    public static void showDialogIfValid(View context, Activity activity, BottomPopupDialog dialog) {
        // Any null argument makes this a silent no-op rather than an exception.
        if (context == null || activity == null || dialog == null) {
            return;
        }
        dialog.show();
    }
    
    /**
     * Dismiss dialog safely.
     * 
     * @param activity The activity context
     * @param dialog The dialog to dismiss
     */
    public static void dismissDialogSafely(Activity activity, BottomPopupDialog dialog) {
        if (activity == null || dialog == null) {
            return;
        }
        // A dialog that is not currently showing is left alone, so calling this again after a
        // dismiss has no effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * Show login required dialog.
     * 
     * @param activity The activity context
     */
    public static void showLoginDialog(final Activity activity) {
        // Passes null for the target class, the bundle and the message, so the default login-first
        // string is shown.
        showLoginRequiredDialog(activity, null, null, null);
    }
    
    /**
     * Show login dialog with message.
     * 
     * @param activity The activity context
     * @param message The dialog message
     */
    public static void showLoginPrompt(final Activity activity, String message) {
        // A null or empty message falls back to the default login-first string in
        // showLoginRequiredDialog.
        showLoginRequiredDialog(activity, null, null, message);
    }
    
    /**
     * Show login required dialog.
     * 
     * @param activity The activity context
     * @param clazz The target activity class to open after login
     * @param bundle Extra data for the target activity
     * @param message Custom message (optional)
     */
    public static void showLoginRequiredDialog(final Activity activity, 
            final Class<?> clazz, final Bundle bundle, final String message) {
        
        // Null and "" both select the default string. activity must be non-null, because it is
        // dereferenced here before anything else.
        String displayMessage = (message == null || message.length() == 0)
            ? activity.getString(R.string.error_please_login_first)
            : message;
        
        android.support.v7.app.AlertDialog.Builder builder = createConfirmBuilder(activity, displayMessage, null);
        builder.setPositiveButton(activity.getString(R.string.btn_login_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Navigation is requested before the dialog is dismissed, using the activity,
                // class and bundle captured when the dialog was created.
                ActivityNavigator.openLoginThen(activity, clazz, bundle);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.btn_login_next_time), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.show();
    }
    
    /**
     * Show permission retry dialog.
     * 
     * @param activity The activity context
     * @param message The dialog message
     * @param permissions Permissions to retry
     * @param requestCode Request code for permission
     */
    public static void showPermissionRetryDialog(final Activity activity, 
            final String message, final String[] permissions, final int requestCode) {
        
        android.support.v7.app.AlertDialog.Builder builder = createConfirmBuilder(activity, message, null);
        builder.setPositiveButton(activity.getString(R.string.btn_try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // permissions and requestCode are passed through exactly as the caller supplied
                // them.
                android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.btn_try_no_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.show();
    }
    
    /**
     * Show retry dialog that runs a follow-up action.
     * 
     * @param activity The activity context
     * @param message The dialog message
     * @param permissions Permissions (not used here)
     * @param requestCode Request code passed to the action
     */
    public static void showRetryWithActionDialog(final Activity activity, 
            final String message, final String[] permissions, final int requestCode) {
        
        android.support.v7.app.AlertDialog.Builder builder = createConfirmBuilder(activity, message, null);
        builder.setPositiveButton(activity.getString(R.string.btn_try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // requestCode is forwarded to openAppSettings unchanged; permissions is not read
                // in this method.
                ActivityNavigator.openAppSettings(activity, requestCode);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.btn_try_no_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.show();
    }
    
    /**
     * Create a number picker dialog.
     * 
     * @param context The context
     * @param title The dialog title
     * @param minValue Minimum value
     * @param maxValue Maximum value
     * @param currentValue Current value
     * @param listener Listener for value selection
     * @return A number picker AlertDialog Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createNumberPickerDialog(
            Context context, 
            String title, 
            int minValue, 
            int maxValue, 
            int currentValue,
            final OnValueSelectedListener listener) {
        
        // wrapSelectorWheel(true) lets scrolling past maxValue continue at minValue and the
        // reverse. currentValue should lie within minValue..maxValue.
        final MaterialNumberPicker picker = new MaterialNumberPicker.Builder(context)
            .minValue(minValue)
            .maxValue(maxValue)
            .defaultValue(currentValue)
            .backgroundColor(Color.WHITE)
            .separatorColor(Color.TRANSPARENT)
            .textColor(Color.BLACK)
            .textSize(17)
            .enableFocusability(false)
            .wrapSelectorWheel(true)
            .build();
        
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setTitle(title);
        builder.setView(picker);
        // Uses the platform's own OK string, unlike the other builders here, which pass a literal
        // label.
        builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first does not lose the choice: the picker is held by this closure,
                // so getValue still returns the value shown at the moment of the click.
                dialog.dismiss();
                if (listener != null) {
                    listener.onValueSelected(picker.getValue());
                }
            }
        });
        
        return builder;
    }
    
    /**
     * Create a two-button dialog with custom button text.
     * 
     * @param context The context
     * @param message The message to display
     * @param positiveText Text for positive button
     * @param negativeText Text for negative button
     * @param positiveListener Listener for positive button
     * @param negativeListener Listener for negative button
     * @return AlertDialog Builder
     */
    public static android.support.v7.app.AlertDialog.Builder createTwoButtonBuilder(
            Context context,
            String message,
            String positiveText,
            String negativeText,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        
        android.support.v7.app.AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(message);
        // Button labels and listeners come straight from the caller; a null listener means
        // pressing that button runs no caller code.
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return builder;
    }
}
