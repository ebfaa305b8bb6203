/*
 * Drives MainActivity end to end under a paused looper. Before each test it signs in the demo
 * account, writes first_use and the user's objectid to the WF preferences, starts the activity,
 * waits for home, taps the profile button, and waits until the header name is filled in. Tests
 * then pick menu rows by title with tapMenu, follow navigation through the NavController, and read
 * the shown screen through current(), which asks the nav host for its primary fragment. Some
 * history tests replace the stored objectid to show another owner's rows while the session stays
 * the demo user's. The tall screen qualifier lets many more rows be laid out at once for texts()
 * to read.
 */
package com.albelor.mcrypto.ui.home;

import static com.albelor.mcrypto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.TestSupport;
import com.albelor.mcrypto.ui.MainActivity;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The profile screen and the screens its menu leads to, reached as the seeded demo user would:
 * signed in, the app started, the profile opened from home. Needs the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h3000dp")
public class ProfileTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    NavController nav;
    /**
     * The signed-in demo user; its objectId is what the header, the clipboard and the support mail
     * are checked against.
     */
    ParseUser user;

    @Before
    public void openProfile() throws Exception {
        // A real login against the backend, so the Parse queries that follow run with this
        // session.
        user = ParseUser.logIn("demo@example.com", "demo-password");
        // Written before the activity starts, so they are in place when the app launches; the
        // history tests later swap objectid to change whose rows are queried.
        prefs().edit().putBoolean("first_use", false).putString("objectid", user.getObjectId()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main);
        waitFor(() -> at(R.id.navigation_home));
        activity.findViewById(R.id.profile).performClick();
        // A non-empty name means the profile's user data has arrived, not just that the
        // destination changed.
        waitFor(() -> at(R.id.profileFragment) && profile().binding.fullname.getText().length() > 0);
    }

    @After
    public void close() {
        // Logs out only when still signed in, since some tests log out themselves, so that no
        // session carries over into the next test.
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
    }

    @Test
    public void headerAndMenuOfTheSignedInUser() {
        ProfileFragment profile = profile();
        assertEquals("Demo User", profile.binding.fullname.getText().toString());
        // The email field is expected to show the user's objectId.
        assertEquals(user.getObjectId(), profile.binding.email.getText().toString());
        assertEquals(List.of("Crypto News", "Account History", "My Rewards", "Privacy", "Help & FAQ", "Delete Account", "Logout"),
                texts(profile.binding.recyclerViewProfileMenu, R.id.title));

        // Tapping the header copies the user id to the clipboard, which is read back below.
        profile.binding.userInfoContainer.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getObjectId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void menuItemsReachTheirTargets() throws Exception {
        tapMenu("Crypto News");
        // Link items start an activity with the URL as its data instead of navigating; the shadow
        // records the intent without launching anything.
        assertEquals("https://news.example", shadowOf(activity).getNextStartedActivity().getData().toString());
        tapMenu("Privacy");
        assertEquals("https://legal.example/policy.html", shadowOf(activity).getNextStartedActivity().getData().toString());

        tapMenu("Help & FAQ");
        waitFor(() -> at(R.id.faqFragment));
        // The FAQ screen is opened with a type argument of general.
        assertEquals("general", nav.getCurrentBackStackEntry().getArguments().getString("type"));
        // Popping back restores the profile, so the next tapMenu finds its menu again.
        nav.popBackStack();
        waitFor(() -> at(R.id.profileFragment));

        tapMenu("Delete Account");
        // The delete item shows a bottom sheet in the profile's child fragment manager rather than
        // navigating.
        waitFor(() -> profile().getChildFragmentManager().findFragmentByTag("AccountDeleteBottomSheet") != null);
    }

    /**
     * Keeps the last three entries, or the whole list when it is shorter: size 5 gives indices 2
     * to 4, size 2 gives both.
     */
    static List<String> last3(List<String> list) {
        return list.subList(Math.max(0, list.size() - 3), list.size());
    }

    @Test
    public void accountHistoryListsTheSeededRowsNewestFirst() throws Exception {
        tapMenu("Account History");
        // The list becoming visible, not just the destination, marks that the query answered and
        // rows are bound.
        waitFor(() -> at(R.id.accountHistoryFragment) && current() instanceof AccountHistoryFragment
                && ((AccountHistoryFragment) current()).binding.recyclerView.getVisibility() == View.VISIBLE);
        AccountHistoryFragment history = (AccountHistoryFragment) current();
        // the seeded rows are the oldest, so they close the list (runs may have added newer ones)
        assertEquals(List.of("Scratch card", "Daily check-in", "Signup bonus"), last3(texts(history.binding.recyclerView, R.id.title)));
        assertEquals(List.of("+1000", "+150", "+50"), last3(texts(history.binding.recyclerView, R.id.coin)));
        assertEquals(View.GONE, history.binding.emptyView.getVisibility());
    }

    @Test
    public void accountHistoryOfAUserWithoutRowsShowsTheEmptyView() throws Exception {
        // Swapping the stored objectid after launch makes the next history query ask for an id
        // with no rows, while the session stays unchanged.
        prefs().edit().putString("objectid", "noRowsUser").commit();
        tapMenu("Account History");
        waitFor(() -> current() instanceof AccountHistoryFragment
                && ((AccountHistoryFragment) current()).binding.emptyView.getVisibility() == View.VISIBLE);
        // An empty result hides the list as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, ((AccountHistoryFragment) current()).binding.recyclerView.getVisibility());
    }

    @Test
    public void aFailedHistoryQueryReturnsToTheProfile() throws Exception {
        // Without a session the backend refuses Gift queries (owner-only class).
        ParseUser.logOut();
        tapMenu("My Rewards");
        // On a refused query the app is expected to toast and return to the profile.
        waitFor(() -> at(R.id.profileFragment) && "Some issue!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myRewardsListsTheSeededGiftsNewestFirst() throws Exception {
        tapMenu("My Rewards");
        waitFor(() -> current() instanceof RewardsHistoryFragment
                && ((RewardsHistoryFragment) current()).binding.recyclerView.getVisibility() == View.VISIBLE);
        RecyclerView list = ((RewardsHistoryFragment) current()).binding.recyclerView;
        assertEquals(List.of("UPI 100 INR", "PayPal 5 USD", "Amazon Gift Card 10 USD"), last3(texts(list, R.id.title)));
        // The oldest seeded gift is the adapter's last item; findViewByPosition returns its row
        // only if it is laid out.
        View amazon = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, amazon.findViewById(R.id.appDetails).getVisibility());
        // Tapping the code layout copies the gift code to the clipboard.
        amazon.findViewById(R.id.redeemLayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AMZ-7Q2K-9XPL", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void historiesOfMoreThanOnePageShownAgainStartFromTheNewestRow() throws Exception {
        // A unique owner per run, so rows left by earlier runs never add to the expected count of
        // 1001.
        String owner = "paged-" + System.nanoTime();
        for (String cls : List.of("Coin_History", "Gift")) {
            List<JSONObject> older = new ArrayList<>();
            // 1000 older rows plus one newest: the history test name calls this more than one
            // page, so reaching 1001 needs every page loaded.
            for (int i = 0; i < 1000; i++) older.add(row(cls, owner, "Old"));
            TestSupport.createAll(cls, older);
            // The short pause gives the newest row a later creation time than the batch, so
            // newest-first order puts it at position 0.
            Thread.sleep(5);
            TestSupport.master("POST", "classes/" + cls, row(cls, owner, "Newest").toString());
        }
        prefs().edit().putString("objectid", owner).commit();

        for (String menu : List.of("Account History", "My Rewards")) {
            tapMenu(menu);
            // shownRows throws while loading, which waitFor treats as not yet; a count of 1001
            // means every row arrived.
            waitFor(() -> !at(R.id.profileFragment) && shownRows(current()).getAdapter().getItemCount() == 1001);
            Fragment history = current();
            // its view is made anew while the fragment stays
            history.getParentFragmentManager().beginTransaction().detach(history).commitNow();
            history.getParentFragmentManager().beginTransaction().attach(history).commitNow();
            waitFor(() -> shownRows(history).getAdapter().getItemCount() == 1001);
            // After the rebuild the list must again hold every row and begin at the newest, not at
            // a scrolled or partial position.
            assertEquals("Newest", texts(shownRows(history), R.id.title).get(0));
            nav.popBackStack();
            waitFor(() -> at(R.id.profileFragment));
        }
    }

    static JSONObject row(String cls, String owner, String name) throws Exception {
        // The row belongs to owner, but its ACL grants read only to the signed-in user, so queries
        // under the demo session can see it.
        JSONObject row = new JSONObject().put("User", owner).put("Name", name)
                .put("ACL", new JSONObject().put(ParseUser.getCurrentUser().getObjectId(), new JSONObject().put("read", true)));
        // Gift rows get a Pending status and an empty account; Coin_History rows get one coin.
        return cls.equals("Gift") ? row.put("Status", "Pending").put("Account", "") : row.put("Coin", 1);
    }

    /** The list of a history screen once its rows are shown. */
    static RecyclerView shownRows(Fragment history) {
        RecyclerView list = history instanceof AccountHistoryFragment ? ((AccountHistoryFragment) history).binding.recyclerView
                : ((RewardsHistoryFragment) history).binding.recyclerView;
        // Throwing instead of returning null lets waitFor, which swallows runtime exceptions, keep
        // retrying until the rows are shown.
        if (list.getVisibility() != View.VISIBLE) throw new IllegalStateException("still loading");
        return list;
    }

    @Test
    public void faqListsNineEntriesAndSupportOpensTheEmailChooser() throws Exception {
        tapMenu("Help & FAQ");
        waitFor(() -> current() instanceof FAQFragment);
        FAQFragment faq = (FAQFragment) current();
        List<String> questions = texts(faq.binding.recyclerView, R.id.question);
        assertEquals(9, questions.size());
        assertEquals(activity.getString(R.string.faq_1), questions.get(0));

        // The support button is expected to start a chooser that wraps a SENDTO mail intent.
        faq.binding.positiveButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(activity.getString(R.string.support_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must carry the user's id.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("User: " + user.getObjectId()));
    }

    @Test
    public void logoutSignsOutAndStartsAfreshAtSignIn() throws Exception {
        tapMenu("Logout");
        // Logout first shows a confirmation sheet; the sign-out happens on its positive button.
        waitFor(() -> profile().getChildFragmentManager().findFragmentByTag("ExitBottomSheet") != null);
        Fragment sheet = profile().getChildFragmentManager().findFragmentByTag("ExitBottomSheet");
        sheet.requireView().findViewById(R.id.positive_button).performClick();
        // The activity finishes, no user remains signed in, and a fresh MainActivity is started.
        waitFor(activity::isFinishing);
        assertNull(ParseUser.getCurrentUser());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEmptyProfileFieldIsEnteredAndSavedToTheUserRow() throws Exception {
        // The current value is kept so finally can restore it; a missing value is put back as
        // empty.
        String mobile = user.getString("Mobile");
        user.put("Mobile", "");
        // Clearing Mobile on the server before opening the details screen makes it the empty
        // field, shown as Update in the third row.
        user.save();
        nav.navigate(ProfileFragmentDirections.actionProfileFragmentToProfileDetailsFragment());
        waitFor(() -> current() instanceof ProfileDetailsFragment
                && ((ProfileDetailsFragment) current()).binding.recyclerView.getChildCount() == 4);
        RecyclerView list = ((ProfileDetailsFragment) current()).binding.recyclerView;
        assertEquals(List.of("Demo User", "demo@example.com", "Update", "IN"), texts(list, R.id.subtitle));
        try {
            list.getChildAt(2).performClick();
            settle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // Confirming an empty entry is expected to be refused with a prompt toast.
            assertEquals("Enter your Mobile", ShadowToast.getTextOfLatestToast());

            list.getChildAt(2).performClick();
            settle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // editText searches the dialog's view tree for its first EditText, so no view id is
            // needed.
            editText(dialog.getWindow().getDecorView()).setText("9876543210");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> texts(list, R.id.subtitle).get(2).equals("9876543210"));
            // A fresh server query confirms the value was saved to the user row, not just shown.
            assertEquals("9876543210", ParseUser.getQuery().get(user.getObjectId()).getString("Mobile"));
        } finally {
            user.put("Mobile", mobile == null ? "" : mobile);
            // Runs even when an assertion fails, so the shared demo user keeps its mobile value
            // for other tests.
            user.save();
        }
    }

    ProfileFragment profile() {
        return (ProfileFragment) current();
    }

    Fragment current() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // The nav host's primary navigation fragment is the destination currently shown.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    boolean at(int destination) {
        // A null destination counts as not being there, so waitFor can poll before the graph is
        // set.
        return nav.getCurrentDestination() != null && nav.getCurrentDestination().getId() == destination;
    }

    /**
     * Only rows currently laid out are searched; a title not among them fails with an
     * AssertionError.
     */
    void tapMenu(String title) throws Exception {
        RecyclerView menu = profile().binding.recyclerViewProfileMenu;
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                row.performClick();
                // settle runs the looper a few rounds, so the click's effects, such as a
                // navigation or a dialog, are applied before the caller checks them.
                settle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null if there is
     * none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads only the child views currently laid out, in order, not every adapter item.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * The WF preferences where the tests put first_use and objectid before launch.
     */
    android.content.SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("WF", Context.MODE_PRIVATE);
    }

    /**
     * Three rounds of 100 ms looper time with a short real sleep between them, so background
     * callbacks can post; unlike waitFor it checks no condition.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
