/*
 * Robolectric tests of TimeFormatter, the ActionBarHelper theme calls and ActivityChooserModel's
 * share history. The chooser tests register two fake share targets with the package manager
 * shadow, choose one, and wait for the history file to be written and then read back by a new
 * model. History work runs on its own thread, so results are polled with awaitTrue. tearDown
 * empties the model registry by reflection and deletes the history file, so each test starts with
 * no cached model and no history.
 */
package com.mivorio.dev304875.app305142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The model keeps its history in this name plus ".xml" in the app's files directory.
     */
    private static final String HISTORY = "shell_test_history";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        ((Map) staticField(ActivityChooserModel.class, "dataModelRegistry").get(null)).clear();
        new File(app.getFilesDir(), HISTORY + ".xml").delete();
    }

    @Test
    public void timeFormatterGivesMinutesAndTwoDigitSeconds() {
        // Input is in milliseconds and is truncated: 999 ms is still 0:00, 65000 gives 1:05, and
        // 600000 gives 10:00, so minutes are not split into hours.
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("10:00", TimeFormatter.format(600000));
    }

    @Test
    public void storedThemeColoursTheBarAndForeignItemsAreNotHandled() throws Exception {
        SherlockActivity activity = Robolectric.buildActivity(BarHost.class).setup().get();
        // With no stored preference the id is 0.
        assertEquals(0, ActionBarHelper.loadThemeId(activity));
        // commit() writes synchronously, so the next load already sees 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(ActionBarHelper.KEY_THEME_ID, 1).commit();
        int themeId = ActionBarHelper.loadThemeId(activity);
        assertEquals(1, themeId);

        ActionBar bar = activity.getSupportActionBar();
        ActionBarHelper.applyTheme(bar, themeId);
        // The container's background is read by reflection from its mBackground field and must be
        // a ColorDrawable of the theme's colour.
        View container = findContainer(activity.getWindow().getDecorView());
        Field background = container.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        assertEquals(0xFF1E5C3A, ((ColorDrawable) background.get(container)).getColor());
        // A null bar is passed and the test goes on, so the call must not throw.
        ActionBarHelper.updateTheme(null, themeId);

        // An item with the home id is not one the helper handles, so it returns false.
        ActionMenuItem foreign = new ActionMenuItem(activity, 0, R.id.abs__home, 0, 0, "home");
        assertFalse(ActionBarHelper.handleMenuItem(activity, foreign));
    }

    @Test
    public void chosenShareTargetIsWrittenAndRankedFirstByAFreshModel() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("org.first", "First"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("org.second", "Second"));

        ActivityChooserModel model = ActivityChooserModel.getInstance(app, HISTORY);
        model.setIntent(share);
        assertEquals(2, model.getActivityCount());
        // With no history the first registered target is the default.
        assertEquals("org.first", model.getDefaultActivity().activityInfo.packageName);
        // Choosing index 1 gives an intent for the second target and records the choice, which is
        // written in the background.
        Intent chosen = model.chooseActivity(1);
        assertEquals(new ComponentName("org.second", "Second"), chosen.getComponent());

        File file = new File(app.getFilesDir(), HISTORY + ".xml");
        // The record names the activity as package/class.
        awaitTrue(() -> read(file).contains("org.second/Second"));

        ((Map) staticField(ActivityChooserModel.class, "dataModelRegistry").get(null)).clear();
        ActivityChooserModel fresh = ActivityChooserModel.getInstance(app, HISTORY);
        fresh.setIntent(new Intent(share));
        // The new model reads the file written above and ranks org.second first; this is polled
        // because the read is asynchronous.
        awaitTrue(() -> "org.second".equals(fresh.getDefaultActivity().activityInfo.packageName));
    }

    @Test
    public void aHistoryRecordWithAnUnreadableActivityIsSkipped() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("org.first", "First"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("org.second", "Second"));
        // The first record's activity cannot be read as a component; the other records must still
        // load, leaving org.second ranked first.
        java.nio.file.Files.write(new File(app.getFilesDir(), HISTORY + ".xml").toPath(), ("<historical-records>"
                + "<historical-record activity=\"not a component\" time=\"1\" weight=\"1.0\"/>"
                + "<historical-record activity=\"org.first/First\" time=\"2\" weight=\"1.0\"/>"
                + "<historical-record activity=\"org.second/Second\" time=\"3\" weight=\"1.0\"/>"
                + "</historical-records>").getBytes("UTF-8"));
        ActivityChooserModel model = ActivityChooserModel.getInstance(app, HISTORY);
        model.setIntent(share);
        awaitTrue(() -> "org.second".equals(model.getDefaultActivity().activityInfo.packageName));
    }

    /**
     * A bare SherlockActivity that hosts an action bar for the theme test.
     */
    public static class BarHost extends SherlockActivity {
    }

    /**
     * Only the package and class name are set, which is all the chooser tests need.
     */
    private static ResolveInfo resolveInfo(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    /** Idles the main looper until the condition holds (history tasks run on their own thread). */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each time; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as empty, so polling goes on instead of throwing.
            return "";
        }
    }

    /**
     * Searches depth-first by simple class name and returns the first match, or null if there is
     * none.
     */
    private static View findContainer(View view) {
        if (view.getClass().getSimpleName().equals("ActionBarContainer")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContainer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        // Needed because the fields read this way are private.
        field.setAccessible(true);
        return field;
    }
}
