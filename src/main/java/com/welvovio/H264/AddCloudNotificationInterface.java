/*
 * Callback contract for delivering the decrypted cloud viewer URL.
 */
package com.welvovio.H264;

public interface AddCloudNotificationInterface{
    public void RetrieveURL_callback(String url);
}
