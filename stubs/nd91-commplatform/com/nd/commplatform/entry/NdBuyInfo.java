/*
 * The setters only store the order; nothing here reads it back.
 */
package com.nd.commplatform.entry;

/**
 * Stand-in for com.nd.commplatform.entry.NdBuyInfo of the 91 (NetDragon) platform SDK: one order.
 */
public class NdBuyInfo {
	private String serial;
	private String productId;
	private String productName;
	private double productPrice;
	private int count;

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
