/*
 * Holds the single shared Config, created when this class is first initialized.
 */
package com.mivorio.dev304875.app305142;

final class ConfigHolder
{

	ConfigHolder()
	{
	}

	public static final Config instance = new Config();
}
