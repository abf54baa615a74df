package com.mivorio.dev304875.app305142;

/** The type of data source a player was prepared with. */
public enum DataSourceType {
	/** No source (not prepared). **/
	NONE,
	/** Prepared with a file descriptor. **/
	FILE_DESCRIPTOR,
	/** Prepared with a path or URL. **/
	PATH_OR_URL,
	/** Prepared with URI. **/
	CONTENT_URI
}
