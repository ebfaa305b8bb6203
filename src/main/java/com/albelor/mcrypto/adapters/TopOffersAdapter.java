/*
 * Shows top offers as cards, each with a coin amount and an image loaded through Glide. The first
 * and last cards get the horizontal_margin dimension as their outer margin. submitList hands the
 * caller's list unchanged to an AsyncListDiffer, whose current list backs binding and the item
 * count. onBindViewHolder passes the position so setData can choose the margins. A tap on a card
 * passes the bound offer to the registered listener.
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
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.ListItemTopOffersBinding;
import com.albelor.mcrypto.models.TopOffers;

import java.util.List;
import java.util.Objects;

public class TopOffersAdapter extends RecyclerView.Adapter<TopOffersAdapter.ViewHolder> {
    private final Context context;
    public TopOffersAdapter(Context context) {
        this.context = context;
    }
    /**
     * Stays null until setOnItemClickListener is called, and taps are dropped while it is null.
     */
    private OnItemClickListener listener;

    DiffUtil.ItemCallback<TopOffers> DIFF_CALLBACK = new DiffUtil.ItemCallback<TopOffers>() {
        @Override
        public boolean areItemsTheSame(@NonNull TopOffers oldItem, @NonNull TopOffers newItem) {
            // Offers are matched by id with ==, and their contents are compared through
            // TopOffers.equals. Any field that equals compares therefore triggers a rebind when it
            // changes.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull TopOffers oldItem, @NonNull TopOffers newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemTopOffersBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(differ.getCurrentList().get(position), position);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * Field initializers run in the order written, before the constructor body. DIFF_CALLBACK is
     * therefore already set when this differ is created, but moving this line above it would pass
     * a null callback.
     */
    AsyncListDiffer<TopOffers> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    public void submitList(List<TopOffers> submitList){
        differ.submitList(submitList);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ListItemTopOffersBinding binding;
        // The card's own margin from its layout, which a holder at the first or last position
        // replaces.
        final int margin;
        public ViewHolder(@NonNull ListItemTopOffersBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The margin is read once, before any bind has changed the params. Reading it in
            // setData would pick up the spacing a previous bind wrote into a recycled holder. The
            // cast needs the layout params to be MarginLayoutParams.
            margin = ((ViewGroup.MarginLayoutParams) binding.getRoot().getLayoutParams()).leftMargin;
        }

        void setData(TopOffers topOffers, int position){

            // Converted to whole pixels, so it can be assigned directly to the margin fields.
            int spacing = binding.getRoot().getResources().getDimensionPixelSize(R.dimen.horizontal_margin);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.getRoot().getLayoutParams();

            // The first card gets a left margin and the last card a right margin; the others keep
            // the card's own. With a single item only the left margin is applied, because the
            // else-if is skipped.
            params.leftMargin = margin;
            params.rightMargin = margin;
            // Example with four offers: position 0 gets left = spacing, position 3 gets right =
            // spacing, and positions 1 and 2 keep the card's own margin on both sides.
            if (position == 0) {
                params.leftMargin = spacing;
            } else if (position == getItemCount()-1) {
                params.rightMargin = spacing;
            }

            // The coin text uses the same setCoins format string as the other adapters' coin
            // labels.
            binding.coins.setText(context.getString(R.string.setCoins, topOffers.getCoins()));
            Glide.with(context).load(topOffers.getImage()).skipMemoryCache(false).into(binding.image);


            binding.getRoot().setOnClickListener(v -> {
                // The live adapter position is checked, since the bound one can be stale.
                int adapterPosition = getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(topOffers);
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(TopOffers topOffers);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
