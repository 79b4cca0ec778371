package com.ea.games.gamesdk;

/**
 * A completed payment, as the SDK reports it to the pay callback. Every field is null until its
 * setter runs.
 */
public class PayInfo {
	private String productId;
	private String stampToken;
	private String stampId;
	private String servicePayload;

	public PayInfo() {

	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	// The store's proof of the purchase.
	public String getStampToken() {
		return stampToken;
	}

	public void setStampToken(String stampToken) {
		this.stampToken = stampToken;
	}

	public String getStampId() {
		return stampId;
	}

	public void setStampId(String stampId) {
		this.stampId = stampId;
	}

	public String getServicePayload() {
		return servicePayload;
	}

	public void setServicePayload(String servicePayload) {
		this.servicePayload = servicePayload;
	}
}
