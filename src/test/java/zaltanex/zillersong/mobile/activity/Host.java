package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;
import zaltanex.zillersong.mobile.activity.Activity.IntroActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.PermissionNotiActivity;
import zaltanex.zillersong.mobile.activity.Activity.UpdateInfoActivity;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;

/**
 * The Android host's part under Robolectric, done as the launcher and a user do it: starting the stand-in server with
 * the app's setting pointing at it, launching the app, creating the activities it starts, answering the permission
 * prompt, tapping and typing, and running the main looper until the server's replies have arrived.
 */
public final class Host {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private static StandInServer server;
    /** The app keeps the address it was given first, so the server always comes back on the same port. */
    private static int port;

    private Host() {}

    /**
     * The stand-in server (started once), with its data as shipped and the app's setting pointing at it. A test starts
     * here as a new process would: Robolectric keeps the app's statics from test to test, so no dialog is shown yet.
     */
    public static StandInServer server() throws IOException {
        CustomDialog.mDialog = null;
        if (server == null) {
            androidRetrofit();
            server = new StandInServer(port, Paths.get("stubs/standin/data"));
            port = server.port();
            System.setProperty(StandInServer.SETTING, server.url());
        } else {
            server.store.reset();
        }
        return server;
    }

    /**
     * Retrofit picks its platform once, by the VM's name: on a device ("Dalvik") it answers on the main thread. Under
     * Robolectric the VM is the JDK's, so the host gives the name while Retrofit looks (OkHttp looks first, as itself).
     */
    private static void androidRetrofit() {
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The server goes down; the next server() brings it back at the same address. */
    public static void serverDown() {
        server.stop();
        server = null;
    }

    /**
     * Runs the main looper until the condition holds, letting time pass on the host's clock as it passes on the wall
     * clock: replies come from other threads, and media plays and records in real time.
     */
    public static void until(String what, BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long clock = SystemClock.uptimeMillis();
        while (!condition.getAsBoolean()) {
            long behind = (System.currentTimeMillis() - start) - (SystemClock.uptimeMillis() - clock);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
            if (System.currentTimeMillis() - start > 30000) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, letting replies that may come arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until("time to pass", () -> System.currentTimeMillis() >= end);
    }

    /** Whether the activity has started another one that the host hasn't created yet. */
    public static boolean started(Activity from) {
        return shadowOf(from).peekNextStartedActivity() != null;
    }

    /** Creates (and shows) the activity that `from` started, with the intent it was started with. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertNotNull(from.getClass().getSimpleName() + " started " + intent, intent.getComponent());
        return open(intent);
    }

    /** Creates (and shows) the activity an intent names, as Android does for a started intent or a tapped notification. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An intent delivered to a running activity (single top). */
    public static void newIntent(Activity activity, Intent intent) {
        CONTROLLERS.get(activity).newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the activity and comes back to it (pause, stop, restart, resume). */
    public static void leaveAndReturn(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system rebuilds the activity from its saved state, as after a change it does not handle itself. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        CONTROLLERS.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    public static void answer(Activity asker, Activity answering) {
        ShadowActivity shadow = shadowOf(answering);
        shadowOf(asker).receiveResult(answering.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The user grants what the activity asked for last in the system prompt. */
    public static void grantAll(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission was asked for", request);
        shadowOf(activity).getNextStartedActivity(); // the system prompt itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void click(View view) {
        assertNotNull("no view to tap", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The launcher starts IntroActivity; the user confirms the permission screen and grants the system prompt.
     * sessId: a session the server knows (the user logged in on an earlier run), or null for a logged-out user.
     */
    public static IntroActivity launch(String sessId) {
        return launch(sessId, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName()));
    }

    /** The same, with the intent IntroActivity is started with (e.g. a notification's). */
    public static IntroActivity launch(String sessId, Intent intent) {
        if (sessId != null) {
            // as if kept from an earlier run: the app reads it at its start
            RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("sessId", sessId).commit();
            App.userInfo.getUserInfo();
        }
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        IntroActivity intro = controller.get();
        CONTROLLERS.put(intro, controller);

        PermissionNotiActivity permissions = next(intro);
        click(permissions, R.id.tvConfirm);
        answer(intro, permissions);
        grantAll(intro);
        return intro;
    }

    /**
     * The program's start, as the launcher runs it: IntroActivity from the launcher's intent, the permission screen
     * (confirm) and the system prompt (grant), the update tour tapped through to its last page's start button, then
     * MainActivity once the Home tab holds the server's data. sessId: a session the server knows (the user logged in
     * on an earlier run), or null for a logged-out user.
     */
    public static MainActivity start(String sessId) {
        return toMain(launch(sessId));
    }

    /** From IntroActivity after the permissions: the update tour, then MainActivity with the Home tab's data. */
    public static MainActivity toMain(IntroActivity intro) {
        until("the intro to go on", () -> started(intro));
        Activity after = next(intro);
        if (after instanceof UpdateInfoActivity) {
            ViewPager2 pager = after.findViewById(R.id.vp);
            pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            click(visible(after.findViewById(R.id.vp), R.id.tvStart));
            after = next(after);
        }
        MainActivity main = (MainActivity) after;
        until("the Home tab's data", () -> main.findViewById(R.id.llBg) != null
                && main.findViewById(R.id.llBg).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The visible view with this id under root (pages of a pager share ids). */
    public static View visible(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = visible(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the text of every shown TextView, in layout order, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * At a test's end, destroys the activities the host made: Robolectric keeps the app's statics from test to test, and
     * an activity left alive would still answer broadcasts (LocalBroadcastManager) in the next test.
     */
    public static void destroyAll() {
        for (ActivityController<? extends Activity> controller : new java.util.ArrayList<>(CONTROLLERS.values())) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        CONTROLLERS.clear();
    }

    /** The system ends an activity that has finished (the user went back): pause, stop, destroy. */
    public static void end(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user taps a bottom tab of MainActivity. The bar ignores taps within 100 ms of the one before, so the tap
     * comes a moment later, as a user's does.
     */
    public static void tab(MainActivity main, int item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ((BottomNavigationView) main.findViewById(R.id.bnv)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent that `from` started reaches the running activity `to` (single top or clear top: onNewIntent, as the
     * system hands it over).
     */
    public static void newIntent(Activity from, Activity to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        newIntent(to, intent);
    }
}
