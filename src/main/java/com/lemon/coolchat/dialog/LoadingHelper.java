package com.lemon.coolchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lemon.coolchat.R;

/**
 * A small "loading" dialog owned by one activity. {@link #show()} and {@link #dismiss()} may be
 * called from any thread and do nothing once the activity is finishing.
 */
public class LoadingHelper {

    private final Activity activity;
    private Dialog dialog;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    /** message: text under the spinner (null = the default "Loading..."). */
    public void init(String message, boolean cancelable, boolean canceledOnTouchOutside) {
        // Each call builds a new Dialog and replaces the previous one. Call it before show() to
        // set the text or the cancel options.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_loading_helper, null);
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.loading_message)).setText(message);
        }
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        // runOnUiThread runs at once on the UI thread and posts the work from any other thread.
        activity.runOnUiThread(() -> {
            if (dialog == null) {
                // Default when init was never called: cancelable, but not by touching outside.
                init(null, true, false);
            }
            // The isShowing check keeps a second show() from opening the same dialog again.
            if (!activity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        });
    }
}
