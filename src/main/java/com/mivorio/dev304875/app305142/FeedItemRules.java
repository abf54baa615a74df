/*
 * Base for per-format feed parsing rules. A subclass supplies the item element path and the
 * field-to-path map. The add methods append attribute handlers and text rules, built on that path,
 * to a caller's list. Paths write a namespaced element as [namespace-uri]name. Each handler keeps
 * a back reference to the rules object that built it.
 */
package com.mivorio.dev304875.app305142;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedItemRules {

	public abstract Map getFieldPaths();
	
	/**
	 * Empty by default, so a format with no extra rules needs no override.
	 */
	public void addRules(ArrayList rules) {}
	
	public void addMediaRules(ArrayList rules,
			boolean checkForGroups,
			boolean checkMediaContent) {
		// The media RSS thumbnail is registered twice, with and without the trailing slash on the
		// namespace URI, so either spelling is matched.
		rules.add(new ThumbnailHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail",
				"url"));
		rules.add(new MrssThumbnailHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail",
				"url"));
		rules.add(new ContentThumbnailHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		rules.add(new EnclosureHandler(this, c.ATTRIBUTE, getItemPath() + "/enclosure", "type", "url", "length"));
		// Only when enabled does media:content take part. Its handler sets thumb only if thumb is
		// still empty, and it always sets media_link for image types.
		if (checkMediaContent) {
			rules.add(new MediaContentHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
		}
		rules.add(new AtomLinkHandler(this, c.ATTRIBUTE,getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href"));
		// Both the image/url child and a bare image element can supply thumb as text.
		FeedRuleHelper.addTextRule(rules, "thumb", getItemPath() + "/image/url");
		FeedRuleHelper.addTextRule(rules, "thumb", getItemPath() + "/image");

		// The group thumbnail path comes from getGroupPath and so nests under the same item path.
		if (checkForGroups) {
			rules.add(new GroupThumbnailHandler(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail",
					"url"));
		}

	}
	
	public abstract String getItemPath();
	
	/**
	 * Registers the media:group rules: the group thumbnail, the content url chosen by its
	 * yt:format attribute, and the upload date and description as text fields.
	 */
	public void addFeedRules(ArrayList rules) {
		rules.add(new FeedGroupThumbnailHandler(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail",
				"url"));
		rules.add(new MediaFormatHandler(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content",
				"url", "[http://gdata.youtube.com/schemas/2007]format"));
		FeedRuleHelper.addTextRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		FeedRuleHelper.addTextRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}

	public String getGroupPath() {
		return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}

	
}
