/*
 * Handles media:content, whose url and type attributes arrive at indexes 0 and 1. Once the type is
 * known, an image type sets media_link to the stored url. It sets thumb only when no thumb has
 * been set yet.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentHandler extends a {
	private String mediaUrl = "";
	private String mediaType = "";
	
	MediaContentHandler(FeedItemRules parent, c type, String itemPath, String... itemAttrs) {
		super(type, itemPath, itemAttrs);
		this.rules = parent;
	}

	@Override
	public void a(int attrIndex, String attrValue, Object appObject) {
		FeedEntry entryData = (FeedEntry) appObject;
		switch (attrIndex) {
		case 0:
			mediaUrl = attrValue;
			break;
		case 1:
			mediaType = attrValue;
			// The url must already be stored, so this depends on index 0 being delivered before
			// index 1.
			if (mediaType != null && mediaType.indexOf("image") != -1) {
				if ("".equals(entryData.thumb)) {
					entryData.set("thumb", mediaUrl);
				}
				entryData.set("media_link", mediaUrl);
			}
			break;
		default:
				break;
		}
	}

	final FeedItemRules rules;
}
