package com.lemon.coolchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.coolchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of tappable rows plus a cancel row. Usage: {@code new ActionSheetDialog(ctx)},
 * {@link #builder()}, then {@code addSheetItem(...)} for each row and {@link #show()}. A tap
 * closes the sheet and calls the row's listener with its index (0-based, in adding order).
 */
public class ActionSheetDialog {

    /**
     * Each name is a "#RRGGBB" string that show() passes to Color.parseColor. A new constant must
     * use a form that parseColor accepts, or show() throws.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final int iconRes;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, int iconRes, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.iconRes = iconRes;
            this.listener = listener;
        }
    }

    private final Context context;
    private final List<SheetItem> items = new ArrayList<>();
    private Dialog dialog;
    private LinearLayout itemsLayout;
    /**
     * Integer rather than int so that null can mean "not set". While it is null, every row uses
     * its own SheetItemColor.
     */
    private Integer itemTextColor;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /** Creates the dialog window; call it before the other methods. */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        // The minimum width is the full screen width, so the sheet spans the display even if the
        // layout is narrower.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        itemsLayout = view.findViewById(R.id.sheet_items_container);
        // The cancel row only closes the sheet and calls no item listener. The field dialog is
        // read when the click happens, and by then the next line has set it.
        view.findViewById(R.id.sheet_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    /**
     * Needs builder() first, because dialog is null until then. The same holds for
     * setCanceledOnTouchOutside and show().
     */
    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        return addSheetItem(name, color, 0, listener);
    }

    /** Same as the three-argument form with an icon left of the text (0 = none). */
    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, int iconRes, OnSheetItemClickListener listener) {
        items.add(new SheetItem(name, color, iconRes, listener));
        return this;
    }

    /** One colour for the text of every row, instead of each row's SheetItemColor. */
    public ActionSheetDialog setItemTextColor(int color) {
        this.itemTextColor = color;
        return this;
    }

    public void show() {
        // Clears the old rows, so calling show() again does not add every item twice.
        itemsLayout.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final SheetItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.name);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            row.setGravity(Gravity.CENTER);
            // 48 dp as pixels, for example 144 px at density 3.0.
            row.setMinHeight((int) (48 * density));
            row.setBackgroundResource(R.drawable.ui_sheet_item_bg);
            row.setTextColor(itemTextColor != null ? itemTextColor
                    : Color.parseColor((item.color == null ? SheetItemColor.Blue : item.color).getName()));
            if (item.iconRes != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                row.setCompoundDrawablePadding((int) (8 * density));
                row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            }
            row.setOnClickListener(v -> {
                // The sheet closes before the listener runs. A null listener just closes it.
                dialog.dismiss();
                if (item.listener != null) {
                    item.listener.onClick(index);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Rows after the first get a 1 px gap. This is raw pixels, not dp, so it does not
                // scale with density.
                lp.topMargin = 1;
            }
            itemsLayout.addView(row, lp);
        }
        // With no items the sheet still opens and shows only the cancel row.
        dialog.show();
    }
}
