/*
 * Produces order info with no network call, reporting each order synchronously with a random UUID
 * as the transaction id and empty access key and order number.
 */
package com.ea.nimble.mtx.gamesdk;

import java.util.HashMap;
import java.util.UUID;

public class LocalTransactionGenerator implements ITransactionGenerator
{

	@Override
	public void generateTransactionInfo(String gameUid, String sku, ITransactionInfoCallback cb) {
		TransactionInfo result = new ITransactionGenerator.TransactionInfo(UUID.randomUUID().toString(), "", "");
		cb.onSucceed(result);
	}

	@Override
	public void generateTransactionInfo(String productId, ITransactionInfoCallback cb) {
	}

	@Override
	public GameSdkCatalogItem getCatalogItem(HashMap<String, GameSdkCatalogItem> catalogItems, String sku) 
	{
		// The map is ignored: a fresh default item carrying only the given SKU is returned, so
		// every other field keeps its empty default.
		GameSdkCatalogItem catalogItem = new GameSdkCatalogItem();
		catalogItem.mSku = sku;
		return catalogItem;
	}
}
