/*
 * Drives MainActivity's scratch tab under Robolectric against a live backend. openScratch signs up
 * a user, posts one Scratch row per coins/collected pair with master calls, and records their ids
 * in cards. It then presets the "WF" preferences, builds the activity and taps the scratch tab.
 * Tests click cards, scratch the revealed cover through AppStart helpers, and check the list
 * order, the bottom-navigation badge, the user's Coin field and the Coin_History rows. The @Before
 * step resets the view-model factory, and close removes history rows, cards and the user in turn.
 */
package com.albelor.mcrypto.ui.scratch;

import static com.albelor.mcrypto.TestSupport.master;
import static com.albelor.mcrypto.TestSupport.signUp;
import static com.albelor.mcrypto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.AppStart;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.bottomsheets.ScratchCardBottomSheet;
import com.albelor.mcrypto.ui.MainActivity;
import com.anupkumarpanwar.scratchview.ScratchView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The scratch tab as a signed-in user reaches it: the app started, the tab tapped. Each test signs
 * up its own user and files its cards with the backend's master key, so the seeded rows stay as
 * they are. Needs the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScratchTest {
    MainActivity activity;
    ParseUser user;
    /**
     * Ids in creation order, so cards.get(i) is the i-th pair given to openScratch; close deletes
     * each one.
     */
    final List<String> cards = new ArrayList<>();

    @Test
    public void scratchingACardCreditsItOnceAndTheBadgeDropsByOne() throws Exception {
        // Cards 10 (collected), 20 and 5 are posted in that order. The badge counts the two
        // uncollected cards, and 5, the newest open card, is listed first.
        openScratch(100, 10, true, 20, false, 5, false);
        assertEquals(2, badge().getNumber());
        assertEquals(List.of("5 Coins covered", "20 Coins covered", "10 Coins open"), shown());

        // Row 0 is the 5-coin card, the one scratched below.
        list().getChildAt(0).findViewById(R.id.card).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5 Coins", ((TextView) dialog.findViewById(R.id.coins)).getText().toString());
        ScratchView cover = dialog.findViewById(R.id.scratch_view);
        // Scratching with 8 must reveal the card, while the next test's 2 must not.
        AppStart.scratch(cover, 8);
        assertTrue(cover.isRevealed());
        // Once collected, the 5-coin card drops below the 20-coin card into the collected section
        // and sits above the older 10-coin card.
        waitFor(() -> shown().equals(List.of("20 Coins covered", "5 Coins open", "10 Coins open")));
        assertEquals(1, badge().getNumber());

        user.fetch();
        // 100 plus the 5-coin card gives 105.
        assertEquals(105, user.getInt("Coin"));
        // A second call for the same card changes nothing.
        assertEquals(105, ((Number) ParseCloud.callFunction("collect_scratch", Collections.singletonMap("id", cards.get(2)))).intValue());
        user.fetch();
        assertEquals(105, user.getInt("Coin"));
        // A single 5-coin history row shows that the repeat call did not credit again.
        List<ParseObject> history = ParseQuery.getQuery("Coin_History").whereEqualTo("User", user.getObjectId()).find();
        assertEquals(1, history.size());
        assertEquals(5, history.get(0).getInt("Coin"));
    }

    @Test
    public void aCollectedCardOpensTheSheetAndAShortScratchCreditsNothing() throws Exception {
        // With cards 10 (collected) and 20 the list reads 20 covered, then 10 open, so row 1 is
        // the collected card.
        openScratch(100, 10, true, 20, false);
        list().getChildAt(1).findViewById(R.id.card).performClick();
        waitFor(() -> sheet() != null && sheet().binding != null);
        // A collected card opens only the bottom sheet; no shown dialog may hold a scratch view.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.scratch_view) != null).count());
        sheet().binding.closeIcon.performClick();

        // Row 0 is the uncollected 20-coin card.
        list().getChildAt(0).findViewById(R.id.card).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.scratch_view) != null);
        ScratchView cover = ShadowDialog.getLatestDialog().findViewById(R.id.scratch_view);
        AppStart.scratch(cover, 2);
        AppStart.settle(2);
        // After a short scratch the card stays covered, the balance stays 100 and the badge still
        // counts one card.
        assertFalse(cover.isRevealed());
        user.fetch();
        assertEquals(100, user.getInt("Coin"));
        assertEquals(1, badge().getNumber());
    }

    /**
     * The lifecycle library keeps its first AndroidViewModelFactory, with the first test's
     * Application, in a static field; cleared, each test's AppViewModel reads that test's
     * preferences.
     */
    @Before
    public void freshViewModelFactory() throws Exception {
        AppStart.newProcess();
    }

    @After
    public void close() throws Exception {
        if (user != null) {
            // History rows are found through the user's objectId and deleted one by one before the
            // user itself.
            for (ParseObject row : ParseQuery.getQuery("Coin_History").whereEqualTo("User", user.getObjectId()).find()) {
                master("DELETE", "classes/Coin_History/" + row.getObjectId(), null);
            }
            for (String card : cards) master("DELETE", "classes/Scratch/" + card, null);
            master("DELETE", "users/" + user.getObjectId(), null);
        }
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
    }

    /** Signs up a user with coins and cards (coins, collected, ... oldest first), starts the app and opens the tab. */
    void openScratch(int coins, Object... cardRows) throws Exception {
        user = signUp("scratch-", coins);
        for (int i = 0; i < cardRows.length; i += 2) {
            // Pairs are read two at a time, so an odd count throws at cardRows[i + 1]. Each row
            // grants read access to this user only.
            JSONObject row = new JSONObject().put("User", user.getObjectId()).put("Coin", cardRows[i]).put("Collected", cardRows[i + 1])
                    .put("ACL", new JSONObject().put(user.getObjectId(), new JSONObject().put("read", true)));
            cards.add(new JSONObject(master("POST", "classes/Scratch", row.toString())).getString("objectId"));
            // Spaces the rows' creation times so later pairs are newer, which the expected
            // newest-first orders rely on.
            Thread.sleep(5);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("WF", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).putString("objectid", user.getObjectId()).commit();
        AppStart.online(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.navigation_scratch).isShown());
        activity.findViewById(R.id.navigation_scratch).performClick();
        // Waits until every posted card is attached as a row.
        waitFor(() -> list() != null && list().getChildCount() == cards.size());
    }

    RecyclerView list() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        Fragment current = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Null while another destination is primary, so waitFor can poll it.
        return current instanceof ScratchFragment ? ((ScratchFragment) current).binding.recyclerView : null;
    }

    ScratchCardBottomSheet sheet() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        Fragment current = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The primary fragment is not null-checked, so this is only valid while a destination is
        // showing.
        return (ScratchCardBottomSheet) current.getChildFragmentManager().findFragmentByTag(ScratchCardBottomSheet.TAG);
    }

    BadgeDrawable badge() {
        // getOrCreateBadge adds a badge to the scratch item when none exists yet.
        return ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getOrCreateBadge(R.id.navigation_scratch);
    }

    /** Each card's coins, and whether its cover is on, in the order shown. */
    List<String> shown() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View card = list().getChildAt(i);
            out.add(((TextView) card.findViewById(R.id.coins)).getText()
                    + (card.findViewById(R.id.coverup).getVisibility() == View.VISIBLE ? " covered" : " open"));
        }
        return out;
    }

}
