/*
 * Collects the text fields of one feed item as parsing rules fire, key by key, so a partly parsed
 * entry still holds empty strings rather than nulls.
 */
package com.mivorio.dev304875.app305142;

import java.io.Serializable;

/**
 * One feed item as the rules fill it, by key. Every field starts empty; a null value is kept as
 * empty.
 */
final class FeedEntry implements Serializable {

	String title = "";
	String link = "";
	String description = "";
	String pubdate = "";
	String encoded = "";
	String channelImage = "";
	String thumb = "";
	String mediaLink = "";
	String updated = "";

	/**
	 * Keys are matched case-sensitively, and an unknown key is ignored, leaving the entry
	 * unchanged; the channel_image and media_link keys use underscores although the fields do not.
	 */
	void set(String key, String value) {
		if (value == null) value = "";
		if ("title".equals(key)) title = value;
		else if ("link".equals(key)) link = value;
		else if ("description".equals(key)) description = value;
		else if ("pubdate".equals(key)) pubdate = value;
		else if ("encoded".equals(key)) encoded = value;
		else if ("channel_image".equals(key)) channelImage = value;
		else if ("thumb".equals(key)) thumb = value;
		else if ("media_link".equals(key)) mediaLink = value;
		else if ("updated".equals(key)) updated = value;
	}
}
