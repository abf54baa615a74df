/*
 * Static helper, never instantiated, that registers per-key text rules for filling FeedEntry
 * objects.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.a;
import com.a.a.a.c;

import java.util.ArrayList;

final class FeedRuleHelper {

	private FeedRuleHelper() {}

	/**
	 * Adds a rule that sets key on the entry to the trimmed text of the element at path.
	 */
	static void addTextRule(ArrayList rules, final String key, String path) {
		// Each rule captures its own key; appObject must be a FeedEntry or the cast throws
		// ClassCastException.
		rules.add(new a(c.TEXT, path) {
			@Override
			public void a(int attrIndex, String attrValue, Object appObject) {
				((FeedEntry) appObject).set(key, attrValue);
			}
		});
	}
}
