/*
 * Lists the users the current user has referred, read from the Parse "Invite" class where Ref_By
 * equals the stored objectid. The list is sorted newest first and fetched 1000 rows per page.
 * onViewCreated resets list and skip and starts fetchReferralHistory, which calls itself after
 * each full page. Each row becomes a Referral holding the friend's name, coins and date, and is
 * marked in progress while its Get flag is false. A query error shows a toast and pops the back
 * stack if the fragment is still added.
 */
package com.albelor.mcrypto.ui.invite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.adapters.ReferralAdapter;
import com.albelor.mcrypto.databinding.FragmentReferralHistoryBinding;
import com.albelor.mcrypto.models.Referral;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ReferralHistoryFragment extends Fragment {
    FragmentReferralHistoryBinding binding;
    NavController navController;
    AppViewModel appViewModel;
    SharedPreferences savep;
    SharedPreferences.Editor editor;
    ReferralAdapter adapter;
    List<Referral> list = new ArrayList<>();
    /**
     * Row offset of the next page. It goes up by 1000 per full page and is reset in onViewCreated.
     */
    int skip = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        savep = requireActivity().getSharedPreferences("WF", Context.MODE_PRIVATE);
        editor = savep.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentReferralHistoryBinding.inflate(inflater, container, false);
        binding.topAppBar.setNavigationOnClickListener(view -> {
            navController.popBackStack();
        });
        adapter = new ReferralAdapter(requireContext());
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment and this list can outlive its view: paging starts again from the newest row.
        list.clear();
        skip = 0;
        fetchReferralHistory();

    }

    private void fetchReferralHistory() {
        setProcessing(true);
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Invite");
        // Only invites whose Ref_By column equals the stored objectid are returned. When no
        // objectid is stored, a fixed fallback string is compared instead.
        parseQuery.whereEqualTo("Ref_By", savep.getString("objectid", "sajk"));
        parseQuery.orderByDescending("_created_at");
        parseQuery.setLimit(1000);
        parseQuery.setSkip(skip);

        parseQuery.findInBackground((objects, e) -> {
            if (e == null) {

                if (objects.size() != 0) {
                    for (ParseObject object : objects) {
                        Referral referral = new Referral(object.getObjectId(), object.getString("Name"), object.getInt("Coin"), object.getCreatedAt());
                        // An invite whose Get flag is false is shown as still in progress.
                        referral.setInProgress(!object.getBoolean("Get"));
                        list.add(referral);
                    }
                    // A copy of the whole list collected so far is submitted after each page.
                    adapter.submitList(new ArrayList<>(list));
                    // A full page means there may be more rows; fetch the next page
                    if (objects.size() == 1000) {
                        // For example, 1200 referrals take two calls, with skip 0 returning 1000
                        // rows and skip 1000 returning 200. The loading state ends on the 200-row
                        // page.
                        skip += 1000;
                        fetchReferralHistory();
                    } else {
                        setProcessing(false);
                        binding.recyclerView.setVisibility(View.VISIBLE);
                        binding.emptyView.setVisibility(View.GONE);
                    }
                } else {
                    setProcessing(false);
                    // An empty page after full pages keeps the rows already collected visible. The
                    // empty view appears only when nothing was found at all.
                    binding.recyclerView.setVisibility(list.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                    binding.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }

            } else {
                // Any query error shows a message and leaves the screen, unless the user has left.
                if (!isAdded()) return;
                // Reached only while the fragment is added, so requireContext cannot throw here.
                Toast.makeText(requireContext(), "Something went wrong...", Toast.LENGTH_SHORT).show();
                navController.popBackStack();
            }
        });

        // Runs right after the query starts and before any callback, so it submits a copy of
        // whatever the list holds at that moment.
        adapter.submitList(new ArrayList<>(list));

    }

    private void setProcessing(boolean b) {
        if (b) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
        } else {
            // Hides the bar by fading its alpha to 0 over 100 ms; its visibility is left
            // unchanged.
            binding.progressBar.animate().alpha(0).setDuration(100);
        }
    }
}
