package com.albelor.mcrypto;

/**
 * Names the entries of the profile menu, so that ProfileFragment knows which one was tapped.
 */
public class AppRepository {
    public enum ProfileMenuEnum {
        CRYPTO_NEWS, ACCOUNT_HISTORY, MY_REWARDS, PRIVACY, HELP_AND_FAQ, DELETE_ACCOUNT, LOGOUT
    }
}
