package com.albelor.mcrypto.adapters;

import android.content.Context;

/**
 * The invite screen's share row: the same rows and click handling as SocialMenuAdapter.
 */
public class SocialMenu2Adapter extends SocialMenuAdapter {
    public SocialMenu2Adapter(Context context) {
        super(context);
    }
}
