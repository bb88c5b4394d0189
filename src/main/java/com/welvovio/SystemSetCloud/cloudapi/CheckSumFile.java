/*
 * Computes a file digest with any MessageDigest algorithm name and returns it as raw bytes or as
 * hex text.
 */
package com.welvovio.SystemSetCloud.cloudapi;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class CheckSumFile
{
    public static byte[] createChecksum(String filename, String ALGORITHM) throws Exception {
        InputStream fis =  new FileInputStream(filename);
        try {

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance(ALGORITHM);
        int numRead;

        // Reads 1024 bytes at a time until read returns -1, so a file of any size is hashed
        // without being loaded whole; the finally block closes the stream even when reading fails.
        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        return complete.digest();
        } finally {
            fis.close();
        }
    }

    // converts the digest to a lowercase hex string
    public static String getChecksum(String filename, String ALGORITHM) throws Exception {
        byte[] b = createChecksum(filename, ALGORITHM);
        String result = "";

        for (int i=0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
            // keeps a leading zero: 0x0A gives 266, then "10a", then "0a".
            result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }
}
