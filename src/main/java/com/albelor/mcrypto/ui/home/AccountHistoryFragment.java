/*
 * Shows the signed-in user's coin history, read from the Parse class "Coin_History" and filtered
 * by the user id stored in shared preferences, newest first. onCreate gets the navigation
 * controller, shared view model and preferences; onCreateView builds the list; onViewCreated
 * resets the paging state and starts fetchAccountHistory. That method loads 1000 rows per query
 * and calls itself with a larger skip until a page comes back short. Rows build up in one field
 * list, and a copy goes to the adapter after each page. A failed query shows a toast and leaves
 * the screen.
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
import com.albelor.mcrypto.adapters.AccountHistoryAdapter;
import com.albelor.mcrypto.databinding.FragmentAccountHistoryBinding;
import com.albelor.mcrypto.models.AccountHistory;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryFragment extends Fragment {

    FragmentAccountHistoryBinding binding;
    AppViewModel appViewModel;
    /**
     * Preferences holding the user's object id, which is the query filter.
     */
    SharedPreferences savep;
    SharedPreferences.Editor editor;
    NavController navController;
    AccountHistoryAdapter adapter;
    /**
     * Rows from every page fetched so far; kept as a field so each recursive fetch appends to it.
     */
    List<AccountHistory> list=new ArrayList<>();
    /**
     * Row offset of the next page, always a multiple of the 1000-row page size.
     */
    int skip=0;
    public AccountHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel=new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        savep = requireContext().getSharedPreferences("WF", Context.MODE_PRIVATE);
        editor = savep.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding= FragmentAccountHistoryBinding.inflate(inflater,container,false);
        binding.topAppBar.setNavigationOnClickListener(view-> navController.popBackStack());

        adapter=new AccountHistoryAdapter(requireContext());
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false));
        binding.recyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Emptied before the first fetch so that rows from an earlier view of this fragment are
        // not added a second time, and paging starts again from the newest row.
        list.clear();
        skip = 0;
        fetchAccountHistory();
    }

    private void fetchAccountHistory() {
        setProcessing(true);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Coin_History");

        // Matches rows whose User column equals the stored object id; if none is stored, the fixed
        // fallback string is matched instead.
        query.whereEqualTo("User",savep.getString("objectid","sajk"));

        query.orderByDescending("createdAt");

        query.setLimit(1000);
        // Example with 2350 rows: queries run with skip 0, 1000 and 2000 and return 1000, 1000 and
        // 350 rows; the 350-row page ends the paging.
        query.setSkip(skip);

        query.findInBackground((objects, e) -> {
            if (e == null) {
                if(objects.size()!=0){
                    for (ParseObject object:objects) {
                        list.add(new AccountHistory(object.getObjectId(),object.getString("Name"),object.getInt("Coin"),object.getCreatedAt()));
                    }
                    // A fresh copy is passed, so the adapter gets a list separate from the one
                    // this fragment keeps appending to.
                    adapter.submitList(new ArrayList<>(list));
                    // A full page means more rows may remain. With exactly 2000 rows, the third
                    // query returns nothing and the empty branch below ends the paging.
                    if(objects.size()==1000){
                        skip+=1000;
                        fetchAccountHistory();
                    }else {
                        setProcessing(false);
                        binding.recyclerView.setVisibility(View.VISIBLE);
                        binding.emptyView.setVisibility(View.GONE);
                    }
                }else{
                    setProcessing(false);
                    // An empty page can follow full pages, so visibility depends on the whole list
                    // and not on this page.
                    binding.recyclerView.setVisibility(list.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                    binding.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            } else {
                // requireContext throws if the fragment is no longer attached when the callback
                // runs; the toast is skipped then, but the back navigation still runs.
                try {
                    Toast.makeText(requireContext(), "Some issue!", Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
                navController.popBackStack();
            }
        });
    }
    /**
     * True shows the spinner and hides both the list and the empty view. False only fades the
     * spinner to transparent over 100 ms, so callers must set the list and empty view visibility
     * themselves.
     */
    private void setProcessing(boolean isProcessing) {
        if (isProcessing) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
        } else {
            binding.progressBar.animate().alpha(0f).setDuration(100);
        }
    }
}
