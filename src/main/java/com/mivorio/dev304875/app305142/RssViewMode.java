/*
 * SHOW_RSS_CONTENT is the one tap behavior defined.
 */
package com.mivorio.dev304875.app305142;

/**
 * What a tap on a feed entry does.
 */
enum RssViewMode {
	SHOW_RSS_CONTENT
}
