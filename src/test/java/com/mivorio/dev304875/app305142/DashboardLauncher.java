/*
 * Drives the app once under Robolectric so a person can look at it; nothing is asserted. launch
 * first registers the two services as bindable, then builds the dashboard and optionally taps one
 * grid cell and builds the activity that tap started. Last, it prints the visible text and writes
 * a PNG. Robolectric only queues started services, so settle runs after each screen is built: it
 * hands queued intents to the instances in services and advances the main looper between rounds.
 * bindable fills services before any activity exists, so a bind and a start of the same class
 * reach one object.
 */
package com.mivorio.dev304875.app305142;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric; not part of the test run (see README for the command).
 * Opens the dashboard, taps cell -Dcell=N (1 to 5) if given and opens the screen that tap started,
 * then prints the screen's visible text and saves a screenshot under target/.
 * Robolectric runs no services by itself: the screens bind an AudioService (which binds an
 * AudioCacheService), and started intents are handed on to the services here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardLauncher {

    /**
     * Service instances keyed by class. bindable fills this map and settle routes started intents
     * through it, so the object a screen binds to is the same one that receives its start
     * commands.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both services are registered before the dashboard is built, because binds made during
        // setup are matched against these registrations. The action string is part of the intent
        // each registration is matched by.
        bindable(app, AudioCacheService.class, "com.mivorio.dev304875.app305142.AudioCache.action.START");
        bindable(app, AudioService.class, "com.mivorio.dev304875.app305142.audio.action.START");
        MivorioDashboardActivity dashboard = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        // Waits up to 5 s for the icon loader thread. join returns quietly on timeout, so a slow
        // load only leaves icons missing from the output.
        dashboard.iconCache.loaderThread.join(5000);
        Activity activity = dashboard;
        settle(app);
        String cell = System.getProperty("cell", "");
        if (!cell.isEmpty()) {
            GridView grid = dashboard.findViewById(R.id.gridview);
            // The property counts from 1, so -Dcell=3 clicks child 2 with position and id both 2.
            // A value that is not a number makes parseInt throw NumberFormatException.
            int i = Integer.parseInt(cell) - 1;
            grid.performItemClick(grid.getChildAt(i), i, i);
            // The click only records the intent. The target screen is then built from the intent's
            // component class with the same intent, so it receives whatever extras the dashboard
            // put in.
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle(app);
        }
        String name = activity.getClass().getSimpleName();
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        // Only the most recent dialog is read, and only while it is still showing, so a dialog
        // dismissed during settle adds nothing to the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- dialog --\n");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        // buildDir defaults to target. With no cell tapped this gives
        // target/screen-MivorioDashboardActivity.png.
        File shot = new File(System.getProperty("buildDir", "target"), "screen-" + name + ".png");
        screenshot(activity.getWindow().getDecorView(), shot);
        System.out.println("== " + name + " ==\n" + text + "screenshot: " + shot.getAbsolutePath());
    }

    private <T extends Service> void bindable(Application app, Class<T> type, String action) {
        // create runs the service's onCreate only; the service is started later, when settle
        // passes it an intent.
        T service = Robolectric.buildService(type).create().get();
        services.put(type, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action, null, app, type), new ComponentName(app, type), new CacheBinder(service));
    }

    /** Hands started intents to their services and lets posts and background loads land, for about 2 s. */
    @SuppressWarnings("unchecked")
    private void settle(Application app) throws Exception {
        // Each of the 20 rounds advances looper time by 100 ms and also sleeps 100 ms of real
        // time. Advancing the looper fires delayed posts, and the sleep gives background threads
        // time to finish and post back.
        for (int round = 0; round < 20; round++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<?> type = Class.forName(started.getComponent().getClassName());
                if (services.containsKey(type)) {
                    // A registered service gets the intent directly, as the system would deliver
                    // it, with the round number as startId. Any other IntentService class is built
                    // fresh and runs its intent synchronously. Intents for anything else are
                    // drained and dropped.
                    services.get(type).onStartCommand(started, 0, round);
                } else if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, started).create().handleIntent();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Walks the tree depth-first, so lines come out in view-tree order. A hidden view skips its
     * whole subtree, and text that is blank after trimming adds no line.
     */
    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String s = ((TextView) view).getText().toString().trim();
            if (!s.isEmpty()) {
                out.append(s).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Draws at the view's laid-out size, so it has to run after setup; a zero width or height
     * makes createBitmap throw. mkdirs creates the output folder on first use.
     */
    private static void screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
