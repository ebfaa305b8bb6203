/*
 * Shows a warning whose title and subtitle come from its "title" and "subtitle" arguments, with
 * one positive button wired to an outside listener.
 */
package com.albelor.mcrypto.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albelor.mcrypto.databinding.BottomSheetWarningBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A warning with the title and subtitle of its arguments and one button, which calls the listener.
 */
public class WarningBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetWarningBinding binding;
    /**
     * While this is null, the button has no effect.
     */
    private View.OnClickListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetWarningBinding.inflate(inflater, container, false);
        // Throws when no arguments were set; missing keys show as empty text.
        Bundle args = requireArguments();
        binding.title.setText(args.getString("title"));
        binding.subtitle.setText(args.getString("subtitle"));
        // Unlike the exit and no-internet sheets, this button does not dismiss, so the listener
        // must close the sheet if it should go away.
        binding.positiveButton.setOnClickListener(view -> {
            if (listener != null) listener.onClick(view);
        });
        return binding.getRoot();
    }

    public void setOnPositiveButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
