/*
 * Binds InviteInfo steps into rows through an AsyncListDiffer, which diffs each submitted list
 * against the shown one in the background and then updates this adapter. Each row shows the title
 * and subtitle, loads the icon resource into the icon view with Glide, and shows or hides the
 * connector line.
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

import com.bumptech.glide.Glide;
import com.albelor.mcrypto.databinding.ListItemInviteInfoBinding;
import com.albelor.mcrypto.models.InviteInfo;

import java.util.List;
import java.util.Objects;

/**
 * Invite explanation steps: an icon, a question and its answer, joined to the next step by a line
 * unless the step says otherwise.
 */
public class InviteInfoAdapter extends RecyclerView.Adapter<InviteInfoAdapter.ViewHolder> {
    /**
     * The screen gives every step the same id, so the title tells the steps apart.
     */
    DiffUtil.ItemCallback<InviteInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<InviteInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull InviteInfo oldItem, @NonNull InviteInfo newItem) {
            // For example, two steps both with id 1 and titles A and B are different items, so a
            // changed title shows as a removal plus an insertion rather than an update.
            return oldItem.getId() == newItem.getId() && Objects.equals(oldItem.getTitle(), newItem.getTitle());
        }

        @Override
        public boolean areContentsTheSame(@NonNull InviteInfo oldItem, @NonNull InviteInfo newItem) {
            // Compares all five fields, so a new subtitle, icon or line flag rebinds the row in
            // place.
            return oldItem.equals(newItem);
        }
    };
    /**
     * Must follow DIFF_CALLBACK, because field initialisers run in order and the differ takes the
     * callback at construction.
     */
    AsyncListDiffer<InviteInfo> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;

    public InviteInfoAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemInviteInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        // Count and bound data both come from the differ's list, so they stay in step during a
        // diff.
        return differ.getCurrentList().size();
    }

    public void submitList(List<InviteInfo> infoList) {
        // Resubmitting the same list instance is ignored; pass a new list to show changes.
        differ.submitList(infoList);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemInviteInfoBinding binding;

        public ViewHolder(@NonNull ListItemInviteInfoBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void setData(InviteInfo info) {
            binding.title.setText(info.getTitle());
            binding.subtitle.setText(info.getSubtitle());
            // Glide cancels any earlier load into the same view, so a recycled holder shows this
            // step's icon; skipMemoryCache(false) keeps memory caching on, as Glide does by
            // default.
            Glide.with(context)
                    .load(info.getIcon())
                    .skipMemoryCache(false)
                    .into(binding.icon);
            // Both branches set the visibility, so a recycled holder does not keep the last line.
            binding.line.setVisibility(info.isShowLine() ? View.VISIBLE : View.GONE);
        }
    }
}
