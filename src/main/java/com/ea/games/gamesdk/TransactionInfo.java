/*
 * Mutable record of one store transaction: a product id, stamp token, service payload and order
 * id, each set and read through a plain accessor pair. GameSdkBase.requestRestoreItems takes a
 * callback that receives a list of these.
 */
package com.ea.games.gamesdk;

public class TransactionInfo {
	private String productId; 
	private String stampToken;
	private String servicePayload;
	private String OrderId;
	
	/**
	 * All four fields stay null until they are set.
	 */
	public TransactionInfo() {
         
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getStampToken() {
		return stampToken;
	}

	public void setStampToken(String stampToken) {
		this.stampToken = stampToken;
	}

	public String getServicePayload() {
		return servicePayload;
	}

	public void setServicePayload(String servicePayload) {
		this.servicePayload = servicePayload;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
}
