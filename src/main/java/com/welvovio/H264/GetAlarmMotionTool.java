/*
 * Polls a camera's HTTP getalarmmotion endpoint on a background thread and reports parsed alarm
 * counters through AlarmMotionInterface. set_alarmmotion stores the connection details in fields,
 * and start launches a thread that reads them and calls GetAlarmMotion repeatedly, pausing one
 * second between requests, until stop clears socket_while_flag. GetAlarmMotion keeps the HTTP
 * response open and reads it in 4096-byte chunks. Each chunk is scanned with find for a CamTime
 * line and seven Name=value counters, and a chunk that yields at least one counter is passed to
 * the callback.
 */
package com.welvovio.H264;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAlarmMotionTool
{
    private static final String TAG = "[GetAlarmMotionTool]";

    /**
     * Both timeouts are in milliseconds, so 10 seconds each; the read timeout also bounds how long
     * a quiet stream blocks before the thread can notice stop.
     */
    int setConnectTimeout = 10 * 1000;
    int setReadTimeout = 10 * 1000;
    /**
     * Starts true and is cleared only by stop; nothing sets it back, so calling start again after
     * stop runs a thread that exits at once.
     */
    boolean socket_while_flag = true;
    /**
     * These fields are written by set_alarmmotion and read by the polling thread on every request,
     * so set_alarmmotion must run before start.
     */
    AlarmMotionInterface alarmmotion_interface = null;
    String url = "";
    int port = 0;
    String username = "";
    String password = "";
    int decode_id = 0;
    String alarm_mac = "";
    int alarm_channel = 0;
    Thread thread = null;

    /**
     * Makes one request and blocks for as long as the server keeps streaming; it returns when the
     * stream ends, a timeout fires, or parsing throws. In each of these cases the connection is
     * disconnected.
     */
    void GetAlarmMotion(AlarmMotionInterface _alarmmotion_interface, String ip, int _port, String _username, String _password, int _decode_id, String _alarm_mac, int _alarm_channel)
    {
        if(ip != null)
        {
            HttpURLConnection conn = null;
            try
            {
                String url_path = "http://" + ip + ":" + _port + "/" + "getalarmmotion";

                URL url = new URL(url_path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(setConnectTimeout);
                conn.setReadTimeout(setReadTimeout);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                // Credentials are sent as HTTP Basic auth only when a user name is given; an empty
                // user name sends no Authorization header.
                if(_username.length() > 0)
                {
                    String user_password = _username + ":" + _password;
                    user_password = "Basic " + new String(Base64.encode(user_password.getBytes(), Base64.NO_WRAP));
                    conn.setRequestProperty("Authorization", user_password);
                }

                // Any status other than 200 reads nothing, and the method just disconnects and
                // returns.
                if (conn.getResponseCode() == 200)
                {
                    boolean read_connect = false;
                    // One H264Motion is reused for the whole request and reset before each chunk,
                    // so a callback receiver holding it sees its values change on the next chunk.
                    H264Motion motion = new H264Motion();

                    InputStream Stream = conn.getInputStream();
                    byte[] data = new byte[4096];
                    int size = 0;
                    // Each read is one chunk; the loop ends only when read returns 0 or -1, at the
                    // end of the stream.
                    while(read_connect == false)
                    {
                        size = Stream.read(data, 0, 4096);
                        if(size > 0)
                        {
                            // Chunks are parsed independently, so a key or line split across two
                            // reads is not matched in either chunk.
                            motion.reset();

                            byte[] temp = "CamTime:".getBytes();
                            int temp_start = find(data, 0, size, temp, temp.length);
                            if(temp_start != -1)
                            {
                                temp_start += temp.length;

                                byte[] temp1 = "\n".getBytes();
                                // find returns an offset relative to temp_start, hence the
                                // addition below.
                                int temp1_start = find(data, temp_start, size - temp_start, temp1, temp1.length);
                                if(temp1_start != -1)
                                {
                                    temp1_start += temp_start;
                                    // Steps back from the newline to the last value byte and drops
                                    // a trailing CR, e.g. "MotionDetect=1\r\n" gives a newline
                                    // offset of 2, then index of '\r', then of '1', for a length-1
                                    // value "1".
                                    temp1_start--;

                                    if((temp1_start >= 0) && (data[temp1_start] == 0x0D))
                                    {
                                        temp1_start--;
                                    }

                                    String value = new String(data, temp_start, temp1_start - temp_start + 1, "UTF-8");

                                    motion.CamTime = value;
                                }
                            }

                            // The array order must match the switch cases below, index 0 to 6.
                            String[] _temp = {"MotionDetect=", "AlarmInputDetect=", "AlarmInput2Detect=", "AudioDetect=", "TemperDetect=", "FaceDetectNumber=", "AlarmOutputStatus="};
                            boolean parsed = false;
                            for(int i=0; i < _temp.length; i++)
                            {
                                temp = _temp[i].getBytes();
                                temp_start = find(data, 0, size, temp, temp.length);
                                if(temp_start != -1)
                                {
                                    temp_start += temp.length;

                                    byte[] temp1 = "\n".getBytes();
                                    int temp1_start = find(data, temp_start, size - temp_start, temp1, 1);
                                    if(temp1_start != -1)
                                    {
                                        temp1_start += temp_start;
                                        temp1_start--;

                                        if((temp1_start >= 0) && (data[temp1_start] == 0x0D))
                                        {
                                            temp1_start--;
                                        }

                                        String value = new String(data, temp_start, temp1_start - temp_start + 1, "UTF-8");

                                        // A non-numeric value throws NumberFormatException, which
                                        // the generic catch logs; that ends this connection, and
                                        // the thread reconnects after its one-second pause.
                                        switch(i)
                                        {
                                            case 0:
                                                motion.MotionDetect = Integer.parseInt(value);
                                                break;
                                            case 1:
                                                motion.AlarmInputDetect = Integer.parseInt(value);
                                                break;
                                            case 2:
                                                motion.AlarmInput2Detect = Integer.parseInt(value);
                                                break;
                                            case 3:
                                                motion.AudioDetect = Integer.parseInt(value);
                                                break;
                                            case 4:
                                                motion.TemperDetect = Integer.parseInt(value);
                                                break;
                                            case 5:
                                                motion.FaceDetectNumber = Integer.parseInt(value);
                                                break;
                                            case 6:
                                                motion.AlarmOutputStatus = Integer.parseInt(value);
                                                break;
                                        }

                                        parsed = true;
                                    }
                                }
                            }
                            // A CamTime line alone does not trigger the callback; at least one
                            // numeric counter must have been found.
                            if(parsed)
                            {
                                _alarmmotion_interface.get_alarmmotion_callback(motion, ip, _port, _username, _password, _decode_id, _alarm_mac, _alarm_channel, 0);
                            }
                        }
                        else
                        {
                            read_connect = true;
                            break;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // Errors are only logged; the finally block disconnects, and the polling loop
                // retries after its pause.
                Log.e(TAG, " IOException " + e);
            }
            catch (Exception e)
            {
                Log.e(TAG, " Exception " + e);
            }
            finally
            {
                if(conn != null)
                {
                    conn.disconnect();
                }
            }
        }
    }

    public void start()
    {
        // A new thread is created on each call, and every such thread runs the same loop over the
        // shared fields.
        thread = new Thread(get_alarmmotion_thread_func);
        thread.start();
    }

    public void stop()
    {
        // The running thread exits only after its current GetAlarmMotion returns, which can take
        // as long as the server streams or the read timeout.
        socket_while_flag = false;
    }

    public void set_alarmmotion(AlarmMotionInterface alarmmotion_interface, String url, int port, String username, String password, int decode_id, String alarm_mac, int alarm_channel)
    {
        this.alarmmotion_interface = alarmmotion_interface;
        this.url = url;
        this.port = port;
        this.username = username;
        this.password = password;
        this.decode_id = decode_id;
        this.alarm_mac = alarm_mac;
        this.alarm_channel = alarm_channel;
    }

    private Runnable get_alarmmotion_thread_func = new Runnable()
    {
        @Override
        public void run()
        {
            Log.d(TAG, "########## get_alarmmotion 1");
            // Polling starts only when url is a non-empty host that is neither "0" nor "NULL";
            // otherwise the thread ends without any request.
            if((url != null) && (url.length() >= 1) && (!url.equals("0")) && (!url.equals("NULL")))
            {
                Log.d(TAG, "########## get_alarmmotion 2");
                while(socket_while_flag)
                {
                    if(socket_while_flag)
                    {
                        GetAlarmMotion(alarmmotion_interface, url, port, username, password, decode_id, alarm_mac, alarm_channel);
                    }

                    try
                    {
                        if(socket_while_flag)
                        {
                            Thread.sleep(1000);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is printed and ignored, so the loop continues while
                        // socket_while_flag is true.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The search counters are instance fields rather than locals, so concurrent find calls on one
     * object would share them.
     */
    boolean find_flag;
    int find_value;
    int find_i;
    int find_j;
    // Returns the offset of find_data within data[data_start .. data_start + data_size), or -1.
    int find(byte[] data, int data_start, int data_size, byte[] find_data, int find_data_size)
    {
        // A naive scan: find returns -1 when find_data_size is 0 or less, or when no match is
        // found; otherwise it returns the first match's offset from data_start.
        find_value = -1;
        if (find_data_size > 0)
        {
            find_i = 0;
            while (find_i < data_size)
            {
                if (data[data_start + find_i] == find_data[0])
                {
                    // A candidate is compared only when the whole pattern fits within data_size,
                    // so the inner loop never reads past the window.
                    if (find_i + find_data_size <= data_size)
                    {
                        find_flag = false;
                        find_j = 1;
                        while (find_j < find_data_size)
                        {
                            if (data[data_start + find_i + find_j] != find_data[find_j])
                            {
                                find_flag = true;
                                break;
                            }
                            find_j++;
                        }
                        if (!find_flag)
                        {
                            find_value = find_i;
                            break;
                        }
                    }
                }
                find_i++;
            }
        }
        return find_value;
    }
}
