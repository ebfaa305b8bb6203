/*
 * Bottom sheet that shows one redeemable item from the fragment arguments and collects the user's
 * input for it, such as an email or phone number. onCreate copies the arguments into fields.
 * onCreateView fills the layout, picks the keyboard type and the validation rule from inputType,
 * and keeps the positive button disabled until the input passes that rule. Pressing the button
 * dismisses the sheet and hands the id, game, value and typed text to the registered listener.
 * onCreateDialog makes the sheet size itself to its content once it is shown.
 */
package com.albelor.mcrypto.bottomsheets;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.BottomSheetRedeemBinding;

import java.util.Objects;

public class RedeemBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "RedeemBottomSheet";
    /**
     * network holds the labels shown as chips, one chip per entry. inputType selects both the
     * keyboard in onCreateView and the validation rule in onTextChanged.
     */
    String network[], inputType;
    public BottomSheetRedeemBinding binding;
    String id, game, icon, input_value, coin, input, instruction;

    AppViewModel appViewModel;
    OnPositiveButtonClickListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        // Arguments are read only once, here. Every later step uses these fields rather than the
        // bundle.
        Bundle args = getArguments();
        if (args != null) {
            id = args.getString("id");
            game = args.getString("game");
            icon = args.getString("icon");
            input_value = args.getString("input_value");
            coin = args.getString("coin");
            input = args.getString("input");
            instruction = args.getString("instruction");
            network = args.getStringArray("network");
            inputType = args.getString("inputType");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resizing the window for the soft keyboard keeps the input field and button visible above
        // it. The dialog already exists at this point because a DialogFragment creates its dialog
        // before onCreateView.
        Objects.requireNonNull(getDialog()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        binding = BottomSheetRedeemBinding.inflate(inflater, container, false);
        // Starts disabled. Only the "nil" case below or a valid entry in onTextChanged enables it.
        binding.positiveButton.setEnabled(false);
        binding.userInput.setEndIconVisible(false);
        //populate info
        binding.name.setText(game);
        binding.value.setText(input_value);
        binding.coins.setText(coin);
        binding.infoText.setText(instruction);
        binding.userInput.setHint(input);
        // Matching is case-sensitive. "email" and "mail" get an email keyboard, and "phone" and
        // "number" get a phone pad. "nil" hides the field and enables the button at once, because
        // nothing needs typing. Any other value falls back to plain text.
        switch (inputType) {
            case "email":
            case "mail": {
                binding.userInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            }
            case "phone":
            case "number": {
                binding.userInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            }
            case "nil": {
                binding.userInput.setVisibility(View.GONE);
                binding.positiveButton.setEnabled(true);
                break;
            }
            default: {
                binding.userInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            }
        }
        binding.userInput.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(requireContext(), "No Scanner", Toast.LENGTH_SHORT).show();
            }
        });
        //populate network
        for (String networs : network) {
            // Each chip is inflated without a parent so that addView below can attach it to the
            // chip group.
            Chip chip = (Chip) requireActivity().getLayoutInflater().inflate(R.layout.widget_chip_filter, null, false);
            chip.setText(networs);
            binding.chipGroup.addView(chip);
        }
        //populate image
        Glide.with(requireContext()).load(icon).into(binding.icon);
        //enable positive button only for valid input
        binding.userInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputType.equals("phone") || inputType.equals("number")) {
                    binding.positiveButton.setEnabled(s.length() == 10);
                } else if (inputType.equals("email") || inputType.equals("mail")) {
                    binding.positiveButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches());

                } else {
                    // Any other type reapplies plain text input and accepts any non-empty entry.
                    binding.userInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    binding.positiveButton.setEnabled(s.length() > 0);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.closeIcon.setOnClickListener(view -> {
            dismiss();
        });

        // Positive Button
        binding.positiveButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                // The listener receives the item fields taken from the arguments plus whatever
                // text the input field currently holds.
                String user_input = binding.userInput.getEditText().getText().toString();
                listener.onPositiveButtonClick(view, id, game, input_value, user_input);
            }
        });

        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet view exists only once the dialog is shown, so its behavior is adjusted in the
        // show listener. A WRAP_CONTENT height with fitToContents lets the sheet match its
        // content, and the peek height sets how much of it shows when collapsed.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(com.offertoro.sdk.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setFitToContents(true);
                behavior.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.bottom_sheet_peek_height));
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomSheet.setLayoutParams(params);
            }
        });
        return dialog;
    }

    public interface OnPositiveButtonClickListener {
        void onPositiveButtonClick(View view, String id, String game, String input_value, String user_input);
    }

    public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
        this.listener = listener;
    }
}
