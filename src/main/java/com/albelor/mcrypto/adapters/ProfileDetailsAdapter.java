/*
 * Lists ProfileDetails rows in a RecyclerView, showing each title with either its value or, when
 * the value is null, a tappable update prompt. New lists go through submitList to an
 * AsyncListDiffer, which diffs them by id and equals and tells the adapter what changed, and
 * binding reads the differ's current list. Only rows in the prompt state respond to taps, passing
 * their ProfileDetails to the listener set with setOnItemClickListener.
 */
package com.albelor.mcrypto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.ListItemProfileDetailsBinding;
import com.albelor.mcrypto.models.ProfileDetails;

import java.util.List;
import java.util.Objects;

public class ProfileDetailsAdapter extends RecyclerView.Adapter<ProfileDetailsAdapter.ViewHolder> {
    /**
     * Items match by Objects.equals on getId, so null ids match each other. The field sits above
     * differ because differ's initializer reads it, and initializers run in order.
     */
    DiffUtil.ItemCallback<ProfileDetails> DIFF_CALLBACK = new DiffUtil.ItemCallback<ProfileDetails>() {
        @Override
        public boolean areItemsTheSame(@NonNull ProfileDetails oldItem, @NonNull ProfileDetails newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ProfileDetails oldItem, @NonNull ProfileDetails newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };
    AsyncListDiffer<ProfileDetails> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;

    public ProfileDetailsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemProfileDetailsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public void submitList(List<ProfileDetails> list) {
        differ.submitList(list);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemProfileDetailsBinding binding;

        public ViewHolder(@NonNull ListItemProfileDetailsBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void setData(ProfileDetails details) {
            // The value is read once, and any non-null object is shown through String.valueOf, so
            // a value of 5 appears as "5".
            Object value = details.getValue();
            binding.title.setText(details.getTitle());

            if (value != null) {
                binding.subtitle.setText(String.valueOf(value));
                // setTextAppearance can apply a text color from the style, so the explicit color
                // is set after it. Both branches set style and color because a recycled holder
                // keeps the previous row's look.
                binding.subtitle.setTextAppearance(R.style.Text_Body_Medium_16);
                binding.subtitle.setTextColor(context.getColor(R.color.gray));
                // A recycled holder may still carry the prompt's click handler of an earlier row.
                binding.getRoot().setOnClickListener(null);
            } else {
                binding.subtitle.setText(R.string.update);
                binding.subtitle.setTextAppearance(R.style.Text_Body_SemiBold_16);
                binding.subtitle.setTextColor(context.getColor(R.color.primary));

                binding.getRoot().setOnClickListener(view -> {
                    // Taps on a holder with no adapter position are dropped; the listener receives
                    // the details object captured at bind time.
                    int p = getAdapterPosition();
                    if (listener != null && p != RecyclerView.NO_POSITION) {
                        listener.onItemClick(details);
                    }
                });
            }
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ProfileDetails details);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
