/*
 * Shows social menu entries, each with a title, an icon loaded through Glide and an action button.
 * submitList hands the caller's list straight to an AsyncListDiffer without copying or sorting, so
 * entries appear in the order given. The differ's current list backs binding and the item count.
 * Only the action button reacts to taps, and a tap passes the bound SocialMenu to the registered
 * listener.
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
import com.albelor.mcrypto.databinding.ListItemSocialMenuBinding;
import com.albelor.mcrypto.models.SocialMenu;

import java.util.List;
import java.util.Objects;

public class SocialMenuAdapter extends RecyclerView.Adapter<SocialMenuAdapter.ViewHolder> {

    private final Context context;
    private OnItemClickListener listener;

    /**
     * Entries are matched by id; a change in title, icon or button text rebinds the row without
     * replacing it.
     */
    DiffUtil.ItemCallback<SocialMenu> DIFF_CALLBACK = new DiffUtil.ItemCallback<SocialMenu>() {
        @Override
        public boolean areItemsTheSame(@NonNull SocialMenu oldItem, @NonNull SocialMenu newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull SocialMenu oldItem, @NonNull SocialMenu newItem) {
            return Objects.equals(oldItem.getTitle(), newItem.getTitle()) && oldItem.getIcon() == newItem.getIcon()
                    && Objects.equals(oldItem.getButtonText(), newItem.getButtonText());
        }
    };

    AsyncListDiffer<SocialMenu> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    public SocialMenuAdapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemSocialMenuBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull SocialMenuAdapter.ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        ListItemSocialMenuBinding binding;
        public ViewHolder(@NonNull ListItemSocialMenuBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void setData(SocialMenu socialMenu){
            binding.title.setText(socialMenu.getTitle());
            binding.actionButton.setText(socialMenu.getButtonText());
            // skipMemoryCache(false) leaves Glide's memory cache in use, so a recycled row can
            // show an already loaded icon without reloading it.
            Glide.with(context)
                    .load(socialMenu.getIcon()).skipMemoryCache(false).into(binding.icon);

            // The listener is read at tap time and taps on a row that no longer has an adapter
            // position are ignored.
            binding.actionButton.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(socialMenu);
                }
            });
        }
    }

    public void submitList(List<SocialMenu> submitList){
        // The list is passed on as is; AsyncListDiffer ignores a submission of the same instance
        // it already holds. A caller that changes that list and submits it again therefore sees no
        // update.
        differ.submitList(submitList);
    }


    public interface OnItemClickListener {
        void onItemClick(SocialMenu socialMenu);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }



}
