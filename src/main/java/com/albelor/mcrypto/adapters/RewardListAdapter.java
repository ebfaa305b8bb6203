/*
 * Shows a list of rewards, each row with its coin cost, tag, icon and a progress bar filled by how
 * many of those coins the user already holds. submitList copies and sorts the incoming list with
 * RewardComparator, then hands it to an AsyncListDiffer. The differ computes the diff against the
 * shown list off the main thread and sends the row updates to this adapter. Binding and the item
 * count both read the differ's current list. A tap on a row passes the bound reward to the
 * listener registered through setOnItemClickListener.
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

import com.bumptech.glide.Glide;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.ListItemRedeemSubListBinding;
import com.albelor.mcrypto.models.RewardList;
import com.albelor.mcrypto.sorter.RewardComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RewardListAdapter extends RecyclerView.Adapter<RewardListAdapter.ViewHolder> {
    private final Context context;
    private OnItemClickListener listener;
    /**
     * Only the constructor sets this, so every row measures progress against the balance given
     * when the adapter was built.
     */
    private int userCoins;

    public RewardListAdapter(Context context, int userCoins) {
        this.context = context;
        this.userCoins = userCoins;
    }

    /**
     * Rows are matched by game, so two rewards with equal getGame values count as the same item
     * and only their contents are compared.
     */
    DiffUtil.ItemCallback<RewardList> DIFF_CALLBACK = new DiffUtil.ItemCallback<RewardList>() {
        @Override
        public boolean areItemsTheSame(@NonNull RewardList oldItem, @NonNull RewardList newItem) {
            return Objects.equals(oldItem.getGame(), newItem.getGame());
        }

        @Override
        public boolean areContentsTheSame(@NonNull RewardList oldItem, @NonNull RewardList newItem) {
            // The row shows the cost (and the progress towards it), the tag and the icon.
            return oldItem.getCoin() == newItem.getCoin() && Objects.equals(oldItem.getTag(), newItem.getTag())
                    && Objects.equals(oldItem.getIcon(), newItem.getIcon());
        }
    };
    /**
     * The differ holds the list that is shown; getItemCount and onBindViewHolder both read its
     * current list, never the caller's list.
     */
    AsyncListDiffer<RewardList> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    @NonNull
    @Override
    public RewardListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemRedeemSubListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RewardListAdapter.ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public void submitList(List<RewardList> submitList){
        // Copying first leaves the caller's list in its original order. Because the list handed to
        // the differ is always a new instance, the differ never skips the update as a resubmission
        // of its current list.
        List<RewardList> sortedList = new ArrayList<>(submitList);
        sortedList.sort(new RewardComparator());
        differ.submitList(new ArrayList<>(sortedList));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ListItemRedeemSubListBinding binding;
        public ViewHolder(@NonNull ListItemRedeemSubListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void setData(RewardList rewardList){
            binding.coins.setText(context.getString(R.string.setCoins, rewardList.getCoin()));
            binding.value.setText(rewardList.getTag());
            Glide.with(context).load(rewardList.getIcon()).skipMemoryCache(false).into(binding.imageView55);

            // Example: a cost of 500 with 320 user coins gives max 500 and progress 320. With 800
            // coins the progress is capped at 500, so the bar is full, and the branch below picks
            // aqua_forest instead of blue.
            binding.progressIndicator.setMax(rewardList.getCoin());
            binding.progressIndicator.setProgress(Math.min(userCoins, rewardList.getCoin()));

            // Both colours are set explicitly because holders are recycled, and a holder that
            // showed an affordable reward must not keep its colour.
            if(userCoins >= rewardList.getCoin()){
                binding.progressIndicator.setIndicatorColor(ContextCompat.getColor(context, R.color.aqua_forest));
            }else {
                binding.progressIndicator.setIndicatorColor(ContextCompat.getColor(context, R.color.blue));
            }

            // The listener field is read at tap time, so a listener set after binding still
            // receives taps. The position check ignores taps on a row that is already leaving the
            // adapter.
            binding.getRoot().setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(rewardList);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RewardList reward);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
