/*
 * Shows the home tab by inflating the view, wiring two lists and a profile button, and then
 * filling them from three sources. The coin label follows the activity-scoped AppViewModel's user
 * LiveData, and subscribeUserLiveData is called after the observer is attached so it refreshes
 * that data. The top offers and the offer walls come from one-shot Parse queries on Top_Offers and
 * Offers. Tapping a top offer opens a detail sheet, and tapping an offer opens either the CPX
 * survey wall or the offer's link. onDestroyView clears binding, and the query callbacks check it
 * so they drop results that arrive after the view is gone.
 */
package com.albelor.mcrypto.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.adapters.OffersAdapter;
import com.albelor.mcrypto.adapters.TopOffersAdapter;
import com.albelor.mcrypto.bottomsheets.TopOfferDetailBottomSheet;
import com.albelor.mcrypto.bottomsheets.WelcomeBottomSheet;
import com.albelor.mcrypto.databinding.FragmentHomeBinding;
import com.albelor.mcrypto.models.Offers;
import com.albelor.mcrypto.models.TopOffers;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the coin balance, the top offers strip, the offer walls and the way to the profile.
 */
public class HomeFragment extends Fragment {
    FragmentHomeBinding binding;
    AppViewModel appViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        // The ViewModel is scoped to the activity, so this tab shares its user data with every
        // other screen that requests it the same way.
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);

        TopOffersAdapter topOffersAdapter = new TopOffersAdapter(requireContext());
        // The top offers strip scrolls horizontally, while the offers list below uses the default
        // vertical layout.
        binding.topOffersRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.topOffersRecycler.setAdapter(topOffersAdapter);
        topOffersAdapter.setOnItemClickListener(this::showTopOffer);

        OffersAdapter offersAdapter = new OffersAdapter(requireContext());
        binding.offersRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.offersRecycler.setAdapter(offersAdapter);
        offersAdapter.setOnItemClickListener(this::openOffer);

        binding.profile.setOnClickListener(view -> NavHostFragment.findNavController(this).navigate(R.id.action_navigation_home_to_profileFragment));

        // Observing with the view's lifecycle owner stops updates once the view is destroyed, so
        // this observer never touches a cleared binding.
        appViewModel.getLiveUserData().observe(getViewLifecycleOwner(), user -> {
            binding.coins.setText(String.valueOf(user.getInt("Coin")));
            // Welcome is set by the backend for a new user to the coins given at sign-up, and
            // cleared once the sheet has been shown.
            int welcome = user.getInt("Welcome");
            // Showing a DialogFragment after the state has been saved throws
            // IllegalStateException. In that case Welcome is left untouched, so the sheet can
            // appear on a later emission instead.
            if (welcome > 0 && !isStateSaved()) {
                // Welcome is zeroed on the local object before the save finishes, so a second
                // emission of the same user in this process does not show the sheet again.
                // saveInBackground is fired without a callback.
                user.put("Welcome", 0);
                user.saveInBackground();
                Bundle bundle = new Bundle();
                bundle.putInt("coins", welcome);
                WelcomeBottomSheet welcomeBottomSheet = new WelcomeBottomSheet();
                welcomeBottomSheet.setArguments(bundle);
                welcomeBottomSheet.show(getChildFragmentManager(), WelcomeBottomSheet.TAG);
            }
        });
        // Called after observe is set up, so the refreshed user reaches the observer above.
        appViewModel.subscribeUserLiveData();

        ParseQuery.getQuery("Top_Offers").findInBackground((objects, e) -> {
            // An error leaves the strip empty without any message. A null binding means the view
            // was destroyed before the result arrived.
            if (e != null || binding == null) return;
            List<TopOffers> list = new ArrayList<>();
            for (ParseObject o : objects) {
                // The int id comes from objectId.hashCode(), and the coins are read with getLong
                // to match the long field in TopOffers.
                list.add(new TopOffers(o.getObjectId().hashCode(), o.getLong("Coins"), o.getString("Title"), o.getString("TaskId"), o.getString("Image"), o.getString("Instruction"), o.getString("Link")));
            }
            topOffersAdapter.submitList(list);
        });
        ParseQuery.getQuery("Offers").findInBackground((objects, e) -> {
            if (e != null || binding == null) return;
            List<Offers> list = new ArrayList<>();
            for (ParseObject o : objects) {
                // Type is kept so that openOffer can route "cpx" offers to the survey wall.
                list.add(new Offers(o.getObjectId(), o.getString("Title"), o.getString("Subtitle"), o.getString("Image"), o.getString("Link"), o.getString("Type")));
            }
            offersAdapter.submitList(list);
        });
        return binding.getRoot();
    }

    private void showTopOffer(TopOffers topOffers) {
        Bundle bundle = new Bundle();
        bundle.putLong("coins", topOffers.getCoins());
        bundle.putString("title", topOffers.getTitle());
        // The sheet's "subtitle" argument carries the offer's task id, not a separate subtitle
        // field.
        bundle.putString("subtitle", topOffers.getTaskId());
        bundle.putString("image", topOffers.getImage());
        bundle.putString("instruction", topOffers.getInstruction());
        TopOfferDetailBottomSheet sheet = new TopOfferDetailBottomSheet();
        sheet.setArguments(bundle);
        sheet.setOnBottomSheetButtonClickListener(new TopOfferDetailBottomSheet.OnBottomSheetButtonClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                // The sheet is dismissed first, and then the link opens in a Custom Tab.
                sheet.dismiss();
                new CustomTabsIntent.Builder().build().launchUrl(requireContext(), Uri.parse(topOffers.getLink()));
            }

            @Override
            public void onNegativeButtonClick(View view) {
                sheet.dismiss();
            }
        });
        sheet.show(getChildFragmentManager(), TopOfferDetailBottomSheet.TAG);
    }

    private void openOffer(Offers offers) {
        // A "cpx" offer falls back to opening its link when the view model has no CpxResearch
        // instance, just like any other type.
        if ("cpx".equals(offers.getType()) && appViewModel.getCpxResearch() != null) {
            appViewModel.getCpxResearch().openSurveyWall(requireActivity());
        } else {
            new CustomTabsIntent.Builder().build().launchUrl(requireContext(), Uri.parse(offers.getLink()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing binding is what lets the asynchronous query callbacks above detect that the
        // view is gone.
        binding = null;
    }
}
