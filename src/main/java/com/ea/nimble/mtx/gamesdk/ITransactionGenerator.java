/*
 * Defines how purchase order data is obtained and how a SKU is matched to a catalog item. Results
 * come back through ITransactionInfoCallback rather than as return values, and an implementation
 * may invoke it before returning or later, so callers must be ready for either.
 */
package com.ea.nimble.mtx.gamesdk;

import java.util.HashMap;

public interface ITransactionGenerator 
{
	public interface ITransactionInfoCallback
	{
		public void onSucceed(TransactionInfo info);
		public void onError(String errorMessage);
	}
	
	/**
	 * Immutable holder for one order's identifiers; the fields are private and have no setters.
	 */
	class TransactionInfo
	{
		private String transactionId;
		private String accessKey;
		private String orderNumber;
		
		public TransactionInfo(String transactionId, String accessKey, String orderNumber)
		{
			this.transactionId = transactionId;
			this.accessKey = accessKey;
			this.orderNumber = orderNumber;
		}
		
		public String getTransactionId()
		{
			return this.transactionId;
		}
		
		public String getAccessKey()
		{
			return this.accessKey;
		}

		public String getOrderNumber()
		{
			return this.orderNumber;
		}
	}
	
	public void generateTransactionInfo(String userId, String transactionData, ITransactionInfoCallback cb);
	public void generateTransactionInfo(String productId, ITransactionInfoCallback cb);	// Transaction generation using the MobileCash service
	public GameSdkCatalogItem getCatalogItem(HashMap<String, GameSdkCatalogItem> catalogItems, String transactionData);
}
