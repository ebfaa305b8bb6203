/*
 * Lists scratch cards, each showing a coin amount, a formatted date and a cover view that is
 * hidden once the card is collected. submitList copies the input and sorts it with
 * ScratchComparator. It then drops duplicates while keeping the sorted order and hands the result
 * to an AsyncListDiffer. The differ's current list backs binding and the item count. A tap on a
 * card's view passes that Scratch to the registered listener, and formatDate turns each card's
 * date into short English text.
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
import com.albelor.mcrypto.databinding.ListItemScratchBinding;
import com.albelor.mcrypto.models.Scratch;
import com.albelor.mcrypto.sorter.ScratchComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public class ScratchAdapter extends RecyclerView.Adapter<ScratchAdapter.ViewHolder> {
    private final Context context;
    private OnItemClickListener listener;

    public ScratchAdapter(Context context) {
        this.context = context;
    }

    DiffUtil.ItemCallback<Scratch> DIFF_CALLBACK = new DiffUtil.ItemCallback<Scratch>() {
        @Override
        public boolean areItemsTheSame(@NonNull Scratch oldItem, @NonNull Scratch newItem) {
            // Items are matched by id; a card whose id is unchanged is updated in place rather
            // than removed and re-added.
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Scratch oldItem, @NonNull Scratch newItem) {
            // A change in coins, collected state or date rebinds the row, so collecting a card
            // hides its cover on the next list submission.
            return oldItem.getCoins() == newItem.getCoins() && oldItem.isCollected() ==
                    newItem.isCollected() && Objects.equals(oldItem.getDate(), newItem.getDate());
        }
    };
    AsyncListDiffer<Scratch> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    @NonNull
    @Override
    public ScratchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemScratchBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScratchAdapter.ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }


    public void submitList(List<Scratch> submitList){
        List<Scratch> sortedList = new ArrayList<>(submitList);
        sortedList.sort(new ScratchComparator());
        // The LinkedHashSet drops elements that are equal under Scratch's equals and hashCode,
        // keeping the first one met. Because it keeps insertion order, the result is still in
        // comparator order.
        LinkedHashSet<Scratch> setScratch = new LinkedHashSet<>(sortedList);
        differ.submitList(new ArrayList<>(setScratch));
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ListItemScratchBinding binding;
        public ViewHolder(@NonNull ListItemScratchBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void setData(Scratch scratch){
            binding.coins.setText(context.getString(R.string.setCoins, scratch.getCoins()));
            binding.date.setText(formatDate(scratch.getDate()));
            // Both branches are needed because holders are recycled, so a holder that last showed
            // a collected card must get its cover back. INVISIBLE keeps the cover's layout space,
            // so the card's size does not change when it is collected.
            if(scratch.isCollected()){
                binding.coverup.setVisibility(View.INVISIBLE);
            }else{
                binding.coverup.setVisibility(View.VISIBLE);
            }
            // Only the card view takes taps; the listener is read at tap time and stale positions
            // are ignored.
            binding.card.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(scratch);
                }
            });
        }
    }

    /**
     * Reads the date through a default Calendar, so the day and month follow the device's default
     * time zone. It builds an English ordinal day, a three-letter month and the year, joined by
     * spaces.
     */
    private String formatDate(Date date) {

        Calendar cal = Calendar.getInstance();

        cal.setTime(date);

        String dayWithSuffix;

        // Calendar months are 0-based
        String monthString;
        String year = String.valueOf(cal.get(Calendar.YEAR));

        // Days 11, 12 and 13 fall to the default and get "th", for example 12 gives "12th", while
        // 22 gives "22nd" and 31 gives "31st".
        switch (cal.get(Calendar.DAY_OF_MONTH)) {
            case 1:
            case 21:
            case 31:
                dayWithSuffix = cal.get(Calendar.DAY_OF_MONTH) + "st";
                break;
            case 2:
            case 22:
                dayWithSuffix = cal.get(Calendar.DAY_OF_MONTH) + "nd";
                break;
            case 3:
            case 23:
                dayWithSuffix = cal.get(Calendar.DAY_OF_MONTH) + "rd";
                break;
            default:
                dayWithSuffix = cal.get(Calendar.DAY_OF_MONTH)+ "th";
                break;
        }

        // The month index picks the abbreviation; for example index 1 gives "Feb".
        switch (cal.get(Calendar.MONTH)) {
            case 0:
                monthString = "Jan";
                break;
            case 1:
                monthString = "Feb";
                break;
            case 2:
                monthString = "Mar";
                break;
            case 3:
                monthString = "Apr";
                break;
            case 4:
                monthString = "May";
                break;
            case 5:
                monthString = "Jun";
                break;
            case 6:
                monthString = "Jul";
                break;
            case 7:
                monthString = "Aug";
                break;
            case 8:
                monthString = "Sep";
                break;
            case 9:
                monthString = "Oct";
                break;
            case 10:
                monthString = "Nov";
                break;
            case 11:
                monthString = "Dec";
                break;
            default:
                return "null";
        }

        // For example, day 22 in month index 1 gives "22nd Feb" followed by a space and the
        // four-digit year.
        return dayWithSuffix + " " + monthString + " " + year;
    }


    public interface OnItemClickListener {
        void onItemClick(Scratch scratch);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
