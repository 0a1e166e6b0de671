package com.dranelio.ludoland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.common.box.Junction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The host's and the game's part, under Robolectric: starts the server stand-in and the app as
 * Android does (the Application from the manifest, then the launcher activity), hands game
 * messages to MainActivity as the game does, runs the main looper and the SDK's threads until they
 * are quiet, starts the app's activities that the app asks for, and reads and acts on the screen.
 * The host is a plain phone: a browser, the Play Store, a messaging app that takes shared text and the
 * system's share sheet, gallery, camera, package installer and permission prompt are installed, and an
 * intent that nothing on it answers fails. With a printer, it also prints what the app handed to the
 * world outside the game: tracked events, notifications, toasts and the server stand-in's e-mails.
 * A launch intent without a component is a link that the phone resolves: to the app, or to the app that takes it.
 */
public class GameHost {
    /** Every string that reached the game (UnitySendMessage and Junction.setCallback), oldest first. */
    public final List<String> game = Collections.synchronizedList(new ArrayList<>());
    /** Intents the app started that no activity of the app answers (browser, share sheet, ...). */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> stackIntents = new ArrayList<>();
    private Consumer<String> printer;
    private final int[] printed = new int[6];
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private int pictures;

    public GameHost(Consumer<String> printer) {
        this.printer = printer;
    }

    public GameHost start(Intent launch) throws Exception {
        if (SdkServer.current() == null) {
            SdkServer.start(SdkServer.PORT);
        }
        Consumer<String> toGame = s -> {
            game.add(s);
            if (printer != null) {
                printer.accept("game <- " + s);
            }
        };
        UnityPlayer.listener = toGame;
        Junction.listener = toGame;
        plainPhone();
        if (launch != null && launch.getComponent() == null) {
            launch = resolved(launch);
            if (appActivity(launch) != MainActivity.class) {
                toOutside(launch);
                launch = null;
            }
        }
        if (launch == null) {
            launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        stack.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
        stackIntents.add(launch);
        settle();
        return this;
    }

    public String get(String name, String param) {
        String answer = MainActivity.getMsg(name, param);
        settle();
        return answer;
    }

    public void post(String name, String param) {
        MainActivity.postMsg(name, param, true);
        settle();
    }

    /**
     * Runs the main looper (and its clock) until the app and the SDK's threads have been quiet a while;
     * while one of the SDK's threads runs a task, the looper runs only what is due and the clock waits.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            boolean working = sdkThreadsBusy();
            boolean busy = !looper.isIdle();
            if (working) {
                looper.idle();
            } else {
                looper.idleFor(Duration.ofMillis(200));
            }
            busy |= followActivities();
            quiet = busy || working ? 0 : quiet + 1;
            if (!busy) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        if (printer != null) {
            printOutside();
        }
    }

    /** Whether one of the SDK's own threads (sf-http, sf-worker, sf-background) runs a task rather than waits for one. */
    private static boolean sdkThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith("sf-") && (thread.getKey().getState() == Thread.State.RUNNABLE
                    || Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask")))) {
                return true;
            }
        }
        return false;
    }

    /** Starts the app's activities that were asked for and hands finished ones' results back. */
    private boolean followActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = appActivity(next);
            if (cls == null) {
                toOutside(next);
            } else {
                stack.add(Robolectric.buildActivity(cls, next).setup());
                stackIntents.add(next);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                Activity parent = stack.get(i - 1).get();
                stack.get(i).pause().stop().destroy();
                stack.remove(i);
                Intent asked = stackIntents.remove(i);
                try {
                    shadowOf(parent).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: nothing to hand back
                }
                stack.get(i - 1).resume();
                changed = true;
            }
        }
        return changed;
    }

    private void toOutside(Intent intent) {
        outside.add(intent);
        if (printer != null) {
            printer.accept("started outside the app: " + intent);
        }
    }

    /** The phone opens a link: the app's running MainActivity gets it as a new intent, another app's link goes there. */
    public void link(String uri) {
        Intent intent = resolved(linkIntent(uri));
        if (appActivity(intent) == MainActivity.class) {
            stack.get(0).newIntent(intent);
        } else {
            toOutside(intent);
        }
        settle();
    }

    /** What the phone sends for a tapped link: a browsable VIEW intent for it, with no component. */
    static Intent linkIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** The intent, made explicit for the activity that the phone's package manager resolves it to. */
    private static Intent resolved(Intent intent) {
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (found == null) {
            throw new ActivityNotFoundException("no activity takes " + intent);
        }
        return new Intent(intent).setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    /** Installs the phone's own apps (see the class comment) and makes unanswered intents fail. */
    private static void plainPhone() {
        Application app = RuntimeEnvironment.getApplication();
        installApp("com.android.browser", filter(Intent.ACTION_VIEW, null, "http", "https"));
        installApp("com.android.vending", filter(Intent.ACTION_VIEW, null, "market"));
        installApp("com.android.messaging", filter(Intent.ACTION_SEND, "text/plain"));
        installApp("com.android.intentresolver", filter(Intent.ACTION_CHOOSER, null));
        installApp("com.android.gallery3d", filter(Intent.ACTION_PICK, "image/*"));
        installApp("com.android.camera2", filter(MediaStore.ACTION_IMAGE_CAPTURE, null));
        installApp("com.android.packageinstaller",
                filter(Intent.ACTION_VIEW, "application/vnd.android.package-archive", "content"));
        installApp(app.getPackageManager().getPermissionControllerPackageName(),
                filter(PackageManager.ACTION_REQUEST_PERMISSIONS, null));
        shadowOf(app).checkActivities(true);
    }

    static IntentFilter filter(String action, String type, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            if (type != null) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /** An app of its own package, whose one activity answers the filters. */
    static void installApp(String packageName, IntentFilter... filters) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        packages.addActivityIfNotPresent(main);
        for (IntentFilter filter : filters) {
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    static void uninstallApp(String packageName) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.removeActivity(new ComponentName(packageName, packageName + ".Main"));
        packages.removePackage(packageName);
    }

    /** Prints what reached the trackers, the notifications, the toasts and the e-mails since the last time. */
    private void printOutside() {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        while (printed[0] < af.events.size()) {
            AppsFlyerLib.Event e = af.events.get(printed[0]++);
            printer.accept("AppsFlyer <- " + e.name + " " + e.values);
        }
        List<Pair<String, Bundle>> fb = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents;
        while (printed[1] < fb.size()) {
            Pair<String, Bundle> e = fb.get(printed[1]++);
            printer.accept("Firebase Analytics <- " + e.first + " " + e.second);
        }
        while (printed[2] < TDAnalytics.EVENTS.size()) {
            TDAnalytics.Event e = TDAnalytics.EVENTS.get(printed[2]++);
            printer.accept("ThinkingData <- " + e.name + " " + e.properties);
        }
        List<Throwable> crashes = FirebaseCrashlytics.getInstance().recordedExceptions;
        while (printed[3] < crashes.size()) {
            printer.accept("Crashlytics <- " + crashes.get(printed[3]++));
        }
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notified.add(n)) {
                printer.accept("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (printed[4] < toasts.size()) {
            printer.accept("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(printed[4]++)), "text"));
        }
        List<String[]> mail = SdkServer.current().getSentMail();
        while (printed[5] < mail.size()) {
            String[] m = mail.get(printed[5]++);
            printer.accept("mail to " + m[0] + ": your code is " + m[1]);
        }
    }

    /** Firebase delivers a message ({"data": {..}, "notification": {"title", "body", ..}}) to the app's messaging service. */
    public void push(JSONObject message) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m" + System.nanoTime());
        for (String part : new String[]{"data", "notification"}) {
            JSONObject fields = message.optJSONObject(part);
            for (Iterator<String> keys = fields == null ? null : fields.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(part.equals("data") ? key : "gcm.n." + key, fields.getString(key));
            }
        }
        messagingService().onMessageReceived(new RemoteMessage(bundle));
        settle();
    }

    /** Firebase hands the app a new token. */
    public void token(String token) throws Exception {
        messagingService().onNewToken(token);
        settle();
    }

    /** The service that the manifest declares for Firebase's messaging events. */
    @SuppressWarnings("unchecked")
    private static FirebaseMessagingService messagingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Class<? extends FirebaseMessagingService> cls =
                (Class<? extends FirebaseMessagingService>) Class.forName(found.get(0).serviceInfo.name);
        return Robolectric.buildService(cls).create().get();
    }

    /** Calls MainActivity's public method name (no parameter, or the one String param) and gives its answer. */
    public Object call(String name, String param) throws Exception {
        for (Method m : MainActivity.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == (param.isEmpty() ? 0 : 1)) {
                Object target = Modifier.isStatic(m.getModifiers()) ? null : main();
                Object answer = param.isEmpty() ? m.invoke(target) : m.invoke(target, param);
                settle();
                return answer;
            }
        }
        throw new IllegalArgumentException("no public method " + name + " of MainActivity");
    }

    /** Answers the permission request that the activity on top made: granted or denied. */
    public void answerPermissions(boolean grant) {
        Intent asked = lastOutside(PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] names = shadowOf(top()).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        settle();
    }

    /**
     * The last activity started outside the app returns resultCode; picture, if given, is what it picked
     * (the gallery) or took into the asked output (the camera).
     */
    public void result(int resultCode, File picture) {
        Intent asked = lastOutside(null);
        Intent data = null;
        if (picture != null) {
            if (!picture.isFile()) {
                throw new UncheckedIOException(new FileNotFoundException(picture.getPath()));
            }
            Uri uri = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (uri == null) {
                uri = Uri.parse("content://media/external/images/media/picked" + (++pictures));
                data = new Intent().setData(uri);
            }
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(picture);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
        shadowOf(top()).receiveResult(asked, resultCode, data);
        settle();
    }

    private Intent lastOutside(String action) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (action == null ? !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(outside.get(i).getAction())
                    : action.equals(outside.get(i).getAction())) {
                return outside.get(i);
            }
        }
        throw new IllegalStateException("nothing of that kind was started outside the app");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> appActivity(Intent intent) {
        try {
            if (intent.getComponent() == null) {
                return null;
            }
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            return (Class<? extends Activity>) Class.forName(info.name);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null;
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public MainActivity main() {
        return (MainActivity) stack.get(0).get();
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            return d.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** The screen on top: its class and its visible texts, "[id] text" each. */
    public String screen() {
        Dialog d = dialog();
        StringBuilder out = new StringBuilder(d != null ? "dialog " + d.getClass().getName() + " over " : "");
        out.append(top().getClass().getName());
        collect(root(), out);
        return out.toString();
    }

    private void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            out.append("\n  [").append(idName(v)).append("] web page ").append(shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.isEmpty() || v.getId() != View.NO_ID) {
                out.append("\n  [").append(idName(v)).append("] ").append(text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    public View view(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screen());
        }
        return v;
    }

    /** The view of that id that a player can see; an id that only hidden views hold is refused. */
    private View shown(String idName) {
        View v = shownWithId(root(), view(idName).getId());
        if (v == null || !v.isShown()) {
            throw new IllegalArgumentException("view " + idName + " is not shown on " + screen());
        }
        return v;
    }

    private static View shownWithId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shownWithId(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        ((TextView) shown(idName)).setText(text);
        settle();
    }

    public void click(String idName) {
        shown(idName).performClick();
        settle();
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (top() instanceof MainActivity) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** The strings that reached the game since mark, and a new mark. */
    public List<String> since(int mark) {
        synchronized (game) {
            return new ArrayList<>(game.subList(Math.min(mark, game.size()), game.size()));
        }
    }
}
