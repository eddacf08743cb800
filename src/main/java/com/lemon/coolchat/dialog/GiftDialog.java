package com.lemon.coolchat.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.model.gift.GiftManager;

import java.util.List;
import java.util.Random;

/**
 * The gift wheel of a call. It shows the gift pool (the application's gift list). "Spin" tells the
 * listener the game started ({@link GiftDialogListener#onStartGame()}, which the call screens
 * forward to the peer), then after a short pause draws one gift at random and reports it with
 * count 1 ({@link GiftDialogListener#onGiftWon}). Tapping a gift in the pool reports that gift
 * directly.
 */
public class GiftDialog extends AlertDialog {

    public interface GiftDialogListener {
        void onGiftWon(Gifts gift, int count);

        void onStartGame();
    }

    /**
     * Pause between onStartGame and the draw, here 1.5 s.
     */
    private static final long SPIN_MILLIS = 1500;

    private final Activity activity;
    /** The other side of the call (the channel the caller passes). */
    private final String peerUid;
    private final GiftDialogListener listener;
    /**
     * Bound to the main looper, so the delayed draw updates the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GiftManager giftManager;
    private TextView resultView;
    private TextView spinButton;
    private boolean spinning;

    public GiftDialog(Activity activity, String peerUid, GiftDialogListener listener) {
        super(activity);
        this.activity = activity;
        this.peerUid = peerUid;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final List<Gifts> gifts = MyApplication.getInstance().getGifts();
        resultView = findViewById(R.id.gift_dialog_result);
        spinButton = findViewById(R.id.gift_dialog_spin);
        ViewPager pager = findViewById(R.id.gift_dialog_pager);
        LinearLayout dots = findViewById(R.id.gift_dialog_dots);
        giftManager = new GiftManager(activity);
        giftManager.setLayoutResource(pager, dots, null, null);
        giftManager.setiGridViewClickListener(gift -> {
            // Taps on the pool are ignored during a spin, so a picked gift and the pending draw
            // can't both be reported.
            if (!spinning && listener != null) {
                listener.onGiftWon(gift, 1);
                dismiss();
            }
        });
        giftManager.setGiftsData(gifts);
        findViewById(R.id.gift_dialog_close).setOnClickListener(v -> dismiss());
        spinButton.setOnClickListener(v -> spin(gifts));
    }

    private void spin(final List<Gifts> gifts) {
        // Repeated taps during a spin are ignored. A null or empty pool does nothing, and
        // onStartGame is not sent.
        if (spinning || gifts == null || gifts.isEmpty()) {
            return;
        }
        spinning = true;
        spinButton.setEnabled(false);
        resultView.setText(R.string.ui_gift_wheel_spinning);
        if (listener != null) {
            listener.onStartGame();
        }
        // Unlike a tap on the pool, the win leaves the dialog open and the button enabled for
        // another spin.
        handler.postDelayed(() -> {
            spinning = false;
            spinButton.setEnabled(true);
            // nextInt(size) gives 0..size-1, so each gift has the same chance. With 8 gifts the
            // index is 0–7.
            Gifts won = gifts.get(new Random().nextInt(gifts.size()));
            resultView.setText(getContext().getString(R.string.ui_gift_wheel_won, won.getName()));
            if (listener != null) {
                listener.onGiftWon(won, 1);
            }
        }, SPIN_MILLIS);
    }

    @Override
    public void dismiss() {
        // Drops the pending draw, so no win is reported after the dialog closes.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also resets the spin state, so a dialog shown again starts with an enabled button.
        handler.removeCallbacksAndMessages(null);
        spinning = false;
        if (spinButton != null) {
            spinButton.setEnabled(true);
        }
    }
}
