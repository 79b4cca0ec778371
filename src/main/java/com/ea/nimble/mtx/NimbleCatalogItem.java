package com.ea.nimble.mtx;

/**
 * Base of the store catalog entries handed to the game.
 */
public abstract class NimbleCatalogItem {

	/**
	 * Kind of store item. UNKNOWN is the value an item has until the catalog says otherwise.
	 * Enums are Serializable, so the type can be written with the item.
	 */
	public enum ItemType {
		UNKNOWN,
		CONSUMABLE
	}
}
