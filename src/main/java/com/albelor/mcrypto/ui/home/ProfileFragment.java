/*
 * Builds the profile screen. A header shows the name, object id and picture of the user object
 * from the shared view model, and a menu routes each entry to a navigation action, a browser tab,
 * or the logout flow. The user observer is added in onResume and removed in onPause, so it only
 * runs while the screen is in the foreground and it fills uid for the copy-to-clipboard action.
 * Both logout and account deletion end in logout(), which signs out of Google, then clears the
 * Parse installation link and session, then restarts MainActivity.
 */
package com.albelor.mcrypto.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.albelor.mcrypto.AppRepository;
import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.UtilsParse;
import com.albelor.mcrypto.adapters.ProfileMenuAdapter;
import com.albelor.mcrypto.adapters.SocialMenuAdapter;
import com.albelor.mcrypto.bottomsheets.AccountDeleteBottomSheet;
import com.albelor.mcrypto.bottomsheets.ExitBottomSheet;
import com.albelor.mcrypto.databinding.FragmentProfileBinding;
import com.albelor.mcrypto.models.ProfileMenu;
import com.albelor.mcrypto.ui.MainActivity;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    FragmentProfileBinding binding;
    AppViewModel appViewModel;
    NavController navController;
    ProfileMenuAdapter profileMenuAdapter;
    SocialMenuAdapter socialMenuAdapter;
    /**
     * Object id of the current user, set by the live-data observer; while it is null, tapping the
     * header does nothing.
     */
    String uid;
    public ProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel=new ViewModelProvider(requireActivity()).get(AppViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding= FragmentProfileBinding.inflate(inflater,container,false);
        binding.topAppBar.setNavigationOnClickListener(view-> navController.popBackStack());

        profileMenuAdapter=new ProfileMenuAdapter(requireContext());
        binding.recyclerViewProfileMenu.setHasFixedSize(false);
        binding.recyclerViewProfileMenu.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false));
        binding.recyclerViewProfileMenu.setAdapter(profileMenuAdapter);

        socialMenuAdapter=new SocialMenuAdapter(requireContext());
        binding.recyclerViewSocialMenu.setHasFixedSize(false);
        binding.recyclerViewSocialMenu.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false));
        binding.recyclerViewSocialMenu.setAdapter(socialMenuAdapter);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is filled before the click listener is attached, and the listener is set on the
        // adapter, not on the RecyclerView.
        populateProfileMenu();
        binding.userInfoContainer.setOnClickListener(view12-> copyUserId());
        // Tapping the profile picture opens the profile details screen.
        binding.dp.setOnClickListener(view13 -> navController.navigate(ProfileFragmentDirections.actionProfileFragmentToProfileDetailsFragment()));
        profileMenuAdapter.setOnItemClickListener(new ProfileMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ProfileMenu profileMenu) {
                // Each of the seven entries added in populateProfileMenu has a case here; any
                // other id is ignored.
                switch (profileMenu.getId()) {
                    case CRYPTO_NEWS:
                        openCustomBrowser("https://news.example");
                        break;
                    case ACCOUNT_HISTORY:
                        navController.navigate(R.id.action_profileFragment_to_accountHistoryFragment);
                        break;
                    case MY_REWARDS:
                        navController.navigate(R.id.action_profileFragment_to_rewardsHistoryFragment);
                        break;
                    case PRIVACY:
                        openCustomBrowser("https://legal.example/policy.html");
                        break;
                    case HELP_AND_FAQ:
                        // No type is set on this action, so the FAQ screen receives the default
                        // "general".
                        navController.navigate(ProfileFragmentDirections.actionProfileFragmentToFaqFragment());
                        break;

                    case LOGOUT:
                        showConfirmLogout();
                        break;
                    case DELETE_ACCOUNT:
                        processDeleteAccount();
                        break;
                }
            }
        });
    }

    /**
     * The sheet is shown first and its listener attached after. Its button runs the same logout()
     * as the logout confirmation.
     */
    private void processDeleteAccount() {
        AccountDeleteBottomSheet bottomSheet = new AccountDeleteBottomSheet();
        bottomSheet.show(getChildFragmentManager(), AccountDeleteBottomSheet.TAG);
        bottomSheet.setOnButtonClickListener(view -> {
            logout();
        });
    }

    /**
     * Opens the page in a Custom Tab built with default settings, on top of the current activity.
     */
    private void openCustomBrowser(String uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

        // Launch the Custom tabs activity with the URI
        customTabsIntent.launchUrl(requireActivity(), Uri.parse(uri));
    }

    /**
     * Copies the user id as plain text with the label "text" and confirms with a toast; nothing
     * happens before the observer has set uid.
     */
    private void copyUserId() {
        if(uid!=null){
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", uid);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), "UserID Copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Insertion order is display order, with Delete Account and Logout last.
     */
    private void populateProfileMenu() {
        List<ProfileMenu> list=new ArrayList<>();
        list.add(new ProfileMenu(AppRepository.ProfileMenuEnum.CRYPTO_NEWS,"Crypto News",R.drawable.ic_crypto_news));
        list.add(new ProfileMenu(AppRepository.ProfileMenuEnum.ACCOUNT_HISTORY,"Account History",R.drawable.ic_notes));
        list.add(new ProfileMenu(AppRepository.ProfileMenuEnum.MY_REWARDS,"My Rewards",R.drawable.ic_prize));
        list.add(new ProfileMenu(AppRepository.ProfileMenuEnum.PRIVACY,"Privacy",R.drawable.ic_lock));
        list.add(new ProfileMenu(AppRepository.ProfileMenuEnum.HELP_AND_FAQ,"Help & FAQ",R.drawable.ic_info));
        list.add(new ProfileMenu(AppRepository.ProfileMenuEnum.DELETE_ACCOUNT,"Delete Account",R.drawable.delete_account));
        list.add(new ProfileMenu(AppRepository.ProfileMenuEnum.LOGOUT,"Logout",R.drawable.ic_logout));

        profileMenuAdapter.submitList(list);

    }



    /**
     * The sheet's title, subtitle and button text go in as arguments set before show; confirming
     * runs logout().
     */
    private void showConfirmLogout() {
        Bundle bundle = new Bundle();
        bundle.putString("title",getResources().getString(R.string.logout_title));
        bundle.putString("subtitle",getResources().getString(R.string.logout_desc));
        bundle.putString("button",getResources().getString(R.string.logout_button));

        ExitBottomSheet bottomSheet = new ExitBottomSheet();
        bottomSheet.setArguments(bundle);
        bottomSheet.show(getChildFragmentManager(), "ExitBottomSheet");
        bottomSheet.setOnItemClickListener(view -> logout());
    }

    /**
     * Google sign-out runs asynchronously. Because the listener is registered with the activity,
     * it is dropped if the activity stops first. It does not check whether the task succeeded.
     */
    private void logout() {
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), appViewModel.getGso());
        mGoogleSignInClient.signOut().addOnCompleteListener(requireActivity(), task -> {
            // Parse cleanup happens only after Google sign-out completes. The current activity is
            // then finished and MainActivity is started anew.
            UtilsParse.removeUserFromInstallation();
            ParseUser.logOut();
            requireActivity().finish();
            startActivity(new Intent(requireContext(), MainActivity.class));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both system bars are set to white on every resume.
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.white));
        requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.white));
        // The observer's owner is the activity, not this fragment, which is why onPause removes
        // it. Without that, each resume would add one more observer. Because LiveData delivers its
        // latest value to a new observer, the header refreshes on each resume.
        appViewModel.getLiveUserData().observe(requireActivity(), object -> {
            uid = object.getObjectId();
            Log.e("TAG", "onResume: "+object );
            // Any exception while filling the header views is swallowed. The email view is given
            // the object id, not an email address.
            try {
                binding.fullname.setText(String.valueOf(object.getString("Name")));
                binding.email.setText(object.getObjectId());
                Glide.with(this)
                        .load(object.getString("pic"))
                        .skipMemoryCache(false)
                        .into(binding.dp);
            }catch (Exception ignored){}
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every observer of this LiveData whose owner is the activity, including the one
        // added in onResume.
        appViewModel.getLiveUserData().removeObservers(requireActivity());
    }
}
