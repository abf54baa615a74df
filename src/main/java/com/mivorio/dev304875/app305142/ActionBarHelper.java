/*
 * Static helpers the screens call while setting up their action bar and menu. loadThemeId reads
 * the stored index from the default shared preferences. applyTheme, or updateTheme for a screen
 * that may have no bar, turns that index into a bar colour from R.array.theme_colors. getTitle
 * supplies the plain app name. The menu helpers add no items and claim none, so each screen's own
 * menu handling runs unchanged.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the screens. A theme id is an index into R.array.theme_colors; -1
 * means none.
 */
final class ActionBarHelper {

    /**
     * Preference key that loadThemeId reads the theme index from; whatever stores the user's
     * choice must write under the same key.
     */
    static final String KEY_THEME_ID = "theme_id";

    private ActionBarHelper() {
    }

    /**
     * @return the stored theme id, else R.integer.default_theme_id
     */
    static int loadThemeId(Context context) {
        // With nothing stored, the resource default is returned. A stored index that is out of
        // range is not checked here; applyTheme filters it later.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_THEME_ID, context.getResources().getInteger(R.integer.default_theme_id));
    }

    static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /**
     * Colours the bar with the theme's colour; an unknown id leaves the bar as it is.
     */
    static void applyTheme(ActionBar actionBar, int themeId) {
        TypedArray colors = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.theme_colors);
        // The range check keeps getColor from reading past the array. With five colours, ids 0 to
        // 4 colour the bar, while -1 and 5 leave it unchanged.
        if (themeId >= 0 && themeId < colors.length()) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colors.getColor(themeId, 0)));
        }
        // Recycled on every path, including an id that was skipped.
        colors.recycle();
    }

    /**
     * applyTheme again when the screen comes back; the caller may pass a screen without a bar.
     */
    static void updateTheme(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            applyTheme(actionBar, themeId);
        }
    }

    /**
     * The name shown in "listening to" when no track names itself: the app's title, whatever the
     * theme.
     */
    static String getTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /**
     * The screens share no menu items, so there is nothing to add.
     */
    static void addCommonItems(MenuInflater menuInflater, Menu menu) {
    }

    /**
     * @return true only for an item added by addCommonItems, of which there are none
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Returning false leaves every item to the calling screen's own handling.
        return false;
    }
}
