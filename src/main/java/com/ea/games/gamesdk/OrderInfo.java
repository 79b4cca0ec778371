package com.ea.games.gamesdk;

/**
 * What the game asks to buy. Every field is null until its setter runs.
 */
public class OrderInfo {
	private String itemId;

	public OrderInfo() {

	}

	// The store's product id.
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
