package com.albelor.mcrypto.sorter;

import com.albelor.mcrypto.models.RewardList;

import java.util.Comparator;

/**
 * Orders rewards by cost, cheapest first, so the ones the user can reach soonest come on top.
 * Rewards of equal cost keep their order.
 */
public class RewardComparator implements Comparator<RewardList> {
    @Override
    public int compare(RewardList a, RewardList b) {
        return Integer.compare(a.getCoin(), b.getCoin());
    }
}
