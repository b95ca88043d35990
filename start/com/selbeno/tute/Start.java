/*
 * Keeps a stack of activity controllers beside a stack of the intents that started them. open
 * pushes both and close pops both, then hands the result back to the screen below. settle is the
 * loop that notices started and finishing activities between steps. tap looks for the named view
 * in a showing dialog before the top activity, and show prints the visible texts and writes one
 * numbered PNG per step.
 */
package com.selbeno.tute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: Robolectric is this app's host here. Starts the launcher activity from the manifest,
 * then taps, in order, the views whose id names are given in -Dstart.steps (comma-separated; a
 * dialog's buttons are button1, button2 and button3, and "back" presses back). Between steps it
 * lets the app's timers and tasks run (the main looper's clock keeps pace with real time), starts
 * the activities the app asks for, hands results back, saves a PNG of the screen in target/start
 * and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Kept at the same depth as requests; close needs the intent popped beside a screen to deliver
     * its result.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> requests = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Output folder from -Dstart.out. Files are named step number, dash, step name, so a
        // start.steps value of "a,,b" gives 0-start, 1-a and 2-b, because blank entries are
        // skipped and do not use up a number.
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        String steps = System.getProperty("start.steps", "");
        int n = 0;
        settle(app);
        show(out, n++, "start");
        for (String step : steps.split(",")) {
            if (step.isBlank()) continue;
            tap(app, step.trim());
            settle(app);
            show(out, n++, step.trim());
        }
    }

    private void open(Intent intent) throws Exception {
        // The current screen is paused and stopped before the new one is built, as when it goes to
        // the background.
        if (!screens.isEmpty()) screens.peek().pause().stop();
        // A component that is not an Activity fails here with ClassCastException.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(c, intent).setup());
        requests.push(intent);
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void tap(Application app, String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (name.equals("back")) {
            if (d != null && d.isShowing()) d.onBackPressed(); else top().onBackPressed();
            return;
        }
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // Dialog buttons (button1 to button3) are android ids, so that package is tried when the
        // app has no id of that name.
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new IllegalArgumentException("No view " + name + " on the screen");
        v.performClick();
    }

    /** Runs the main looper for a while, so timers and background tasks post their work. */
    private void settle(Application app) throws Exception {
        // The window is measured in wall-clock time from -Dstart.wait (6000 ms by default). Each
        // pass advances the looper 50 ms and then sleeps 50 ms, which keeps the two clocks close.
        // Each pass opens at most one started activity.
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 6000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null) open(next);
                else System.out.println("[asks the system for " + next + "]");
            }
            // The bottom screen is never popped, even when it is finishing.
            if (screens.size() > 1 && top().isFinishing()) close();
            Thread.sleep(50);
        }
    }

    private void close() {
        ActivityController<? extends Activity> done = screens.pop();
        Intent request = requests.pop();
        // The result is read before destroy. The screen below is restarted and receives the result
        // before resume, the order in which Android calls onActivityResult and onResume.
        int code = shadowOf(done.get()).getResultCode();
        Intent data = shadowOf(done.get()).getResultIntent();
        done.pause().stop().destroy();
        screens.peek().restart();
        shadowOf(top()).receiveResult(request, code, data);
        screens.peek().resume();
    }

    private void show(File out, int n, String step) throws Exception {
        View root = top().getWindow().getDecorView();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) root = d.getWindow().getDecorView();
        System.out.println("== " + n + " " + step + ": " + top().getClass().getSimpleName()
                + (root != top().getWindow().getDecorView() ? " (dialog)" : ""));
        texts(root);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("[toast] " + toast);
        // A view that is not laid out has size 0, and createBitmap rejects that, so each side is
        // at least 1.
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream(new File(out, n + "-" + step + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }

    /**
     * Depth-first walk that skips hidden subtrees and prints every non-empty TextView, buttons
     * included.
     */
    private void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
