package com.albelor.mcrypto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.albelor.mcrypto.ui.MainActivity;
import com.anupkumarpanwar.scratchview.ScratchView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (run by run-app.sh): launches MainActivity under Robolectric and plays the steps
 * of -Dsteps (separated by "|") as a user would; after each it prints the visible text of the
 * screen and saves a PNG of it in target/screens. Steps: tap:TEXT, tap:#id, type:TEXT,
 * type:#id=TEXT, back, swipe (to the next page), scratch (the shown scratch card), offline, online,
 * wait:SECONDS, signin:EMAIL:NAME (the sign-in stand-in: the picker's result,
 * an account whose id token names the email and name, goes to the waiting launcher, or is cached
 * as the signed-in account when none waits). The device's id is -Ddevice, or new each run.
 * An activity of the app's own that a step starts replaces the finished one, and later steps play
 * on it; the printout of each step also names the Toasts it showed and the Intents it handed to
 * other apps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    ActivityController<? extends Activity> controller;
    Activity activity;
    int toasts;

    @Test
    public void start() throws Exception {
        online(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("device", "device-" + System.nanoTime()));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        List<String> steps = new ArrayList<>();
        steps.add("start");
        for (String step : System.getProperty("steps", "").split("\\|")) {
            if (!step.trim().isEmpty()) steps.add(step.trim());
        }
        for (int i = 0; i < steps.size(); i++) {
            play(steps.get(i));
            settle(2);
            List<String> handed = handedOn();
            show(i, steps.get(i), handed);
        }
    }

    /**
     * The Toasts shown and the Intents started since the last step. An Intent for an activity of
     * the app's own starts it in place of the finished one (as after logout).
     */
    List<String> handedOn() throws Exception {
        List<String> out = new ArrayList<>();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            out.add("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            ComponentName target = intent.getComponent();
            if (target != null && target.getClassName().startsWith(RuntimeEnvironment.getApplication().getPackageName())) {
                if (activity.isFinishing()) controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(Class.forName(target.getClassName()).asSubclass(Activity.class), intent).setup();
                activity = controller.get();
                settle(2);
            } else if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                out.add("chooser " + describe(intent.getParcelableExtra(Intent.EXTRA_INTENT)));
            } else {
                out.add("intent " + describe(intent));
            }
        }
        return out;
    }

    /** An Intent's action, then its data and package where it has them. */
    static String describe(Intent intent) {
        String action = String.valueOf(intent.getAction()).replace("android.intent.action.", "");
        return action + (intent.getDataString() != null ? " " + intent.getDataString() : "")
                + (intent.getPackage() != null ? " " + intent.getPackage() : "");
    }

    /** Sign-in stand-in: an account with an unsigned id token naming the email and name. */
    public static GoogleSignInAccount account(String email, String name) throws Exception {
        String payload = new JSONObject().put("sub", email).put("email", email).put("name", name).toString();
        String token = "eyJhbGciOiJub25lIn0." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        JSONObject json = new JSONObject().put("id", email).put("tokenId", token).put("email", email).put("displayName", name)
                .put("expirationTime", Long.MAX_VALUE / 2000).put("obfuscatedIdentifier", email).put("grantedScopes", new org.json.JSONArray());
        return GoogleSignInAccount.zab(json.toString());
    }

    public static void signIn(Activity activity, String email, String name) throws Exception {
        GoogleSignInAccount account = account(email, name);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pending = shadow.getNextStartedActivityForResult();
        if (pending != null) {
            shadow.receiveResult(pending.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        } else {
            Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        }
    }

    /**
     * Robolectric makes a new Application for each test in one JVM, but the lifecycle library keeps
     * the first in a static factory, which would hand view models an old Application: drop it.
     */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The device's network: connected to the internet, or not. */
    public static void online(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper while background work (backend calls) finishes. */
    public static void settle(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    void play(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View found = find(arg, View.class), view = found;
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view == null) throw new IllegalStateException("Nothing to tap: " + arg);
            if (!view.isClickable()) {
                // nothing clickable holds it: a touch at its middle reaches what lies over it
                int[] at = new int[2];
                found.getLocationInWindow(at);
                touch(view, at[0] + found.getWidth() / 2f, at[1] + found.getHeight() / 2f);
            } else if (view.isEnabled()) {
                // a disabled view takes no tap, as on a device
                view.performClick();
            } else System.out.println("(" + arg + " is disabled)");
        } else if (step.startsWith("type:")) {
            String target = arg.startsWith("#") && arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : null;
            EditText field = target != null ? find(target, EditText.class) : find(null, EditText.class);
            if (field == null) throw new IllegalStateException("No field to type into: " + arg);
            field.setText(target != null ? arg.substring(arg.indexOf('=') + 1) : arg);
        } else if (step.equals("back")) {
            View top = roots().get(roots().size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("offline") || step.equals("online")) {
            online(step.equals("online"));
        } else if (step.equals("scratch")) {
            // strokes across the whole cover, row by row
            ScratchView cover = find(null, ScratchView.class);
            if (cover == null) throw new IllegalStateException("Nothing to scratch");
            scratch(cover, 8);
        } else if (step.equals("swipe")) {
            ViewPager2 pager = find(null, ViewPager2.class);
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (step.startsWith("wait:")) {
            settle(Integer.parseInt(arg));
        } else if (step.startsWith("signin:")) {
            String[] parts = arg.split(":", 2);
            signIn(activity, parts[0], parts.length > 1 ? parts[1] : parts[0]);
        } else if (!step.equals("start")) {
            throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    /** Strokes the given number of the cover's eight rows from edge to edge. */
    public static void scratch(ScratchView cover, int rows) {
        long time = SystemClock.uptimeMillis();
        for (int row = 0; row < rows; row++) {
            float y = cover.getHeight() * (row + 0.5f) / 8;
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, cover.getWidth() / 2f, y, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, cover.getWidth(), y, 0));
        }
    }

    /** A finger's tap at x, y in the view's coordinates: down, then up. */
    public static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
    }

    static List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root != null && root.isShown()) roots.add(root);
        }
        return roots;
    }

    /** The last shown view, topmost window first, whose text is text, or id is #id, of type. */
    <T extends View> T find(String text, Class<T> type) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<>();
            collect(roots.get(i), views);
            for (View view : views) {
                if (!type.isInstance(view)) continue;
                if (text == null
                        || (text.startsWith("#") && idName(view).equals(text.substring(1)))
                        || (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text))) {
                    return type.cast(view);
                }
            }
        }
        return null;
    }

    static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Prints the visible text of every shown window, then what the step handed on, and saves the
     * windows, drawn in order, as a PNG.
     */
    void show(int index, String step, List<String> handed) throws Exception {
        StringBuilder out = new StringBuilder("== " + index + ": " + step + "\n");
        List<View> roots = roots();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
                }
            }
            root.draw(canvas);
        }
        for (String line : handed) out.append("  -> ").append(line).append('\n');
        System.out.print(out);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(dir, "step-" + index + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
