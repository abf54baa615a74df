/*
 * Shows one feed entry from four string extras of its launching intent. The title goes to both the
 * window title and a text view, the date and link are shown as plain text, and the content is
 * rendered from HTML with tappable links.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Shows one feed entry: title, date, content (HTML) and link, from the extras showEntry sets.
 */
public class RSSClassicContentActivity extends Activity {

	/**
	 * These keys must match the ones RSSActivityBase.showEntry puts on the intent, because they
	 * are the only channel between the two screens.
	 */
	static final String EXTRA_TITLE = "com.mivorio.dev304875.app305142.extra.TITLE";
	static final String EXTRA_DATE = "com.mivorio.dev304875.app305142.extra.DATE";
	static final String EXTRA_CONTENT = "com.mivorio.dev304875.app305142.extra.CONTENT";
	static final String EXTRA_LINK = "com.mivorio.dev304875.app305142.extra.LINK";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitle(title);
		((TextView) findViewById(R.id.rss_content_title)).setText(title);
		((TextView) findViewById(R.id.rss_content_date)).setText(getIntent().getStringExtra(EXTRA_DATE));
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		TextView contentView = (TextView) findViewById(R.id.rss_content_body);
		// A missing content extra is shown as empty text instead of passing null to Html.fromHtml.
		contentView.setText(Html.fromHtml(content == null ? "" : content));
		// Without LinkMovementMethod, links inside the rendered HTML would show as styled text but
		// would not respond to taps.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.rss_content_link)).setText(getIntent().getStringExtra(EXTRA_LINK));
	}
}
