package com.albelor.mcrypto.sorter;

import com.albelor.mcrypto.models.Scratch;

import java.util.Comparator;

/**
 * Puts the cards still to scratch before the collected ones, and the newest first within each
 * group.
 */
public class ScratchComparator implements Comparator<Scratch> {
    @Override
    public int compare(Scratch a, Scratch b) {
        if (a.isCollected() != b.isCollected()) {
            return a.isCollected() ? 1 : -1;
        }
        return b.getDate().compareTo(a.getDate());
    }
}
