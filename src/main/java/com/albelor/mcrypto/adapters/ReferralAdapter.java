/*
 * Lists Referral entries in a RecyclerView. Each row shows the referred name, a coin count, a
 * dated subtitle, an in-progress marker and a one-character avatar taken from the name. New lists
 * go through submitList to an AsyncListDiffer, which diffs them with DIFF_CALLBACK and notifies
 * the adapter, and onBindViewHolder and getItemCount read the differ's current list. Tapping a row
 * passes its Referral to the listener set with setOnItemClickListener.
 */
package com.albelor.mcrypto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.ListItemReferralBinding;
import com.albelor.mcrypto.models.Referral;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ViewHolder> {
    /**
     * Items match by getId().equals, so a null id on the old item throws instead of matching. The
     * field is declared above differ because differ's initializer reads it.
     */
    DiffUtil.ItemCallback<Referral> DIFF_CALLBACK = new DiffUtil.ItemCallback<Referral>() {
        @Override
        public boolean areItemsTheSame(@NonNull Referral oldItem, @NonNull Referral newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Referral oldItem, @NonNull Referral newItem) {
            // Content covers the name, coins, date and in-progress flag. A null name or date
            // throws.
            return oldItem.getName().equals(newItem.getName()) &&
                    oldItem.getCoins() == newItem.getCoins() &&
                    oldItem.getDate().equals(newItem.getDate()) &&
                    oldItem.isInProgress() == newItem.isInProgress();
        }
    };
    AsyncListDiffer<Referral> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;

    public ReferralAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ReferralAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReferralAdapter.ViewHolder(ListItemReferralBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReferralAdapter.ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * A list that is already the differ's current instance is ignored, so pass a new List to
     * refresh.
     */
    public void submitList(List<Referral> list) {
        differ.submitList(list);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemReferralBinding binding;

        public ViewHolder(@NonNull ListItemReferralBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void setData(Referral referral) {
            binding.title.setText(referral.getName());
            // The coin count is the argument to the setCoins2 string resource.
            binding.coins.setText(context.getString(R.string.setCoins2, referral.getCoins()));
            binding.subtitle.setText(formatDate(referral.getDate()));

            // Visibility is set in both branches because holders are reused across rows.
            if (referral.isInProgress()) {
                binding.status.setVisibility(View.VISIBLE);
            } else {
                binding.status.setVisibility(View.GONE);
            }

            binding.icon.setText(getFirstAlphabet(referral.getName()));

            binding.getRoot().setOnClickListener(view -> {
                // Taps on a holder with no adapter position are dropped; the listener gets the
                // referral captured at bind time.
                int p = getAdapterPosition();
                if (listener != null && p != RecyclerView.NO_POSITION) {
                    listener.onItemClick(referral);
                }
            });
        }

        /**
         * Returns the first char of the name as a string, so "Sam" gives "S". A null name throws
         * NullPointerException and an empty one throws StringIndexOutOfBoundsException; both are
         * caught and give the fixed fallback string.
         */
        private String getFirstAlphabet(String string) {
            try {
                return String.valueOf(string.charAt(0));
            } catch (Exception ignore) {
                return "\uD83D\uDE3C";
            }
        }
    }

    /**
     * Formats a Date as an ordinal day, a short month and the year, from a Calendar in the
     * device's default time zone. Day 3 in month index 10 gives "3rd Nov", then a space and the
     * year.
     */
    private String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);

        String day;
        // Only 1, 21, 31, 2, 22, 3 and 23 are listed, so 11, 12 and 13 reach the default "th".
        switch (calendar.get(Calendar.DAY_OF_MONTH)) {
            case 1:
            case 21:
            case 31:
                day = calendar.get(Calendar.DAY_OF_MONTH) + "st";
                break;
            case 2:
            case 22:
                day = calendar.get(Calendar.DAY_OF_MONTH) + "nd";
                break;
            case 3:
            case 23:
                day = calendar.get(Calendar.DAY_OF_MONTH) + "rd";
                break;
            default:
                // Every other day takes the "th" suffix, e.g. 15 gives "15th".
                day = calendar.get(Calendar.DAY_OF_MONTH) + "th";
                break;
        }

        String month;
        // Calendar.MONTH counts from 0, so case 0 is Jan.
        switch (calendar.get(Calendar.MONTH)) {
            case 0:
                month = "Jan";
                break;
            case 1:
                month = "Feb";
                break;
            case 2:
                month = "Mar";
                break;
            case 3:
                month = "Apr";
                break;
            case 4:
                month = "May";
                break;
            case 5:
                month = "Jun";
                break;
            case 6:
                month = "Jul";
                break;
            case 7:
                month = "Aug";
                break;
            case 8:
                month = "Sep";
                break;
            case 9:
                month = "Oct";
                break;
            case 10:
                month = "Nov";
                break;
            case 11:
                month = "Dec";
                break;
            default:
                return "null";
        }

        return day + " " + month + " " + year;
    }

    /**
     * Each click handler reads this at tap time, so setting it after rows are bound still takes
     * effect.
     */
    private ReferralAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Referral referral);
    }

    public void setOnItemClickListener(ReferralAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
