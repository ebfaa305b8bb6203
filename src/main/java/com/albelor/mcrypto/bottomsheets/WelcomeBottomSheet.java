/*
 * Bottom sheet that greets the user with a coin amount passed in the arguments. Both the close
 * icon and the positive button only dismiss it, so no result goes back to the host.
 */
package com.albelor.mcrypto.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.BottomSheetWelcomeBinding;

public class WelcomeBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetWelcomeBinding binding;
    public static final String TAG = "WelcomeBottomSheet";
    AppViewModel appViewModel;

    /**
     * Read with getInt under "coins". It stays 0 when there are no arguments or the key is
     * missing, and the label then shows 0.
     */
    int coins;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        Bundle args = getArguments();
        if (args != null)
            this.coins = args.getInt("coins");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetWelcomeBinding.inflate(inflater, container, false);

        //populate data
        binding.coins.setText(getString(R.string.setCoins, coins));
        // call back
        binding.closeIcon.setOnClickListener(view -> {
            dismiss();
        });
        // The positive button has the same effect as the close icon.
        binding.positiveButton.setOnClickListener(view -> {
            dismiss();
        });
        return binding.getRoot();
    }

}
