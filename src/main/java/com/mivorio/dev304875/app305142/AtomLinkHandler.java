/*
 * Reads the type, rel and href attributes of an Atom link element and routes the href into a feed
 * entry's fields. Index 0 is type, 1 is rel and 2 is href, in the order FeedItemRules passes them.
 * An image link with rel enclosure fills media_link and thumb. An HTML or untyped link with rel
 * self, alternate or none fills link.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.a;
import com.a.a.a.c;

final class AtomLinkHandler extends a {
	/**
	 * These start empty rather than null, so a missing type or rel does not count as the null
	 * case.
	 */
	private String linkType = "";
	private String linkRel = "";
	private String href = "";
	
	AtomLinkHandler(FeedItemRules parent, c type, String itemPath, String... itemAttrs) {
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
			linkRel = attrValue;
			break;
		case 2:
			href = attrValue;
			if (linkType != null && linkType.indexOf("image") != -1 && linkRel != null && linkRel.equals("enclosure")) {
				entryData.set("media_link", href);
				entryData.set("thumb", href);
			}
			if (linkType == null || linkType.equals("text/html")) {
				if (linkRel == null || linkRel.equals("self") || linkRel.equals("alternate")) {
					entryData.set("link", attrValue);
				}
			}
		default:
				break;
		}
	}
	
	final FeedItemRules rules;
}
