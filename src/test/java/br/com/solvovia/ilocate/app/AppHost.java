/*
 * Drives the app under Robolectric as a device and a person would. run() prepares permissions, a
 * camera, alarm auto-scheduling and Paho's bound service, then fires the push-token start,
 * launches the launcher activity and feeds each script line to step(). After each step, and inside
 * most actions, settle() idles the main looper and drains the shadow application's queues of
 * stopped and started services and of started and finished activities, until a round changes
 * nothing. The back stack, the services map and each Entry's state are shared, and startActivity,
 * handleFinishedActivities, closeEntry and resumeTop keep them in line with the lifecycle calls
 * made on the controllers. View lookups go through roots() and touchableRoots(), which order
 * windows topmost first, so taps and text searches reach dialogs before the activity under them.
 */
package br.com.solvovia.ilocate.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.eclipse.paho.android.service.MqttService;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The host of the app here: what Android and a person do around the app, nothing of the app itself.
 * It launches the manifest's MAIN/LAUNCHER activity, starts the services the app starts, binds Paho's MqttService,
 * shows the activities the app starts (and goes back when one finishes), and runs a script of a person's steps
 * (-Dapp.script=FILE; see ../shared/HOST.md). Run it with {@code mvn -q test -Dtest=AppHost -Dapp.script=FILE}
 * or stubs/run.sh. Its name has no "Test" in it, so a plain {@code mvn test} does not pick it.
 *
 * Besides: the app's manifest permissions are granted (as an install that grants them), alarms fire as the
 * clock moves (ShadowAlarmManager auto-schedule), and the clock moves in "wait" steps and while the launcher
 * screen is up (at most 3 s). Set APP_LOG=1 in the environment to see the app's android.util.Log lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = NormemexApplication.class)
public class AppHost {

    /**
     * push() resolves the messaging service through this action, so the manifest must declare a
     * service that filters on it.
     */
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /**
     * firstStart() starts a service with this action as if a new push token had been issued;
     * handleStartedServices then creates whatever service resolves for it.
     */
    private static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    /**
     * Wall-clock limit on how long launch() keeps ticking while the first activity stays on top
     * and unfinished. Each tick takes at least 100 ms, so this is at most about 30 ticks.
     */
    private static final long LAUNCH_SETTLE_MS = 3000;
    /**
     * Wall-clock limit for background work. push() and waitForIntentService stop waiting after 30
     * s and go on with a printed note instead of failing.
     */
    private static final long BACKGROUND_WAIT_MS = 30000;

    /**
     * The lifecycle stage the host last drove an Entry to. closeEntry, newIntent and resumeTop
     * read it to decide which of pause, stop, restart and resume still need calling.
     */
    private enum State { RESUMED, PAUSED, STOPPED }

    /** One activity of the back stack. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        final Entry requester;      // who started it for a result, or null
        /**
         * New entries start RESUMED because startActivity builds them with setup(), which ends in
         * resume.
         */
        State state = State.RESUMED;
        Intent resultRequest;       // a result waiting for this activity: the request, its code and data
        int resultCode;
        Intent resultData;

        /**
         * activity is taken from the controller once, so the class checks and isFinishing calls
         * made on it concern the instance the controller drives.
         */
        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry requester) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
            this.requester = requester;
        }
    }

    private Application app;
    private String pkg;
    private ShadowApplication shadowApp;
    private final List<Entry> stack = new ArrayList<>();        // last = top
    /**
     * Services created so far, keyed by component. serviceController reuses an entry, so a second
     * start reaches the same instance. Insertion order makes close() destroy the services in the
     * order they were created.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Counter passed as the startId of each startCommand, so ids rise from 1 across all services
     * together.
     */
    private int startId;
    /**
     * Count of screenshots written, used as the file name prefix, so the third one is
     * 03-<activity>.png.
     */
    private int screens;
    /**
     * How many of the shadow application's shown toasts have already been printed; printNewToasts
     * starts after them.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        // Set-up happens in a fixed order before the launch: stale PNGs are removed, then
        // permissions are granted, the camera is registered, alarms are auto-scheduled and
        // MqttService is bound. The app therefore finds all of them when its first activity
        // starts.
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        shadowApp = shadowOf(app);
        // App log lines go to stdout only when APP_LOG is exactly "1".
        if ("1".equals(System.getenv("APP_LOG"))) {
            ShadowLog.stream = System.out;
        }
        // The script is read before any set-up, so a missing script file fails before the app
        // starts.
        List<String> script = readScript();
        // listFiles gives null when target/screens does not exist yet, which the loop's null check
        // covers. Only .png files are removed.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            if (old[i].getName().endsWith(".png")) {
                old[i].delete();
            }
        }
        grantManifestPermissions();
        installCamera();
        ShadowAlarmManager.setAutoSchedule(true);
        bindMqttService();
        try {
            firstStart();
            launch();
            // Without a script, the run prints the first screen after launch and returns; the
            // finally still closes the app.
            if (script == null) {
                System.out.println("> screen");
                screen();
                return;
            }
            // Blank lines and lines starting with # are skipped. Every other line runs and then
            // settles, and on failure its 1-based line number is reported together with the
            // current screen text.
            for (int n = 0; n < script.size(); n++) {
                String line = script.get(n).trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    step(line);
                    // Settling after each step makes the activities, services and toasts that step
                    // set off get handled before the next line runs.
                    settle();
                } catch (Throwable e) {
                    System.out.println("!! line " + (n + 1) + " failed: " + e);
                    printScreenText();
                    // An AssertionError keeps its own message, while other throwables show their
                    // class through toString. The cause is kept either way.
                    throw new AssertionError("line " + (n + 1) + " '" + line + "': "
                            + (e instanceof AssertionError ? e.getMessage() : e.toString()), e);
                }
            }
            System.out.println("(script done)");
        } finally {
            // Runs on success, on a failed line and on a return without a script, so activities
            // and services are always torn down.
            System.out.println("(the host closes the app)");
            close();
        }
    }

    // ---------------------------------------------------------------- the script

    private static List<String> readScript() throws Exception {
        String path = System.getProperty("app.script");
        // A value still holding "${" counts as unset, just like an absent or blank one, so the run
        // falls back to a single screen.
        if (path == null || path.trim().isEmpty() || path.contains("${")) {
            return null;
        }
        File f = new File(path.trim());
        if (!f.isFile()) {
            throw new AssertionError("no script file " + f.getAbsolutePath());
        }
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    private void step(String line) throws Exception {
        // The first whitespace-separated word is the command and the trimmed remainder is its
        // argument. For example, "type name_field John Doe" gives cmd "type" and rest "name_field
        // John Doe".
        String[] parts = line.split("\\s+", 2);
        String cmd = parts[0];
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (cmd) {
            case "type": {
                // Splitting at the first single whitespace keeps the spaces inside the text after
                // the id; "type ID" alone clears the field.
                String[] a = rest.split("\\s", 2);
                View v = findShownView(need(a[0], "type ID TEXT"));
                if (!(v instanceof EditText)) {
                    throw new AssertionError("R.id." + a[0] + " is a " + v.getClass().getSimpleName() + ", not an EditText");
                }
                // The field gets focus first, as a person's tap would give it, before its text is
                // replaced.
                v.requestFocus();
                ((EditText) v).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "tap":
                // The view must be shown and enabled. The label passed in only appears in
                // click()'s message about a disabled view.
                click(findTappableView(need(rest, "tap ID")), "R.id." + rest);
                break;
            case "longtap":
                // performLongClick goes to the found view itself, without the walk up to lists and
                // clickable parents that click() does.
                findTappableView(need(rest, "longtap ID")).performLongClick();
                break;
            case "tapText":
                tapText(need(rest, "tapText TEXT"));
                break;
            case "menu": {
                Activity top = requireTop();
                if (rest.isEmpty()) { // the overflow button: the items shown now
                    top.openOptionsMenu();
                    break;
                }
                // The id goes to the shadow activity's clickMenuItem. An item the activity does
                // not handle is only printed; it does not fail the step.
                int id = idOf(need(rest, "menu ID"));
                if (!shadowOf(top).clickMenuItem(id)) {
                    System.out.println("  (menu item R.id." + rest + " was not handled by " + top.getClass().getSimpleName() + ")");
                }
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                // Seconds may be fractional: "wait 1.5" asks for 1500 ms, which is at most about
                // 15 ticks.
                waitFor((long) (Double.parseDouble(need(rest, "wait SECONDS")) * 1000));
                break;
            case "location": {
                // Exactly two whitespace-separated numbers are needed, so a pair written "1.5,2.5"
                // is one token and fails.
                String[] a = need(rest, "location LAT LON").split("\\s+");
                if (a.length != 2) {
                    throw new AssertionError("usage: location LAT LON");
                }
                location(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
                break;
            }
            case "push":
                push(need(rest, "push KEY=VALUE ..."));
                break;
            case "screen":
                screen();
                break;
            case "admin":
                admin(need(rest, "admin PATH [JSON]"));
                break;
            case "notification":
                tapNotification(need(rest, "notification TEXT"));
                break;
            case "broadcast":
                broadcast(need(rest, "broadcast ACTION"));
                break;
            case "relaunch":
                // a person closes every screen and opens the app again from the launcher; its data stay
                while (!stack.isEmpty()) {
                    // closeEntry removes the entry it closes, so the loop ends once every activity
                    // is gone.
                    closeEntry(top());
                }
                launch();
                break;
            default:
                throw new AssertionError("unknown step '" + cmd + "' (known: type, tap, longtap, tapText, menu, back, wait, "
                        + "location, push, notification, broadcast, relaunch, screen, admin)");
        }
    }

    /** What the backend's operators do: POSTs to one of the local backend's admin routes. */
    private void admin(String args) throws Exception {
        // The first word is the route path, and the rest, if any, is posted as a UTF-8 body. For
        // example, "admin reset {}" posts "{}" to route reset on the port named by app.backend,
        // which defaults to 8080.
        String[] a = args.split("\\s+", 2);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + System.getProperty("app.backend", "8080") + "/" + a[0]).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write((a.length > 1 ? a[1] : "").getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws for an error status, so a 4xx or 5xx answer
        // fails the step instead of being printed.
        System.out.println("  [backend " + c.getResponseCode() + "] "
                + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The main looper then handles whatever reached the app while the request was running.
        settle();
    }

    /**
     * Returns s trimmed. A null or blank value fails with the usage text passed in, so each
     * command reports its own syntax.
     */
    private static String need(String s, String usage) {
        if (s == null || s.trim().isEmpty()) {
            throw new AssertionError("usage: " + usage);
        }
        return s.trim();
    }

    /**
     * Looks the name up as an id resource. "android:id/list" maps to the framework's id "list";
     * any other name is looked up in the app's package. getIdentifier gives 0 for an unknown name,
     * which fails here.
     */
    private int idOf(String name) {
        int id;
        if (name.startsWith("android:")) {
            id = app.getResources().getIdentifier(name.substring(name.indexOf('/') + 1), "id", "android");
        } else {
            id = app.getResources().getIdentifier(name, "id", pkg);
        }
        if (id == 0) {
            throw new AssertionError("no id R.id." + name + " in the app's resources");
        }
        return id;
    }

    /**
     * The search runs in order. First it looks for a shown match in the touchable windows. If a
     * window holds the id only in a hidden subtree, it fails as not visible. Next it scrolls lists
     * to bring the view in. Last, it tells a view blocked by a modal dialog apart from one that is
     * absent.
     */
    private View findShownView(String name) {
        int id = idOf(name);
        boolean hidden = false;
        for (View root : touchableRoots()) {
            View v = findShown(root, id);
            if (v != null) {
                return v;
            }
            // findViewById ignores visibility, so a hit here with no shown match means the view
            // exists but it or one of its parents is hidden.
            hidden |= root.findViewById(id) != null;
        }
        if (hidden) {
            throw new AssertionError("view R.id." + name + " is not visible on " + topName());
        }
        View below = scrollUntil(() -> {
            for (View root : touchableRoots()) {
                View v = findShown(root, id);
                if (v != null) {
                    return v;
                }
            }
            return null;
        });
        if (below != null) {
            return below;
        }
        // roots() also holds the windows under a modal dialog that touchableRoots() leaves out, so
        // a match here is blocked only by that dialog.
        for (View root : roots()) {
            if (findShown(root, id) != null) {
                throw new AssertionError("view R.id." + name + " is behind an open dialog on " + topName());
            }
        }
        throw new AssertionError("no view R.id." + name + " on " + topName());
    }

    /**
     * Depth-first search that stops at any view that is not VISIBLE, so a child of a GONE or
     * INVISIBLE parent is never returned, even when it is VISIBLE itself.
     */
    private static View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the found view's own enabled flag is checked here; click() checks the view that
     * actually takes the tap.
     */
    private View findTappableView(String name) {
        View v = findShownView(name);
        if (!v.isEnabled()) {
            throw new AssertionError("view R.id." + name + " is disabled on " + topName());
        }
        return v;
    }

    /**
     * The windows as they are shown now are searched first, and lists are scrolled only when
     * nothing matches.
     */
    private void tapText(String text) {
        View match = findText(text);
        if (match == null) {
            match = scrollUntil(() -> findText(text));
        }
        if (match == null) {
            throw new AssertionError("no visible text \"" + text + "\" on " + topName());
        }
        click(match, "\"" + text + "\"");
    }

    private View findText(String text) {
        // Every window is searched for an exact match before any case-insensitive one, so an exact
        // label in a lower window wins over a case-only match above it.
        for (boolean ignoreCase : new boolean[] {false, true}) {
            for (View root : touchableRoots()) {
                View match = findText(root, text, ignoreCase);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * As a person looking for an entry below the fold: swipes each scrolling list of the windows that take touches
     * on, about a page at a time, until {@code find} sees the entry or the lists end.
     */
    private View scrollUntil(Supplier<View> find) {
        for (View root : touchableRoots()) {
            List<View> lists = new ArrayList<>();
            collectScrolling(root, lists);
            for (View list : lists) {
                // Lists are collected once per window before scrolling, so a list that appears
                // while scrolling is not visited. Each list is scrolled to its end before the next
                // is tried.
                while (list.canScrollVertically(1)) {
                    // Each swipe moves two thirds of the list's height, at least 1 px, so a 900 px
                    // list moves 600 px per swipe.
                    int page = Math.max(1, list.getHeight() * 2 / 3);
                    // An AbsListView is moved through scrollListBy so the adapter lays out the new
                    // rows; any other view uses scrollBy.
                    if (list instanceof AbsListView) {
                        ((AbsListView) list).scrollListBy(page);
                    } else {
                        list.scrollBy(0, page);
                    }
                    // Idling the main looper lets the layout that follows the scroll run before
                    // find looks again.
                    shadowOf(Looper.getMainLooper()).idle();
                    View found = find.get();
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects each visible view that can still scroll down, nested ones included, in tree order;
     * hidden subtrees are skipped whole.
     */
    private static void collectScrolling(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.canScrollVertically(1)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectScrolling(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A tap on a view goes to it if it takes clicks, else to the list row it is in, else up to its clickable parent. */
    private static void click(View match, String what) {
        for (View v = match; v != null; ) {
            ViewParent p = v.getParent();
            // A view inside a Spinner opens the spinner's dropdown rather than choosing a row.
            if (p instanceof Spinner) {
                ((Spinner) p).performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                // Position and row id come from the adapter view, so item click listeners get the
                // values a real tap on that row would give.
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.hasOnClickListeners() || v.isClickable()) {
                // A clickable view that is disabled fails the tap here; the tap is not passed on
                // to a parent.
                if (!v.isEnabled()) {
                    throw new AssertionError(what + " is disabled");
                }
                v.performClick();
                return;
            }
            // Climbing stops at the window root, whose parent is not a View.
            v = p instanceof View ? (View) p : null;
        }
        // Neither the view nor any ancestor took clicks or held it as a row, so the tap falls back
        // to the matched view itself.
        match.performClick();
    }

    private static View findText(View v, String text, boolean ignoreCase) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            // The view's text is trimmed before comparing, and a null text becomes "null" through
            // String.valueOf.
            String t = String.valueOf(((TextView) v).getText()).trim();
            if (ignoreCase ? t.equalsIgnoreCase(text) : t.equals(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text, ignoreCase);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Back closes an open dialog or popup of the top activity first, else goes to the activity. */
    private void back() {
        Activity top = requireTop();
        List<View> roots = roots();
        // roots() lists the topmost window first, so only the uppermost dialog or popup gets the
        // back key.
        View first = roots.isEmpty() ? null : roots.get(0);
        if (first != null && first != top.getWindow().peekDecorView()) {
            Dialog d = dialogOf(first);
            if (d != null) {
                // A Dialog gets onBackPressed directly. A popup with no Dialog gets a back key
                // down and up dispatched to its root view.
                d.onBackPressed();
            } else {
                first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
        // With no window over it, the top activity handles back; a finish it triggers is picked up
        // by the settle after the step.
        top.onBackPressed();
    }

    /**
     * Ticks until ms of wall time have passed. Each tick also moves the looper clock 100 ms, so
     * 1000 ms gives at most about 10 ticks, fewer when idling or settling takes time.
     */
    private void waitFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            tick();
        }
    }

    /**
     * 100 ms pass on the app's clock and on the wall clock (for threads, network, MQTT). As a GPS keeps
     * reporting where the device is, the last position a script set is reported again each second.
     */
    private void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The script's position is reported again once at least 1000 ms of looper time have passed
        // since the last report. location() resets positionAt on each report.
        if (position != null && SystemClock.elapsedRealtime() - positionAt >= 1000) {
            location(position[0], position[1]);
        }
        settle();
        // The real sleep gives background threads and sockets wall time, which idleFor alone does
        // not.
        Thread.sleep(100);
    }

    /**
     * Drawing target kept between frames and recreated only when the decor size changes; drawFrame
     * draws into it and never reads its pixels.
     */
    private Bitmap frame;

    /** Draws the top activity as the screen would each frame: views that animate while drawn (a drawer) move on. */
    private void drawFrame() {
        Activity top = topActivity();
        View decor = top == null ? null : top.getWindow().peekDecorView();
        // Nothing is drawn before the window has been laid out with a size.
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    private double[] position;  // the last position a script set, and when it was last reported
    private long positionAt;

    /**
     * Each report enables the GPS provider, makes the position the last known location and
     * delivers it to listeners. The fix time comes from the wall clock and the elapsed time from
     * the looper clock.
     */
    private void location(double lat, double lon) {
        position = new double[] {lat, lon};
        positionAt = SystemClock.elapsedRealtime();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        // Accuracy is set in meters, here 5 m.
        loc.setAccuracy(5f);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        slm.simulateLocation(loc);
    }

    /** Delivers a data message to the app's FirebaseMessagingService on a thread of its own, as Play services do. */
    private void push(String args) throws Exception {
        // A token with "=" after its first character starts a new key. A token without one, or
        // starting with "=", is appended with a space to the last value. For example, "title=Hi
        // there id=7" gives title "Hi there" and id "7". A repeated key overwrites its value.
        final Map<String, String> data = new LinkedHashMap<>();
        String key = null;
        for (String token : args.split("\\s+")) {
            int eq = token.indexOf('=');
            if (eq > 0) {
                key = token.substring(0, eq);
                data.put(key, token.substring(eq + 1));
            } else if (key != null) {
                data.put(key, data.get(key) + " " + token);    // a value with spaces
            } else {
                throw new AssertionError("usage: push KEY=VALUE ...");
            }
        }
        Intent query = new Intent(MESSAGING_EVENT).setPackage(pkg);
        // Only the first service found for the action is used.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(query, 0);
        if (found == null || found.isEmpty()) {
            throw new AssertionError("no service with intent-filter " + MESSAGING_EVENT + " in the manifest");
        }
        ComponentName cn = new ComponentName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
        // The instance comes from the shared services map, so a second push reaches the service
        // created by the first.
        ServiceController<? extends Service> c = serviceController(cn, query.setComponent(cn));
        final FirebaseMessagingService service = (FirebaseMessagingService) c.get();
        // A one-element array lets the worker thread hand its exception back to this method.
        final Throwable[] failure = new Throwable[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    service.onMessageReceived(new RemoteMessage(data));
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        }, "Firebase-Messaging-Intent-Handle");
        t.start();
        long end = System.currentTimeMillis() + BACKGROUND_WAIT_MS;
        // While onMessageReceived runs off the main thread, the main looper is idled every 20 ms
        // so work the service posts there runs during the wait.
        while (t.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(20);
        }
        // A handler still running after 30 s is left alive, and an exception it throws later is
        // not reported.
        if (t.isAlive()) {
            System.out.println("  (onMessageReceived still running after " + BACKGROUND_WAIT_MS / 1000 + " s; going on)");
        }
        if (failure[0] != null) {
            throw new AssertionError("onMessageReceived crashed: " + failure[0], failure[0]);
        }
    }

    /** A person opens the notification shade and taps the notification whose title or text is TEXT (the newest such). */
    private void tapNotification(String text) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification found = null;
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            // A missing title or text becomes "null" through String.valueOf before comparing.
            // Among equal when values, the later-listed notification wins because of ">=".
            if ((text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                    && (found == null || n.when >= found.getNotification().when)) {
                found = sbn;
            }
        }
        if (found == null) {
            throw new AssertionError("no notification \"" + text + "\" is shown");
        }
        if (found.getNotification().contentIntent == null) {
            throw new AssertionError("the notification \"" + text + "\" opens nothing");
        }
        // Auto-cancel notifications are removed before the intent is sent, as tapping them in the
        // shade does.
        if ((found.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(found.getTag(), found.getId());
        }
        found.getNotification().contentIntent.send();
    }

    // ---------------------------------------------------------------- what Android does

    /** What Android sends the app (BOOT_COMPLETED, MY_PACKAGE_REPLACED, ...): each receiver the manifest declares for it gets it. */
    private void broadcast(String action) throws Exception {
        Intent intent = new Intent(action).setPackage(pkg);
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (found == null || found.isEmpty()) {
            throw new AssertionError("no receiver with intent-filter " + action + " in the manifest");
        }
        // This disconnect happens only for BOOT_COMPLETED while connected; other actions go
        // straight to the receivers.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) && MqttManager.isConnected()) {
            // the phone restarted: the connection to the broker ended with the app's old process
            MqttManager.getInstance().disconnect();
            // Up to 50 ticks, about 5 s or more, for MqttManager to report it can connect again
            // before the receivers run.
            for (int i = 0; i < 50 && !MqttManager.isAvailableForConnection(); i++) {
                tick();
            }
        }
        for (ResolveInfo ri : found) {
            // Each receiver class is built with its no-argument constructor and called with a copy
            // of the intent naming that receiver. The app then settles before the next receiver.
            Class<? extends BroadcastReceiver> cls = Class.forName(ri.activityInfo.name).asSubclass(BroadcastReceiver.class);
            System.out.println("  [receiver " + cls.getSimpleName() + "]");
            cls.getDeclaredConstructor().newInstance().onReceive(app,
                    new Intent(intent).setComponent(new ComponentName(pkg, ri.activityInfo.name)));
            settle();
        }
    }

    /**
     * The device as the app first starts on it: its clock shows the time of day, its battery state is a sticky
     * broadcast, and Play services create the app's push token and tell the service that takes INSTANCE_ID_EVENT.
     */
    private void firstStart() throws Exception {
        // The looper clock's wall time is set to the real time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        System.out.println("> (push token created: " + INSTANCE_ID_EVENT + ")");
        // The log size is noted before the start, so only the lines written during the following
        // second are echoed.
        int logged = ShadowLog.getLogs().size();
        app.startService(new Intent(INSTANCE_ID_EVENT).setPackage(pkg));
        waitFor(1000); // the help desk answers over HTTP
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Math.min keeps the sublist start in range if the log list is shorter than it was.
        for (ShadowLog.LogItem item : logs.subList(Math.min(logged, logs.size()), logs.size())) {
            System.out.println("  (log " + item.tag + ") " + item.msg);
        }
    }

    /**
     * Grants every permission the manifest requests, so the app's runtime permission checks pass.
     * A package that cannot be found is printed and ignored.
     */
    private void grantManifestPermissions() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowApp.grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("  (could not read the manifest's permissions: " + e + ")");
        }
    }

    /** Paho's MqttService: created before the app starts; every bindService of the app gets its binder. */
    private void bindMqttService() {
        ComponentName cn = new ComponentName(app, MqttService.class);
        Intent intent = new Intent().setComponent(cn);
        // The service is created but not started. Keeping it in the services map lets stop
        // handling and close() treat it like the services the app starts.
        ServiceController<MqttService> c = Robolectric.buildService(MqttService.class, intent).create();
        services.put(cn, c);
        shadowApp.setComponentNameAndServiceForBindService(cn, c.get().onBind(new Intent()));
    }

    private void launch() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The package manager's launch intent is preferred; otherwise the first MAIN/LAUNCHER
        // activity found is used.
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        if (intent == null) {
            Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            List<ResolveInfo> found = pm.queryIntentActivities(query, 0);
            if (found != null && !found.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(pkg, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (intent == null) {
            throw new AssertionError("no activity with intent-filter MAIN/LAUNCHER in the manifest of " + pkg);
        }
        System.out.println("> (launch " + intent.getComponent().getShortClassName() + ")");
        // -1 means no result is wanted, so the first entry has no requester.
        startActivity(intent, -1);
        settle();
        // the launcher screen (a splash) usually moves on by itself: let up to 3 s pass while it is on top
        Activity launcher = topActivity();
        long end = System.currentTimeMillis() + LAUNCH_SETTLE_MS;
        // The wait ends as soon as another activity is on top, the launcher activity finishes, or
        // 3 s of wall time pass.
        while (launcher != null && topActivity() == launcher && !launcher.isFinishing()
                && System.currentTimeMillis() < end) {
            tick();
        }
    }

    /** Idles the main looper and handles what the app asked of Android, until nothing more happens. */
    private void settle() throws Exception {
        // Up to 100 rounds. Each round idles the looper, then handles service stops before starts
        // and activity starts before finishes, and the loop ends after the first round that
        // changes nothing.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = handleStoppedServices();
            changed |= handleStartedServices();
            changed |= handleStartedActivities();
            changed |= handleFinishedActivities();
            if (!changed) {
                break;
            }
        }
        // After the loop, the frame is drawn and new toasts are printed even when nothing changed.
        drawFrame();
        printNewToasts();
    }

    /** The phone's camera app: it answers ACTION_IMAGE_CAPTURE with a small picture. */
    private void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        // The app's query for ACTION_IMAGE_CAPTURE now finds a camera. The component lies outside
        // the app's package, so startActivity sends such starts to takePhoto.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Writes a 64x48 picture where the app asked (EXTRA_OUTPUT) and hands back RESULT_OK. */
    private void takePhoto(Activity requester, Intent intent, int requestCode) {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        android.net.Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            // asked for no file, the camera app hands back a small picture
            System.out.println("  [camera: picture taken]");
            // The small picture travels in the result's "data" extra.
            shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            return;
        }
        int result = Activity.RESULT_CANCELED;
        // the app's FileProvider file (its camera folder, else its files): Robolectric cannot open
        // a provider's streams on Java 17 without opening java.io, which upsets other tests
        File dir = app.getExternalFilesDir("Camera");
        // Only the URI's last path segment names the file, which is written into the external
        // Camera folder, or into the files folder when that is null.
        File file = new File(dir != null ? dir : app.getFilesDir(), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            result = Activity.RESULT_OK;
            System.out.println("  [camera: picture taken into " + output + "]");
        } catch (Exception e) {
            System.out.println("  (camera: picture not written: " + e + ")");
        }
        // On a write error the requester still gets a result: RESULT_CANCELED with no data.
        shadowOf(requester).receiveResult(intent, result, null);
    }

    /**
     * Drains the queue of started services. Every start counts as a change, even one that no
     * service resolves for. Each resolved start gets startCommand with flags 0 and the next
     * startId, and an IntentService is then waited on until its thread is idle.
     */
    private boolean handleStartedServices() throws Exception {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            changed = true;
            ComponentName cn = resolveService(intent);
            if (cn == null) {
                System.out.println("  (no service for " + intent + ")");
                continue;
            }
            ServiceController<? extends Service> c = serviceController(cn, intent);
            c.withIntent(intent).startCommand(0, ++startId);
            if (c.get() instanceof IntentService) {
                waitForIntentService((IntentService) c.get());
            }
        }
        return changed;
    }

    /**
     * Creates the service on first use with the intent that started it. Later calls ignore the
     * intent and return the stored controller.
     */
    private ServiceController<? extends Service> serviceController(ComponentName cn, Intent intent) throws Exception {
        ServiceController<? extends Service> c = services.get(cn);
        if (c == null) {
            Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
            c = Robolectric.buildService(cls, intent).create();
            services.put(cn, c);
            System.out.println("  [service " + cls.getSimpleName() + " created]");
        }
        return c;
    }

    /**
     * An explicit component wins; otherwise the package manager resolves the intent, giving null
     * when nothing matches.
     */
    private ComponentName resolveService(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        return ri == null || ri.serviceInfo == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    /** onHandleIntent runs on the IntentService's own thread: wait until that thread is idle again. */
    private void waitForIntentService(IntentService service) throws Exception {
        // Reads the private looper of the IntentService class by reflection; with none set there
        // is nothing to wait on.
        Looper looper = (Looper) field(service, IntentService.class, "mServiceLooper");
        if (looper == null) {
            return;
        }
        ShadowLooper sl = shadowOf(looper);
        long end = System.currentTimeMillis() + BACKGROUND_WAIT_MS;
        // Polls every 20 ms, idling the main looper so whatever the handler posts there can run.
        while (!sl.isIdle() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!sl.isIdle()) {
            System.out.println("  (" + service.getClass().getSimpleName() + " still working after "
                    + BACKGROUND_WAIT_MS / 1000 + " s; going on)");
        }
    }

    /**
     * Destroys the services the app stopped with stopService, then those that called stopSelf. A
     * stop for an unknown or already destroyed service changes nothing.
     */
    private boolean handleStoppedServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ComponentName cn = resolveService(intent);
            if (cn != null && services.containsKey(cn)) {
                destroyService(cn);
                changed = true;
            }
        }
        // Iterates over a copy because destroyService removes from the map.
        for (ComponentName cn : new ArrayList<>(services.keySet())) {
            // as on Android, a service the app is bound to (Paho's MqttService) outlives its stopSelf
            boolean bound = cn.getClassName().equals(MqttService.class.getName())
                    && !shadowApp.getBoundServiceConnections().isEmpty();
            if (!bound && shadowOf(services.get(cn).get()).isStoppedBySelf()) {
                destroyService(cn);
                changed = true;
            }
        }
        return changed;
    }

    private void destroyService(ComponentName cn) {
        // The entry is removed before destroy, so a later stop for the same component finds
        // nothing to destroy.
        ServiceController<? extends Service> c = services.remove(cn);
        c.destroy();
        System.out.println("  [service " + c.get().getClass().getSimpleName() + " stopped]");
    }

    /**
     * Both queues are drained together, so the plain record of a for-result start is consumed with
     * it rather than started a second time.
     */
    private boolean handleStartedActivities() {
        boolean changed = false;
        while (true) {
            ShadowActivity.IntentForResult forResult = shadowApp.getNextStartedActivityForResult();
            Intent plain = shadowApp.getNextStartedActivity();     // the same start, kept in a second list
            if (forResult == null && plain == null) {
                return changed;
            }
            changed = true;
            startActivity(forResult != null ? forResult.intent : plain, forResult != null ? forResult.requestCode : -1);
        }
    }

    /**
     * Resolves the target activity. Camera requests from outside the app go to takePhoto, and
     * other outside starts hand back a cancelled result. Flags and launch mode then decide whether
     * an entry is reused, closed or pushed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startActivity(Intent intent, int requestCode) {
        PackageManager pm = app.getPackageManager();
        ActivityInfo info = null;
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null) {
                info = ri.activityInfo;
                cn = new ComponentName(info.packageName, info.name);
            }
        } else {
            try {
                info = pm.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                System.out.println("  (" + cn.getClassName() + " is not declared in the manifest)");
            }
        }
        Class<? extends Activity> cls = null;
        // Only classes in the app's own package are built. Any other component leaves cls null and
        // counts as outside the app.
        if (cn != null && pkg.equals(cn.getPackageName())) {
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                cls = null;
            }
        }
        Entry top = top();
        // requestCode is at least 0 only for starts made for a result; launch and plain starts
        // pass -1.
        if (cls == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && requestCode >= 0 && top != null) {
            takePhoto(top.activity, intent, requestCode);
            return;
        }
        if (cls == null) {
            System.out.println("  (the app starts something outside it, not followed: " + intent + ")");
            if (requestCode >= 0 && top != null) {
                shadowOf(top.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        int flags = intent.getFlags();
        int mode = info != null ? info.launchMode : ActivityInfo.LAUNCH_MULTIPLE;
        // Any launch mode other than standard counts as single-top here, as does
        // FLAG_ACTIVITY_SINGLE_TOP.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        Entry existing = null;
        // Finds the topmost entry of the same class, scanning down from the top.
        for (int i = stack.size() - 1; i >= 0 && existing == null; i--) {
            if (stack.get(i).activity.getClass() == cls) {
                existing = stack.get(i);
            }
        }
        // Clear-task applies only when NEW_TASK is set as well.
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        // With clear-top and an existing instance, everything above it is closed. A single-top
        // target then gets onNewIntent; otherwise it is closed and built anew. For example, with
        // stack A,B,C and CLEAR_TOP to a standard A, C and B close, then A closes and a new A is
        // pushed.
        if (!clearTask && existing != null && clearTop) {
            while (top() != existing) {
                closeEntry(top());
            }
            if (singleTop) {
                newIntent(existing, intent);
                return;
            }
            closeEntry(existing);
        } else if (!clearTask && top != null && top.activity.getClass() == cls && singleTop) {
            newIntent(top, intent);
            return;
        }
        // Snapshot of the stack taken before the push. After a clear-task start it is closed
        // top-down, which leaves the new activity alone.
        List<Entry> below = new ArrayList<>(stack);
        top = top();
        // The old top is paused before the new activity is set up and stopped only after, the same
        // order Android uses.
        if (top != null && top.state == State.RESUMED) {
            top.controller.pause();
            top.state = State.PAUSED;
        }
        // setup() takes the new activity through create, start, postCreate, resume and visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class) cls, intent).setup();
        // The requester is the entry that was on top, and it is kept only for starts made for a
        // result.
        stack.add(new Entry(c, intent, requestCode >= 0 ? top : null));
        System.out.println("  [activity " + cls.getSimpleName() + " shown]");
        if (clearTask) {
            for (int i = below.size() - 1; i >= 0; i--) {
                closeEntry(below.get(i));
            }
        } else if (top != null && top.state == State.PAUSED) {
            top.controller.stop();
            top.state = State.STOPPED;
        }
    }

    /**
     * Pauses the entry if it is resumed, delivers the intent, then resumes the top. In both
     * callers the top is this same entry.
     */
    private void newIntent(Entry e, Intent intent) {
        if (e.state == State.RESUMED) {
            e.controller.pause();
            e.state = State.PAUSED;
        }
        e.controller.newIntent(intent);
        resumeTop();
    }

    private boolean handleFinishedActivities() {
        boolean changed = false;
        // Walks a snapshot from the top down and skips entries already gone from the stack. A
        // finishing entry is paused and removed, and its result is stored on its requester if that
        // is still open. The new top is resumed if the finished entry was on top, and only then is
        // the finished entry stopped and destroyed.
        List<Entry> snapshot = new ArrayList<>(stack);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            Entry e = snapshot.get(i);
            if (!stack.contains(e) || !e.activity.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = e == top();
            if (e.state == State.RESUMED) {
                e.controller.pause();
                e.state = State.PAUSED;
            }
            stack.remove(e);
            if (e.requester != null && stack.contains(e.requester)) {
                ShadowActivity s = shadowOf(e.activity);
                e.requester.resultRequest = e.intent;
                e.requester.resultCode = s.getResultCode();
                e.requester.resultData = s.getResultIntent();
                // A requester that is now on top gets its result through resumeTop; any other
                // requester gets it right away.
                if (e.requester != top()) {
                    deliverResult(e.requester);
                }
            }
            if (wasTop) {
                resumeTop();
            }
            // Closing after resumeTop resumes the activity below before the finished one is
            // stopped, the order Android uses.
            closeEntry(e);
        }
        return changed;
    }

    /** Pauses, stops and destroys an activity and takes it off the stack. */
    private void closeEntry(Entry e) {
        if (e.state == State.RESUMED) {
            e.controller.pause();
        }
        // A PAUSED entry only needs stop, and a STOPPED one goes straight to destroy.
        if (e.state != State.STOPPED) {
            e.controller.stop();
        }
        e.state = State.STOPPED;
        e.controller.destroy();
        stack.remove(e);
        System.out.println("  [activity " + e.activity.getClass().getSimpleName() + " closed]");
    }

    /**
     * Restarts a stopped top, hands it any waiting result, then resumes it, so onActivityResult
     * comes before onResume.
     */
    private void resumeTop() {
        Entry t = top();
        if (t == null) {
            System.out.println("  (no activity left: the app is in the background)");
            return;
        }
        if (t.state == State.RESUMED) {
            return;
        }
        if (t.state == State.STOPPED) {
            t.controller.restart();
        }
        deliverResult(t);
        // topActivityResumed(true) tells the activity it is the top resumed activity.
        t.controller.resume().topActivityResumed(true);
        t.state = State.RESUMED;
        System.out.println("  [back to " + t.activity.getClass().getSimpleName() + "]");
    }

    private void deliverResult(Entry e) {
        if (e.resultRequest != null) {
            Intent request = e.resultRequest;
            // The pending result is cleared before delivery, so it reaches the activity once.
            e.resultRequest = null;
            shadowOf(e.activity).receiveResult(request, e.resultCode, e.resultData);
        }
    }

    /**
     * Reads the toast's text from a private field of its shadow by reflection. A toast with a
     * custom view falls back to the texts collected from that view, joined by spaces.
     */
    private void printNewToasts() {
        List<Toast> toasts = shadowApp.getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Object text = null;
            try {
                text = field(shadowOf(toasts.get(i)), null, "text");
            } catch (Exception ignored) {
                // the text is in its view then
            }
            if (text == null && toasts.get(i).getView() != null) {
                List<String> lines = new ArrayList<>();
                collectTexts(toasts.get(i).getView(), 0, lines);
                text = String.join(" ", lines).trim();
            }
            System.out.println("  (toast) " + text);
        }
        // Moves the mark past every toast printed, so the next call prints only newer ones.
        toastsSeen = toasts.size();
    }

    /** At the end: the activities and services go away, so MQTT and threads close as on a device. */
    private void close() {
        // Errors while closing are printed, not thrown, so they do not replace the failure of a
        // script line that the finally runs after.
        try {
            while (!stack.isEmpty()) {
                closeEntry(top());
            }
            for (ComponentName cn : new ArrayList<>(services.keySet())) {
                destroyService(cn);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable e) {
            System.out.println("  (closing the app: " + e + ")");
        }
    }

    // ---------------------------------------------------------------- windows

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Activity topActivity() {
        Entry t = top();
        return t == null ? null : t.activity;
    }

    /**
     * Steps that act on the screen fail with a clear message when no activity is open.
     */
    private Activity requireTop() {
        Activity a = topActivity();
        if (a == null) {
            throw new AssertionError("no activity is open");
        }
        return a;
    }

    /**
     * Used in failure messages to name the screen a lookup ran on.
     */
    private String topName() {
        Activity a = topActivity();
        return a == null ? "(no activity)" : a.getClass().getSimpleName();
    }

    /** The windows a person sees, topmost first: dialogs and popups of the top activity, then the activity. */
    private List<View> roots() {
        Activity top = topActivity();
        View topDecor = top == null ? null : top.getWindow().peekDecorView();
        // Compared by identity. It holds the decors of the activities under the top, which are
        // left out of the window list.
        Set<View> otherDecors = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
        for (Entry e : stack) {
            View d = e.activity.getWindow().peekDecorView();
            if (d != null && d != topDecor) {
                otherDecors.add(d);
            }
        }
        List<View> roots = new ArrayList<>();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        // The global window list is walked from the last added window back, so newer windows come
        // first.
        for (int i = all.size() - 1; i >= 0; i--) {
            View r = all.get(i);
            if (r == topDecor || otherDecors.contains(r) || r.getVisibility() != View.VISIBLE) {
                continue;
            }
            Activity owner = ownerOf(r.getContext());
            // Windows owned by another activity are skipped. Windows whose context leads to no
            // activity are kept.
            if (owner != null && owner != top) {
                continue;
            }
            roots.add(r);
        }
        // The top activity's own decor is added last, under its dialogs and popups.
        if (topDecor != null) {
            roots.add(topDecor);
        }
        return roots;
    }

    /** The windows that take a person's touches: down to the first modal dialog. */
    private List<View> touchableRoots() {
        List<View> out = new ArrayList<>();
        for (View r : roots()) {
            out.add(r);
            // A dialog with FLAG_NOT_TOUCH_MODAL lets touches through to the windows below, and a
            // popup with no Dialog never ends the list.
            boolean notModal = r.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) r.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0;
            if (dialogOf(r) != null && !notModal) {
                break;
            }
        }
        return out;
    }

    private static Activity ownerOf(Context c) {
        // Unwraps ContextWrapper layers until an Activity is found; a context that reaches no
        // Activity gives null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static Dialog dialogOf(View root) {
        // Matches a shown dialog by the identity of its decor view with the window root.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                return d;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- screen

    private void screen() {
        // drawn first, as the screen is: a drawing pass also settles views that animate while drawn (a drawer)
        Activity top = topActivity();
        String picture = null;
        if (top != null) {
            screens++;
            // %02d pads the count, so the fifth screen of an activity class Main is 05-Main.png.
            File file = new File("target/screens",
                    String.format("%02d-%s.png", screens, top.getClass().getSimpleName()));
            try {
                writePng(top, file);
                picture = "  (picture: " + file.getPath() + ")";
            } catch (Throwable e) {
                picture = "  (no picture: " + e + ")";
            }
        }
        printScreenText();
        printNotifications();
        if (picture != null) {
            System.out.println(picture);
        }
    }

    /**
     * Prints the windows bottom-up, the activity first and then its popups and dialogs. Each
     * window's texts are indented by depth, with the indent common to all its lines removed.
     */
    private void printScreenText() {
        Activity top = topActivity();
        if (top == null) {
            System.out.println("== (no activity open)");
            return;
        }
        System.out.println("== " + top.getClass().getName() + "  \"" + top.getTitle() + "\"");
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View r = roots.get(i);
            if (r != top.getWindow().peekDecorView()) {
                System.out.println(dialogOf(r) != null ? "-- dialog:" : "-- popup:");
            }
            List<String> lines = new ArrayList<>();
            collectTexts(r, 0, lines);
            // strip is the smallest indent among the lines, so lines indented 4 and 6 spaces print
            // with 0 and 2.
            int strip = Integer.MAX_VALUE;
            for (String line : lines) {
                strip = Math.min(strip, line.length() - line.replaceAll("^ +", "").length());
            }
            for (String line : lines) {
                System.out.println("  " + line.substring(strip));
            }
        }
    }

    /** The notification shade: each notification the app shows, with its title and text. */
    private void printNotifications() {
        android.app.NotificationManager manager =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = shadowOf(manager).getAllNotifications();
        // Nothing is printed, not even the heading, when no notification is shown.
        if (!shown.isEmpty()) {
            System.out.println("-- notifications:");
        }
        for (android.app.Notification n : shown) {
            System.out.println("  " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }

    /**
     * Adds one line for each view describe() returns text for, indented two spaces per depth
     * level. A hidden subtree adds nothing, while a view with no line still has its children
     * visited.
     */
    private void collectTexts(View v, int depth, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(v);
        if (line != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            out.add(sb.append(line).toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    /**
     * Edit fields and checkable buttons are always listed, even when empty. Other text views
     * appear only with text or a hint. Password text shows one bullet per character, so a secret
     * is not printed.
     */
    private String describe(View v) {
        String id = idName(v);
        String idPart = id == null ? "" : " #" + id;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText() == null ? "" : t.getText().toString();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.replaceAll(".", "\u2022");
            }
            if (v instanceof EditText) {
                return "[edit" + idPart + "] \"" + text + "\"" + (hint.isEmpty() ? "" : " (hint: " + hint + ")");
            }
            if (v instanceof CompoundButton) {
                return (((CompoundButton) v).isChecked() ? "[x" : "[ ") + idPart + "] " + text;
            }
            if (text.trim().isEmpty() && hint.isEmpty()) {
                return null;
            }
            // A Button subclass, or any text view with a click listener, is marked as a button.
            boolean button = v instanceof android.widget.Button || v.hasOnClickListeners();
            return (button ? "[button" + idPart + "] " : "") + text
                    + (hint.isEmpty() || !text.isEmpty() ? "" : "(hint: " + hint + ")")
                    + (v.isEnabled() ? "" : " (disabled)");
        }
        // A view without text appears only if it has an id, takes clicks and has no children, so a
        // clickable container is shown through its texts instead.
        if (id != null && (v.hasOnClickListeners() || v.isClickable()) && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            return "[tap" + idPart + "]";
        }
        return null;
    }

    /**
     * Gives the entry name of the id, prefixed with android:id/ for framework ids. An id with no
     * resource name gives null.
     */
    private String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            String p = v.getResources().getResourcePackageName(id);
            String name = v.getResources().getResourceEntryName(id);
            return "android".equals(p) ? "android:id/" + name : name;
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws the top activity's window, and its dialogs and popups over it, into a PNG. */
    private void writePng(Activity top, File file) throws Exception {
        View decor = top.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        // A window not yet laid out is first measured and laid out at the display size.
        if (w == 0 || h == 0) {
            w = app.getResources().getDisplayMetrics().widthPixels;
            h = app.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted under the window, so its transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        List<View> roots = roots();
        // The windows are drawn from the lowest root upward, so the topmost window ends up on top.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View r = roots.get(i);
            if (r == decor || r.getWidth() == 0 || r.getHeight() == 0) {
                continue;
            }
            int gravity = Gravity.CENTER;
            int x = 0;
            int y = 0;
            if (r.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) r.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // A dim-behind window darkens everything drawn so far; a dimAmount of 0.6
                    // gives black at alpha 153.
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                // A gravity of 0 means centered.
                gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
                x = lp.x;
                y = lp.y;
            }
            Rect out = new Rect();
            // Gravity.apply places the window within the screen rectangle, shifted by its x/y
            // offset, and writes its bounds into out.
            Gravity.apply(gravity, r.getWidth(), r.getHeight(), new Rect(0, 0, w, h), x, y, out);
            canvas.save();
            canvas.translate(out.left, out.top);
            r.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /**
     * Reads a field by name, private ones included, starting at declaring or at the target's own
     * class and going up the superclasses. It throws NoSuchFieldException when no class in that
     * chain declares the field.
     */
    private static Object field(Object target, Class<?> declaring, String name) throws Exception {
        for (Class<?> c = declaring != null ? declaring : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
