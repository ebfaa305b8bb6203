/*
 * Lists four of the signed-in user's profile fields and lets the user fill them in. The
 * activity-scoped AppViewModel's user LiveData drives populate, which maps Name, email, Mobile and
 * Country into ProfileDetails rows and turns blank strings into null. Tapping a row runs askValue,
 * which opens a one-line input dialog. A non-empty answer goes to save, which writes that key on
 * the current ParseUser. On success, save mirrors the value into the "WF" preferences and
 * repopulates the list; on failure, it reverts the key and toasts the error.
 */
package com.albelor.mcrypto.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.adapters.ProfileDetailsAdapter;
import com.albelor.mcrypto.databinding.FragmentProfileDetailsBinding;
import com.albelor.mcrypto.models.ProfileDetails;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's profile fields from their _User row. A field without a value shows the update prompt;
 * tapping it asks for the value and saves it to the row.
 */
public class ProfileDetailsFragment extends Fragment {

    FragmentProfileDetailsBinding binding;
    AppViewModel appViewModel;
    NavController navController;
    ProfileDetailsAdapter adapter;
    SharedPreferences savep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        // "WF" is the same preferences file that RedeemFragment reads its cached "coin" from. save
        // writes lowercased keys into it.
        savep = requireContext().getSharedPreferences("WF", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentProfileDetailsBinding.inflate(inflater, container, false);
        binding.topAppBar.setNavigationOnClickListener(view -> navController.popBackStack());

        adapter = new ProfileDetailsAdapter(requireContext());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::askValue);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered in onViewCreated with the view's lifecycle owner, so populate stops being
        // called once the view is destroyed.
        appViewModel.getLiveUserData().observe(getViewLifecycleOwner(), this::populate);
    }

    private void populate(ParseUser user) {
        List<ProfileDetails> list = new ArrayList<>();
        // Each id is also the key that save writes. For example, "email" is read here through
        // getEmail, but save stores it with put("email", ...).
        list.add(new ProfileDetails("Name", getString(R.string.profile_name), blankToNull(user.getString("Name"))));
        list.add(new ProfileDetails("email", getString(R.string.profile_email), blankToNull(user.getEmail())));
        list.add(new ProfileDetails("Mobile", getString(R.string.profile_mobile), blankToNull(user.getString("Mobile"))));
        list.add(new ProfileDetails("Country", getString(R.string.profile_country), blankToNull(user.getString("Country"))));
        adapter.submitList(list);
    }

    private static String blankToNull(String s) {
        // Whitespace-only text such as "  " becomes null, so the row shows the update prompt.
        // Non-blank text is returned untrimmed.
        return s == null || s.trim().isEmpty() ? null : s;
    }

    private void askValue(ProfileDetails details) {
        EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        // Only Mobile gets the phone keyboard; every other field keeps the default text input.
        if (details.getId().equals("Mobile")) input.setInputType(InputType.TYPE_CLASS_PHONE);

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(details.getTitle())
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String value = input.getText().toString().trim();
                    // Input that is empty after trimming shows a toast naming the field, and
                    // nothing is saved. The dialog still closes.
                    if (value.isEmpty()) {
                        Toast.makeText(requireContext(), getString(R.string.profile_invalid, details.getTitle()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    save(details.getId(), value);
                })
                .show();
    }

    /**
     * Writes the value to the signed-in user's own _User row (the backend refuses the fields it
     * owns, such as email); the local "WF" copy follows on success.
     */
    private void save(String key, String value) {
        ParseUser user = ParseUser.getCurrentUser();
        // With no signed-in user, nothing is written and no message appears.
        if (user == null) return;
        user.put(key, value);
        user.saveInBackground(e -> {
            // The callback can arrive after the fragment has detached, and requireContext would
            // then throw, so it returns before touching the UI.
            if (!isAdded()) return;
            if (e == null) {
                // The preference key is the column name lowercased with Locale.ROOT, so "Mobile"
                // is stored as "mobile" whatever the device locale is.
                savep.edit().putString(key.toLowerCase(Locale.ROOT), value).apply();
                // populate reads this same user object, which already holds the new value, so the
                // row updates without waiting for LiveData to emit again.
                populate(user);
                Toast.makeText(requireContext(), getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
            } else {
                // Undoes the unsaved local change to this one key, so the cached user object
                // matches the server again.
                user.revert(key);
                // String.valueOf turns a null message into the text "null" rather than handing
                // null to Toast.
                Toast.makeText(requireContext(), String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
