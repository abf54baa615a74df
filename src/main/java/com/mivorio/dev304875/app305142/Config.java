package com.mivorio.dev304875.app305142;

/**
 * The shared instance lives in ConfigHolder.
 */
public final class Config
{

	Config()
	{
	}
}
