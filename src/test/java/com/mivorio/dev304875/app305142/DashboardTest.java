/*
 * Checks the dashboard grid in three ways. It must hold five cells with fixed labels and icons
 * from R.array.activity_icons that all differ, and tapping each cell must start the matching
 * screen class with no extras. The number of columns must also switch from two to three just past
 * 1000 dp of width. Every test goes through start, which waits for the icon cache's loader thread
 * and then idles the main looper, so icon results posted back are applied before the grid is read.
 */
package com.mivorio.dev304875.app305142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * SCREENS and LABELS are index-aligned with the grid cells: cell i must show LABELS[i] and
     * start the class named package plus "." plus SCREENS[i].
     */
    private static final String[] SCREENS = {"Radio44512", "Radio44519", "Radio44523", "Rss45905", "Rss45910"};
    private static final String[] LABELS = {"Radio 44512", "Radio 44519", "Radio 44523", "News 45905", "News 45910"};

    private static MivorioDashboardActivity start() throws InterruptedException {
        MivorioDashboardActivity activity = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        // join waits for the loader's own work, and the idle that follows runs what the loader
        // posted to the main thread. Idling first would leave those updates pending.
        activity.iconCache.loaderThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Icons are compared by their solid fill colour. This works only while both the resource and
     * the view hold a GradientDrawable; any other drawable throws ClassCastException.
     */
    private static int color(android.graphics.drawable.Drawable drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    @Test
    public void gridHoldsFiveLabelledCellsInOrderEachWithItsOwnIcon() throws Exception {
        MivorioDashboardActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridview);
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.activity_icons);
        Set<Integer> colors = new HashSet<>();
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < 5; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(LABELS[i], ((TextView) cell.findViewById(R.id.dashboard_label)).getText().toString());
            ImageView icon = cell.findViewById(R.id.dashboard_icon);
            assertEquals(color(icons.getDrawable(i)), color(icon.getDrawable()));
            assertNull(icon.getTag()); // TagCheckedImageTarget clears the tag once the icon is set
            colors.add(color(icon.getDrawable()));
        }
        // Five distinct colours among five cells proves that no two cells share an icon.
        assertEquals(5, colors.size());
        icons.recycle();
    }

    @Test
    public void tappingACellOpensItsScreenWithoutExtras() throws Exception {
        MivorioDashboardActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridview);
        for (int i = 0; i < 5; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getPackageName() + "." + SCREENS[i], intent.getComponent().getClassName());
            assertNull(intent.getExtras());
        }
    }

    @Test
    public void gridGetsTwoColumnsUpTo1000PxWideAndThreeAbove() throws Exception {
        // Tests both sides of the boundary: 1000 dp gives 2 columns and 1001 dp gives 3. Under
        // mdpi one dp is one pixel, so the grid's pixel width equals the qualifier width.
        int[][] widthsAndColumns = {{1000, 2}, {1001, 3}};
        for (int[] wc : widthsAndColumns) {
            RuntimeEnvironment.setQualifiers("w" + wc[0] + "dp-h800dp-mdpi");
            GridView grid = start().findViewById(R.id.gridview);
            assertEquals(wc[0], grid.getWidth());
            assertEquals(wc[1], grid.getNumColumns());
        }
    }
}
