/*
 * Shows the user's scratch cards in a two-column grid. The grid follows the activity-scoped
 * AppViewModel's scratch LiveData, and an empty view shows when the list is empty. Tapping a
 * collected card opens ScratchCardBottomSheet, while an uncollected card opens a full-width dialog
 * with a ScratchView over the coin amount. Once the cover is revealed, confetti plays and collect
 * sends the card's id to "collect_scratch". On success, the user and scratch LiveData are both
 * subscribed again; on failure, the error message is toasted.
 */
package com.albelor.mcrypto.ui.scratch;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.Utils;
import com.albelor.mcrypto.adapters.ScratchAdapter;
import com.albelor.mcrypto.bottomsheets.ScratchCardBottomSheet;
import com.albelor.mcrypto.databinding.FragmentScratchBinding;
import com.albelor.mcrypto.databinding.ScratchDialogBinding;
import com.albelor.mcrypto.models.Scratch;
import com.anupkumarpanwar.scratchview.ScratchView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;

/**
 * The scratch tab: the user's scratch cards from AppViewModel. An uncollected card opens the
 * scratch dialog, where scratching half of the cover reveals the coins and the server's
 * collect_scratch credits them; a collected card opens ScratchCardBottomSheet.
 */
public class ScratchFragment extends Fragment {
    FragmentScratchBinding binding;
    AppViewModel appViewModel;
    ScratchAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentScratchBinding.inflate(inflater, container, false);
        adapter = new ScratchAdapter(requireContext());
        // Two columns, so cards sit in pairs.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(scratch -> {
            if (scratch.isCollected()) {
                // A new sheet without arguments is created on each tap of a collected card.
                new ScratchCardBottomSheet().show(getChildFragmentManager(), ScratchCardBottomSheet.TAG);
            } else {
                showScratchDialog(scratch);
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appViewModel.getScratchCards().observe(getViewLifecycleOwner(), list -> {
            adapter.submitList(list);
            // Toggled on every emission, so the empty view reappears whenever the list becomes
            // empty again.
            binding.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void showScratchDialog(Scratch scratch) {
        ScratchDialogBinding dialogBinding = ScratchDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogBinding.getRoot());
        // A transparent window background means only the layout's own background is drawn around
        // the card.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog fills the screen's width and wraps its height to the card.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogBinding.coins.setText(getString(R.string.setCoins, scratch.getCoins()));
        dialogBinding.scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
                // The emitter runs for 300 milliseconds with at most 100 particles, spread over a
                // full 360 degrees.
                Party party = new PartyFactory(new Emitter(300, TimeUnit.MILLISECONDS).max(100))
                        .spread(360).position(0.5, 0.3).build();
                dialogBinding.konfettiView.start(party);
                // Reached either by the user scratching or by the reveal() call below. The dialog
                // stays open after collecting.
                collect(scratch);
            }

            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
                // Half of the cover scratched away takes off the rest.
                if (percent >= 0.5f && !scratchView.isRevealed()) {
                    scratchView.reveal();
                }
            }
        });
        dialog.show();
    }

    /**
     * The server marks the card collected and credits its coins once; the user and the cards are
     * then read again, so the balance, the list and the badge follow.
     */
    private void collect(Scratch scratch) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", scratch.getId());
        // The returned balance is ignored. The new values come from the two refreshed LiveData
        // sources instead.
        ParseCloud.callFunctionInBackground("collect_scratch", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object balance, ParseException e) {
                // The success path needs no isAdded check, because it only touches the
                // activity-scoped view model.
                if (e == null) {
                    appViewModel.subscribeUserLiveData();
                    appViewModel.subscribeScratchLiveData();
                } else if (isAdded()) {
                    // isAdded guards requireActivity, which throws once the fragment has detached.
                    // In that case the error is dropped.
                    Utils.ShowToast(requireActivity(), e.getMessage());
                }
            }
        });
    }
}
