/*
 * Shows the coin balance and the rewards cached in the local datastore, and runs the redeem flow.
 * The balance starts from the "coin" value in the "WF" preferences and then follows the shared
 * user LiveData. Every change goes through showCoins, which builds a new adapter from that balance
 * and the current rewards list. Tapping a reward opens RedeemBottomSheet, and its positive button
 * leads to a confirm sheet. Confirming calls the "redeem" cloud function with the reward id and
 * the account the user typed. On success, the user data is refreshed and a congratulations sheet
 * appears; on failure, the server's message is toasted.
 */
package com.albelor.mcrypto.ui.redeem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.Utils;
import com.albelor.mcrypto.adapters.RewardListAdapter;
import com.albelor.mcrypto.bottomsheets.RedeemBottomSheet;
import com.albelor.mcrypto.databinding.BottomSheetConfirmRewardBinding;
import com.albelor.mcrypto.databinding.BottomSheetCongratulationsBinding;
import com.albelor.mcrypto.databinding.FragmentRedeemBinding;
import com.albelor.mcrypto.models.RewardList;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's coins and the rewards pinned at sign-in. A tap opens RedeemBottomSheet, its button
 * the confirm sheet, and Confirm calls the "redeem" cloud function, which debits the coins and
 * files the gift; the congratulations sheet follows, or the server's message when it refuses.
 */
public class RedeemFragment extends Fragment {
    FragmentRedeemBinding binding;
    AppViewModel appViewModel;
    SharedPreferences savep;
    /**
     * One list instance is handed to every adapter that showCoins builds. The query callback
     * clears it and refills it in place.
     */
    List<RewardList> rewards = new ArrayList<>();
    /**
     * The last balance shown, kept so the query callback can rebuild the list without losing it.
     */
    int coins;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        savep = requireActivity().getSharedPreferences("WF", Context.MODE_PRIVATE);
        // The cached balance, or 0 when the key is missing, so the label has a number before the
        // live user arrives.
        coins = savep.getInt("coin", 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRedeemBinding.inflate(inflater, container, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        showCoins(coins);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appViewModel.getLiveUserData().observe(getViewLifecycleOwner(), user -> {
            // A null user leaves the last balance on screen.
            if (user != null) showCoins(user.getInt("Coin"));
        });
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward_List");
        // Reads only the rows pinned into the local datastore earlier, with no network fetch. If
        // nothing was pinned, the list stays empty.
        query.fromLocalDatastore();
        query.findInBackground((objects, e) -> {
            // The view can be destroyed before the query returns. Checking binding first keeps the
            // callback from writing to a cleared view.
            if (binding == null) return;
            if (e != null) {
                Utils.ShowToast(requireActivity(), e.getMessage());
                return;
            }
            rewards.clear();
            for (ParseObject object : objects) {
                List<String> network = object.getList("Network");
                rewards.add(new RewardList(object.getObjectId(), object.getString("Game"), object.getString("Icon"),
                        object.getString("Name"), object.getInt("Coin"), object.getString("Input"), object.getString("Instruction"),
                        network == null ? new String[0] : network.toArray(new String[0]), object.getString("InputType")));
            }
            // Rebuilds the adapter with the balance already shown, so the newly filled rewards
            // list appears.
            showCoins(coins);
        });
    }

    /** RewardListAdapter takes the balance only in its constructor, so each balance gets a new one. */
    private void showCoins(int coins) {
        this.coins = coins;
        binding.coins.setText(getString(R.string.setCoins, coins));
        // A balance of 120 builds an adapter with 120. When the user LiveData later emits 80, a
        // fresh adapter with 80 replaces it.
        RewardListAdapter adapter = new RewardListAdapter(requireContext(), coins);
        adapter.setOnItemClickListener(this::openReward);
        binding.recyclerView.setAdapter(adapter);
        adapter.submitList(rewards);
    }

    private void openReward(RewardList reward) {
        Bundle args = new Bundle();
        args.putString("id", reward.getId());
        args.putString("game", reward.getGame());
        args.putString("icon", reward.getIcon());
        // The reward's tag, which is the row's Name, goes to the sheet as "input_value". The cost
        // is passed as a formatted string rather than a number.
        args.putString("input_value", reward.getTag());
        args.putString("coin", getString(R.string.setCoins, reward.getCoin()));
        args.putString("input", reward.getInput());
        args.putString("instruction", reward.getInstruction());
        args.putStringArray("network", reward.getNetwork());
        args.putString("inputType", reward.getInputType());
        RedeemBottomSheet sheet = new RedeemBottomSheet();
        sheet.setArguments(args);
        // Only userInput from the sheet's callback is used. The captured reward supplies the id,
        // tag and cost for the next steps.
        sheet.setOnPositiveButtonClickListener((v, id, game, inputValue, userInput) -> showConfirm(reward, userInput));
        sheet.show(getChildFragmentManager(), RedeemBottomSheet.TAG);
    }

    private void showConfirm(RewardList reward, String userInput) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        BottomSheetConfirmRewardBinding confirm = BottomSheetConfirmRewardBinding.inflate(getLayoutInflater());
        confirm.name.setText(reward.getTag());
        confirm.coins.setText(getString(R.string.setCoins, reward.getCoin()));
        confirm.value.setText(userInput);
        confirm.closeIcon.setOnClickListener(v -> dialog.dismiss());
        confirm.positiveButton.setOnClickListener(v -> {
            // The button is disabled before the call, so a second tap cannot send a second redeem
            // request for the same confirmation.
            confirm.positiveButton.setEnabled(false);
            redeem(reward, userInput, dialog);
        });
        dialog.setContentView(confirm.getRoot());
        dialog.show();
    }

    private void redeem(RewardList reward, String userInput, BottomSheetDialog confirmDialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", reward.getId());
        params.put("account", userInput);
        // The returned balance is not used. The lowered balance arrives through the refreshed user
        // instead.
        ParseCloud.callFunctionInBackground("redeem", params, (FunctionCallback<Number>) (balance, e) -> {
            // The confirm sheet closes on both success and failure, and before the binding check,
            // so it never stays open with a disabled button.
            confirmDialog.dismiss();
            // If the view is gone, neither the toast nor the congratulations sheet is shown.
            if (binding == null) return;
            if (e != null) {
                Utils.ShowToast(requireActivity(), e.getMessage());
                return;
            }
            // The refreshed user brings the lowered balance to this screen and the others.
            appViewModel.subscribeUserLiveData();
            showCongratulations(reward);
        });
    }

    private void showCongratulations(RewardList reward) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        BottomSheetCongratulationsBinding congratulations = BottomSheetCongratulationsBinding.inflate(getLayoutInflater());
        // The congratulations sheet shows the reward's cost, formatted the same way as in the
        // confirm sheet.
        congratulations.coins.setText(getString(R.string.setCoins, reward.getCoin()));
        congratulations.closeIcon.setOnClickListener(v -> dialog.dismiss());
        congratulations.positiveButton.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(congratulations.getRoot());
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing binding is what the query and redeem callbacks check to skip UI work after the
        // view is destroyed.
        binding = null;
    }
}
