/*
 * Encrypts or decrypts whole files with AES in CBC mode and PKCS7 padding. encrypt and decrypt
 * hand their paths to doCrypto, which reads the input into memory, derives a 256-bit key through
 * getKey, uses a fixed 16-byte IV and writes the result. Both directions build the same key and IV
 * from the key string, so decrypting with that string restores the original bytes.
 */
package com.welvovio.SystemSetCloud.cloudapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>Title: CryptoFileCrypt</p>
 *
 * <p>Description: 負責AES加解密檔案</p>
 *
 */
public class CryptoFileCrypt {

	private static final String ALGORITHM = "AES";
	public static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

	/**
	 * 加密檔案
	 * @param key 金鑰
	 * @param inputPath 輸入檔案路徑
	 * @param outputPath 加密後檔案輸出路徑
	 * @return 是否成功加密
	 */
	public static boolean encrypt(String key, String inputPath,
			String outputPath) throws CryptoException {

		boolean success = doCrypto(Cipher.ENCRYPT_MODE, key, new File(inputPath), new File(outputPath));
		return success;
	}

	/**
	 * 解密檔案
	 * @param key 金鑰
	 * @param inputPath 輸入檔案路徑
	 * @param outputPath 解密後檔案輸出路徑
	 * @return 是否成功解密
	 */
	public static boolean decrypt(String key, String inputPath,
			String outputPath) throws CryptoException {

		boolean success = doCrypto(Cipher.DECRYPT_MODE, key, new File(inputPath), new File(outputPath));
		return success;
	}

	/**
	 * 加解密執行類別
	 * @param cipherMode 加/解密模式
	 * @param key 金鑰
	 * @param inputFile 輸入文件
	 * @param outputFile 輸出文件
	 * @return 是否成功加/解密
	 */
	private static boolean doCrypto(int cipherMode, String key, File inputFile, File outputFile) throws CryptoException {
		// Stays false unless every step up to and including the file write finishes. Each caught
		// checked exception is printed and yields false, while unchecked exceptions still
		// propagate.
		boolean success = false;
		try {
			FileInputStream inputStream = new FileInputStream(inputFile);
			byte[] inputBytes = new byte[(int) inputFile.length()];
			try {
				inputStream.read(inputBytes);
			} finally {
				inputStream.close();
			}

			SecretKeySpec secretKey = getKey(key);
			byte[] iv= new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(cipherMode, secretKey, ivSpec);

			// Padding rounds the output up to whole 16-byte blocks: a 20-byte file encrypts to 32
			// bytes and a 32-byte file to 48. Decrypting data whose padding does not check out
			// raises BadPaddingException.
			byte[] outputBytes = cipher.doFinal(inputBytes);

			// The output file is opened only after doFinal succeeds, so a failed cipher step
			// neither creates nor truncates it.
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			outputStream.write(outputBytes);

			outputStream.close();

			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 產生用於此次加/解密之金鑰
	 * @param key 傳入之金鑰字串
	 * @return 產生之密鑰
	 */
	public static SecretKeySpec getKey(String key) throws UnsupportedEncodingException {
        // Builds a 32-byte AES key from the string's UTF-8 bytes, copied from the start. Longer
        // input is cut at 32 bytes and shorter input leaves the remaining bytes zero. For example,
        // a 40-byte password keeps its first 32 bytes, and a 5-byte one fills bytes 0 to 4.
        int keyLength = 256;
        byte[] keyBytes = new byte[keyLength / 8];
        Arrays.fill(keyBytes, (byte) 0x0);

        byte[] passwordBytes = key.getBytes("UTF-8");
        int length = passwordBytes.length < keyBytes.length ? passwordBytes.length : keyBytes.length;
        System.arraycopy(passwordBytes, 0, keyBytes, 0, length);

        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, ALGORITHM);
        return secretKey;
    }
}
