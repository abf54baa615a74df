/*
 * Copies the url of a media:thumbnail inside the media:group element into the entry's thumb field,
 * replacing any value set there before.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.a;
import com.a.a.a.c;

final class FeedGroupThumbnailHandler extends a {

	FeedGroupThumbnailHandler(FeedItemRules parent, c type, String itemPath, String... itemAttrs) {
		super(type, itemPath, itemAttrs);
		this.rules = parent;
	}

	@Override
	public void a(int attrIndex, String attrValue, Object appObject) {
		FeedEntry entryData = (FeedEntry) appObject;
		entryData.set("thumb", attrValue);
	}
	final FeedItemRules rules;

}
