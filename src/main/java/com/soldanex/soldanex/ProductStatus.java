package com.soldanex.soldanex;

// Constants for the state of this product
public enum ProductStatus {
	/**
	 * Codes run from 0 to 6 in declaration order, matching ordinal().
	 */
	UNAVAILABLE(0),
	AVAILABLE(1),
	PURCHASED(2),
	INAPP(3),
	DOWNLOADING(4),
	DOWNLOADING_PREVIEW(5),
	VISIT_INAPP_AVAILABLE(6);
	private final int code;
	ProductStatus(int code) {
		this.code = code;
	}
}
