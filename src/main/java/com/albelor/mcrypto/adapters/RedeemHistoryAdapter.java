/*
 * Shows a redeem history in a RecyclerView. Each RedeemHistory row gets its name, a short
 * day-and-month date, an optional account line and a status badge whose color, label and info text
 * depend on the status string. Rows whose status is "Paid" also show the game details plus any
 * redeem code and pin, and each of these is copied to the clipboard when tapped. Lists enter
 * through submitList and are diffed by AsyncListDiffer using DIFF_CALLBACK before the adapter is
 * notified, and binding reads the differ's current list. Row taps go to the listener set with
 * setOnItemClickListener.
 */
package com.albelor.mcrypto.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.ListItemRedeemHistoryBinding;
import com.albelor.mcrypto.models.RedeemHistory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RedeemHistoryAdapter extends RecyclerView.Adapter<RedeemHistoryAdapter.ViewHolder> {
    /**
     * Items match by Objects.equals on getId, so two null ids match. The callback is declared
     * before differ, whose initializer reads it; reversing the two would hand the differ null.
     */
    DiffUtil.ItemCallback<RedeemHistory> DIFF_CALLBACK = new DiffUtil.ItemCallback<RedeemHistory>() {
        @Override
        public boolean areItemsTheSame(@NonNull RedeemHistory oldItem, @NonNull RedeemHistory newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull RedeemHistory oldItem, @NonNull RedeemHistory newItem) {
            // Fields are compared in this order, and the first difference returns false. A null
            // field equals only another null.
            try {
                if (oldItem.isAccountRequired() != newItem.isAccountRequired())
                    return false;
                if (!Objects.equals(oldItem.getRedeemCode(), newItem.getRedeemCode()))
                    return false;
                if (!Objects.equals(oldItem.getDate(), newItem.getDate()))
                    return false;
                if (!Objects.equals(oldItem.getRedeemPin(), newItem.getRedeemPin()))
                    return false;
                if (!Objects.equals(oldItem.getGame(), newItem.getGame()))
                    return false;
                if (!Objects.equals(oldItem.getInfo(), newItem.getInfo()))
                    return false;
                if (!Objects.equals(oldItem.getIcon(), newItem.getIcon()))
                    return false;
                if (!Objects.equals(oldItem.getName(), newItem.getName()))
                    return false;
                if (!Objects.equals(oldItem.getAccount(), newItem.getAccount()))
                    return false;
                return Objects.equals(oldItem.getStatus(), newItem.getStatus());
            } catch (Exception e) {
                return true;
            }
        }

    };
    AsyncListDiffer<RedeemHistory> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;

    public RedeemHistoryAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemRedeemHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * AsyncListDiffer skips a list that is the same instance as its current list, so a refreshed
     * history needs a new List object.
     */
    public void submitList(List<RedeemHistory> list) {
        differ.submitList(list);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemRedeemHistoryBinding binding;

        public ViewHolder(@NonNull ListItemRedeemHistoryBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }


        void setData(RedeemHistory history) {
            Log.e("TAG", "setData: " + history.getId() + " - " + history.getName());

            binding.title.setText(history.getName());
            // The date goes through formatDate below, which shows day and month only, with no
            // year.
            binding.date.setText(formatDate(history.getDate()));

            // An empty account hides the transaction line. A non-empty one is shown with "Acc: "
            // in front, so account "A1" reads "Acc: A1".
            if (history.getAccount().length() > 0) {
                binding.transactionId.setVisibility(View.VISIBLE);
                binding.transactionId.setText("Acc: " + history.getAccount());
            } else {
                binding.transactionId.setVisibility(View.GONE);
            }


            // The status string picks the badge background, the text color and the label. The
            // label can differ from the stored value: "Pending" shows "Processing" and "Refund"
            // shows "Refunded". Matching is exact and case-sensitive.
            switch (history.getStatus()) {
                case "Paid":
                    binding.status.setBackgroundResource(R.drawable.background_border_green);
                    binding.status.setTextColor(ContextCompat.getColor(context, R.color.aqua_forest));

                    binding.status.setText("Paid");

                    // Paid rows hide the info line and show the details block further down
                    // instead.
                    binding.info.setVisibility(View.GONE);
                    break;

                case "Pending":
                    binding.status.setBackgroundResource(R.drawable.background_border_yellow);
                    binding.status.setTextColor(ContextCompat.getColor(context, R.color.jaffa));
                    // Each status that shows the info line also sets its color, so a reused holder
                    // does not keep another status's color.
                    binding.info.setTextColor(ContextCompat.getColor(context, R.color.royal_blue));

                    binding.status.setText("Processing");

                    binding.info.setVisibility(View.VISIBLE);
                    // Pending rows show a fixed notice instead of getInfo.
                    binding.info.setText("It will take up to 48 hours to transfer");
                    break;

                case "Rejected":
                    binding.status.setBackgroundResource(R.drawable.background_border_red);
                    binding.status.setTextColor(ContextCompat.getColor(context, R.color.amaranth));
                    binding.info.setTextColor(ContextCompat.getColor(context, R.color.amaranth));

                    binding.status.setText("Rejected");

                    binding.info.setVisibility(View.VISIBLE);
                    // Rejected and refunded rows show the row's own getInfo text.
                    binding.info.setText(history.getInfo());
                    break;

                case "Refund":
                    binding.status.setBackgroundResource(R.drawable.background_border_blue);
                    binding.status.setTextColor(ContextCompat.getColor(context, R.color.royal_blue));
                    binding.info.setTextColor(ContextCompat.getColor(context, R.color.royal_blue));

                    binding.status.setText("Refunded");

                    binding.info.setVisibility(View.VISIBLE);
                    binding.info.setText(history.getInfo());
                    break;
            }

            // The details block appears only for "Paid". Every other status hides it, so the code
            // and pin rows and their copy handlers are then out of view.
            if (history.getStatus().equals("Paid")) {
                binding.appDetails.setVisibility(View.VISIBLE);

                binding.appName.setText(history.getGame());
                // The amount text is cleared so it does not keep text from an earlier binding.
                binding.appAmount.setText("");
                Glide.with(context)
                        .load(history.getIcon())
                        .skipMemoryCache(false)
                        .into(binding.appIcon);

                // A null or empty redeem code hides only the code row, like the pin row below.
                if (history.getRedeemCode() != null && history.getRedeemCode().length() > 0) {
                    binding.redeemLayout.setVisibility(View.VISIBLE);

                    binding.appRedeemCode.setText(history.getRedeemCode());
                } else {
                    binding.redeemLayout.setVisibility(View.GONE);
                }

                if (history.getRedeemPin() != null && history.getRedeemPin().length() > 0) {
                    binding.pinLayout.setVisibility(View.VISIBLE);

                    binding.appPin.setText(history.getRedeemPin());
                } else {
                    binding.pinLayout.setVisibility(View.GONE);
                }

                // Tapping the code row puts the redeem code on the system clipboard as plain text,
                // replacing what was there, and confirms with a short toast.
                binding.redeemLayout.setOnClickListener(view -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", history.getRedeemCode());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Redeem Code Copied!", Toast.LENGTH_SHORT).show();
                });

                // This works the same as the code row but copies the pin.
                binding.pinLayout.setOnClickListener(view -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", history.getRedeemPin());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Pin Copied!", Toast.LENGTH_SHORT).show();
                });
            } else
                binding.appDetails.setVisibility(View.GONE);

            binding.getRoot().setOnClickListener(view -> {
                // Taps on a holder without an adapter position are ignored; the listener receives
                // the history object captured at bind time.
                int p = getAdapterPosition();
                if (listener != null && p != RecyclerView.NO_POSITION) {
                    listener.onItemClick(history);
                }
            });
        }
    }

    /**
     * Turns a Date into an ordinal day and a short month, using Calendar.getInstance and so the
     * device's default time zone. Day 22 in month index 2 gives "22nd Mar".
     */
    private String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String day;
        // Only days 1, 21, 31, 2, 22, 3 and 23 get special suffixes, so 11, 12 and 13 fall through
        // to "th".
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
                // Every other day takes the "th" suffix.
                day = calendar.get(Calendar.DAY_OF_MONTH) + "th";
                break;
        }

        String month;
        // Calendar.MONTH is zero-based, so 0 maps to Jan and 11 to Dec.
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

        return day + " " + month;
    }

    /**
     * The adapter holds this, and each holder's click handler reads it at tap time, so a listener
     * set after binding still receives taps.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(RedeemHistory history);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
