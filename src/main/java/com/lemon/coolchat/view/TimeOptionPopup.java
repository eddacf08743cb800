package com.lemon.coolchat.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.lemon.coolchat.R;

/**
 * Bottom popup with two hour pickers (0..23): the hour the user prefers to come online and the
 * hour to go offline. The confirm button reports both; the popup stays open until the caller
 * dismisses it (after the server accepted the choice).
 */
public class TimeOptionPopup extends PopupWindow {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int onlineOption, int offlineOption);
    }

    private final NumberPicker onlinePicker;
    private final NumberPicker offlinePicker;
    private OnTimeSelectedListener listener;

    public TimeOptionPopup(Activity activity) {
        // The last argument makes the popup focusable, so it takes key input such as back.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_time_option, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        // Labels "00:00" to "23:00"; a picker's value is the hour itself.
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = formatHour(i);
        }
        onlinePicker = root.findViewById(R.id.time_online_picker);
        offlinePicker = root.findViewById(R.id.time_offline_picker);
        for (NumberPicker picker : new NumberPicker[]{onlinePicker, offlinePicker}) {
            picker.setMinValue(0);
            picker.setMaxValue(23);
            picker.setDisplayedValues(hours);
            // Blocks the picker's text field, so the hour cannot be typed and the keyboard stays
            // closed.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
        // A transparent background is set so outside touches can dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        root.findViewById(R.id.time_option_cancel).setOnClickListener(v -> dismiss());
        // Confirm only reports the hours; the caller dismisses.
        root.findViewById(R.id.time_option_ok).setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelected(onlinePicker.getValue(), offlinePicker.getValue());
            }
        });
    }

    private static String formatHour(int hour) {
        // Pads to two digits: 7 gives "07:00", 15 gives "15:00".
        return (hour <= 9 ? "0" + hour : String.valueOf(hour)) + ":00";
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /** options[0] is the online hour, options[1] the offline hour. */
    public void setSelectedOptions(int[] options) {
        // Out-of-range hours are clamped: 30 becomes 23, -1 becomes 0. The array needs at least
        // two entries.
        onlinePicker.setValue(Math.max(0, Math.min(23, options[0])));
        offlinePicker.setValue(Math.max(0, Math.min(23, options[1])));
    }

    /** The picked hours as "HH:00" strings, online first. */
    public String[] getSelectedTimes() {
        return new String[]{formatHour(onlinePicker.getValue()), formatHour(offlinePicker.getValue())};
    }
}
