/*
 * Handles media:content under media:group, whose url arrives at index 0 and yt:format at index 1.
 * The stored url becomes media_link only when the format value equals the string "5". Any other
 * format, or a null one, leaves media_link as it was.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaFormatHandler extends a {
	private String mediaLink = "";
	private String mediaType = "";
	
	MediaFormatHandler(FeedItemRules parent, c type, String itemPath, String... itemAttrs) {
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
			if (mediaType != null) {
				if (mediaType.equals("5")) {
					entryData.set("media_link", mediaLink);
				}
			}
			break;
		default:
				break;
		}
	}

	final FeedItemRules rules;
}
