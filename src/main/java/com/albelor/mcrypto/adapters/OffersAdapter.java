/*
 * Shows Offers rows in a RecyclerView, each with a title, a subtitle and an icon loaded through
 * Glide. The caller pushes a list with submitList, AsyncListDiffer diffs it against the current
 * list using DIFF_CALLBACK and notifies the adapter, and both getItemCount and onBindViewHolder
 * read the list the differ last committed. A tap on a row goes to the listener set with
 * setOnItemClickListener, carrying the Offers object that row was bound to.
 */
package com.albelor.mcrypto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelor.mcrypto.databinding.ListItemOffersBinding;
import com.albelor.mcrypto.models.Offers;

import java.util.List;
import java.util.Objects;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    /**
     * Rows match when getId values are equal under Objects.equals, so two null ids count as the
     * same item, and a matched row is rebound only when the whole objects differ by equals. This
     * field must stay above differ: field initializers run top to bottom, and differ would
     * otherwise be built with null.
     */
    DiffUtil.ItemCallback<Offers> DIFF_CALLBACK = new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areItemsTheSame(@NonNull Offers oldItem, @NonNull Offers newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Offers oldItem, @NonNull Offers newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };
    AsyncListDiffer<Offers> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;

    public OffersAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemOffersBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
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
     * AsyncListDiffer ignores a list that is the same instance as its current one, so a changed
     * list must be passed as a new List object to refresh the rows.
     */
    public void submitList(List<Offers> list) {
        differ.submitList(list);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemOffersBinding binding;

        public ViewHolder(@NonNull ListItemOffersBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void setData(Offers offers) {
            binding.title.setText(offers.getTitle());
            binding.subtitle.setText(offers.getSubtitle());

            Glide.with(context)
                    .load(offers.getIcon())
                    .skipMemoryCache(false)
                    .into(binding.icon);

            binding.layout.setOnClickListener(view -> {
                int p = getAdapterPosition();
                // NO_POSITION means the holder is being removed or is not laid out yet, so such
                // taps are dropped; the listener gets the offer captured when this row was bound.
                if (listener != null && p != RecyclerView.NO_POSITION) {
                    listener.onItemClick(offers);
                }
            });
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Offers offers);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
