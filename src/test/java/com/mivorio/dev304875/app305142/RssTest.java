/*
 * Checks two RSS list screens and the detail screen under Robolectric against a local HTTP server
 * serving their feeds. The feed at FEED, which Rss45910 shows, can be replaced with a PUT and
 * restored with a DELETE. Lists are reached through the PullToRefreshListView, and row 0 is a
 * header whose text shows the refresh state, so feed entries start at position 1. Loads run on
 * their own thread, so awaitRefreshDone polls the header text while idling the main looper. Tests
 * that change the feed restore it in a finally block, so later tests see the original items
 * whatever the outcome.
 */
package com.mivorio.dev304875.app305142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RssTest {

    /**
     * Path of the feed that http() replaces and restores.
     */
    private static final String FEED = "/feeds/45910.xml";

    private static ListView list(Activity activity) {
        // The pull-to-refresh wrapper holds the actual ListView that rows, clicks and listeners
        // belong to.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The stand-in's header row, which shows the refresh state and asks for a refresh on a tap. */
    private static TextView header(Activity activity) {
        // A fresh view is built for position 0 on each call, so its text always reflects the
        // adapter's state at that moment.
        return (TextView) list(activity).getAdapter().getView(0, null, list(activity));
    }

    /** Idles the main looper while the load runs on its own thread, until the refresh has ended. */
    private static void awaitRefreshDone(Activity activity) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds. The exact assertion afterwards makes
        // a timeout fail with the header text it last saw.
        for (int i = 0; i < 500 && !header(activity).getText().toString().startsWith("Tap"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Tap to refresh", header(activity).getText().toString());
    }

    private static <T extends RSSActivityBase> ActivityController<T> open(Class<T> screen) throws InterruptedException {
        // Waits for the first load before handing back the controller, so callers see a filled
        // list and can recreate the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        awaitRefreshDone(controller.get());
        return controller;
    }

    private static FeedEntry entry(Activity activity, int position) {
        // Positions count the header row, so position 1 is the first feed entry.
        return (FeedEntry) list(activity).getItemAtPosition(position);
    }

    private static String rowText(Activity activity, int position, int id) {
        // Passing no convertView inflates a fresh row, so the text read comes straight from the
        // adapter's binding for that position.
        View row = list(activity).getAdapter().getView(position, null, list(activity));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends the method with an optional UTF-8 body, which only a PUT supplies. The server must
     * answer 204, and any other code fails the test.
     */
    private static void http(String method, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8765" + FEED).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(204, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void bothScreensListTheirFeedWithTitleDateDescriptionAndThumb() throws Exception {
        Rss45905 news = open(Rss45905.class).get();
        assertEquals(9, list(news).getCount()); // header row + 8 items
        assertEquals("Harbour news 1", rowText(news, 1, R.id.rss_entry_title));
        assertEquals("Mon, 02 Jun 2026 08:00:00 GMT", rowText(news, 1, R.id.rss_entry_date));
        assertEquals("Short summary of story 1.", rowText(news, 1, R.id.rss_entry_description));
        // The thumb is checked on the entry itself, separately from whether the image later loads
        // into the row.
        assertEquals("http://localhost:8765/feeds/thumb_red.png", entry(news, 1).thumb);

        Rss45910 notes = open(Rss45910.class).get();
        assertEquals(4, list(notes).getCount());
        assertEquals("Valley notes: market day", rowText(notes, 1, R.id.rss_entry_title));
        assertEquals("The market opens at nine.", rowText(notes, 1, R.id.rss_entry_description));
        assertEquals("http://localhost:8765/feeds/thumb_green.png", entry(notes, 1).thumb);
        assertEquals("http://localhost:8765/page.html?note=1", entry(notes, 1).link);
        // With the list at its top, child 1 is the view of the first feed entry, whose thumbnail
        // is loaded asynchronously.
        ImageView thumb = list(notes).getChildAt(1).findViewById(R.id.rss_entry_thumb);
        for (int i = 0; i < 200 && thumb.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // picasso batches its results
        }
        assertNotNull(thumb.getDrawable());
    }

    @Test
    public void pullAndMenuRefreshPickUpAChangedFeedAndAFailedOneKeepsTheList() throws Exception {
        Rss45910 notes = open(Rss45910.class).get();
        try {
            http("PUT", "<rss version=\"2.0\"><channel><item><title>Changed</title></item></channel></rss>");
            header(notes).performClick();
            // The header switches to the refreshing text as soon as it is tapped, before the load
            // has run.
            assertEquals("Refreshing\u2026", header(notes).getText().toString());
            awaitRefreshDone(notes);
            // A header plus the single item of the replaced feed.
            assertEquals(2, list(notes).getCount());
            assertEquals("Changed", entry(notes, 1).title);

            http("PUT", "Service Unavailable"); // not a feed: the load fails
            // The menu refresh goes through the same refresh path as the header tap.
            assertTrue(shadowOf(notes).clickMenuItem(R.id.refresh));
            assertEquals("Refreshing\u2026", header(notes).getText().toString());
            awaitRefreshDone(notes);
            // The failed load leaves the previous entries in place instead of emptying the list.
            assertEquals(2, list(notes).getCount());
            assertEquals("Changed", entry(notes, 1).title);
        } finally {
            // Restores the served feed even when an assertion above has failed.
            http("DELETE", null);
        }
    }

    @Test
    public void tapOpensTheEntryInTheDetailScreenAndTheHeaderRowOpensNothing() throws Exception {
        Rss45905 news = open(Rss45905.class).get();
        // A tap on the header row at position 0 starts no activity.
        list(news).performItemClick(null, 0, 0);
        assertNull(shadowOf(news).getNextStartedActivity());

        // Position 2 is the second feed entry, so the detail screen should show story 2.
        list(news).performItemClick(null, 2, 2);
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is built from the intent the list started, so it reads the entry from
        // that intent's extras.
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        assertEquals("Harbour news 2", ((TextView) detail.findViewById(R.id.rss_content_title)).getText().toString());
        assertEquals("Mon, 03 Jun 2026 08:00:00 GMT", ((TextView) detail.findViewById(R.id.rss_content_date)).getText().toString());
        // The body is trimmed because the content view may add whitespace around the text.
        assertEquals("Full text of story 2 from the harbour.",
                ((TextView) detail.findViewById(R.id.rss_content_body)).getText().toString().trim());
        assertEquals("http://localhost:8765/page.html?story=2",
                ((TextView) detail.findViewById(R.id.rss_content_link)).getText().toString());
    }

    @Test
    public void longPressOffersShareAndOpenLink() throws Exception {
        Rss45910 notes = open(Rss45910.class).get();
        ListView listView = list(notes);
        // The listener is called directly with no view, since only the position selects the entry.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 2, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share", shadowOf(dialog).getItems()[0].toString());
        assertEquals("Open link", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(0);
        // Share goes through a chooser, so the send intent is taken from its EXTRA_INTENT, and the
        // entry's link is the shared text.
        Intent chooser = shadowOf(notes).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://localhost:8765/page.html?note=2", share.getStringExtra(Intent.EXTRA_TEXT));

        // Each long press builds a new dialog, so the latest one is fetched again before item 1
        // (Open link) is picked.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent view = shadowOf(notes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8765/page.html?note=2", view.getDataString());
    }

    @Test
    public void openLinkOnAnEntryWithoutALinkOpensNothing() throws Exception {
        try {
            http("PUT", "<rss version=\"2.0\"><channel><item><title>No link</title></item></channel></rss>");
            Rss45910 notes = open(Rss45910.class).get();
            list(notes).getOnItemLongClickListener().onItemLongClick(list(notes), null, 1, 1);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // With no link, picking Open link starts nothing and leaves the screen running.
            assertNull(shadowOf(notes).getNextStartedActivity());
            assertFalse(notes.isFinishing());
        } finally {
            http("DELETE", null);
        }
    }

    @Test
    public void scrollPositionSurvivesRecreation() throws Exception {
        ActivityController<Rss45905> controller = open(Rss45905.class);
        // Scrolls far enough that the first visible row is not the header, so the check after
        // recreation proves something was restored.
        list(controller.get()).setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        int first = list(controller.get()).getFirstVisiblePosition();
        assertTrue(first > 0);
        controller.recreate();
        assertEquals(9, list(controller.get()).getCount()); // rows are back before the list state is restored
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the recreated list shows the same first row as before.
        assertEquals(first, list(controller.get()).getFirstVisiblePosition());
    }

    @Test
    public void rulesMatchNamespacedPathsPassAttributesInListOrderWithNullsAndTrimText() throws Exception {
        Rss45910 notes = open(Rss45910.class).get();
        try {
            http("PUT", "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                    + " xmlns:atom=\"http://www.w3.org/2005/Atom\"><channel>"
                    + "<image><url>http://localhost:8765/feeds/thumb_blue.png</url></image>"
                    // trimmed text; the blank text of <image> does not overwrite the thumb from <image><url>
                    + "<item><title>\n   Spaced title  \n</title><image><url>http://localhost:8765/x/a.png</url></image></item>"
                    // absent type and rel arrive as null, so the atom href becomes the link; no namespace, no match
                    + "<item><title>B</title><atom:link href=\"http://localhost:8765/x/b\"/><thumbnail url=\"http://localhost:8765/x/wrong.png\"/></item>"
                    // the enclosure type is handed over before its url whatever the document order;
                    // media:content keeps the thumb it finds and sets media_link
                    + "<item><title>C</title><enclosure url=\"http://localhost:8765/x/c.png\" type=\"image/png\"/>"
                    + "<media:content url=\"http://localhost:8765/x/c2.png\" type=\"image/png\"/></item>"
                    // a default namespace matches like a prefixed one
                    + "<item><title>D</title><thumbnail xmlns=\"http://search.yahoo.com/mrss/\" url=\"http://localhost:8765/x/d.png\"/></item>"
                    + "</channel></rss>");
            // The header tap reloads the replaced feed used by the parsing rules below.
            header(notes).performClick();
            awaitRefreshDone(notes);
            assertEquals(5, list(notes).getCount()); // the channel image makes no entry
            assertEquals("Spaced title", entry(notes, 1).title);
            assertEquals("http://localhost:8765/x/a.png", entry(notes, 1).thumb);
            assertEquals("http://localhost:8765/x/b", entry(notes, 2).link);
            // The thumbnail without a namespace matches no rule, so thumb keeps its empty default
            // rather than null.
            assertEquals("", entry(notes, 2).thumb);
            assertEquals("http://localhost:8765/x/c.png", entry(notes, 3).thumb);
            // Item C gets its thumb from the enclosure, while media:content only supplies
            // mediaLink.
            assertEquals("http://localhost:8765/x/c2.png", entry(notes, 3).mediaLink);
            assertEquals("http://localhost:8765/x/d.png", entry(notes, 4).thumb);
        } finally {
            http("DELETE", null);
        }
    }
}
