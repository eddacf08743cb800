package com.lemon.coolchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lemon.coolchat.R;
import com.lemon.coolchat.entity.Commodities;
import com.lemon.coolchat.model.PayMentModel;
import com.lemon.coolchat.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay channels of the chosen country: icon, name, the commodity it sells (name and price)
 * and a check mark on the selected row. A tap selects the row and reports its channel (also when
 * it was already selected, which the screen takes as "pay").
 */
public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.PaymentHolder> {

    public interface OnPaymentSelectListener {
        void onPaymentSelect(PayMentModel payment);
    }

    private final Context context;
    private List<PayMentModel> payments = new ArrayList<>();
    /**
     * Starts at 0, so the first channel is selected until set.
     */
    private int selectedPosition;
    private String countryCode;
    private OnPaymentSelectListener listener;

    public PaymentListAdapter(Context context) {
        this.context = context;
    }

    public void setOnPaymentSelectListener(OnPaymentSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setData(List<PayMentModel> payments) {
        this.payments = payments == null ? new ArrayList<>() : payments;
        notifyDataSetChanged();
    }

    /** The country the channels belong to; shown next to the channel name. */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Never null: setData turns null into an empty list.
        return payments.size();
    }

    @NonNull
    @Override
    public PaymentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PaymentHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PaymentHolder holder, int position) {
        PayMentModel payment = payments.get(position);
        if (TextUtils.isEmpty(payment.getPayIconPath())) {
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageDrawable(null);
        } else {
            GlideUtils.loadPlainImageIfNotEmpty(payment.getPayIconPath(), holder.icon);
        }
        holder.name.setText(payment.getPaymentName());
        // A null code leaves the field blank.
        holder.country.setText(countryCode == null ? "" : countryCode.toUpperCase());
        // Only the first commodity is shown; a null or empty list leaves it blank.
        Commodities commodity = payment.getCommodities() != null && !payment.getCommodities().isEmpty()
                ? payment.getCommodities().get(0) : null;
        holder.commodity.setText(commodity == null ? "" : commodity.getName());
        // Both the check and the row get the selected state for their selectors.
        holder.check.setSelected(position == selectedPosition);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time; NO_POSITION while the row is being removed or changes are pending.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Only the old and new rows rebind. A tap on the selected row rebinds it and still
            // reports the channel.
            int old = selectedPosition;
            selectedPosition = pos;
            notifyItemChanged(old);
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onPaymentSelect(payments.get(pos));
            }
        });
    }

    static class PaymentHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView country;
        final TextView commodity;
        final ImageView check;

        PaymentHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.payment_icon);
            name = itemView.findViewById(R.id.payment_name);
            country = itemView.findViewById(R.id.payment_country);
            commodity = itemView.findViewById(R.id.payment_commodity);
            check = itemView.findViewById(R.id.payment_check);
        }
    }
}
