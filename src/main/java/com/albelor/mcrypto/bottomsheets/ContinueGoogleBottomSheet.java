/*
 * A bottom sheet whose only wired control is the Google sign-in button; tapping it forwards the
 * click to the listener set from outside, and the sheet stays open.
 */
package com.albelor.mcrypto.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albelor.mcrypto.databinding.BottomSheetContinueGoogleBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Offers sign-in with Google; its button calls the listener.
 */
public class ContinueGoogleBottomSheet extends BottomSheetDialogFragment {
    /**
     * Replaced on each onCreateView, so code reading it from outside must wait until the view
     * exists.
     */
    public BottomSheetContinueGoogleBinding binding;
    /**
     * Read at tap time, so it can be set before or after the view is created; while it is null,
     * taps do nothing.
     */
    private View.OnClickListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetContinueGoogleBinding.inflate(inflater, container, false);
        binding.loginMethodGoogleBtn.setOnClickListener(view -> {
            if (listener != null) listener.onClick(view);
        });
        return binding.getRoot();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
