/*
 * Checks ScratchAdapter's ordering, de-duplication and cover state by laying out a real
 * RecyclerView and reading the text and coverup visibility of each bound card.
 */
package com.albelor.mcrypto.ui.scratch;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelor.mcrypto.R;
import com.albelor.mcrypto.adapters.ScratchAdapter;
import com.albelor.mcrypto.models.Scratch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchAdapterTest {

    /** Cards still to scratch come first, newest first; a card listed twice shows once. */
    @Test
    public void uncollectedNewestFirstDuplicatesDroppedCollectedUncovered() {
        // The adapter and the inflated card layouts get the app theme through this wrapper rather
        // than the bare application context.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MCrypto);
        Scratch oldCollected = new Scratch("a", 10, true, new Date(1000));
        Scratch newCollected = new Scratch("b", 20, true, new Date(5000));
        Scratch oldOpen = new Scratch("c", 30, false, new Date(2000));
        Scratch newOpen = new Scratch("d", 40, false, new Date(4000));
        ScratchAdapter adapter = new ScratchAdapter(context);
        // The list is scrambled and card d appears twice with equal fields. The expected order is
        // d (4000) and c (2000), then b (5000) and a (1000). b is the newest card overall yet
        // comes after both uncollected ones.
        adapter.submitList(Arrays.asList(oldCollected, newOpen, newCollected, oldOpen,
                new Scratch("d", 40, false, new Date(4000))));

        assertEquals(4, adapter.getItemCount());
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Without measure and layout the RecyclerView attaches no children; 5000 pixels of exact
        // height lets all four cards be laid out at once.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View card = recyclerView.getChildAt(i);
            // A visible coverup means the card is still to be scratched.
            boolean covered = card.findViewById(R.id.coverup).getVisibility() == View.VISIBLE;
            shown.add(((TextView) card.findViewById(R.id.coins)).getText() + (covered ? " covered" : " open"));
        }
        assertEquals(Arrays.asList("40 Coins covered", "30 Coins covered", "20 Coins open", "10 Coins open"), shown);
    }
}
