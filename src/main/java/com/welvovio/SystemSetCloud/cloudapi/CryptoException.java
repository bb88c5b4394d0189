/*
 * Checked exception for encryption and decryption failures, created either empty or with a message
 * and a cause.
 */
package com.welvovio.SystemSetCloud.cloudapi;

/**
 * <p>Title: CryptoException</p>
 *
 * <p>Description: 與加解密相關之例外</p>
 *
 */
public class CryptoException extends Exception {
	public CryptoException() {
		super();
	}

	public CryptoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
