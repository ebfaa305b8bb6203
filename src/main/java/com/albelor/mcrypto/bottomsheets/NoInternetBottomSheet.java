/*
 * Shows the no-connection sheet with one retry button; the listener given to
 * setOnButtonClickListener decides what a retry does, after the sheet dismisses itself.
 */
package com.albelor.mcrypto.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albelor.mcrypto.databinding.BottomSheetNoInternetBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Says that there is no connection; its retry button dismisses it and calls the listener.
 */
public class NoInternetBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetNoInternetBinding binding;
    /**
     * Read at tap time, so it can be set after the sheet is shown.
     */
    private View.OnClickListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetNoInternetBinding.inflate(inflater, container, false);
        binding.positiveButton.setOnClickListener(view -> {
            // Dismisses before calling the listener, so the listener runs with this sheet already
            // closing; with no listener, retry only closes the sheet.
            dismiss();
            if (listener != null) listener.onClick(view);
        });
        return binding.getRoot();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
