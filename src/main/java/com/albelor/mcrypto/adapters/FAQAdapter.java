/*
 * Lists FAQ items through an AsyncListDiffer. submitList starts a background diff against the
 * shown list, and the adapter reads position, count and row data from the differ's current list.
 * Items match by id and are rebound when their question or answer changes.
 */
package com.albelor.mcrypto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.databinding.ListItemFaqBinding;
import com.albelor.mcrypto.models.FAQ;

import java.util.List;
import java.util.Objects;

/**
 * Help rows, each a question with its answer below it.
 */
public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.ViewHolder> {
    /**
     * Declared before differ, which receives this callback while the adapter is being constructed.
     */
    DiffUtil.ItemCallback<FAQ> DIFF_CALLBACK = new DiffUtil.ItemCallback<FAQ>() {
        @Override
        public boolean areItemsTheSame(@NonNull FAQ oldItem, @NonNull FAQ newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull FAQ oldItem, @NonNull FAQ newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };
    AsyncListDiffer<FAQ> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;

    public FAQAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemFaqBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reads the differ's current list, keeping it consistent with getItemCount during a
        // pending diff.
        holder.setData(differ.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public void submitList(List<FAQ> list) {
        // Resubmitting the same list object does nothing, so changes must come as a new list; a
        // null list clears the rows.
        differ.submitList(list);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListItemFaqBinding binding;

        public ViewHolder(@NonNull ListItemFaqBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void setData(FAQ faq) {
            // Both texts are set on every bind, so a recycled holder never keeps another item's
            // answer.
            binding.question.setText(faq.getQuestion());
            binding.answer.setText(faq.getAnswer());
        }
    }
}
