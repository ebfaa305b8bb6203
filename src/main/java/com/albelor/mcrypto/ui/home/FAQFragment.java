/*
 * Shows a fixed list of nine question-and-answer pairs taken from string resources, plus a button
 * that opens an email app chooser. The message is prefilled with the app's label and version and
 * with user details read from shared preferences. onCreate reads the navigation arguments and
 * preferences, onCreateView wires the list and the button, and onViewCreated fills the list. The
 * whole list is built at once on the main thread, so the progress indicator only shows for that
 * short step.
 */
package com.albelor.mcrypto.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.adapters.FAQAdapter;
import com.albelor.mcrypto.databinding.FragmentFaqBinding;
import com.albelor.mcrypto.models.FAQ;

import java.util.ArrayList;
import java.util.List;

public class FAQFragment extends Fragment {

    FragmentFaqBinding binding;
    AppViewModel appViewModel;
    FAQAdapter adapter;
    /**
     * Arguments parsed from the navigation bundle; the profile screen's action supplies a type
     * string that defaults to "general".
     */
    FAQFragmentArgs args;
    NavController navController;
    /**
     * Preferences holding the name, object id and country copied into the support email.
     */
    SharedPreferences savep;
    SharedPreferences.Editor editor;
    public FAQFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel=new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        args=FAQFragmentArgs.fromBundle(getArguments());
        savep = requireActivity().getSharedPreferences("WF", Context.MODE_PRIVATE);;
        editor = savep.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding= FragmentFaqBinding.inflate(inflater,container,false);
        binding.topAppBar.setNavigationOnClickListener(view-> navController.popBackStack());

        adapter=new FAQAdapter(requireContext());
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false));
        binding.recyclerView.setAdapter(adapter);

        binding.positiveButton.setOnClickListener(view-> showEmailIntent());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateFAQs();
    }


    /**
     * Each entry pairs a two-digit id with a question and its answer from resources. The list is
     * in display order, from "01" to "09".
     */
    private void populateFAQs() {
        setProcessing(true);
        List<FAQ> list=new ArrayList<>();

        list.add(new FAQ("01",requireContext().getResources().getString(R.string.faq_1), requireContext().getResources().getString(R.string.faq_1_answer)));
        list.add(new FAQ("02",requireContext().getResources().getString(R.string.faq_2), requireContext().getResources().getString(R.string.faq_2_answer)));
        list.add(new FAQ("03",requireContext().getResources().getString(R.string.faq_3), requireContext().getResources().getString(R.string.faq_3_answer)));
        list.add(new FAQ("04",requireContext().getResources().getString(R.string.faq_4), requireContext().getResources().getString(R.string.faq_4_answer)));
        list.add(new FAQ("05",requireContext().getResources().getString(R.string.faq_5), requireContext().getResources().getString(R.string.faq_5_answer)));
        list.add(new FAQ("06",requireContext().getResources().getString(R.string.faq_6), requireContext().getResources().getString(R.string.faq_6_answer)));
        list.add(new FAQ("07",requireContext().getResources().getString(R.string.faq_7), requireContext().getResources().getString(R.string.faq_7_answer)));
        list.add(new FAQ("08",requireContext().getResources().getString(R.string.faq_8), requireContext().getResources().getString(R.string.faq_8_answer)));
        list.add(new FAQ("09",requireContext().getResources().getString(R.string.faq_9), requireContext().getResources().getString(R.string.faq_9_answer)));

        // The list is complete before it is submitted, so the progress bar can be faded out right
        // away.
        adapter.submitList(list);
        setProcessing(false);
    }


    /**
     * Builds a support email: the subject is the app label and version name, and the body holds
     * the user's stored name, id and country followed by an opening greeting.
     */
    private void showEmailIntent() {
        String emailAddress = getString(R.string.support_email);
        Context context = requireActivity();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String appName = "";
        String version = "";
        // If either lookup fails, its value stays empty. For example, a label of "App" with a
        // failed version lookup gives the subject "App ".
        try {
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            version = pm.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String emailSubject = appName + " " + version;

        // Name and id default to null, and Java string concatenation writes a missing one as the
        // text "null". Country defaults to an empty string.
        String username = savep.getString("name", null);
        String emailBody = "User Name: " + username + "\n" +
                "User: " + savep.getString("objectid", null) + "\n" +
                "Country: " + savep.getString("country", "") + "\n\n" +
                "Dear mCrypto,\n\n";

        // ACTION_SENDTO with a bare "mailto:" URI limits the handlers to email apps; the
        // recipient, subject and body go in as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // Wrapping the intent in a chooser shows the app picker each time, titled "Email via...".
        startActivity(Intent.createChooser(intent, "Email via..."));
    }


    /**
     * Only the spinner is touched. Hiding it is done by fading its alpha to 0 over 100 ms, and its
     * visibility flag is left as it was.
     */
    private void setProcessing(boolean isProcessing) {
        if (isProcessing) {
            binding.progressBar.setVisibility(View.VISIBLE);
        } else {
            binding.progressBar.animate().alpha(0f).setDuration(100);
        }
    }
}
