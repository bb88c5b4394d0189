/*
 * Performs a blocking HTTP GET and returns the whole response body as bytes, adding a Basic
 * Authorization header when a user name is given. Any exception, a non-200 status or an empty body
 * all yield null.
 */
package com.welvovio.H264;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class H264Net {
    private final String TAG = "[H264Net]";
    int setHttpConnectTimeout = 3000;
    int setHttpReadTimeout = 5000;

    /**
     * Both timeouts take the given milliseconds and stay set on this object for later calls of the
     * three-argument get.
     */
    byte[] get(String url,String username,String passwd, int timeout) {
        setHttpConnectTimeout = timeout;
        setHttpReadTimeout = timeout;

        return get(url,username,passwd);
    }

    byte[] get(String url,String username,String passwd) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int len;
        byte[] buf = new byte[1024];
        byte[] response_buf = null;
        HttpURLConnection conn = null;
        try {
            URL get = new URL(url); // 声明一个URL
            conn = (HttpURLConnection) get.openConnection(); // 打开连接
            conn.setConnectTimeout(setHttpConnectTimeout); /* milliseconds */
            conn.setReadTimeout(setHttpReadTimeout);
            conn.setDoInput(true);
            conn.setUseCaches(false);//设置缓存
            conn.setRequestMethod("GET"); // 设置请求方式为“GET”
            String auth;
            // Sent only for a non-empty user name with a non-null password, which may be empty.
            // NO_WRAP keeps the Base64 text free of line breaks inside the header.
            if((username!=null)&&(passwd!=null)&&(username.length()>0)){
                auth = username+":"+passwd;
                String basic = "Basic " + new String(Base64.encode(auth.getBytes(), Base64.NO_WRAP));
                conn.setRequestProperty("Authorization", basic);
            }
            if (conn.getResponseCode() == 200) { // 判断请求是否成功
                InputStream in = conn.getInputStream(); // 获取输入流
                try {
                    while((len = in.read(buf,0,buf.length))>0){
                        bOut.write(buf,0,len);
                    }
                } finally {
                    in.close();
                }
                // response_buf stays null for a zero-length body, so the caller cannot tell that
                // case from a failed request.
                if(bOut.size()>0){
                    response_buf = new byte[bOut.size()];
                    System.arraycopy(bOut.toByteArray(),0,response_buf,0,bOut.size());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, " IOException "+e);
            Log.d(TAG, "======================IOException "+e);
        } catch (Exception e){
            Log.e(TAG, " Exception "+e);
            Log.d(TAG, "======================Exception "+e);
        } finally {
            // disconnect runs on every path, including exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response_buf;
    }
}
