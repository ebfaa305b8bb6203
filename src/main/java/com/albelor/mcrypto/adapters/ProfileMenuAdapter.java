/*
 * Builds the profile menu list. Each ProfileMenu row shows a title, an icon loaded by Glide, and a
 * win badge only when getWin is non-zero. Lists arrive through submitList and are diffed by
 * AsyncListDiffer with DIFF_CALLBACK before the adapter is notified, and onBindViewHolder and
 * getItemCount read the differ's current list. Tapping a row hands its ProfileMenu to the listener
 * set with setOnItemClickListener.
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
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.ListItemProfileMenuBinding;
import com.albelor.mcrypto.models.ProfileMenu;

import java.util.List;
import java.util.Objects;

public class ProfileMenuAdapter extends RecyclerView.Adapter<ProfileMenuAdapter.ViewHolder> {
    /**
     * Rows match by getId alone. Contents are the title, icon and win.
     */
    DiffUtil.ItemCallback<ProfileMenu> DIFF_CALLBACK = new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areItemsTheSame(@NonNull ProfileMenu oldItem, @NonNull ProfileMenu newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull ProfileMenu oldItem, @NonNull ProfileMenu newItem) {
            return Objects.equals(oldItem.getTitle(), newItem.getTitle()) && oldItem.getIcon() == newItem.getIcon()
                    && oldItem.getWin() == newItem.getWin();
        }
    };
    /**
     * This is created after DIFF_CALLBACK because it takes that field at construction, and field
     * initializers run top to bottom.
     */
    AsyncListDiffer<ProfileMenu> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;

    public ProfileMenuAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemProfileMenuBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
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
     * A list that is the same instance as the current one is ignored by AsyncListDiffer, so pass a
     * new List to show changes.
     */
    public void submitList(List<ProfileMenu> list) {
        differ.submitList(list);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemProfileMenuBinding binding;

        public ViewHolder(@NonNull ListItemProfileMenuBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void setData(ProfileMenu menu) {
            binding.title.setText(menu.getTitle());

            Glide.with(context)
                    .load(menu.getIcon())
                    .skipMemoryCache(false)
                    .into(binding.icon);

            // Both branches set visibility because holders are reused; without the GONE branch a
            // row with a win of 0 could keep an earlier row's badge. A win of 25 is passed as the
            // argument to the setWin string resource.
            if (menu.getWin() != 0) {
                binding.winContainer.setVisibility(View.VISIBLE);
                binding.winText.setText(context.getString(R.string.setWin, menu.getWin()));
            } else {
                binding.winContainer.setVisibility(View.GONE);
            }
            binding.getRoot().setOnClickListener(view -> {
                // Taps on a holder with no adapter position are dropped; the listener receives the
                // menu object captured when this row was bound.
                int p = getAdapterPosition();
                if (listener != null && p != RecyclerView.NO_POSITION) {
                    listener.onItemClick(menu);
                }
            });
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ProfileMenu menu);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
