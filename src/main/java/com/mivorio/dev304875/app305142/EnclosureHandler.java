/*
 * Handles an RSS enclosure element, whose attributes arrive as type, url and length at indexes 0,
 * 1 and 2. When the url arrives, it becomes the entry's thumb if the type seen for that element
 * contains "image". The length at index 2 falls to default and is ignored.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.a;
import com.a.a.a.c;

final class EnclosureHandler extends a {
	private String linkType = "";
	private String enclosureUrl = "";
	
	EnclosureHandler(FeedItemRules parent, c type, String itemPath, String... itemAttrs) {
		super(type, itemPath, itemAttrs);
		this.rules = parent;
	}

	@Override
	public void a(int attrIndex, String attrValue, Object appObject) {
		FeedEntry entryData = (FeedEntry) appObject;
		switch (attrIndex) {
		case 0:
			linkType = attrValue;
			break;
		case 1:
			enclosureUrl = attrValue;
			if (linkType != null && linkType.indexOf("image") != -1) {
				entryData.set("thumb", enclosureUrl);
			}
			break;
		default:
			break;
		}
	}
	
	final FeedItemRules rules;

}
