package com.mivorio.dev304875.app305142;

/**
 * Holds a {@link PlayerController}.
 */
public final class PlayerHolder {
	/** Player being held. */
	final PlayerController controller;

	/** Base constructor. */
	public PlayerHolder(final PlayerController controller) {
		// The controller is fixed at construction and cannot be replaced.
		this.controller = controller;
	}
}
