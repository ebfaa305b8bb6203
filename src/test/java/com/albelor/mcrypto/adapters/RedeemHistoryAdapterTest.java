/*
 * Builds a RedeemHistoryAdapter over a one-item list, creates a holder by hand in a bare activity,
 * binds it and asserts on the views of the bound row. No RecyclerView or layout pass is involved,
 * so each bind call yields a fresh holder with no earlier state. The last test skips binding and
 * calls the adapter's DIFF_CALLBACK directly on two versions of one gift.
 */
package com.albelor.mcrypto.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.models.RedeemHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** The rows of My Rewards: the code and pin panel of a paid gift, and the status badges. */
@RunWith(RobolectricTestRunner.class)
public class RedeemHistoryAdapterTest {
    /**
     * Built once per test instance; its context inflates the rows and the FrameLayout passed as
     * their parent.
     */
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * All row fields except status, code, pin and note stay fixed, so each test varies only what
     * decides the badge, the info line and the code and pin panels; position 0 is the only item in
     * the list.
     */
    View bind(String status, String code, String pin, String note) {
        RedeemHistoryAdapter adapter = new RedeemHistoryAdapter(activity);
        adapter.submitList(List.of(new RedeemHistory("g1", new Date(), false, "", "PayPal", "PayPal 5 USD",
                code, pin, status, note, "")));
        RedeemHistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void aPaidGiftWithAPinAndNoCodeStillShowsItsPin() {
        // An empty code with a pin: the details panel is expected to show with the code layout
        // gone and the pin layout visible, holding the pin text.
        View row = bind("Paid", "", "4471", "Sent with PIN");
        assertEquals(View.VISIBLE, row.findViewById(R.id.appDetails).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.redeemLayout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pinLayout).getVisibility());
        assertEquals("4471", ((TextView) row.findViewById(R.id.appPin)).getText().toString());
    }

    @Test
    public void statusesShowTheirBadgeAndInfo() {
        // The stored status Pending is expected to show as Processing, with the fixed 48-hour line
        // instead of the note and no details panel.
        View pending = bind("Pending", "", "", "note");
        assertEquals("Processing", ((TextView) pending.findViewById(R.id.status)).getText().toString());
        assertEquals("It will take up to 48 hours to transfer", ((TextView) pending.findViewById(R.id.info)).getText().toString());
        assertEquals(View.GONE, pending.findViewById(R.id.appDetails).getVisibility());

        // For a refund it is the note itself that is expected in the info line.
        View refund = bind("Refund", "", "", "Coins returned");
        assertEquals("Refunded", ((TextView) refund.findViewById(R.id.status)).getText().toString());
        assertEquals("Coins returned", ((TextView) refund.findViewById(R.id.info)).getText().toString());
    }

    @Test
    public void aPendingGiftWithoutACodeThatIsPaidWithACodeIsRebound() {
        Date date = new Date();
        // Both sides share id and date, so only the code (null to a value) and the status differ;
        // areContentsTheSame must report a change for the row to be bound again.
        RedeemHistory pending = new RedeemHistory("g1", date, false, "", "Amazon", "Amazon 10 USD", null, null, "Pending", null, "");
        RedeemHistory paid = new RedeemHistory("g1", date, false, "", "Amazon", "Amazon 10 USD", "AMZ-1", null, "Paid", null, "");
        assertFalse(new RedeemHistoryAdapter(activity).DIFF_CALLBACK.areContentsTheSame(pending, paid));
    }
}
