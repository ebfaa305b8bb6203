/*
 * Drives MainActivity under Robolectric through onboarding, sign-in and the home tab against a
 * running Parse backend. Each test reads what is shown by collecting the text of every TextView
 * under every window root. A test first calls AppStart.newProcess, then sets the network state,
 * the device's ANDROID_ID and the first_use flag, and only then builds the activity.
 * AppStart.settle and TestSupport.waitFor pace the steps that follow. Backend config is changed
 * through config(), and tearDown puts maintenance and min_version back and logs out, so one test's
 * refusals do not carry into the next.
 */
package com.albelor.mcrypto;

import static com.albelor.mcrypto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.albelor.mcrypto.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The start: onboarding, sign-in against the backend stand-in (which must be running) and its
 * refusals, and the main navigation of the home tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest {
    /**
     * Set by launch, or directly by tests that need a different start, and then read by
     * destination, signIn and the assertions.
     */
    MainActivity activity;

    @After
    public void tearDown() throws Exception {
        // Restored first, so a test that fails partway through under another locale does not pass
        // that locale on to the next test.
        Locale.setDefault(Locale.US);
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
        // Puts back the two backend keys some tests change, so a failed assertion cannot leave
        // sign-in refused for later tests.
        config("maintenance", "false");
        config("min_version", "1");
        AppStart.newProcess(); // later test classes build their view models on their own Application
    }

    /**
     * The process reset, network state, ANDROID_ID and first_use are all written before setup()
     * creates, starts and resumes the activity, so they are in place when it starts.
     */
    MainActivity launch(boolean firstUse, String device) throws Exception {
        AppStart.newProcess();
        AppStart.online(true);
        // Each test passes its own device id; refusalsOfTheBackendShowTheirSheets reuses one on
        // purpose to reach the registered-device sheet.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // commit() writes synchronously, so the flag is stored before the activity is built.
        prefs().edit().putBoolean("first_use", firstUse).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WF", Context.MODE_PRIVATE);
    }

    int destination() {
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main);
        return nav.getCurrentDestination().getId();
    }

    /**
     * Joins the text of every TextView under every root, one per line; tests only use contains, so
     * the order does not matter.
     */
    static String screen() {
        StringBuilder text = new StringBuilder();
        for (View root : AppStart.roots()) {
            List<View> views = new ArrayList<>();
            AppStart.collect(root, views);
            for (View view : views) {
                if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Sets one key of the backend's config, as its operator would. */
    static void config(String key, String json) throws Exception {
        // The value is inserted as raw JSON, so callers pass JSON literals: config("min_version",
        // "99") sends {"params":{"min_version":99}}, and "true" sends a boolean.
        TestSupport.master("PUT", "config", "{\"params\":{\"" + key + "\":" + json + "}}");
    }

    void click(int id) {
        List<View> roots = AppStart.roots();
        // Walks from the last root to the first, so when several roots hold a shown view with this
        // id, the one in the latest root is clicked; if none is shown, the test fails with the id.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("not shown: " + id);
    }

    /** Signs in through the picker's result; the screen once the backend has answered. */
    String signIn(String email, String device, String expected) throws Exception {
        // Launches past onboarding, then waits for the expected text, because the backend answers
        // some time after the sign-in call.
        launch(false, device);
        AppStart.settle(1);
        AppStart.signIn(activity, email, "Tester");
        waitFor(() -> screen().contains(expected));
        return screen();
    }

    static String fresh() {
        // nanoTime makes each address unique within the run, so each call signs up a new account.
        return "user" + System.nanoTime() + "@example.com";
    }

    @Test
    public void freshInstallShowsThreeOnboardingPagesThenSignsIn() throws Exception {
        launch(true, "device-onboarding");
        AppStart.settle(1);
        ViewPager2 pager = activity.findViewById(R.id.viewpager2);
        View button = activity.findViewById(R.id.floatingActionButton);
        // Three pages, with the button expected to be visible only on the last one, index 2.
        assertEquals(3, pager.getAdapter().getItemCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            AppStart.settle(1);
            assertEquals("page " + page, page == 2, button.getVisibility() == View.VISIBLE);
        }
        button.performClick();
        AppStart.settle(1);
        assertFalse(prefs().getBoolean("first_use", true));
        // Clicking the button clears first_use and starts an activity for a result.
        assertNotNull("the Google picker is launched", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void newAccountReachesHomeWithPreferencesAndPinnedRewards() throws Exception {
        String screen = signIn(fresh(), "device-" + System.nanoTime(), "Welcome!");
        // user_ip is awaited on its own, because the welcome text can appear before it is stored.
        waitFor(() -> prefs().contains("user_ip"));
        assertEquals(R.id.navigation_home, destination());
        assertEquals(ParseUser.getCurrentUser().getObjectId(), prefs().getString("objectid", null));
        // The 50 coins also appear on the welcome sheet checked below; ref_coin is stored as the
        // string "100".
        assertEquals(50, prefs().getInt("coin", 0));
        assertEquals("100", prefs().getString("ref_coin", null));
        assertEquals("127.0.0.1", prefs().getString("user_ip", null));
        // Four rewards are expected to be pinned in the local datastore.
        assertEquals(4, ParseQuery.getQuery("Reward_List").fromLocalDatastore().count());
        assertTrue("welcome sheet with the sign-up coins", screen.contains("Welcome!") && screen.contains("50 Coins"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_view).getVisibility());
    }

    @Test
    public void noNetworkShowsTheSheetWhoseButtonRetries() throws Exception {
        // This test does not go through launch, which forces the network on; here the network is
        // off when the activity starts.
        AppStart.newProcess();
        AppStart.online(false);
        prefs().edit().putBoolean("first_use", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle(1);
        assertTrue(screen().contains("No internet connection"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The network is turned back on before the retry click, so the retry leads to an activity
        // being started for a result.
        AppStart.online(true);
        click(R.id.positive_button);
        AppStart.settle(1);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusalsOfTheBackendShowTheirSheets() throws Exception {
        // The first sign-up claims this device, and the second, a new account on the same device,
        // is expected to be refused as registered.
        String device = "device-" + System.nanoTime();
        signIn(fresh(), device, "Top offers");
        ParseUser.logOut();
        assertTrue(signIn(fresh(), device, "registered").contains("This device is registered with Tester"));

        // A French default locale triggers the country refusal; it is reset right away, and again
        // in tearDown if an assertion fails first.
        Locale.setDefault(Locale.FRANCE);
        assertTrue(signIn(fresh(), "device-fr-" + System.nanoTime(), "country").contains("not currently available in your country"));
        Locale.setDefault(Locale.US);

        assertTrue(signIn("blocked@example.com", "device-b-" + System.nanoTime(), "blocked").contains("Account blocked"));
        ParseUser.logOut();

        // Raising min_version forces the update sheet; the value goes back to 1 right after, so
        // the next sign-ins pass that check.
        config("min_version", "99");
        assertTrue(signIn(fresh(), "device-v-" + System.nanoTime(), "Update").contains("Update required"));
        // A browser activity with a VIEW filter for https lets the store link resolve, which
        // resolveActivity checks below.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        click(R.id.positive_button);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.albelor.mcrypto", store.getDataString());
        assertEquals(browser, activity.getPackageManager().resolveActivity(store, 0).activityInfo.getComponentName());
        ParseUser.logOut();
        config("min_version", "1");

        // Maintenance is set last because it refuses every sign-in after it; tearDown clears it.
        config("maintenance", "true");
        assertTrue(signIn(fresh(), "device-m-" + System.nanoTime(), "maintenance").contains("Under maintenance"));
    }

    @Test
    public void aSessionExpiredBeforeTheStartOffersSignInAgain() throws Exception {
        ParseUser user = TestSupport.signUp("expired-", 0);
        // Finds the session by its token with a URL-encoded where clause, then deletes it, so the
        // token the client holds no longer matches a session when the app starts.
        String where = URLEncoder.encode("{\"sessionToken\":\"" + user.getSessionToken() + "\"}", "UTF-8");
        JSONObject sessions = new JSONObject(TestSupport.master("GET", "sessions?where=" + where, null));
        TestSupport.master("DELETE", "sessions/" + sessions.getJSONArray("results").getJSONObject(0).getString("objectId"), null);

        launch(false, "device-" + System.nanoTime());
        // The sign-in button text shows, and no user is left signed in.
        waitFor(() -> screen().contains(activity.getString(R.string.continue_google)));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void activeVpnDeniesAccess() throws Exception {
        AppStart.newProcess();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The active network reports VPN transport before the activity is built.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        prefs().edit().putBoolean("first_use", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen().contains("Access denied"));
    }

    @Test
    public void homeTabsBottomBarBackAndBadge() throws Exception {
        signIn("demo@example.com", "device-home-" + System.nanoTime(), "Top offers");
        assertEquals(R.id.navigation_home, destination());
        RecyclerView topOffers = activity.findViewById(R.id.topOffersRecycler);
        RecyclerView offers = activity.findViewById(R.id.offersRecycler);
        // Waits for both lists to fill, with at least one top offer and two offers, since two
        // offers are clicked below.
        waitFor(() -> topOffers.getChildCount() > 0 && offers.getChildCount() > 1);
        String home = screen();
        assertTrue(home.contains(String.valueOf(ParseUser.getCurrentUser().getInt("Coin"))));
        assertTrue(home.contains("200 Coins") && home.contains("Surveys"));

        int uncollected = 0;
        // Counts the uncollected Scratch cards on the backend, to compare with the badge number.
        for (ParseObject card : ParseQuery.getQuery("Scratch").find()) if (!card.getBoolean("Collected")) uncollected++;
        BottomNavigationView bar = activity.findViewById(R.id.nav_view);
        // The badge is awaited until it exists and shows more than zero, and only then is its
        // number compared.
        waitFor(() -> bar.getBadge(R.id.navigation_scratch) != null && bar.getBadge(R.id.navigation_scratch).getNumber() > 0);
        assertEquals(uncollected, bar.getBadge(R.id.navigation_scratch).getNumber());

        topOffers.getChildAt(0).performClick();
        AppStart.settle(1);
        // Tapping the first top offer shows its task id, and the positive button then opens the
        // offer's link.
        assertTrue(screen().contains("Task Id :task-1"));
        click(R.id.positive_button);
        Intent earn = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://offers.example/t/1", earn.getDataString());
        offers.getChildAt(0).performClick();
        AppStart.settle(1);
        assertTrue("the CPX wall", screen().contains("CPX surveys"));
        // The second offer opens its link straight away instead of showing a sheet.
        offers.getChildAt(1).performClick();
        assertEquals("https://offers.example/toro", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.profile).performClick();
        AppStart.settle(1);
        // Opening the profile hides the bottom bar, and pressing back shows it again.
        assertEquals(View.GONE, bar.getVisibility());
        activity.onBackPressed();
        AppStart.settle(1);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.setSelectedItemId(R.id.navigation_invite);
        AppStart.settle(1);
        // Back from another tab returns to home instead of leaving the app.
        activity.onBackPressed();
        AppStart.settle(1);
        assertEquals(R.id.navigation_home, destination());

        activity.onBackPressed();
        AppStart.settle(1);
        // Back on home asks for confirmation, and the positive button finishes the activity.
        assertTrue(screen().contains("Leave mCrypto?"));
        click(R.id.positive_button);
        assertTrue(activity.isFinishing());
    }
}
