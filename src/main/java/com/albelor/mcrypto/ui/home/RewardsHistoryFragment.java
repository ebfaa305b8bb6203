/*
 * Shows the current user's redeemed gifts, loaded from the Parse "Gift" class newest first, in
 * pages of 1000 rows. onViewCreated clears the shared list and resets skip, then calls
 * fetchRedeemHistory. Each callback appends one page, submits a copy of the whole list to the
 * adapter, and calls the method again with a larger skip for as long as pages come back full.
 * setProcessing shows the progress bar during loading, and the last page decides whether the list
 * or the empty view appears. A query error shows a toast and pops the back stack.
 */
package com.albelor.mcrypto.ui.home;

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
import com.albelor.mcrypto.adapters.RedeemHistoryAdapter;
import com.albelor.mcrypto.databinding.FragmentRewardsHistoryBinding;
import com.albelor.mcrypto.models.RedeemHistory;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class RewardsHistoryFragment extends Fragment {
    FragmentRewardsHistoryBinding binding;
    NavController navController;
    AppViewModel appViewModel;
    SharedPreferences savep;
    SharedPreferences.Editor editor;
    RedeemHistoryAdapter adapter;

    /**
     * Collects rows across all pages. A copy of it is passed to the adapter after every page.
     */
    List<RedeemHistory> list = new ArrayList<>();
    /**
     * Row offset of the next page to request. It grows by 1000 after each full page and goes back
     * to 0 in onViewCreated.
     */
    int skip = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        // The "WF" preferences hold the user's "objectid", which the query below filters on.
        savep = requireContext().getSharedPreferences("WF", Context.MODE_PRIVATE);
        editor = savep.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentRewardsHistoryBinding.inflate(inflater, container, false);

        binding.topAppBar.setNavigationOnClickListener(v->{
            navController.popBackStack();
        });

        adapter = new RedeemHistoryAdapter(requireContext());
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false));
        binding.recyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment and this list can outlive its view, so rows from an earlier view are
        // dropped and paging starts again from the newest row.
        list.clear();
        skip = 0;
        fetchRedeemHistory();
    }

    private void fetchRedeemHistory(){
        setProcessing(true);
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Gift");
        // Only gifts whose User column equals the stored objectid are returned. When no objectid
        // is stored, the fixed fallback string is compared instead.
        parseQuery.whereEqualTo("User",savep.getString("objectid","sajk"));
        parseQuery.orderByDescending("createdAt");
        // Limit and skip together select one page. For example, the third call runs with skip 2000
        // and returns rows 2001 to 3000 of the newest-first order.
        parseQuery.setLimit(1000);
        parseQuery.setSkip(skip);

        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e==null){

                    // A page with no rows shows the empty view only when no earlier page had rows.
                    if (objects.size()!=0){
                        for (ParseObject object:objects){
                            list.add(new RedeemHistory(object.getObjectId(),
                                    object.getCreatedAt(),
                                    object.getBoolean("Acc_Req"),
                                    object.getString("Icon"),
                                    object.getString("Game"),
                                    object.getString("Name"),
                                    object.getString("Code"),
                                    object.getString("Pin"),
                                    object.getString("Status"),
                                    object.getString("note"),
                                    object.getString("Account")));
                        }
                        // A new list instance is submitted each time, so the adapter never holds
                        // the list that later pages keep appending to.
                        adapter.submitList(new ArrayList<>(list));

                        // A full page means there may be more rows; fetch the next page
                        if (objects.size()==1000){
                            // With 2500 matching rows, the calls run with skip 0, 1000 and 2000
                            // and get 1000, 1000 and 500 rows. The progress bar stays up until the
                            // 500-row page.
                            skip+=1000;
                            fetchRedeemHistory();
                        }else {
                            setProcessing(false);
                            // A short, non-empty page is the last one, so the list is shown and
                            // the empty view hidden.
                            binding.recyclerView.setVisibility(View.VISIBLE);
                            binding.emptyView.setVisibility(View.GONE);
                        }
                    }else {
                        setProcessing(false);
                        // An empty page can follow full pages, as with exactly 1000 rows, where
                        // the second page is empty. In that case list is not empty and the rows
                        // stay visible.
                        binding.recyclerView.setVisibility(list.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                        binding.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                }else {
                    try{
                        // requireContext throws when the fragment is no longer attached. The catch
                        // swallows that so popBackStack still runs.
                        Toast.makeText(requireContext(), "Some issue!", Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){

                    }
                    navController.popBackStack();
                }
            }
        });

    }

    /**
     * true shows only the progress bar and hides the list and empty view. false only hides the
     * progress bar, so each caller must then set the list and empty view visibility itself.
     */
    private void setProcessing(boolean b){
        if (b){
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
        }else {
            binding.progressBar.setVisibility(View.GONE);
        }
    }
}
