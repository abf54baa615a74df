package com.mivorio.dev304875.app305142;

/**
 * The shared instance lives in ConfigHolder; the byte argument is ignored.
 */
public final class Config
{

	Config(byte byte0)
	{
		this();
	}

	private Config()
	{
	}
}
