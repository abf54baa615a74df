/*
 * Parsing rules for RSS 2.0 feeds, with items at the fixed path /rss/channel/item. getFieldPaths
 * builds a new map from field names to element paths on each call, and the ITEM key maps to the
 * item element itself. addRules always adds the channel image url. The constructor flag decides
 * whether a media:content image link handler is added too.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20ItemRules extends FeedItemRules {

	private boolean addExtraRules = false;
	
	public Rss20ItemRules(boolean addExtraRules) {
		this.addExtraRules = addExtraRules;
	}

	@Override
	public Map getFieldPaths() {
		Map fieldPaths = new HashMap();
		fieldPaths.put("title", "/rss/channel/item/title");
		fieldPaths.put("link", "/rss/channel/item/link");
		fieldPaths.put("description", "/rss/channel/item/description");
		fieldPaths.put("pubdate", "/rss/channel/item/pubDate");
		// The encoded field reads content:encoded through its namespace URI.
		fieldPaths.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		fieldPaths.put("ITEM", "/rss/channel/item");
		return fieldPaths;
	}


	@Override
	public void addRules(ArrayList rules) {
		
		FeedRuleHelper.addTextRule(rules, "channel_image", "/rss/channel/image/url");
		if (addExtraRules) {
			rules.add(new MediaContentLinkHandler(this, c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type"));
		}
	}

	@Override
	public String getItemPath() {
		return "/rss/channel/item";
	}

}
