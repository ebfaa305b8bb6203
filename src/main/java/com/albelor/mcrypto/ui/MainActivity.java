/*
 * Hosts the app's navigation graph and reacts to every destination change. On each change it shows
 * or hides the bottom navigation bar with slide animations, switches window colours between a
 * primary look for splash and onboarding and a white look elsewhere, and starts library setup on
 * the first visit to home. The AppViewModel, scoped to this activity, supplies the authentication
 * state, the CPX setup, and the scratch-card list that drives the scratch tab's badge while the
 * activity is resumed. Back presses are routed by the last destination id recorded in desId.
 */
package com.albelor.mcrypto.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.bottomsheets.ExitBottomSheet;
import com.albelor.mcrypto.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {
    NavController navController;
    AppViewModel appViewModel;
    /**
     * Holds the last destination id seen by the listener, and onBackPressed decides from it. It
     * stays 0 until the first destination change arrives.
     */
    int desId;
    /**
     * Set once library setup has run, so later visits to the home destination do not repeat it.
     */
    boolean isInitialised = false;
    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the window draws behind the system
        // bars from the start. setTheme then pads the root to make up for the bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // Initialize AppViewModel
        appViewModel = new ViewModelProvider(this).get(AppViewModel.class);

        // Inflate and set content view using ViewBinding
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Hide the bottom navigation bar initially with animation
        binding.navView.setItemIconTintList(null);
        // The bar starts hidden, and the destination listener shows it only for the four tab
        // destinations.
        binding.navView.setVisibility(View.GONE);
        binding.navView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_down));

        // Configure system bars for edge-to-edge
        setTheme();

        // Set up Navigation Component
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        // Tapping a tab now navigates to the destination whose id matches that menu item.
        NavigationUI.setupWithNavController(binding.navView, navController);

        // Handle bottom navigation visibility based on current destination
        navController.addOnDestinationChangedListener((navController, navDestination, bundle) -> {
            // Recorded here so onBackPressed can route by it later.
            desId = navDestination.getId();
            // Initialize libraries on home destination
            if (desId == R.id.navigation_home && !isInitialised) {
                isInitialised = true;
                initialiseAllLibraries();
            }

            // Show/hide bottom navigation based on destination
            if (desId == R.id.navigation_home || desId == R.id.navigation_invite || desId == R.id.navigation_redeem || desId == R.id.navigation_scratch) {
                // The slide-up animation plays only when the bar is hidden, so moving between tabs
                // does not replay it.
                if (binding.navView.getVisibility() == View.GONE) {
                    binding.navView.setVisibility(View.VISIBLE);
                    binding.navView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_up));
                }
            } else {
                // Unlike the show branch, this runs on every non-tab destination, even when the
                // bar is already hidden.
                binding.navView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_down));
                binding.navView.setVisibility(View.GONE);
            }
            // Splash and onboarding get the primary background with dark-style bar icons. Every
            // other destination gets white with light-style bar icons.
            if (desId == R.id.splashScreenFragment || desId == R.id.onboardingFragment) {
                setThemeColors(R.color.primary, R.color.primary, false, false);
            } else {
                setThemeColors(R.color.white, R.color.white, true, true);
            }
        });

        // Initialize libraries if user is already authenticated
        if (appViewModel.isUserAuthenticated()) {
            // An already authenticated user gets library setup right away, whichever destination
            // is shown first.
            isInitialised = true;
            initialiseAllLibraries();
        }
    }

    private void setTheme() {
        Window window = getWindow();

        // Enable contrast enforcement for the navigation bar (Android 12+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window.setNavigationBarContrastEnforced(true);
        }

        // Apply window insets to handle status/navigation bars
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            // Uses the larger of the system-bar and keyboard bottom insets so content stays above
            // whichever is taller. For example, a 48-pixel navigation bar and a 700-pixel keyboard
            // give 700 pixels of bottom padding.
            int paddingBottom = Math.max(systemBars.bottom, imeInsets.bottom);
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, paddingBottom);
            // Consuming the insets stops them from reaching child views, so this root padding is
            // the only inset handling.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private void setThemeColors(int backgroundColorRes, int navBarColorRes, boolean isLightStatusBar, boolean isLightNavBar) {
        Window window = getWindow();

        // Set background color
        View rootView = binding.getRoot();
        rootView.setBackgroundColor(ContextCompat.getColor(this, backgroundColorRes));

        // Set navigation bar color and appearance
        window.setNavigationBarColor(getColor(navBarColorRes));

        // Adjust status bar and navigation bar icons for light themes
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(isLightStatusBar);
        windowInsetsController.setAppearanceLightNavigationBars(isLightNavBar);
    }

    private void initialiseAllLibraries() {
        Log.e("TAG", "initialiseAllLibraries: ");
        appViewModel.initialiseCPX();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Observe scratch cards for badge updates
        appViewModel.getScratchCards().observe(this, list -> {
            // Counts cards not yet collected. For example, three cards with one collected give a
            // badge of 2.
            int count = (int) list.stream().filter(e -> !e.isCollected()).count();
            setScratchBadge(count);
        });
    }

    /**
     * A zero count hides the badge instead of removing it, so getOrCreateBadge reuses the same
     * badge when uncollected cards appear again.
     */
    private void setScratchBadge(int count) {
        if (count > 0) {
            binding.navView.getOrCreateBadge(R.id.navigation_scratch).setNumber(count);
            binding.navView.getOrCreateBadge(R.id.navigation_scratch).setVisible(true);
            binding.navView.getOrCreateBadge(R.id.navigation_scratch).setBackgroundColor(ContextCompat.getColor(this, R.color.pink_100));
            binding.navView.getOrCreateBadge(R.id.navigation_scratch).setBadgeTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            binding.navView.getOrCreateBadge(R.id.navigation_scratch).setVisible(false);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the observer added in onResume. Removing it here stops a new observer from
        // being stacked on each resume.
        super.onPause();

        // Remove observers to prevent memory leaks
        appViewModel.getScratchCards().removeObservers(this);
    }

    @Override
    public void onBackPressed() {

        // On home, a confirmation sheet replaces the default back behaviour.
        if (desId == R.id.navigation_home) {
            showBeforeExit();
        } else if (desId == R.id.navigation_scratch || desId == R.id.navigation_invite || desId == R.id.navigation_redeem) {
            // From the other three tabs, back pops the current entry and then navigates to home.
            navController.popBackStack();
            navController.navigate(R.id.navigation_home);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a confirmation dialog before exiting the app when on the home fragment.
     * If confirmed, finishes the activity.
     */
    private void showBeforeExit() {
        Bundle bundle = new Bundle();
        // The sheet's texts are passed as arguments under the keys title, subtitle and button.
        bundle.putString("title", getResources().getString(R.string.exit_title));
        bundle.putString("subtitle", getResources().getString(R.string.exit_desc));
        bundle.putString("button", getResources().getString(R.string.exit_button));
        ExitBottomSheet exitBottomSheet = new ExitBottomSheet();
        exitBottomSheet.setArguments(bundle);
        exitBottomSheet.show(getSupportFragmentManager(), "ExitBottomSheet");
        // The listener is set after show, and any click it reports finishes the activity.
        exitBottomSheet.setOnItemClickListener(view -> {
            finish();
        });
    }
}
