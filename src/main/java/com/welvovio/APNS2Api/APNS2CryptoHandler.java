package com.welvovio.APNS2Api;

import android.util.Base64;

import com.welvovio.SystemSetCloud.cloudapi.CryptoFileCrypt;
import com.welvovio.SystemSetCloud.def.Constants;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES for the device passwords ("dauth") of the push service. The tree gives no key for them, so
 * this uses CryptoFileCrypt's scheme (AES/CBC/PKCS7Padding, zero IV, key zero-padded to 256 bits)
 * with Constants.FILE_CRYPT_KEY_16, and carries the cipher text as Base64 without line breaks.
 */
public class APNS2CryptoHandler {

	private static APNS2CryptoHandler instance = null;

	public static synchronized APNS2CryptoHandler getInstance() {
		if (instance == null) {
			instance = new APNS2CryptoHandler();
		}
		return instance;
	}

	public String AesEncrypt(String text) throws Exception {
		byte[] out = doCrypto(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"));
		return new String(Base64.encode(out, Base64.NO_WRAP));
	}

	public String AesDecrypt(String text) throws Exception {
		byte[] out = doCrypto(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP));
		return new String(out, "UTF-8");
	}

	private byte[] doCrypto(int cipherMode, byte[] input) throws Exception {
		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte) 0x00);
		Cipher cipher = Cipher.getInstance(CryptoFileCrypt.TRANSFORMATION);
		cipher.init(cipherMode, CryptoFileCrypt.getKey(Constants.FILE_CRYPT_KEY_16), new IvParameterSpec(iv));
		return cipher.doFinal(input);
	}
}
