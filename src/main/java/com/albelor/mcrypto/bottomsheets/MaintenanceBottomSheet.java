/*
 * A blocking notice: cancelling is turned off before inflating, so back and outside taps do not
 * close it, and its single button finishes the host activity.
 */
package com.albelor.mcrypto.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albelor.mcrypto.databinding.BottomSheetMaintenanceBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Tells that the server is under maintenance; it cannot be dismissed and its button closes the app.
 */
public class MaintenanceBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetMaintenanceBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setCancelable(false);
        binding = BottomSheetMaintenanceBinding.inflate(inflater, container, false);
        // requireActivity throws if the sheet is no longer attached when the button is tapped.
        binding.positiveButton.setOnClickListener(view -> requireActivity().finish());
        return binding.getRoot();
    }
}
