/*
 * Bottom sheet with two buttons. The positive button only closes the sheet. The negative button
 * closes it and then reports the click to the listener the host registers through
 * setOnButtonClickListener. The view model comes from the activity scope, so this sheet gets the
 * same instance as other fragments of that activity.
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
import com.albelor.mcrypto.databinding.BottomSheetAccountDeleteBinding;

public class AccountDeleteBottomSheet extends BottomSheetDialogFragment {
    public BottomSheetAccountDeleteBinding binding;
    public static final String TAG = "AccountDeleteBottomSheet";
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
        binding = BottomSheetAccountDeleteBinding.inflate(inflater, container, false);
        binding.positiveButton.setOnClickListener(view -> {
            dismiss();
        });
        // The listener is optional, so with none set this button only dismisses. dismiss runs
        // first, so the callback fires while the sheet is already closing.
        binding.negativeButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null)
                listener.onButtonClick(view);
        });
        return binding.getRoot();
    }

    /**
     * Stays null until setOnButtonClickListener is called. Only the negative button reads it.
     */
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onButtonClick(View view);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
