/*
 * Bottom sheet that shows a fixed scratch-card layout whose only wired behavior is the close icon,
 * which dismisses it. The activity-scoped view model is fetched in onCreate, and none of the
 * sheet's text or images are set from code.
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
import com.albelor.mcrypto.databinding.BottomSheetScratchCardBinding;

public class ScratchCardBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetScratchCardBinding binding;
    public static final String TAG = "ScratchCardBottomSheet";
    AppViewModel appViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        Bundle args = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetScratchCardBinding.inflate(inflater, container, false);
        // No listener is notified. Closing only dismisses the sheet.
        binding.closeIcon.setOnClickListener(view -> {
            dismiss();
        });
        return binding.getRoot();
    }
}
