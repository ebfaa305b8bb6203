/*
 * Fills its texts from the "title", "subtitle" and "button" arguments when the view is created,
 * then wires two buttons. The negative button only dismisses, and the positive one dismisses and
 * then calls the listener with the tapped view.
 */
package com.albelor.mcrypto.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albelor.mcrypto.databinding.BottomSheetExitBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Asks to confirm leaving (exit or logout): title, subtitle and the confirm button's text come from
 * the arguments; the confirm button calls the listener, the other button dismisses.
 */
public class ExitBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetExitBinding binding;
    /**
     * While this is null, confirming only closes the sheet.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetExitBinding.inflate(inflater, container, false);
        // requireArguments throws if the sheet was shown without arguments; a missing key gives
        // null, which shows as empty text.
        Bundle args = requireArguments();
        binding.title.setText(args.getString("title"));
        binding.subtitle.setText(args.getString("subtitle"));
        binding.positiveButton.setText(args.getString("button"));
        binding.negativeButton.setOnClickListener(view -> dismiss());
        binding.positiveButton.setOnClickListener(view -> {
            // Dismissal comes first, so the listener runs while this sheet is already closing.
            dismiss();
            if (listener != null) listener.onItemClick(view);
        });
        return binding.getRoot();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
