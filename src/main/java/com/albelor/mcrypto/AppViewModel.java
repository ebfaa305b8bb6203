/*
 * Keeps what several screens need in one AndroidViewModel: values in the private "WF" preferences,
 * LiveData of the current Parse user and of that user's scratch cards, and the CPX survey
 * instance. The two subscribe methods fill their LiveData from the backend in the background, and
 * screens observe them through the matching getters. The scratch query and initialiseCPX both read
 * the "objectid" preference as the user's id, and nothing in this class writes it. That value must
 * therefore be stored before either call, or each one uses an empty id.
 */
package com.albelor.mcrypto;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.albelor.mcrypto.models.Scratch;
import com.cpx.research.CPXResearch;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * State shared by the activity's screens: the signed-in user and their scratch cards from the
 * backend, and the values the app keeps in the "WF" preferences.
 */
public class AppViewModel extends AndroidViewModel {
    private final SharedPreferences savep;
    private final MutableLiveData<ParseUser> liveUserData = new MutableLiveData<>();
    /**
     * Starts as an empty list rather than null, so observers can draw before the first query
     * returns.
     */
    private final MutableLiveData<List<Scratch>> scratchCards = new MutableLiveData<>(new ArrayList<>());
    /**
     * Null until initialiseCPX runs; getCpxResearch returns it as it stands.
     */
    private CPXResearch cpxResearch;

    /**
     * generateAdvertisingId calls this synchronously, on the caller's thread, before it returns.
     */
    public interface AdvertisingIdCallback {
        void onAdvertisingId(String advertisingId);
    }

    public AppViewModel(@NonNull Application application) {
        super(application);
        savep = application.getSharedPreferences("WF", Context.MODE_PRIVATE);
    }

    public GoogleSignInOptions getGso() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getApplication().getString(R.string.google_client_id))
                .requestEmail()
                .build();
    }

    /**
     * A cached user without a session token counts as signed out.
     */
    public boolean isUserAuthenticated() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null && user.getSessionToken() != null;
    }

    public boolean isFirstUse() {
        // Defaults to true when the key was never written, so a fresh install counts as a first
        // use.
        return savep.getBoolean("first_use", true);
    }

    public void setFirstUse(boolean firstUse) {
        savep.edit().putBoolean("first_use", firstUse).apply();
    }

    public boolean isVPNActive() {
        // Checks only the active network; with no active network the capabilities are null and the
        // result is false.
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Without Google's advertising service here, the id is made once per install and kept.
     */
    public void generateAdvertisingId(AdvertisingIdCallback callback) {
        // Writes only when the key is absent, so repeated calls keep returning the same id until
        // the app's data is cleared.
        if (!savep.contains("advertising_id")) {
            savep.edit().putString("advertising_id", UUID.randomUUID().toString()).apply();
        }
        // apply() updates the in-memory preferences at once, so this read sees the id just written
        // even before it reaches disk.
        callback.onAdvertisingId(getAdvertisingId());
    }

    public String getAdvertisingId() {
        // Empty string until generateAdvertisingId has run once.
        return savep.getString("advertising_id", "");
    }

    public void setUserIp(String ip) {
        savep.edit().putString("user_ip", ip).apply();
    }

    /** Refreshes the current user from the backend into getLiveUserData. */
    public void subscribeUserLiveData() {
        ParseUser user = ParseUser.getCurrentUser();
        // With no signed-in user the LiveData keeps whatever it held before.
        if (user == null) return;
        // setValue requires the main thread, so this method must be called there; observers first
        // get the cached user, then the fetched one.
        liveUserData.setValue(user);
        user.fetchInBackground((object, e) -> {
            if (e == null) {
                // On success the fresh Coin value is also cached under "coin"; on error nothing is
                // written and the LiveData keeps the cached user.
                savep.edit().putInt("coin", user.getInt("Coin")).apply();
                // Posts the same object again; LiveData notifies observers on every post even when
                // the reference is unchanged.
                liveUserData.postValue(user);
            }
        });
    }

    public LiveData<ParseUser> getLiveUserData() {
        return liveUserData;
    }

    /** Loads the user's scratch cards (Scratch rows) into getScratchCards. */
    public void subscribeScratchLiveData() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Scratch");
        // Matches the User column against the stored object id as a plain string.
        query.whereEqualTo("User", savep.getString("objectid", ""));
        // Results stop at 1000 rows.
        query.setLimit(1000);
        query.findInBackground((objects, e) -> {
            // A failed query leaves the previous list in place.
            if (e != null) return;
            List<Scratch> list = new ArrayList<>();
            for (ParseObject object : objects) {
                // Each row becomes a Scratch of its id, Coin, Collected flag and creation time;
                // for example, a row with Coin 50 not yet collected gives 50 and false, and a
                // missing Coin reads as 0.
                list.add(new Scratch(object.getObjectId(), object.getInt("Coin"), object.getBoolean("Collected"), object.getCreatedAt()));
            }
            // Replaces the whole list in one update rather than appending to it.
            scratchCards.postValue(list);
        });
    }

    public LiveData<List<Scratch>> getScratchCards() {
        return scratchCards;
    }

    /** Sets up the CPX survey wall for the signed-in user. */
    public void initialiseCPX() {
        // Uses the stored object id as the CPX user id, which is empty if that id was never saved.
        cpxResearch = CPXResearch.init(getApplication().getString(R.string.cpx_app_id), savep.getString("objectid", ""));
    }

    public CPXResearch getCpxResearch() {
        return cpxResearch;
    }
}
