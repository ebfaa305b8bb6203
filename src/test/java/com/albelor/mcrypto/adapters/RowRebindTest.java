/*
 * Checks that rows whose item content changes get bound again. One test runs a real RecyclerView
 * set as the activity's content, submits a list, waits for the row, then submits a changed item
 * and waits for the same row to show it. The other calls RewardListAdapter's DIFF_CALLBACK
 * directly, changing one field at a time.
 */
package com.albelor.mcrypto.adapters;

import static com.albelor.mcrypto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.models.ProfileDetails;
import com.albelor.mcrypto.models.RewardList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rows whose item changes are bound again, with nothing left over from the old item. */
@RunWith(RobolectricTestRunner.class)
public class RowRebindTest {
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void aProfileFieldThatGotAValueNoLongerOpensTheUpdatePrompt() throws Exception {
        ProfileDetailsAdapter adapter = new ProfileDetailsAdapter(activity);
        List<ProfileDetails> prompted = new ArrayList<>();
        // Every click that reaches the listener is recorded, so an empty list at the end means the
        // update prompt never opened.
        adapter.setOnItemClickListener(prompted::add);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(null); // the changed row keeps its holder
        list.setAdapter(adapter);
        // Setting the list as the content view gets it measured and laid out, which is what
        // creates its child rows.
        activity.setContentView(list);
        adapter.submitList(List.of(new ProfileDetails("Mobile", "Mobile", null)));
        // Waiting for the first row to be bound before the second submission makes the second list
        // an update of an existing row rather than a first bind.
        waitFor(() -> list.getChildCount() == 1);
        adapter.submitList(List.of(new ProfileDetails("Mobile", "Mobile", "9876543210")));
        // The subtitle showing the new value proves the row was bound again with the new item.
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.subtitle)).getText().toString().equals("9876543210"));

        // A click after the rebind must not reach the listener; nothing from the old null-value
        // item may remain in the holder.
        list.getChildAt(0).performClick();
        assertEquals(List.of(), prompted);
    }

    @Test
    public void aRewardWhoseCostTagOrIconChangedIsRebound() {
        RewardListAdapter adapter = new RewardListAdapter(activity, 0);
        RewardList reward = reward(300, "Any network", "a.png");
        // Each comparison changes one field against the same base reward (cost 300 to 500, then
        // the tag, then the icon), and each change alone must make the contents differ.
        assertFalse(adapter.DIFF_CALLBACK.areContentsTheSame(reward, reward(500, "Any network", "a.png")));
        assertFalse(adapter.DIFF_CALLBACK.areContentsTheSame(reward, reward(300, "Airtel only", "a.png")));
        assertFalse(adapter.DIFF_CALLBACK.areContentsTheSame(reward, reward(300, "Any network", "b.png")));
    }

    /**
     * Id, title and the other fields stay fixed, so two rewards built here differ only in the
     * given cost, tag and icon.
     */
    static RewardList reward(int coin, String tag, String icon) {
        return new RewardList("r1", "Recharge", icon, tag, coin, "Mobile number", "", new String[] {"Airtel"}, "phone");
    }
}
