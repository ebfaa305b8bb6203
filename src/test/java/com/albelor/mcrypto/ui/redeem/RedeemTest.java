/*
 * Drives MainActivity's redeem tab under Robolectric against a live backend, with a paused main
 * looper so each waitFor step lets queued work run. openRedeem signs up a user with a given coin
 * balance, presets the "WF" preferences, builds the activity and taps the redeem tab. It fills the
 * activity, nav and user fields that the tests and helpers read. Each test clicks a reward row,
 * fills the RedeemBottomSheet that opens, confirms in the latest dialog, and checks the labels,
 * the server-side balance and the Gift and Coin_History rows. close deletes the signed-up user
 * with a master call and logs out, so no test leaves a session behind.
 */
package com.albelor.mcrypto.ui.redeem;

import static com.albelor.mcrypto.TestSupport.master;
import static com.albelor.mcrypto.TestSupport.signUp;
import static com.albelor.mcrypto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.bottomsheets.RedeemBottomSheet;
import com.albelor.mcrypto.ui.MainActivity;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The redeem tab as a signed-in user reaches it: the app started, the tab tapped. Each test signs
 * up its own user, whose balance it sets with the backend's master key, so the seeded rows stay
 * as they are. Needs the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class RedeemTest {
    /**
     * Set by openRedeem at the start of each test; close reads user to delete it, and it stays
     * null if signUp threw.
     */
    MainActivity activity;
    NavController nav;
    ParseUser user;

    @Test
    public void affordableEmailRewardIsDebitedAndFiledAsProcessing() throws Exception {
        openRedeem(1200);
        RecyclerView list = redeem().binding.recyclerView;
        assertEquals("1200 Coins", redeem().binding.coins.getText().toString());
        assertEquals(List.of("Mobile Recharge", "UPI Cash", "Amazon Gift Card", "Bitcoin Voucher"), texts(list, R.id.value));
        // With 1200 coins each bar is expected to stop at its own max. The 300, 800 and 1000
        // rewards read full, while the 5000 reward shows the balance, 1200/5000.
        assertEquals(List.of("300/300", "800/800", "1000/1000", "1200/5000"), progress(list));

        // Row 2 is the Amazon Gift Card costing 1000, which a 1200 balance covers.
        list.getChildAt(2).performClick();
        waitFor(() -> sheet() != null && sheet().binding != null);
        EditText email = sheet().binding.userInput.getEditText();
        // An address with no dot after the @ must leave the positive button disabled.
        email.setText("me@example");
        assertFalse(sheet().binding.positiveButton.isEnabled());
        // The colour is sampled while the button is disabled, then compared after the input turns
        // valid, so a button that only changes its enabled flag fails.
        int disabledColour = drawnColour(sheet().binding.positiveButton);
        email.setText("me@example.com");
        assertTrue(sheet().binding.positiveButton.isEnabled());
        assertNotEquals("a disabled button looks disabled", disabledColour, drawnColour(sheet().binding.positiveButton));
        sheet().binding.positiveButton.performClick();

        // A latest dialog holding textView23 is the confirmation, whose value field must echo the
        // entered address.
        waitFor(() -> shown(R.id.textView23));
        assertEquals("me@example.com", text(R.id.value));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // textView16 marks the outcome dialog; 1200 minus the 1000 cost leaves "200 Coins".
        waitFor(() -> shown(R.id.textView16) && redeem().binding.coins.getText().toString().equals("200 Coins"));

        // fetch reloads the user from the backend, so the balance checked is the server's, not the
        // label's.
        user.fetch();
        assertEquals(200, user.getInt("Coin"));
        nav.navigate(R.id.rewardsHistoryFragment);
        // The history list loads asynchronously, so the wait lasts until a status view exists and
        // is shown; the first row must be this redemption, still Processing.
        waitFor(() -> activity.findViewById(R.id.status) != null && activity.findViewById(R.id.status).isShown());
        assertEquals("Amazon Gift Card", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Processing", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void rewardBeyondBalanceIsRefusedAndBalanceKept() throws Exception {
        openRedeem(1200);
        // Row 3 is the Bitcoin Voucher costing 5000, beyond the 1200 balance.
        redeem().binding.recyclerView.getChildAt(3).performClick();
        waitFor(() -> sheet() != null && sheet().binding != null);
        sheet().binding.userInput.getEditText().setText("bc1qwallet");
        sheet().binding.positiveButton.performClick();
        waitFor(() -> shown(R.id.textView23));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

        waitFor(() -> "Not enough coins to redeem this reward".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1200 Coins", redeem().binding.coins.getText().toString());
        user.fetch();
        assertEquals(1200, user.getInt("Coin"));
        // A refused redemption must write neither a Gift nor a Coin_History row for this user.
        assertEquals(0, ParseQuery.getQuery("Gift").whereEqualTo("User", user.getObjectId()).count());
        assertEquals(0, ParseQuery.getQuery("Coin_History").whereEqualTo("User", user.getObjectId()).count());
    }

    @After
    public void close() throws Exception {
        // Guarded because openRedeem can fail before signUp returns, leaving user null.
        if (user != null) master("DELETE", "users/" + user.getObjectId(), null);
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
    }

    /** Signs up a new user, gives them coins, starts the app and opens the redeem tab. */
    void openRedeem(int coins) throws Exception {
        user = signUp("redeem-", coins);
        // commit writes synchronously, so the values are in place before the activity below is
        // built and started.
        RuntimeEnvironment.getApplication().getSharedPreferences("WF", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).putString("objectid", user.getObjectId()).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main);
        // The tab is tapped only once the home destination is current, so the click reaches a
        // ready navigation graph.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.navigation_home);
        activity.findViewById(R.id.navigation_redeem).performClick();
        // Waits for all four rows and for the label to match the balance, e.g. "1200 Coins" for
        // openRedeem(1200).
        waitFor(() -> redeem() != null && redeem().binding.recyclerView.getChildCount() == 4
                && redeem().binding.coins.getText().toString().equals(coins + " Coins"));
    }

    /**
     * Returns null while another destination is primary, which lets waitFor conditions poll it
     * safely.
     */
    RedeemFragment redeem() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        Fragment current = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return current instanceof RedeemFragment ? (RedeemFragment) current : null;
    }

    RedeemBottomSheet sheet() {
        // Calls redeem() without a null check, so it is only valid while the redeem tab is
        // current; it yields null until the sheet is added.
        return (RedeemBottomSheet) redeem().getChildFragmentManager().findFragmentByTag(RedeemBottomSheet.TAG);
    }

    static boolean shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when no dialog has been shown, when the latest one is dismissed, or when it lacks
        // the view, so it can be polled before a dialog appears.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    static String text(int id) {
        // Assumes the latest dialog exists and holds a TextView with that id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The colour drawn at the left of a button's middle, beside its text, as its window draws it. */
    static int drawnColour(View button) {
        View root = button.getRootView();
        // The whole window root is drawn into an ARGB bitmap, and the NATIVE graphics mode on the
        // class makes that drawing produce real pixels. The root must already be laid out, since a
        // zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Window coordinates match the root's bitmap; for a 400 by 120 button at window (50, 300),
        // the pixel read is at (100, 360).
        return bitmap.getPixel(at[0] + button.getWidth() / 8, at[1] + button.getHeight() / 2);
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only attached children, which openRedeem has already waited to number four.
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static List<String> progress(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearProgressIndicator bar = list.getChildAt(i).findViewById(R.id.progressIndicator);
            // Formatted as progress/max, e.g. "1200/5000".
            out.add(bar.getProgress() + "/" + bar.getMax());
        }
        return out;
    }

}
