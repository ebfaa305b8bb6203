/*
 * Each test calls openInvite itself: it signs in, writes first_use and objectid to the WF
 * preferences, starts MainActivity and taps the Invite tab once home shows. Tests then read the
 * invite fragment's views, tap share targets with a touch event through tapShare, and check
 * started intents, the clipboard and toasts through Robolectric shadows. Referral history tests
 * seed Invite rows with the master key through TestSupport, then open the history screen with
 * openHistory and wait for its list or its empty view. The session is logged out after each test.
 */
package com.albelor.mcrypto.ui.invite;

import static com.albelor.mcrypto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.AppStart;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The invite tab and referral history, reached as a user would: signed in, the app started, the
 * Invite tab tapped on home. Needs the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InviteTest {
    /**
     * Both the copied message and every shared text are expected to start with this.
     */
    static final String SHARE_TEXT_START = "Play Games & Earn Crypto";
    MainActivity activity;
    NavController nav;
    ParseUser user;

    @After
    public void close() {
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
    }

    @Test
    public void tappingTheLinkCopiesTheInviteMessageAndShowsACheck() throws Exception {
        openInvite("demo@example.com", "demo-password");
        InviteFragment invite = (InviteFragment) current();
        // The link is the referral address with the user's objectId as uid.
        String link = "https://referral.example/?uid=" + user.getObjectId();
        assertEquals(link, invite.binding.referUrlText.getText().toString());

        invite.binding.referralUrlLayout.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the whole message, starting with the share text and ending with the
        // link.
        assertTrue(copied.startsWith(SHARE_TEXT_START) && copied.endsWith("mCrypto App- " + link));
        // The copy icon is expected to switch to the check drawable; getCreatedFromResId names the
        // resource it was built from.
        assertEquals(R.drawable.ic_done, shadowOf(invite.binding.referCopyIcon.getDrawable()).getCreatedFromResId());
        assertEquals("Referral link copied!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoRowsShowTheStoredReferralCoinsAndCommission() throws Exception {
        openInvite("demo@example.com", "demo-password");
        RecyclerView info = ((InviteFragment) current()).binding.recyclerViewInfo;
        // ref_coin 100 and ref_comm 10 come from the seeded Parse Config through getdata_v2.
        assertEquals(List.of("You will get 100", "Your friend will also get coins ", "You get 10% commission of their earnings"),
                texts(info, R.id.subtitle));
        List<Integer> lines = new ArrayList<>();
        for (int i = 0; i < info.getChildCount(); i++) lines.add(info.getChildAt(i).findViewById(R.id.line).getVisibility());
        // The divider line shows under each info row except the last.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), lines);
    }

    @Test
    public void eachShareTargetReachesItsApp() throws Exception {
        openInvite("demo@example.com", "demo-password");
        // Five packages are registered as SEND text/plain receivers, so each one can resolve a
        // share.
        for (String pkg : new String[]{"com.whatsapp", "org.telegram.messenger", "com.facebook.katana", "com.facebook.orca", "com.example.notes"}) {
            installShareTarget(pkg);
        }
        // With activity checking on, starting an intent that no activity resolves fails, so only
        // registered targets can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The first four items are expected to address their own package; the last has none,
        // meaning an unaddressed share.
        String[] expected = {"com.whatsapp", "org.telegram.messenger", "com.facebook.katana", "com.facebook.orca", null};
        RecyclerView row = ((InviteFragment) current()).binding.recyclerView;
        for (int i = 0; i < expected.length; i++) {
            Intent sent = tapShare(row, i);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(expected[i], sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("?uid=" + user.getObjectId()));
        }
    }

    @Test
    public void aMissingAppFallsBackToTheShareSheetAndNoTargetAtAllIsIgnored() throws Exception {
        openInvite("demo@example.com", "demo-password");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RecyclerView row = ((InviteFragment) current()).binding.recyclerView;
        // With no receiver registered, tapping the first target is expected to start nothing, so
        // tapShare returns null.
        assertNull(tapShare(row, 0));

        installShareTarget("com.example.notes");
        // Once any text receiver exists, the same tap is expected to fall back to an unaddressed
        // share.
        Intent sent = tapShare(row, 0);
        assertNull(sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(SHARE_TEXT_START));
    }

    @Test
    public void referralHistoryListsEveryPageNewestFirstWithInProgressMarkers() throws Exception {
        // A fresh referrer per run, so the expected count of 1003 stays exact.
        String email = "referrer-" + System.nanoTime() + "@example.com";
        // The referrer is created through the REST users endpoint with the master key; the
        // response's objectId becomes its id.
        String id = new JSONObject(TestSupport.master("POST", "users", new JSONObject().put("username", email).put("email", email)
                .put("password", "pw").put("Name", "Referrer").toString())).getString("objectId");
        List<JSONObject> older = new ArrayList<>();
        // 1000 older referrals, all with Get true, make the history span more than one page.
        for (int i = 0; i < 1000; i++) older.add(invite(id, "Friend " + i, 10, true));
        TestSupport.createAll("Invite", older);
        // Three newer rows, each created after a short sleep so creation times order them: one
        // with Get true, one with no Get field, one with Get false.
        for (JSONObject row : new JSONObject[]{invite(id, "Asha", 100, true), invite(id, "Ravi", 100, null), invite(id, "Zoe", 50, false)}) {
            Thread.sleep(5);
            TestSupport.master("POST", "classes/Invite", row.toString());
        }
        openInvite(email, "pw");

        ReferralHistoryFragment history = openHistory(() -> ((ReferralHistoryFragment) current()).binding.recyclerView.getVisibility() == View.VISIBLE);
        RecyclerView list = history.binding.recyclerView;
        // 1003 items means every page was loaded.
        assertEquals(1003, list.getAdapter().getItemCount());
        // Newest first: the last row created is at the top.
        assertEquals(List.of("Zoe", "Ravi", "Asha"), texts(list, R.id.title).subList(0, 3));
        assertEquals(List.of("+50 coins", "+100 coins", "+100 coins"), texts(list, R.id.coins).subList(0, 3));
        List<Integer> markers = new ArrayList<>();
        for (int i = 0; i < 3; i++) markers.add(list.getChildAt(i).findViewById(R.id.status).getVisibility());
        // The in-progress marker is expected for Get false and for a missing Get, and hidden for
        // Get true.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), markers);
        assertEquals(View.GONE, history.binding.emptyView.getVisibility());
    }

    @Test
    public void referralHistoryWithoutReferralsShowsTheEmptyView() throws Exception {
        openInvite("demo@example.com", "demo-password");
        // Changed after the tab is up, so only the history query uses the id that has no
        // referrals.
        prefs().edit().putString("objectid", "noReferralsUser").commit();
        ReferralHistoryFragment history = openHistory(() -> ((ReferralHistoryFragment) current()).binding.emptyView.getVisibility() == View.VISIBLE);
        // An empty result hides the list as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, history.binding.recyclerView.getVisibility());
    }

    @Test
    public void aFailedHistoryQueryReturnsToTheInviteTab() throws Exception {
        openInvite("demo@example.com", "demo-password");
        // Without a session the backend refuses Invite queries (owner-only class).
        ParseUser.logOut();
        ((InviteFragment) current()).binding.referralHistory.performClick();
        waitFor(() -> "Something went wrong...".equals(ShadowToast.getTextOfLatestToast()));
        // The toast comes first; then the app is expected to return to the invite tab.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.navigation_invite && current() instanceof InviteFragment);
    }

    @Test
    public void leavingBeforeAFailedHistoryQueryAnswersKeepsTheInviteTab() throws Exception {
        openInvite("demo@example.com", "demo-password");
        ParseUser.logOut();
        ((InviteFragment) current()).binding.referralHistory.performClick();
        current().getParentFragmentManager().executePendingTransactions(); // the history's query starts
        nav.popBackStack();
        current().getParentFragmentManager().executePendingTransactions(); // and the user is back before it answers
        AppStart.settle(3);
        // After the late failure answers, the app must not navigate away from the invite tab the
        // user already returned to.
        assertEquals(R.id.navigation_invite, nav.getCurrentDestination().getId());
        assertTrue(current() instanceof InviteFragment);
    }

    /** Signs in, starts the app and taps the Invite tab once home is up. */
    void openInvite(String email, String password) throws Exception {
        user = ParseUser.logIn(email, password);
        prefs().edit().putBoolean("first_use", false).putString("objectid", user.getObjectId()).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main);
        // Home must be shown before the tab tap, or the tap may be lost while the start-up
        // navigation runs.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.navigation_home);
        activity.findViewById(R.id.navigation_invite).performClick();
        // Three bound info rows mark the invite tab as ready.
        waitFor(() -> current() instanceof InviteFragment && ((InviteFragment) current()).binding.recyclerViewInfo.getChildCount() == 3);
    }

    ReferralHistoryFragment openHistory(BooleanSupplier loaded) throws Exception {
        ((InviteFragment) current()).binding.referralHistory.performClick();
        // The loaded check is chosen by the caller, list or empty view, since a screen with no
        // rows never shows its list.
        waitFor(() -> current() instanceof ReferralHistoryFragment && loaded.getAsBoolean());
        return (ReferralHistoryFragment) current();
    }

    /**
     * Taps the middle of the share row's item at position, where its icon and title are, as a
     * finger would, and returns the activity it started, if any.
     */
    Intent tapShare(RecyclerView row, int position) throws Exception {
        row.scrollToPosition(position);
        // Scrolling and then waiting for the holder makes sure the item is laid out, with a size,
        // before it is touched.
        waitFor(() -> row.findViewHolderForAdapterPosition(position) != null);
        View item = row.findViewHolderForAdapterPosition(position).itemView;
        AppStart.touch(item, item.getWidth() / 2f, item.getHeight() / 2f);
        // The click from the touch is posted, so idling the looper runs it before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void installShareTarget(String pkg) {
        // A made-up activity inside the package, registered with the shadow package manager.
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // MalformedMimeTypeException is checked, so it is rethrown unchecked.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    static JSONObject invite(String referrer, String name, int coin, Boolean get) throws Exception {
        JSONObject row = new JSONObject().put("Ref_By", referrer).put("Name", name).put("Coin", coin).put("User", "u-" + name)
                .put("ACL", new JSONObject().put(referrer, new JSONObject().put("read", true)));
        // A null get leaves the Get field out entirely rather than storing null.
        return get == null ? row : row.put("Get", get);
    }

    Fragment current() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Reads only the laid-out children, so a 1003-item list yields just the rows on screen.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WF", Context.MODE_PRIVATE);
    }
}
