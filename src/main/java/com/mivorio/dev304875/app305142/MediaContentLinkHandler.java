/*
 * Handles media:content for the optional RSS 2.0 rule. The url arrives at index 0 and the type at
 * index 1. When the type contains "image", the stored url becomes media_link; thumb is left
 * untouched.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentLinkHandler extends a {
	private String mediaLink = "";
	private String mediaType = "";
	
	MediaContentLinkHandler(Rss20ItemRules parent, c type, String itemPath, String... itemAttrs) {
		super(type, itemPath, itemAttrs);
		this.rules = parent;
	}

	@Override
	public void a(int attrIndex, String attrValue, Object appObject) {
		FeedEntry entryData = (FeedEntry) appObject;
		switch (attrIndex) {
		case 0:
			mediaLink = attrValue;
			break;
		case 1:
			mediaType = attrValue;
			if (mediaType != null && mediaType.indexOf("image") != -1) {
				entryData.set("media_link", mediaLink);
			}
		default:
				break;
		}
	}

	final Rss20ItemRules rules;

}
