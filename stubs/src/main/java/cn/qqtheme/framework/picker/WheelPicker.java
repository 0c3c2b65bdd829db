// Stand-in for AndroidPicker's wheel picker, which can't be had here: a bottom dialog of wheels with OK and Cancel.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class WheelPicker<T> {

    public abstract static class OnWheelListener<R> {
        public abstract void onSubmit(R result);
    }

    protected final Activity activity;
    private OnWheelListener<T> onWheelListener;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnWheelListener(OnWheelListener<T> listener) {
        this.onWheelListener = listener;
    }

    /** The wheels shown in the dialog. */
    protected abstract View makeCenterView();

    /** The value the wheels show now. */
    protected abstract T getSelected();

    public void showAtBottom() {
        showAtBottom(0, 0);
    }

    /** Shows the picker at the bottom of the screen, moved by the given offsets. */
    public void showAtBottom(int xOffset, int yOffset) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(makeCenterView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onWheelListener != null) {
                            onWheelListener.onSubmit(getSelected());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.x = xOffset;
            params.y = yOffset;
            window.setAttributes(params);
        }
        dialog.show();
    }
}
