package com.lemon.coolchat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lemon.coolchat.model.Countrys;

import java.util.List;

/**
 * The app's dialogs: one shared loading indicator, and alert dialogs whose buttons call the given
 * listeners. A null negative listener means the dialog has no negative button.
 */
public class DialogUtils {

    /**
     * Only one loading indicator is tracked at a time.
     */
    private static AlertDialog loadingDialog;

    /**
     * The loading indicator, cancelable with the back key.
     */
    public static void showDefaultLoading(Context context) {
        showLoading(context, true);
    }

    /**
     * Shows the loading indicator, replacing the one already shown. Does nothing for a screen
     * that is finishing.
     */
    public static void showLoading(Context context, boolean cancelable) {
        if (!canShow(context)) return;
        // Dismissed first, so the field never drops a dialog that is still on screen.
        dismissLoading();
        ProgressBar progressBar = new ProgressBar(context);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int padding = DensityUtils.dp2px(context, 24);
        frame.setPadding(padding, padding, padding, padding);
        loadingDialog = new AlertDialog.Builder(context)
                .setView(frame)
                .setCancelable(cancelable)
                .create();
        // A touch outside never closes the indicator, even when cancelable is true; only back
        // does.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        AlertDialog dialog = loadingDialog;
        // Cleared before dismissing, so a repeated call or a failed dismiss leaves no stale dialog
        // behind.
        loadingDialog = null;
        // A dialog already closed with back is not showing, but the field is still cleared.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of a destroyed screen is already gone.
                e.printStackTrace();
            }
        }
    }

    /**
     * OK and, when negative is not null, Cancel. A null or empty title shows no title.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative) {
        // Confirm dialogs can always be closed with back.
        show(context, true, title, message, positive, negative);
    }

    public static void showResourceConfirmDialog(Context context, int titleRes, int messageRes,
                                                 DialogInterface.OnClickListener positive,
                                                 DialogInterface.OnClickListener negative) {
        // An empty title string in the resources shows no title.
        show(context, true, context.getString(titleRes), context.getString(messageRes), positive, negative);
    }

    public static void showResourceDialog(Context context, boolean cancelable, int titleRes, int messageRes,
                                          DialogInterface.OnClickListener positive,
                                          DialogInterface.OnClickListener negative) {
        show(context, cancelable, context.getString(titleRes), context.getString(messageRes), positive, negative);
    }

    /**
     * A single OK button.
     */
    public static void showAlertDialog(Context context, boolean cancelable, String title, String message,
                                       DialogInterface.OnClickListener positive) {
        show(context, cancelable, title, message, positive, null);
    }

    /**
     * A single OK button; the dialog can only be closed with it.
     */
    public static void showPositiveDialog(Context context, String title, String message,
                                          DialogInterface.OnClickListener positive) {
        // Not cancelable, so back and outside taps are ignored.
        show(context, false, title, message, positive, null);
    }

    public static void showMessage(Context context, int messageRes) {
        // The OK button has no listener and only closes the dialog.
        show(context, true, null, context.getString(messageRes), null, null);
    }

    public static void showTitledMessage(Context context, int titleRes, int messageRes) {
        show(context, true, context.getString(titleRes), context.getString(messageRes), null, null);
    }

    /**
     * A list of the country names; picking one calls onPick with its index, Cancel calls
     * onCancel. The caller shows the dialog.
     */
    public static AlertDialog createCountryPickerDialog(Activity activity, List<Countrys> countries,
                                                        DialogInterface.OnClickListener onPick,
                                                        DialogInterface.OnClickListener onCancel) {
        // Names keep the list order, so the index passed to onPick also indexes countries.
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getCountryName();
        }
        // Unlike show, this does not check whether the activity is finishing.
        return new AlertDialog.Builder(activity)
                .setItems(names, onPick)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .create();
    }

    private static void show(Context context, boolean cancelable, String title, String message,
                             DialogInterface.OnClickListener positive,
                             DialogInterface.OnClickListener negative) {
        if (!canShow(context)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, positive);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (negative != null) {
            builder.setNegativeButton(android.R.string.cancel, negative);
        }
        // The created dialog is not kept, so dismissLoading does not close it.
        builder.show();
    }

    private static boolean canShow(Context context) {
        if (context == null) return false;
        // Contexts other than an Activity always pass this check.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
