/*
 * Bottom sheet that shows the details of one offer taken from the fragment arguments and forwards
 * both button presses to a host listener. onCreate copies coins, title, subtitle, image and
 * instruction, and onCreateView formats them into the layout. Neither button dismisses the sheet
 * itself, so the listener decides whether to close it.
 */
package com.albelor.mcrypto.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.BottomSheetTopOfferDetailBinding;

public class TopOfferDetailBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetTopOfferDetailBinding binding;
    public static final String TAG = "TopOfferDetailBottomSheet";
    AppViewModel appViewModel;
    /**
     * Read with getLong, which yields 0 when the key is absent, so the labels then show 0 coins.
     */
    long coins;
    String title, subtitle, image, instruction;
    OnBottomSheetButtonClickListener listener;

    public interface OnBottomSheetButtonClickListener {
        void onPositiveButtonClick(View view);
        void onNegativeButtonClick(View view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            coins = args.getLong("coins");
            title = args.getString("title");
            subtitle = args.getString("subtitle");
            image = args.getString("image");
            instruction = args.getString("instruction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetTopOfferDetailBinding.inflate(inflater, container, false);

        //populate values
        binding.coinsTextview.setText(getString(R.string.setCoins, coins));
        binding.title.setText(title);
        // The subtitle argument is shown as a task id after a fixed prefix, for example "Task Id
        // :42".
        binding.subtitle.setText("Task Id :" + subtitle);
        Glide.with(requireContext()).load(image).into(binding.icon);
        // Uses the same coin count as the coin label above, but through a different format string.
        binding.positiveButton.setText(getString(R.string.earn2, coins));
        binding.instruction.setText(instruction);
        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPositiveButtonClick(view);
                }
            }
        });
        // The close icon counts as the negative action and only notifies the listener.
        binding.closeIcon.setOnClickListener(view -> {
            if (listener != null) {
                listener.onNegativeButtonClick(view);
            }
        });
        return binding.getRoot();
    }

    /**
     * Must be set before the user taps, because with a null listener both buttons do nothing.
     */
    public void setOnBottomSheetButtonClickListener(OnBottomSheetButtonClickListener listener) {
        this.listener = listener;
    }
}
