/*
 * Decides where the app goes at launch and signs the user in on the way. A VPN stops the app, a
 * first launch goes to onboarding, a signed-out user goes through Google sign-in and then a Parse
 * cloud login, and a signed-in user goes straight to fetching startup data. The Google ID token
 * flows through parseLogin, then become_user with the returned session token, then getData.
 * getData saves a positional result array into shared preferences, replaces the locally pinned
 * reward list and navigates home. setProcessing switches between the progress bar and the
 * non-cancelable "continue with Google" sheet, whose tap restarts authentication.
 */
package com.albelor.mcrypto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.EncryptDecrypt;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.Utils;
import com.albelor.mcrypto.UtilsParse;
import com.albelor.mcrypto.UtilsSystemInfo;
import com.albelor.mcrypto.bottomsheets.ContinueGoogleBottomSheet;
import com.albelor.mcrypto.bottomsheets.MaintenanceBottomSheet;
import com.albelor.mcrypto.bottomsheets.NoInternetBottomSheet;
import com.albelor.mcrypto.bottomsheets.WarningBottomSheet;
import com.albelor.mcrypto.databinding.FragmentSplashScreenBinding;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Parse and sign-in callback checks isAdded() first, because results can arrive after this
 * fragment has been detached, and requireActivity() or the binding would then fail.
 */
public class SplashScreenFragment extends Fragment {


    /**
     * The preferences named "WF" hold the user profile and server config. The single editor below
     * commits synchronously, so values are readable as soon as a callback moves on.
     */
    SharedPreferences savep;
    SharedPreferences.Editor editor;
    FragmentSplashScreenBinding binding;
    NavController navController;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * The cached Google account; when it is non-null, authentication reuses its ID token instead
     * of opening the sign-in screen. It is reset to null after login errors, so the next attempt
     * launches the full sign-in intent.
     */
    GoogleSignInAccount account;
    AppViewModel appViewModel;
    /**
     * One reused, non-cancelable sheet; setProcessing(false, true) shows it and any
     * setProcessing(true, ...) call dismisses it.
     */
    ContinueGoogleBottomSheet continueGoogleBottomSheet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The NavController is looked up here because onCreateView may navigate right away.
        navController = NavHostFragment.findNavController(SplashScreenFragment.this);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        // Starts the advertising id generation with an empty callback; parseLogin later reads the
        // stored value through getAdvertisingId.
        appViewModel.generateAdvertisingId(advertisingId -> {});

        try {
            continueGoogleBottomSheet = new ContinueGoogleBottomSheet();
            continueGoogleBottomSheet.setCancelable(false);
        } catch (Exception ignored) {

        }
        savep = requireActivity().getSharedPreferences("WF", Context.MODE_PRIVATE);
        editor = savep.edit();
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), appViewModel.getGso());
        // This returns null when no Google account has signed in to this app, which sends
        // authenticateGoogleUser to the sign-in intent.
        account = GoogleSignIn.getLastSignedInAccount(requireContext());


        requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.primary));
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.primary));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSplashScreenBinding.inflate(inflater, container, false);

        // The listener is attached before any branch runs, so a tap on the continue sheet reruns
        // the whole authentication path.
        continueGoogleBottomSheet.setOnItemClickListener(view -> {
            authenticateGoogleUser();
        });

        // Checks run in order: VPN, then first use, then authentication; only an authenticated
        // user with no VPN reaches getData. popBackStack before navigate keeps the splash out of
        // the back stack.
        if (appViewModel.isVPNActive()) {
            showVPNAlertDialog();
        } else if (appViewModel.isFirstUse()) {
            navController.popBackStack();
            navController.navigate(R.id.onboardingFragment);
        } else if (!appViewModel.isUserAuthenticated()) {
            navController.popBackStack();
            authenticateGoogleUser();
        } else {
            setProcessing(true, false);
            getData();
        }
        return binding.getRoot();
    }

    /**
     * Checks the network first, then Utils.VPN(), and only then signs in. With no network, a
     * non-cancelable sheet is shown whose button calls this method again, so retries repeat until
     * the network is back.
     */
    private void authenticateGoogleUser() {
        setProcessing(true, false);
        if (!Utils.IsNetworkConnected(requireActivity())) {
            setProcessing(false, false);
            // Showing a DialogFragment after the state has been saved throws
            // IllegalStateException, so the sheet is skipped in that case.
            if (!isStateSaved()) {
                NoInternetBottomSheet noInternetBottomSheet = new NoInternetBottomSheet();
                noInternetBottomSheet.show(getChildFragmentManager(), "NoInternetBottomSheet");
                noInternetBottomSheet.setCancelable(false);

                noInternetBottomSheet.setOnButtonClickListener(view -> authenticateGoogleUser());
            }
        } else if (Utils.VPN()) {
            setProcessing(false, false);
            showWarningBottomSheet(getResources().getString(R.string.vpn_detected), getResources().getString(R.string.vpn_new_desc));
        } else {
            setProcessing(true, false);
            // With a cached account, the flow skips the Google UI and goes straight to parseLogin;
            // otherwise the sign-in result arrives later in googleLogin.
            if (account != null) {
                parseLogin(account.getIdToken());
            } else {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                googleLogin.launch(signInIntent);
            }
        }

    }

    /**
     * A blocking warning whose only exit is the positive button, which finishes the activity. It
     * is silently skipped once the state is saved.
     */
    private void showWarningBottomSheet(String title, String subtitle) {
        if (isStateSaved()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        WarningBottomSheet warningBottomSheet = new WarningBottomSheet();
        warningBottomSheet.setCancelable(false);
        warningBottomSheet.setArguments(bundle);
        warningBottomSheet.show(getChildFragmentManager(), "WarningBottomSheet");
        warningBottomSheet.setOnPositiveButtonClickListener(view -> requireActivity().finish());
    }

    /**
     * Blocking warning whose button opens url with ACTION_VIEW, then finishes.
     */
    private void showWarningBottomSheet(String title, String subtitle, String url) {
        if (isStateSaved()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        WarningBottomSheet warningBottomSheet = new WarningBottomSheet();
        warningBottomSheet.setCancelable(false);
        warningBottomSheet.setArguments(bundle);
        warningBottomSheet.show(getChildFragmentManager(), "WarningBottomSheet");
        warningBottomSheet.setOnPositiveButtonClickListener(view -> {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    requireActivity().finish();
                }
        );
    }

    /**
     * For example, setProcessing(false, false) only hides the progress bar, which is used before a
     * warning sheet. setProcessing(false, true) also shows the continue sheet, unless it is
     * already added or the state is saved. The navigation bar turns white while the sheet is up
     * and back to primary when it is dismissed.
     */
    private void setProcessing(boolean isProcessing, boolean showContinue) {
        Log.e("TAG", "setProcessing: " + isProcessing);
        if (isProcessing) {
            if (continueGoogleBottomSheet.isAdded()) {
                // dismissAllowingStateLoss is used because this method runs from async callbacks
                // that may fire after the state has been saved.
                continueGoogleBottomSheet.dismissAllowingStateLoss();
                if (getActivity() != null) {
                    requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.primary));
                }
                Log.e("TAG", "setProcessing: DISMISSING BOTTOM SHEET");

            }
            binding.progressBar2.setVisibility(View.VISIBLE);
        } else {
            if (!isStateSaved() && !continueGoogleBottomSheet.isAdded() && showContinue) {
                continueGoogleBottomSheet.show(getChildFragmentManager(), "ContinueGoogleBottomSheet");
                if (getActivity() != null) {
                    requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.white));
                }
            }
            binding.progressBar2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the app version code as a string and the debug flag. The reply is a positional
     * ArrayList whose index 0 is a status word and whose other indexes depend on that status.
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("version", String.valueOf(new UtilsSystemInfo(requireContext()).getAppVersionCode()));
        params.put("debug", new UtilsSystemInfo(requireContext()).isDebugEnabled());
        ParseCloud.callFunctionInBackground("getdata_v2", params, new FunctionCallback<ArrayList>() {
            @Override
            public void done(ArrayList result, ParseException e) {
                if (!isAdded()) return;
                if (e == null) {
                    // For "block", index 1 is the user id shown in the message; for "update",
                    // index 1 is the URL opened by the warning button. A status not matched here
                    // leaves the screen as it is, with the progress bar still showing.
                    if (result.get(0).equals("block")) {
                        showWarningBottomSheet(getResources().getString(R.string.account_blocked), "We found suspicious activity on your account.\n\nThe following activity is not allowed in the app.\n▶ Using of VPN/Proxy method.\n▶ Add fraud referral to earn referral coins\n▶ Doing a cheating/hacking method to earn coins \n\n UserID - " + result.get(1));
                    } else if (result.get(0).equals("update")) {
                        showWarningBottomSheet(getResources().getString(R.string.update_required), getResources().getString(R.string.update_desc), String.valueOf(result.get(1)));
                    } else if (result.get(0).equals("maintance")) {
                        if (!isStateSaved()) {
                            MaintenanceBottomSheet maintenanceBottomSheet = new MaintenanceBottomSheet();
                            maintenanceBottomSheet.show(getChildFragmentManager(), "MaintenanceBottomSheet");
                        }
                    } else if (result.get(0).equals("invalid_device")) {
                        showWarningBottomSheet(getResources().getString(R.string.signup_fail), getResources().getString(R.string.signup_fail_desc));
                    } else if (result.get(0).equals("success")) {
                        Log.e("TAG", "done: RESULT 10 PT : " + result.get(10));

                        // Indexes 1 to 21 map to fixed preference keys, and each cast must match
                        // the server's type or a ClassCastException is thrown. For example,
                        // result.get(1) = 250 stores "coin" = 250. Index 5 is the reward list used
                        // below and index 22 is the user IP.
                        editor.putInt("coin", (Integer) (result.get(1))).putString("applink", String.valueOf(result.get(2))).putInt("redeem", (Integer) result.get(3)).putBoolean("isRated", (Boolean) result.get(4)).putBoolean("rate_enable", (Boolean) result.get(6)).putString("rateus", String.valueOf(result.get(7))).putString("ref_coin", String.valueOf(result.get(8))).putString("test_data", String.valueOf(result.get(9))).putBoolean("playtime", (Boolean) result.get(10)).putBoolean("apptask_show", (Boolean) result.get(11)).putBoolean("playtime_show", (Boolean) result.get(12)).putString("leaderboard_json", String.valueOf(result.get(13))).putBoolean("isTest", (Boolean) result.get(14)).putString("gaid", String.valueOf(result.get(15)))
                                .putInt("video_limit", (Integer) result.get(16))
                                .putBoolean("show_scratch", (Boolean) result.get(17))
                                .putString("blog_link", String.valueOf(result.get(18)))
                                .putString("blog_title", String.valueOf(result.get(19)))
                                .putString("ref_comm", String.valueOf(result.get(20)))
                                .putString("playtime_type", String.valueOf(result.get(21)))
                                .commit();

                        appViewModel.setUserIp((String) result.get(22));


                        // Replace the locally pinned reward list with the one from the server, then go home
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward_List");
                        // The query reads only objects already pinned on the device, not the
                        // server.
                        query.fromLocalDatastore();
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(@Nullable List<ParseObject> list, @Nullable ParseException e) {
                                if (!isAdded()) return;
                                // The old list is unpinned only when the local query succeeded.
                                // pin_onject runs either way, so the server's list is still pinned
                                // after a failed local read.
                                if (e == null) {
                                    ParseObject.unpinAllInBackground(list);
                                }
                                pin_onject();
                            }

                            private void pin_onject() {
                                Log.e("TAG", "pin_onject: GOTO HOME");
                                // Index 5 must be a List of ParseObject. After pinning it, the
                                // installation is linked to the user, the live data subscriptions
                                // start and navigation goes home with the splash popped. A
                                // non-list throws with the actual class name.
                                Object list = result.get(5);
                                if (list instanceof List<?>) {
                                    ParseObject.pinAllInBackground((List<ParseObject>) list);

                                    UtilsParse.associateInstallationWithUser();
                                    appViewModel.subscribeUserLiveData();
                                    appViewModel.subscribeScratchLiveData();
                                    navController.popBackStack();
                                    navController.navigate(R.id.navigation_home);

                                } else {
                                    throw new ClassCastException("Expected a List<ParseObject>, but got " + list.getClass().getName());
                                }
                            }
                        });
                    }
                } else {
                    // Only this exact message clears the local user, installation link and all
                    // preferences, then offers sign-in again. Any other error is reported and the
                    // activity finishes.
                    if (e.getMessage().equals("Invalid session token")) {
                        try {
                            UtilsParse.removeUserFromInstallation();
                            ParseUser.logOut();
                            editor.clear().commit();
                        } catch (Exception exception) {
                            throw new RuntimeException(exception);
                        }
                        // Once local state is cleared, the continue sheet is shown so the user can
                        // sign in again.
                        setProcessing(false, true);
                    } else {
                        try {
                            // The report uses the stored objectid, or the device id when none is
                            // stored. Failures while reporting or showing the toast are swallowed
                            // so that finish() still runs.
                            Utils.bug(savep.getString("objectid", String.valueOf(new UtilsSystemInfo(requireContext()).getDeviceId())), "login_getdata", String.valueOf(e.getMessage()));
                            Utils.ShowToast(requireActivity(), "Server down! try again later");
                        } catch (Exception ignored) {
                        }
                        requireActivity().finish();
                    }

                }

            }

        });
    }

    /**
     * Non-cancelable, and its OK button finishes the activity, so a detected VPN leaves no way
     * forward.
     */
    private void showVPNAlertDialog() {
        new MaterialAlertDialogBuilder(requireContext()).setTitle(getResources().getString(R.string.access_denied)).setIcon(R.drawable.ic_error).setMessage(getResources().getString(R.string.vpn_new_desc)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> requireActivity().finish()).show();

    }

    /**
     * The colours are applied again on resume, since the sheets switch the navigation bar between
     * white and primary.
     */
    @Override
    public void onResume() {
        super.onResume();
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.primary));
        requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.primary));
    }

    /**
     * The launcher is registered as a field initializer, so registration happens before the
     * fragment starts, as the Activity Result API requires. For a non-OK result, the
     * "googleSignInStatus" extra is reported as the error.
     */
    ActivityResultLauncher<Intent> googleLogin = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (!isAdded()) return;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            Bundle bundle = result.getData().getExtras();
            if (bundle != null) {
                showLoginError("400", bundle.get("googleSignInStatus").toString());
                Log.e("TAG", "400: " + bundle.get("googleSignInStatus").toString());
            }

        }
    });

    /**
     * getResult(ApiException.class) rethrows a failed sign-in as ApiException, and its status code
     * is passed on to showLoginError.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            account = completedTask.getResult(ApiException.class);
            parseLogin(account.getIdToken());
        } catch (ApiException e) {
            showLoginError(String.valueOf(e.getStatusCode()), e.getMessage());
        }
    }

    /**
     * Brings back the continue sheet and shows a toast. It revokes Google access and drops the
     * cached account, so the next attempt shows the account picker instead of reusing a rejected
     * token.
     */
    private void showLoginError(String statusCode, String errorMessage) {
        if (!isAdded()) return;
        setProcessing(false, true);
        Toast.makeText(requireContext(), "Login Error: Unable to authenticate", Toast.LENGTH_SHORT).show();
        mGoogleSignInClient.revokeAccess();
        account = null;
    }

    /**
     * Adds the advertising id, the ID token and the stored referrer to the Utils.getDataSet JSON,
     * using "nope" when no referrer is stored. The JSON is encrypted and sent, and the token also
     * goes as a separate plain parameter. A JSONException is only logged, and the request is still
     * sent.
     */
    private void parseLogin(String idToken) {
        JSONObject data = Utils.getDataSet(requireContext());

        try {
            data.put("advertisingId", appViewModel.getAdvertisingId());
            data.put("token", idToken);
            data.put("ref", savep.getString("referrer", "nope"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedData = EncryptDecrypt.getEncryptedData(String.valueOf(data));
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("data", encryptedData);
        parameters.put("token", String.valueOf(idToken));
        ParseCloud.callFunctionInBackground("google_login_v2", parameters, new FunctionCallback<ArrayList>() {
            @Override
            public void done(ArrayList r, ParseException e) {
                if (!isAdded()) return;
                // Processing stops before the branches so that warnings appear with the progress
                // bar hidden; the success path starts it again in become_user.
                setProcessing(false, false);
                if (e == null) {
                    // On "success", index 1 is the Parse session token. On "taken_device", indexes
                    // 1 and 2 are put into the message. Any other status is logged and shown as a
                    // generic failure.
                    if (r.get(0).equals("success")) {
                        become_user(String.valueOf(r.get(1)));
                    } else if (r.get(0).equals("no_country")) {
                        showWarningBottomSheet(getResources().getString(R.string.access_denied), "App is not currently available in your country.");
                    } else if (r.get(0).equals("invalid_device")) {
                        showWarningBottomSheet(getResources().getString(R.string.signup_fail), "You cannot use this device");
                    } else if (r.get(0).equals("taken_device")) {
                        showWarningBottomSheet(getResources().getString(R.string.signup_fail), "This device is registered with " + r.get(1) + "(" + r.get(2) + ")  account. Login in with same account.");
                    } else {
                        Log.e("TAG", "Error: " + r.get(0));
                        showWarningBottomSheet(getResources().getString(R.string.signup_fail), "Something went wrong!");
                    }
                } else {
                    setProcessing(false, true);
                    Log.e("abcd", Objects.requireNonNull(e.getMessage()));
                    // Any message containing "invalid_token", in any case, logs the user out,
                    // clears all preferences and drops the cached account. The continue sheet
                    // shown just above then restarts sign-in from scratch.
                    if (Objects.requireNonNull(e.getMessage()).toLowerCase().contains("invalid_token")) {
                        UtilsParse.removeUserFromInstallation();
                        ParseUser.logOut();
                        editor.clear().commit();
                        account = null;
                    } else {
                        // Other errors are reported under the stored objectid, or ANDROID_ID when
                        // none is stored, and the user can retry from the continue sheet.
                        Utils.bug(String.valueOf(savep.getString("objectid", String.valueOf(Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID)))), "trucaller_login_getdata", String.valueOf(e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * becomeInBackground checks the session token and makes that user the current ParseUser.
     * Profile fields are copied into preferences before getData continues the startup. A null user
     * brings back the continue sheet with a toast.
     */
    private void become_user(String sessionToken) {
        setProcessing(true, false);
        ParseUser.becomeInBackground(sessionToken, (user, e) -> {
            if (!isAdded()) return;
            if (user != null) {
                editor.putString("objectid", user.getObjectId()).putString("name", user.getString("Name")).putString("mobile", user.getString("Mobile")).putString("country", user.getString("Country")).putString("group", user.getString("Group")).putBoolean("test", user.getBoolean("Test")).putInt("coin", user.getInt("Coin")).putString("pic", user.getString("pic")).putString("refcode", user.getString("Refferal")).commit();
                getData();
            } else {
                setProcessing(false, true);
                Utils.ShowToast(requireActivity(), "Server down! try again later");
            }
        });


    }


}
