package com.dranelio.ludoland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.box.Junction;
import com.sf.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The host's and the game's part, under Robolectric: starts the server stand-in and the app as
 * Android does (the Application from the manifest, then the launcher activity), hands game
 * messages to MainActivity as the game does, runs the main looper and the SDK's threads until they
 * are quiet, starts the app's activities that the app asks for, and reads and acts on the screen.
 */
public class GameHost {
    /** Every string that reached the game (UnitySendMessage and Junction.setCallback), oldest first. */
    public final List<String> game = Collections.synchronizedList(new ArrayList<>());
    /** Intents the app started that no activity of the app answers (browser, share sheet, ...). */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> stackIntents = new ArrayList<>();
    private Consumer<String> printer;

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

    /** Runs the main looper (and its clock) until the app and the SDK's threads have been quiet a while. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(200));
            busy |= followActivities();
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Starts the app's activities that were asked for and hands finished ones' results back. */
    private boolean followActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = appActivity(next);
            if (cls == null) {
                outside.add(next);
                if (printer != null) {
                    printer.accept("started outside the app: " + next);
                }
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

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        settle();
    }

    public void click(String idName) {
        view(idName).performClick();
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
