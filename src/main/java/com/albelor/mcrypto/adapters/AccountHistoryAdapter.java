/*
 * Shows AccountHistory rows in a RecyclerView through an AsyncListDiffer. submitList hands each
 * new list to the differ, which compares it with the shown list off the main thread and then sends
 * item changes to this adapter. Position, count and row data are always read from the differ's
 * current list, not from the submitted one. Each holder fills the title, a localised date-time and
 * the signed coin amount, coloured by its sign.
 */
package com.albelor.mcrypto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.ListItemAccountHistoryBinding;
import com.albelor.mcrypto.models.AccountHistory;

import java.text.DateFormat;
import java.util.List;
import java.util.Objects;

/**
 * Coin history rows: what the coins were for, when, and the signed amount, green when earned and
 * red when spent.
 */
public class AccountHistoryAdapter extends RecyclerView.Adapter<AccountHistoryAdapter.ViewHolder> {
    /**
     * Rows count as the same item when their ids match, and as unchanged only when all four fields
     * are equal, so an edited name, coin or date rebinds the row in place.
     */
    DiffUtil.ItemCallback<AccountHistory> DIFF_CALLBACK = new DiffUtil.ItemCallback<AccountHistory>() {
        @Override
        public boolean areItemsTheSame(@NonNull AccountHistory oldItem, @NonNull AccountHistory newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull AccountHistory oldItem, @NonNull AccountHistory newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };
    /**
     * Must stay below DIFF_CALLBACK, because field initialisers run in order; swapping the two
     * would hand the differ a null callback.
     */
    AsyncListDiffer<AccountHistory> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    /**
     * Used to resolve the coin string and its colour while binding.
     */
    private final Context context;

    public AccountHistoryAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemAccountHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reads from the differ's current list, so it agrees with getItemCount while a diff is
        // still running.
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public void submitList(List<AccountHistory> list) {
        // AsyncListDiffer ignores a resubmitted list that is the same instance, so changes must
        // arrive as a new list object.
        differ.submitList(list);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemAccountHistoryBinding binding;

        public ViewHolder(@NonNull ListItemAccountHistoryBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void setData(AccountHistory history) {
            binding.title.setText(history.getName());
            // A null date shows as empty text; otherwise it shows a medium date and a short time
            // in the default locale.
            binding.date.setText(history.getDate() == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(history.getDate()));
            binding.coin.setText(context.getString(R.string.setCoinsSigned, history.getCoin()));
            // Zero counts as earned: -20 is coloured amaranth, while 20 and 0 are coloured
            // aqua_forest.
            binding.coin.setTextColor(ContextCompat.getColor(context, history.getCoin() < 0 ? R.color.amaranth : R.color.aqua_forest));
        }
    }
}
