/*
 * Static helpers with no state of their own, used across the screens. They cover connectivity and
 * VPN checks, short toasts, bug reports saved as Bug rows, and the JSON of device facts that the
 * login sends. getDataSet combines UtilsSystemInfo values, the default locale, build constants and
 * the VPN interface scan.
 */
package com.albelor.mcrypto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.widget.Toast;

import com.parse.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class Utils {
    public static boolean IsNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // True when the active network claims internet capability, which does not prove the
        // internet is reachable; no active network gives false.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** True when a network interface of a VPN or proxy tunnel (tun, ppp, pptp) is up. */
    public static boolean VPN() {
        try {
            // Unlike AppViewModel.isVPNActive, this scans interface names; if getNetworkInterfaces
            // returns null, Collections.list throws and the catch makes the result false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Reports an error to the backend as a Bug row. */
    public static void bug(String user, String tag, String message) {
        ParseObject bug = new ParseObject("Bug");
        bug.put("User", user);
        bug.put("Tag", tag);
        bug.put("Message", message);
        // The save runs in the background and its outcome is not reported back to the caller.
        bug.saveInBackground();
    }

    /** The device data that the login sends. */
    public static JSONObject getDataSet(Context context) {
        JSONObject data = new JSONObject();
        try {
            // ANDROID_ID is sent as the device id; each value builds its own UtilsSystemInfo.
            data.put("device_id", new UtilsSystemInfo(context).getDeviceId());
            // Country of the device locale, which can be empty; it is not derived from the
            // network.
            data.put("country", Locale.getDefault().getCountry());
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            data.put("sdk", Build.VERSION.SDK_INT);
            data.put("app_version", new UtilsSystemInfo(context).getAppVersionCode());
            data.put("vpn", VPN());
        } catch (JSONException ignored) {
        }
        return data;
    }
}
