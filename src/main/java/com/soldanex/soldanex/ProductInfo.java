/*
 * Holds one product's details; a new one starts UNAVAILABLE with quantity one.
 */
package com.soldanex.soldanex;

public class ProductInfo {
	String title;
	int quantity;
	boolean downloaded;
	ProductStatus status;
	String productId;
	public ProductInfo() {
		title = "";
		quantity = 1;
		this.downloaded = false;
		this.status = ProductStatus.UNAVAILABLE;
	}
}
