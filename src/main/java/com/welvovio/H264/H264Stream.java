/*
 * Receives live and recorded audio and video from cameras and recorders over raw sockets, splits
 * the stream into frames for the X2LibInterface callbacks, and queries recording ranges and
 * per-minute recording maps. Each stream method sends one GET, then loops: read into a staging
 * buffer, find a text part header or a 24-byte binary record header, gather the payload and
 * dispatch it by type. Loops run on the caller's thread until StopStream, a failed read or a
 * restart flag ends them. Playback methods publish their socket in fields the AsyncTask command
 * classes later use for pause, resume, fast-forward and rewind.
 */
package com.welvovio.H264;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.net.SocketFactory;

/**
 * One instance carries the state of one player and stream id pair. Its flags and socket fields are
 * shared between the thread that runs a stream method and the background threads of the command
 * tasks. They are plain fields with no lock around them, so a command task acts on whatever socket
 * the most recent playback call published.
 */
public class H264Stream {
    private final String TAG = "[H264Stream]";
    /**
     * Callback target for every delivered frame. Each stream method overwrites it with its own
     * argument before connecting, so the latest call on this object decides where frames go.
     */
    X2LibInterface x2lib_interface;
    /**
     * Host, port and request text for the talk-back connection. ipcam_getstream and nvr_getstream
     * fill them, and connect_rec_audio_socket reads them. That method must therefore follow one of
     * those calls, or it connects to an empty host on port 0 with an empty request.
     */
    String rec_url = "", rec_audio_out_request = "";
    int rec_stream_port = 0;
    int player_id;
    int stream_id;

    boolean socket_get_while_flag = true;
    /**
     * Stop request tested by every stream loop between reads. No code path sets it back to false
     * once it is set. After StopStream, later stream calls on the same object still connect, but
     * they skip their loop and return true at once.
     */
    boolean mStopStream = false;
    /**
     * Extra loop exit conditions. socket_restart_flag is raised when a read or skip for the rest
     * of a payload returns nothing, and each stream method clears it before its loop starts.
     * restart_flag is cleared only by the playback methods, and nav_stream also tests it.
     */
    boolean restart_flag = false;
    boolean socket_restart_flag;
    /**
     * Speeds stored by set_video_ff, set_video_fr and their cmx counterparts. The command task
     * reads the field on its background thread when it runs, so a second call made before the
     * first task runs changes the speed that the first task sends.
     */
    int ff_speed;
    int fr_speed;
    long fps_old_t, fps_new_t;
    /**
     * Command objects written on the playback sockets. nvr_playback_control and
     * cmx_playback_control are reused by the start of a playback and by every later pause, resume,
     * fast-forward and rewind task. Each command therefore changes the state of the same object
     * before it is written.
     */
    H264NvrPlaybackControl nvr_playback_control = new H264NvrPlaybackControl();
    H264CmxPlaybackControl cmx_playback_control = new H264CmxPlaybackControl();
    /**
     * Used in place of nvr_playback_control for the first command when nvr_playback starts with
     * backup_flag set.
     */
    H264NvrPlaybackControl nvr_backup_control = new H264NvrPlaybackControl();
    /**
     * Sockets published for the command tasks. nvr_playback and nvr_playback_mulit_ch set the nvr
     * pair, and nav_stream sets the cmx pair. The tasks write commands through the
     * *_playback_socket_data field and change the read timeout through the other field.
     */
    H264SocketData nvr_playback_socket_data = null;
    H264SocketData cmx_playback_socket_data = null;
    H264SocketData nvr_socket_data = null;
    H264SocketData cmx_socket_data = null;
    /**
     * Last read timeout in milliseconds applied to the matching socket. The tasks compare their
     * target value against it and call set_socket_read_timeout only when the value changes.
     */
    int nvr_socket_time_out = 8000;
    int cmx_socket_time_out = 8000;
    /**
     * Audio rate detected from the audioformat= field of a nav_stream part header. Once the flag
     * is set, later parts and later nav_stream calls on this object keep the stored rate. The rate
     * starts at 8000 and is passed with every nav_stream audio frame.
     */
    boolean cmx_audio_rate_flag = false;
    int cmx_cam_audio_rate = 8000;

    /**
     * Format codes passed as the last argument of x2lib_DoUserAudioFrameCallFunction, so the
     * receiver knows how the audio payload is encoded.
     */
    public static final int WAVE_FORMAT_ALAW = 0x0006;	// Alaw
    public static final int WAVE_FORMAT_MULAW = 0x0007; // Ulaw
    public static final int WAVE_FORMAT_AAC = 0x00FF; // AAC

    public H264Stream(int player_id, int stream_id) {
        this.player_id = player_id;
        this.stream_id = stream_id;
    }

    /**
     * Only raises flags and does not close the socket. A loop blocked in read() stops only after
     * that read returns data, ends, or times out.
     */
    void StopStream() {
        socket_get_while_flag = false;
        mStopStream = true;
    }

    long get_time() {
        return System.currentTimeMillis();
    }

    /**
     * Loop state of find kept in fields instead of locals. find_value still holds the last result
     * after a call returns.
     */
    int find_i, find_j;
    int find_value;
    boolean find_flag;

    // returns the position of d2 relative to idx1, or -1
    int find(byte d1[], int idx1, int d1_length, byte d2[], int d2_length) {
        // Scans d1_length bytes starting at idx1 for the first d2_length bytes of d2. It returns
        // the match offset counted from idx1, not from 0, so callers add idx1 back. A match must
        // fit inside the window. Example: d1 = "abCLxy", idx1 = 2, d1_length = 4, d2 = "xy".
        // find_i reaches 2, 2 + 2 <= 4 holds, and both bytes match, so the result is 2, which is
        // absolute index 4. An empty pattern or window gives -1. The caller must keep idx1 +
        // d1_length within d1.
        find_value = -1;
        if (d2_length > 0) {
            for (find_i = 0; find_i < d1_length; find_i++) {
                if (d1[idx1 + find_i] == d2[0]) {
                    if (find_i + d2_length <= d1_length) {
                        find_flag = false;
                        for (find_j = 1; find_j < d2_length; find_j++) {
                            if (d1[find_i + idx1 + find_j] == d2[find_j]) continue;
                            else {
                                find_flag = true;
                                break;
                            }
                        }
                        if (!find_flag) {
                            find_value = find_i;
                            break;
                        }
                    }
                }
            }
        }
        return find_value;
    }

    //================================================================
    // returns the absolute position of d2 between idx1 and d1_length (end index), or -1
    int str_find(byte d1[], int idx1, int d1_length, byte d2[], int d2_length) {
        // Unlike find, d1_length here is an end index and the result is absolute. Every start from
        // idx1 to d1_length - d2_length is tried, so a match must end before d1_length. Example:
        // d1 = "xx<M>yy", idx1 = 0, end 7, d2 = "<M>". The last start tried is 4, and the match at
        // 2 is returned as 2. An empty pattern or no match gives -1.
        int i, j;
        if (d2_length > 0) {
            int d1_stop_byte = d1_length - d2_length;
            for (i = idx1; i <= d1_stop_byte; i++) {
                if (d1[i] == d2[0]) {
                    {
                        boolean found = true;
                        for (j = 1; j < d2_length; j++) {
                            if (d1[i + j] == d2[j])
                                continue;
                            else {
                                found = false;
                                break;
                            }
                        }
                        if (found)
                            return i;
                    }
                }
            }
        }
        return -1;
    }

    //================================================================

    int byteToInt(byte[] d, int idx, int ByteSize) {
        // Parses ByteSize ASCII decimal digits at idx. Each position gets its power of ten counted
        // from the right. A non-digit byte adds nothing but keeps its place, so "123" gives 1*100
        // + 2*10 + 3 = 123 and "1:2" gives 100 + 2 = 102. A size of zero or less gives 0. A minus
        // sign is ignored, and more than nine or ten digits overflow the int.
        int value = 0, i;
        for (i = 0; i < ByteSize; i++) {
            byte a = (byte) d[idx + i];
            if ((a >= 0x30) && (a <= 0x39)) {
                a = (byte) (a - 0x30);
                if (a != 0) {
                    int base_value = 1;
                    int size = ByteSize - i - 1;
                    for (int j = 0; j < size; j++)
                        base_value = base_value * 10;
                    value = value + (a * base_value);
                }
            }
        }
        return value;
    }

    /**
     * Reads length bytes at offset as an unsigned little-endian number. Example: bytes 0x18 0x01
     * 0x00 0x00 give 0x18 + (0x01 << 8) = 280. Each byte is masked to 0..255 first, so negative
     * Java bytes do not spread sign bits. With four bytes, a top byte of 0x80 or more still makes
     * the int negative.
     */
    int byte2int(byte[] d, int offset, int length) {
        int rs = 0;
        {
            for (int i = 0; i < length; i++) {
                short a;
                a = (short) (d[offset + i] & 0xff);
                if (a != 0)
                    rs += (a << (i * 8));
            }
        }
        return rs;
    }

    //================================================================
    long byteToHexLong(byte[] d, int idx, int ByteSize) {
        // Uses the same positional scheme as byteToInt, but in base 16, and accepts 0-9, A-F and
        // a-f. "1A" and "1a" both give 1*16 + 10 = 26. Any other byte counts as zero but keeps its
        // place. Sixteen digits fill the long, and a leading digit of 8 to F turns the result
        // negative.
        long value = 0;
        long base_value;
        int i;
        byte a;
        for (i = 0; i < ByteSize; i++) {
            a = (byte) d[idx + i];
            //0x30~0x39 (48 dec) 0-9
            //0x41~0x46 (65 dec) ABCDEF
            //0x61~0x66 (97 dec) abcdef
            if ((a >= 0x30) && (a <= 0x39)) {
                a = (byte) (a - 0x30);
                if (a != 0) {
                    base_value = 1;
                    int size = ByteSize - i - 1;
                    for (int j = 0; j < size; j++)
                        base_value = base_value * 0x10;
                    value = value + (a * base_value);
                }
            } else if ((a >= 0x41) && (a <= 0x46)) {
                // 'A' is 0x41, so subtracting 0x37 maps A..F to 10..15. The lower-case branch
                // below does the same for 'a' (0x61) by subtracting 0x57.
                a = (byte) (a - 0x37);
                if (a != 0) {
                    base_value = 1;
                    int size = ByteSize - i - 1;
                    for (int j = 0; j < size; j++)
                        base_value = base_value * 0x10;
                    value = value + (a * base_value);
                }
            } else if ((a >= 0x61) && (a <= 0x66)) {
                a = (byte) (a - 0x57);
                if (a != 0) {
                    base_value = 1;
                    int size = ByteSize - i - 1;
                    for (int j = 0; j < size; j++)
                        base_value = base_value * 0x10;
                    value = value + (a * base_value);
                }
            }
        }
        return value;
    }

    //================================================================
    int byteToHex(byte[] d, int idx, int ByteSize) {
        // Int version of byteToHexLong with the same digit rules: "0123" gives 1*256 + 2*16 + 3 =
        // 291. Eight digits fill the int, and a leading digit of 8 to F makes the result negative.
        // A ninth digit from the right adds nothing, because its weight 16^8 wraps to 0 in int
        // arithmetic.
        int value = 0;
        int base_value;
        int i;
        byte a;

        for (i = 0; i < ByteSize; i++) {
            a = (byte) d[idx + i];

            //0x30~0x39 (48 dec) 0-9
            //0x41~0x46 (65 dec) ABCDEF
            //0x61~0x66 (97 dec) abcdef
            if ((a >= 0x30) && (a <= 0x39)) {
                a = (byte) (a - 0x30);
                if (a != 0) {
                    base_value = 1;
                    int size = ByteSize - i - 1;
                    for (int j = 0; j < size; j++)
                        base_value = base_value * 0x10;
                    value = value + (a * base_value);
                }
            } else if ((a >= 0x41) && (a <= 0x46)) {
                a = (byte) (a - 0x37);
                if (a != 0) {
                    base_value = 1;
                    int size = ByteSize - i - 1;
                    for (int j = 0; j < size; j++)
                        base_value = base_value * 0x10;
                    value = value + (a * base_value);
                }
            } else if ((a >= 0x61) && (a <= 0x66)) {
                a = (byte) (a - 0x57);
                if (a != 0) {
                    base_value = 1;
                    int size = ByteSize - i - 1;
                    for (int j = 0; j < size; j++)
                        base_value = base_value * 0x10;
                    value = value + (a * base_value);
                }
            }
        }
        return value;
    }

    /**
     * Streams live media from a camera that answers GET /getstream, or getstream?profile=sub_path
     * when sub_path is non-empty. The reply is parsed as parts with text headers. Each part needs
     * a Content-Length header and may carry a Stamp header. Its Content-Type decides between pcmu
     * audio, AAC audio and video. The method blocks until the loop ends.
     */
    boolean ipcam_getstream(X2LibInterface x2lib_interface, String url, int port, String name, String password, int stream_mode, int session_number, String sub_path) {
        // A url that is null, empty, "0" or "NULL" is rejected before any field is touched, and
        // the method returns false.
        if (url == null) return false;
        if (url.length() < 1) return false;
        if (url.equals("0")) return false;
        if (url.equals("NULL")) return false;
        this.x2lib_interface = x2lib_interface;
        try {
            String user_msg = name + ":" + password;
            // HTTP Basic credentials: name:password in Base64 without line breaks. The same header
            // value is reused in the talk-back request below.
            String user_format_msg = "Basic " + new String(Base64.encode(user_msg.getBytes(), Base64.NO_WRAP));
            String link_msg = "getstream";
            if (stream_mode == 0) {
                if (sub_path.length() > 0) link_msg = "getstream?profile=" + sub_path;
            } else {
                if (sub_path.length() > 0) link_msg = "getstream?profile=" + sub_path;
            }
            //GET /getstream HTTP/1.1\r\n
            String rec_msg = "GET /" + link_msg + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            // Stored for connect_rec_audio_socket, which opens a second connection to the same
            // host and port to send audio.
            rec_audio_out_request = "POST /sendaudio HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            rec_url = url;
            rec_stream_port = port;
            H264SocketData rec_socket = new H264SocketData();
            // The request is sent with the connection. The loop below then finds part boundaries
            // itself by searching the raw bytes from get_inputStream().
            rec_socket.connect(url, Integer.toString(port), rec_msg);
            // This try/finally disconnects the stream socket on every exit from the loop,
            // including exceptions, before the outer catch blocks log them.
            try {
            InputStream inputStream = rec_socket.get_inputStream();
            // A null stream, or an earlier StopStream, skips the loop. The method then only
            // disconnects and returns.
            if (inputStream != null && !mStopStream) {
                mStopStream = false;
                int readLength;
                // d1 stages raw reads of up to 8192 bytes, and d2 is scratch space for moving
                // leftovers to the front of d1. data holds one whole payload. It starts at 70000
                // bytes and is replaced by a larger array when a part needs more room, with
                // max_buff_length tracking its current size.
                byte[] d1 = new byte[8192];
                byte[] d2 = new byte[8192];
                byte[] data = new byte[70000];
                int max_buff_length = 70000;

                // ================================================================
                byte[] other_msg_0 = "Content-Length: ".getBytes();
                // Byte patterns searched in d1. Each find call passes the pattern length as a
                // literal (16, 1, 2, 24, 23, 24, 24, 6), so those counts must change together with
                // these strings.
                byte[] other_msg_1 = " ".getBytes();
                byte[] other_msg_2 = "\r\n".getBytes();
                byte[] other_msg_3 = "Content-Type: audio/pcmu".getBytes();
                byte[] other_msg_AAC = "Content-Type: audio/aac".getBytes();
                byte[] other_msg_4 = "Content-Type: video/h264".getBytes();
                byte[] other_msg_5 = "Content-Type: video/h265".getBytes();
                byte[] str_Samp_Rate_msg_0 = "Stamp:".getBytes();
                // date and stream_tool turn a Stamp header into time_stamp. That value is sent
                // with every later frame until another valid Stamp replaces it.
                H264Date date = new H264Date();
                StreamTool stream_tool = new StreamTool();
                // ================================================================

                fps_old_t = get_time();
                socket_restart_flag = false;
                long time_stamp = 0;
                // byte_idx_length counts the valid bytes at the front of d1. Every read appends
                // after them, so a header split across two reads is completed by the next read.
                int byte_idx_length = 0;
                // video_format_flag records the first video type seen (0 for h264, 1 for h265),
                // and the video tag searches stop once it is set. h265_content_idx is only updated
                // while the flag is still -1.
                int video_format_flag = -1;
                int h265_content_idx = -1;
                while ((!mStopStream) && (!socket_restart_flag)) {
                    // Reads into the free tail of d1. That tail is never zero-length here, because
                    // every path that leaves d1 full empties it at the bottom of the loop. A
                    // zero-length read would return 0 and end the stream.
                    readLength = inputStream.read(d1, byte_idx_length, d1.length - byte_idx_length);
                    // End of stream or an empty read ends the loop without setting any flag. The
                    // method then returns false unless a stop was requested.
                    if (readLength <= 0) break;
                    byte_idx_length += readLength;

                    if (byte_idx_length <= 0) break;

                    // These tags are searched over the whole buffer on every pass, so a match may
                    // belong to a later part. The checks made after the header is parsed discard
                    // tags that lie beyond the Content-Length tag.
                    int audio_content_idx_0 = find(d1, 0, byte_idx_length, other_msg_3, 24);
                    int audioFormat_content_idx_0 = find(d1, 0, byte_idx_length, other_msg_AAC, 23);
                    // The video type is searched only until one is found; after that these
                    // searches are skipped on every pass.
                    if (video_format_flag == -1) {
                        if (find(d1, 0, byte_idx_length, other_msg_4, 24) != -1) {
                            video_format_flag = 0;
                        } else {
                            h265_content_idx = find(d1, 0, byte_idx_length, other_msg_5, 24);
                            if (h265_content_idx != -1) video_format_flag = 1;
                        }
                    }
                    // get Content-Length
                    int content_length_msg_idx = find(d1, 0, byte_idx_length, other_msg_0, 16);
                    int content_length_idx = -1; // end of the length value
                    int content_line_end_idx = -1; // "\r\n" after the length value
                    // Content-Length parsing. The digits run from the end of the 16-byte tag to
                    // the next space, and data is taken to start four bytes past the first CRLF
                    // after that space. Example: tag at 40, "1500" at 56..59, space at 60, CRLF at
                    // 75. This gives content_length_idx 60, content_line_end_idx 75, and data at
                    // 79. If the space or the CRLF has not arrived yet, the indices stay -1 and
                    // the loop reads more.
                    if (content_length_msg_idx != -1) {
                        int i = content_length_msg_idx + 16;
                        if (i + 1 <= byte_idx_length) {
                            int space_idx = find(d1, i, byte_idx_length - i, other_msg_1, 1);
                            if (space_idx != -1) {
                                int value_end_idx = i + space_idx;
                                int j = value_end_idx + 1;
                                if (j + 2 <= byte_idx_length) {
                                    content_line_end_idx = find(d1, j, byte_idx_length - j, other_msg_2, 2);
                                    if (content_line_end_idx != -1) content_line_end_idx += j;
                                    content_length_idx = value_end_idx;
                                }
                            }
                        }
                    }
                    // get Stamp
                    if (content_length_msg_idx != -1) {
                        // "Stamp:" is searched only from the Content-Length tag onward, so a stamp
                        // placed earlier in the headers is not seen.
                        int stamp_find = find(d1, content_length_msg_idx, byte_idx_length - content_length_msg_idx, str_Samp_Rate_msg_0, 6);
                        if (stamp_find != -1) {
                            int stamp_index = content_length_msg_idx + stamp_find;
                            int space_find = find(d1, stamp_index, byte_idx_length - stamp_index, other_msg_1, 1);
                            if (space_find != -1) {
                                int stamp_tail_index = stamp_index + space_find;
                                // The stamp is used only when exactly 8 bytes follow "Stamp:"
                                // before the space, and the CRLF comes exactly 12 bytes after the
                                // space. Year, month and day come from those 8 bytes as 4, 2 and 2
                                // bytes. Hour, minute and second come from offsets 3, 5 and 7
                                // after the space. Every field is read with byteToHex, so its
                                // digits are taken as base 16.
                                int line_end_find = find(d1, stamp_tail_index, byte_idx_length - stamp_tail_index, other_msg_2, 2);
                                //use time stamp value
                                if (space_find == 14 && line_end_find == 12) {
                                    stamp_index += 6;
                                    date.year = byteToHex(d1, stamp_index, 4);
                                    date.month = byteToHex(d1, stamp_index + 4, 2);
                                    date.day = byteToHex(d1, stamp_index + 6, 2);
                                    stamp_tail_index++;
                                    date.hour = byteToHex(d1, stamp_tail_index + 2, 2);
                                    date.min = byteToHex(d1, stamp_tail_index + 4, 2);
                                    date.sec = byteToHex(d1, stamp_tail_index + 6, 2);
                                    // A part without a well-formed Stamp leaves time_stamp
                                    // unchanged, so it carries the previous value, or 0 before the
                                    // first stamp.
                                    time_stamp = stream_tool.get_utc_time(date);
                                }
                            }
                        }
                    }

                    // get audio/video frame
                    if ((content_length_msg_idx != -1) && (content_length_idx != -1) && (content_line_end_idx != -1)
                            && (byte_idx_length > content_line_end_idx + 4)) {
                        // Reached only when the whole header and at least one payload byte are
                        // buffered. Otherwise the bottom of the loop keeps the bytes and reads
                        // more.
                        int i = content_line_end_idx + 4; // start of frame data
                        // ignore content types of a following part
                        if (audio_content_idx_0 != -1) {
                            // A pcmu or AAC tag found after the Content-Length tag belongs to a
                            // following part and is dropped. The AAC index is only tested here
                            // when a pcmu tag was found too.
                            if (audio_content_idx_0 > content_length_msg_idx) audio_content_idx_0 = -1;
                            if (audioFormat_content_idx_0 != -1 && audioFormat_content_idx_0 > content_length_msg_idx)
                                audioFormat_content_idx_0 = -1;
                        }
                        if (h265_content_idx != -1 && h265_content_idx > content_length_msg_idx)
                            h265_content_idx = -1;

                        // The value length is the distance from the end of the tag to the space.
                        // With the example above, byteToInt reads 4 bytes at 56 and gives 1500. A
                        // length of zero or less skips the part, and the buffer is cleared below.
                        int get_content_length = byteToInt(d1, content_length_msg_idx + 16, content_length_idx - content_length_msg_idx - 16);
                        if (get_content_length > 0) {
                            // data is grown to the exact size when a part is larger than any seen
                            // before, and it is never shrunk back. If the allocation fails, the
                            // buffered bytes are thrown away and the loop reads on. That part is
                            // lost, and parsing picks up again at a later Content-Length tag.
                            if (get_content_length > max_buff_length) {
                                try {
                                    data = new byte[get_content_length];
                                    max_buff_length = get_content_length;
                                } catch (OutOfMemoryError e) {
                                    System.gc();
                                    byte_idx_length = 0;
                                    continue;
                                }
                            }
                            int content_length; // bytes already in data
                            int content_height; // bytes still to read
                            // Three cases decide where the payload comes from: part of it is
                            // already in d1, all of it plus the start of the next part is in d1,
                            // or none of it has arrived. With 1000 bytes buffered and data at 79,
                            // 921 bytes are copied and 579 more are read from the socket. With
                            // 2000 buffered and a length of 1500, the 1500 bytes are copied and
                            // the other 421 are moved to the front of d1.
                            if (i < byte_idx_length) {
                                content_length = byte_idx_length - i;
                                if (get_content_length >= content_length) { /// out of buffer size for read loop
                                    System.arraycopy(d1, i, data, 0, content_length);
                                    byte_idx_length = 0;
                                    content_height = get_content_length - content_length;
                                } else { //inbuffer >= needbuffer
                                    System.arraycopy(d1, i, data, 0, get_content_length);
                                    content_length = get_content_length;
                                    i = i + get_content_length;
                                    byte_idx_length = byte_idx_length - i;
                                    if (byte_idx_length > 0) {
                                        // Leftover bytes go to d2 first and then back to offset 0
                                        // of d1. The next pass then finds the following header at
                                        // the start of the buffer, and the next read appends after
                                        // it.
                                        System.arraycopy(d1, i, d2, 0, byte_idx_length);
                                        System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                                    } else byte_idx_length = 0;
                                    content_height = 0;
                                }
                            } else {
                                // i equals byte_idx_length, so none of the payload is buffered yet
                                // and all of it is read from the socket.
                                content_height = get_content_length;
                                byte_idx_length = 0;
                                content_length = 0;
                            }
                            // Fills data from the socket in reads of at most 8192 bytes until the
                            // part is complete. A read that returns nothing marks the connection
                            // lost through socket_restart_flag, which also ends the outer loop.
                            while (!mStopStream && !socket_restart_flag && content_height > 0 && content_length < get_content_length) {
                                if (content_height > 8192)
                                    readLength = inputStream.read(data, content_length, 8192);
                                else
                                    readLength = inputStream.read(data, content_length, content_height);
                                if (readLength <= 0) {
                                    socket_restart_flag = true;
                                    break;
                                }
                                content_length += readLength;
                                content_height -= readLength;
                            }
                            // Dispatch order: a pcmu tag wins, then AAC, and anything else goes
                            // out as video, including parts without a Content-Type tag. The frame
                            // is passed as the whole data array plus get_content_length. The
                            // receiver must use that length, because data may be larger than the
                            // frame.
                            if ((!mStopStream) && (!socket_restart_flag)) {
                                if (audio_content_idx_0 != -1) {
                                    this.x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_content_length, time_stamp, 0, data, 0, WAVE_FORMAT_MULAW);
                                } else if (audioFormat_content_idx_0 != -1) {
                                    this.x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_content_length, time_stamp, 0, data, 0, WAVE_FORMAT_AAC);
                                } else {
                                    this.x2lib_interface.x2lib_DoUserVideoFrameCallFunction(session_number, 0, get_content_length, time_stamp, data, 0);
                                }
                                // Skips the buffer reset below, so leftover bytes moved to the
                                // front of d1 are kept.
                                continue;
                            } else break; //loss socket connect
                        }
                        // Reached when the length parsed to zero or less; the buffered bytes are
                        // discarded.
                        byte_idx_length = 0;
                    } else if (byte_idx_length >= d1.length) byte_idx_length = 0;
                }
                // Closes the talk-back socket if connect_rec_audio_socket opened one, and clears
                // the flag so it is not closed again.
                if (rec_enable_flag) {
                    rec_enable_flag = false;
                    rec_audio_out_socket.disconnect();
                }
            }
            } finally {
                rec_socket.disconnect();
            }
        } catch (IOException ex) {
            // Exceptions from connecting, reading or a callback are logged and swallowed, and the
            // method still returns mStopStream.
            Log.e(TAG, " IOException " + ex);
        } catch (Exception e) {
            Log.e(TAG, " Exception " + e);
        }
        // true means StopStream ended the stream. false means the connection ended or failed by
        // itself, or the url was rejected.
        return mStopStream;
    }

    /**
     * Plays recorded media from a camera, starting at the given time. The reply is parsed as a run
     * of binary records. Each record has a 24-byte header that starts with a four-byte start code,
     * followed by its payload. Only channel 0 records with data type 0 or 4 are delivered, as
     * video. All other records are read past. The return value means the same as in
     * ipcam_getstream.
     */
    boolean ipcam_playback(X2LibInterface x2lib_interface, String url, int port, String name, String password, int stream_mode, int session_number, int year, int month, int day, int hour, int min, int sec) {
        if (url == null) return false;
        if (url.length() < 1) return false;
        if (url.equals("0")) return false;
        if (url.equals("NULL")) return false;
        this.x2lib_interface = x2lib_interface;
        try {
            String user_msg = name + ":" + password;
            String user_format_msg = "Basic " + new String(Base64.encode(user_msg.getBytes(), Base64.NO_WRAP));
            // The start time is sent as fourteen zero-padded digits, year first, in the date
            // parameter. A value wider than its field width is printed in full and shifts the
            // digits after it.
            String LinkStr = String.format("getstream?date=%04d%02d%02d%02d%02d%02d", year, month, day, hour, min, sec);
            String rec_msg = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            H264SocketData rec_socket = new H264SocketData();
            rec_socket.connect(url, Integer.toString(port), rec_msg);
            InputStream inputStream = rec_socket.get_inputStream();
            if (inputStream != null && !mStopStream) {
                mStopStream = false;
                int readLength;
                byte[] d1 = new byte[8192];
                byte[] d2 = new byte[8192];
                byte[] data = new byte[70000];

                H264RhData rh_data = new H264RhData();
                // Start code that opens every record header. find locates it anywhere in d1, so
                // stray bytes before a header are passed over.
                byte[] rh_code_msg = new byte[]{(byte) 0x57, (byte) 0x57, (byte) 0x00, (byte) 0x00};
                fps_old_t = get_time();
                restart_flag = false;
                socket_restart_flag = false;
                int byte_idx_length = 0;
                int max_buff_length = 70000;
                while ((!mStopStream) && (!restart_flag) && (!socket_restart_flag)) {
                    readLength = inputStream.read(d1, byte_idx_length, d1.length - byte_idx_length);
                    if (readLength <= 0) break;
                    byte_idx_length += readLength;
                    if (byte_idx_length <= 0) break;
                    // A start code must be found before anything is parsed. Without one, the
                    // buffer is kept until d1 fills and then emptied.
                    int idx = find(d1, 0, byte_idx_length, rh_code_msg, 4);
                    if (idx != -1) {
                        // The header is 24 bytes long, so the payload starts at idx + 24.
                        int i = idx + 24;
                        // The header is not complete yet. The bytes from the start code onward are
                        // moved to the front of d1 and more is read, so the next pass parses the
                        // header whole. Anything before the start code is dropped.
                        if (i > byte_idx_length) {
                            byte_idx_length = byte_idx_length - idx;
                            System.arraycopy(d1, idx, d2, 0, byte_idx_length);
                            System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                            continue;
                        }
                        //get rh data
                        rh_data.startcode = byte2int(d1, idx, 4);
                        // Header offsets: 0 startcode, 4 rh_length (which counts the 24 header
                        // bytes), 8 User_level, 9 time, 13 prev_rh_length, 17 ch_id, 18 v_format,
                        // 19 v_res, 20 frame_type, 21 gop, 22 data_type, 23 reserved2. Multi-byte
                        // fields are read little-endian by byte2int.
                        rh_data.rh_length = byte2int(d1, idx + 4, 4);
                        rh_data.User_level = d1[idx + 8];
                        rh_data.time = byte2int(d1, idx + 9, 4);
                        rh_data.prev_rh_length = byte2int(d1, idx + 13, 4);
                        rh_data.ch_id = d1[idx + 17];
                        rh_data.v_format = d1[idx + 18];
                        rh_data.v_res = d1[idx + 19];
                        rh_data.frame_type = d1[idx + 20];
                        rh_data.gop = d1[idx + 21];
                        rh_data.data_type = d1[idx + 22];
                        rh_data.reserved2 = d1[idx + 23];

                        // rh_length includes the header, so a record with rh_length 1524 carries
                        // 1500 payload bytes. A value of zero or less means there is no payload,
                        // and the buffer is cleared below.
                        int get_video_length = rh_data.rh_length - 24;

                        if (get_video_length > 0) {
                            // Only channel 0 payloads are kept, so only they can grow data.
                            // Records of other channels are skipped and need no room.
                            if (rh_data.ch_id == 0 && get_video_length > max_buff_length) {
                                try {
                                    data = new byte[get_video_length];
                                    max_buff_length = get_video_length;
                                } catch (OutOfMemoryError e) {
                                    System.gc();
                                    byte_idx_length = 0;
                                    continue;
                                }
                            }

                            int video_content_length; // bytes already in data
                            int video_content_height; // bytes still to read
                            if (i < byte_idx_length) {
                                // The same three cases as in ipcam_getstream, counted from the end
                                // of the header. For a record that is not channel 0, the buffered
                                // bytes are consumed from d1 without being copied.
                                int buffered_length = byte_idx_length - idx - 24;
                                if (get_video_length > buffered_length) { /// out of buffer size for read loop
                                    if (rh_data.ch_id == 0)
                                        System.arraycopy(d1, i, data, 0, buffered_length);
                                    byte_idx_length = 0;
                                    video_content_height = get_video_length - buffered_length;
                                    video_content_length = buffered_length;
                                } else { //inbuffer >= needbuffer
                                    if (rh_data.ch_id == 0)
                                        System.arraycopy(d1, i, data, 0, get_video_length);
                                    video_content_length = get_video_length;
                                    i = i + get_video_length;
                                    byte_idx_length = byte_idx_length - i;
                                    if (byte_idx_length > 0) {
                                        System.arraycopy(d1, i, d2, 0, byte_idx_length);
                                        System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                                    } else byte_idx_length = 0;
                                    video_content_height = 0;
                                }
                            } else {
                                video_content_height = get_video_length;
                                video_content_length = 0;
                                byte_idx_length = 0;
                            }

                            // get audio/video frame
                            if (rh_data.ch_id == 0) {
                                while (!mStopStream && !restart_flag && (!socket_restart_flag) && video_content_height > 0) {
                                    if (video_content_height > 8192)
                                        readLength = inputStream.read(data, video_content_length, 8192);
                                    else
                                        readLength = inputStream.read(data, video_content_length, video_content_height);
                                    if (readLength <= 0) {
                                        socket_restart_flag = true;
                                        break;
                                    }
                                    video_content_length += readLength;
                                    video_content_height -= readLength;
                                }
                                // A stop or lost connection leaves the outer loop here, before the
                                // record is delivered.
                                if (mStopStream || restart_flag || socket_restart_flag) break;
                                // Data types 0 and 4 are delivered as video, with the header's
                                // time field as the timestamp. Any other type on channel 0 is read
                                // completely and dropped.
                                if ((rh_data.data_type == 0 || rh_data.data_type == 4) && (!mStopStream) && (!restart_flag)) {
                                    this.x2lib_interface.x2lib_DoUserVideoFrameCallFunction(session_number, 0, get_video_length, rh_data.time, data, 0);
                                }
                            } else {
                                // frame of another channel: drop it
                                while ((!mStopStream) && (!restart_flag) && (!socket_restart_flag) && video_content_height > 0) {
                                    // Records of other channels are discarded with skip() in steps
                                    // of at most 1448 bytes. A skip that returns 0 or less is
                                    // treated as a lost connection and ends the stream.
                                    if (video_content_height > 1448)
                                        readLength = (int) inputStream.skip(1448);
                                    else readLength = (int) inputStream.skip(video_content_height);
                                    if (readLength <= 0) {
                                        socket_restart_flag = true;
                                        break;
                                    }
                                    video_content_height -= readLength;
                                }
                            }
                            // Goes back to reading without clearing d1, so any leftover moved to
                            // its front is kept.
                            continue;
                        }
                        // rh_length was 24 or less. The buffered bytes are dropped, and parsing
                        // restarts at the next start code.
                        byte_idx_length = 0;
                    } else {
                        // No start code was found in a full d1, so the buffer is emptied to make
                        // room for the next read.
                        if (byte_idx_length >= d1.length) byte_idx_length = 0;
                    }
                }
                rec_socket.disconnect();
            }
        } catch (IOException ex) {
            Log.e(TAG, " IOException " + ex);
        } catch (Exception e) {
            Log.e(TAG, " Exception " + e);
        }

        return mStopStream;
    }

    /**
     * Live stream of one recorder channel, parsed like ipcam_getstream but with two differences.
     * There is no Stamp handling, so every frame goes out with timestamp 0. AAC parts carry their
     * config in the Content-Type line. A non-zero hd_mode asks for gethdstream instead of
     * getstream.
     */
    boolean nvr_getstream(X2LibInterface x2lib_interface, String url, int port, int channel, String name, String password, int hd_mode, int session_number) {
        if (url == null) return false;
        if (url.length() < 1) return false;
        if (url.equals("0")) return false;
        if (url.equals("NULL")) return false;
        this.x2lib_interface = x2lib_interface;
        try {
            String user_msg = name + ":" + password;
            String user_format_msg = "Basic " + new String(Base64.encode(user_msg.getBytes(), Base64.NO_WRAP));
            // Channel 0 is written as "00", and any other channel as its decimal number: channel 0
            // asks for getstream00, channel 3 for getstream3.
            String link_msg = "GET /" + "getstream"
                    + (channel == 0 ? "00" : channel)
                    + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            if (hd_mode != 0)
                link_msg = "GET /" + "gethdstream" + (channel == 0 ? "00" : channel) + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            String post_link_start_msg = "sendaudio?ch=";
            String post_link_end_msg = "&type=pcm&sample_rate=8000";
            // Talk-back request for connect_rec_audio_socket. It is a POST to sendaudio for this
            // channel, with pcm type, a sample_rate of 8000, and Content-Length 0.
            rec_audio_out_request = "POST /" + post_link_start_msg + channel + post_link_end_msg + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Content-Type: application/x-www-form-urlencoded\r\n" + "Content-Length: 0\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            rec_url = url;
            rec_stream_port = port;
            H264SocketData rec_socket = new H264SocketData();
            rec_socket.connect(url, Integer.toString(port), link_msg);
            InputStream inputStream = rec_socket.get_inputStream();
            if (inputStream != null && !mStopStream) {
                mStopStream = false;
                int readLength;
                byte[] d1 = new byte[8192];
                byte[] d2 = new byte[8192];
                int max_buff_length = 70000;
                // audio_out_buff holds AAC payloads without their first 4 bytes. Like data, it
                // only ever grows.
                byte[] audio_out_buff = null;
                byte[] data = new byte[70000];

                // ================================================================
                byte[] other_msg_0 = "Content-Length: ".getBytes();
                byte[] other_msg_1 = " ".getBytes();
                byte[] other_msg_2 = "\r\n".getBytes();
                byte[] other_msg_3 = "Content-Type: audio/pcmu".getBytes();
                byte[] other_msg_4 = "Content-Type: audio/aac config=".getBytes();
                byte[] other_msg_5 = "Content-Type: video/h264".getBytes();
                byte[] other_msg_6 = "Content-Type: video/h265".getBytes();
                // ================================================================
                fps_old_t = get_time();
                socket_restart_flag = false;
                int byte_idx_length = 0;
                int video_format_flag = -1;
                int max_audio_out_buff_length = 0;
                int AAC_Config = 0;
                int h265_content_idx = -1;

                while ((!mStopStream) && (!socket_restart_flag)) {
                    readLength = inputStream.read(d1, byte_idx_length, d1.length - byte_idx_length);
                    if (readLength <= 0) break;

                    byte_idx_length += readLength;
                    if (byte_idx_length <= 0) break;

                    int audio_content_idx_3 = find(d1, 0, byte_idx_length, other_msg_3, 24);
                    int audio_content_idx_4 = find(d1, 0, byte_idx_length, other_msg_4, 31);
                    // Reads the AAC config as the 4 hex digits after "config=", but only when the
                    // CRLF follows exactly 4 bytes later. For example, "config=1210\r\n" gives
                    // 0x1210. AAC_Config keeps that value for later parts until another config
                    // line is parsed.
                    if (audio_content_idx_4 != -1) {
                        int i = audio_content_idx_4 + 31;
                        int get_AAC_Config_idx = find(d1, i, byte_idx_length - i, other_msg_2, 2);
                        if (get_AAC_Config_idx == 4)
                            AAC_Config = byteToHex(d1, i, get_AAC_Config_idx);
                    }
                    if (video_format_flag == -1) {
                        if (find(d1, 0, byte_idx_length, other_msg_5, 24) != -1) {
                            video_format_flag = 0;
                        } else {
                            h265_content_idx = find(d1, 0, byte_idx_length, other_msg_6, 24);
                            if (h265_content_idx != -1) video_format_flag = 1;
                        }
                    }
                    // get Content-Length
                    int content_length_idx = find(d1, 0, byte_idx_length, other_msg_0, 16); //msg0

                    // Same Content-Length parsing as in ipcam_getstream. content_length_idx_1 is
                    // the space after the digits, and content_length_idx_2 is the absolute
                    // position of the CRLF after it.
                    int content_length_idx_1 = -1, content_length_idx_2 = -1;
                    if (content_length_idx != -1) {
                        int i = content_length_idx + 16;
                        if (i + 1 <= byte_idx_length) {
                            int space_idx = find(d1, i, byte_idx_length - i, other_msg_1, 1); //msg1
                            if (space_idx != -1) {
                                int j = i + space_idx + 1;
                                if (j + 2 <= byte_idx_length) {
                                    content_length_idx_1 = i + space_idx;
                                    content_length_idx_2 = find(d1, j, byte_idx_length - j, other_msg_2, 2); //msg2
                                    if (content_length_idx_2 != -1)
                                        content_length_idx_2 += j;
                                }
                            }
                        }
                    }

                    // get audio/video frame
                    if ((content_length_idx != -1) && (content_length_idx_1 != -1) && (content_length_idx_2 != -1)
                            && (byte_idx_length > content_length_idx_2 + 4)) {
                        int i = content_length_idx_2 + 4; // start of frame data
                        // ignore content types of a following part
                        if (audio_content_idx_3 != -1) {
                            if (audio_content_idx_3 > content_length_idx) audio_content_idx_3 = -1;
                            if (audio_content_idx_4 != -1 && audio_content_idx_4 > content_length_idx)
                                audio_content_idx_4 = -1;
                        }
                        if (h265_content_idx != -1 && h265_content_idx > content_length_idx)
                            h265_content_idx = -1;

                        int get_content_length = byteToInt(d1, content_length_idx + 16, content_length_idx_1 - content_length_idx - 16);
                        if (get_content_length > 0) {
                            if (get_content_length > max_buff_length) {
                                try {
                                    data = new byte[get_content_length];
                                    max_buff_length = get_content_length;
                                } catch (OutOfMemoryError e) {
                                    System.gc();
                                    byte_idx_length = 0;
                                    continue;
                                }
                            }
                            int content_length; // bytes already in data
                            int content_height; // bytes still to read
                            if (i < byte_idx_length) {
                                content_length = byte_idx_length - i;
                                if (get_content_length >= content_length) { /// out of buffer size for read loop
                                    System.arraycopy(d1, i, data, 0, content_length);
                                    byte_idx_length = 0;
                                    content_height = get_content_length - content_length;
                                } else { //inbuffer >= needbuffer
                                    System.arraycopy(d1, i, data, 0, get_content_length);
                                    content_length = get_content_length;
                                    i = i + get_content_length;
                                    byte_idx_length = byte_idx_length - i;
                                    if (byte_idx_length > 0) {
                                        System.arraycopy(d1, i, d2, 0, byte_idx_length);
                                        System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                                    } else byte_idx_length = 0;
                                    content_height = 0;
                                }
                            } else {
                                content_height = get_content_length;
                                byte_idx_length = 0;
                                content_length = 0;
                            }
                            while (!mStopStream && !socket_restart_flag && content_height > 0 && content_length < get_content_length) {
                                if (content_height > 8192)
                                    readLength = inputStream.read(data, content_length, 8192);
                                else
                                    readLength = inputStream.read(data, content_length, content_height);
                                if (readLength <= 0) {
                                    socket_restart_flag = true;
                                    break;
                                }
                                content_length += readLength;
                                content_height -= readLength;
                            }
                            if ((!mStopStream) && (!socket_restart_flag)) {
                                // pcmu frames go out with 8000 in the argument where the AAC
                                // branch passes its sample rate.
                                if (audio_content_idx_3 != -1) {
                                    this.x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_content_length, 0, 8000, data, 0, WAVE_FORMAT_MULAW);
                                } else if (audio_content_idx_4 != -1) {
                                    // sampling frequency index of the AAC config
                                    int aac_config_freq = AAC_Config >> 7 & 0xf;
                                    // Bits 7 to 10 of the 16-bit config hold the AAC sampling
                                    // frequency index. For 0x1210, 0x1210 >> 7 is 36, and 36 & 0xf
                                    // is 4, which this table maps to 44100. Index 15 falls back to
                                    // 8000, and indices 13 and 14 map to 0. If no config line has
                                    // been seen, AAC_Config is 0, which gives index 0 and 96000.
                                    int aac_config_freq_array[] = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0};
                                    int get_audio_freq;
                                    if (aac_config_freq < 15)
                                        get_audio_freq = aac_config_freq_array[aac_config_freq];
                                    else get_audio_freq = 8000;
                                    // the first 4 bytes are not passed on
                                    get_content_length -= 4;
                                    // get_content_length has already been reduced by 4, so the
                                    // buffer is sized for the payload minus its first 4 bytes. If
                                    // this allocation fails, the frame is dropped but d1 is kept,
                                    // so parsing goes on with the next part.
                                    if (get_content_length > max_audio_out_buff_length) {
                                        try {
                                            audio_out_buff = new byte[get_content_length];
                                            max_audio_out_buff_length = get_content_length;
                                        } catch (OutOfMemoryError e) {
                                            System.gc();
                                            continue;
                                        }
                                    }
                                    System.arraycopy(data, 4, audio_out_buff, 0, get_content_length);
                                    this.x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_content_length, 0, get_audio_freq, audio_out_buff, 0, WAVE_FORMAT_AAC);
                                } else {
                                    // Video, whether h264 or h265, goes out with timestamp 0.
                                    this.x2lib_interface.x2lib_DoUserVideoFrameCallFunction(session_number, 0, get_content_length, 0, data, 0);
                                }
                                continue;
                            } else break; //loss socket connect
                        }
                        byte_idx_length = 0;
                    } else if (byte_idx_length >= d1.length) byte_idx_length = 0;
                }
                rec_socket.disconnect();
                if (rec_enable_flag) {
                    rec_enable_flag = false;
                    rec_audio_out_socket.disconnect();
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, " IOException " + ex);
        } catch (Exception e) {
            Log.e(TAG, " Exception " + e);
        }

        return mStopStream;
    }

    /**
     * Plays one recorder channel from the given date and time. It requests getpbstream, or
     * gethdpbstream when hd_mode is non-zero, with the channel sent as a bit mask. It then writes
     * a start command and parses the same 24-byte records as ipcam_playback. Only records whose
     * ch_id equals channel are kept. data_type 1 is delivered as pcmu, 5 as AAC, and 0 or 4 as
     * video, each with a time adjusted for time zones.
     */
    boolean nvr_playback(X2LibInterface x2lib_interface, String url, int port, int channel, String name, String password, int hd_mode, int session_number, int year, int month, int day, int hour, int min, int sec, boolean backup_flag) {
        if (url == null) return false;
        if (url.length() < 1) return false;
        if (url.equals("0")) return false;
        if (url.equals("NULL")) return false;
        this.x2lib_interface = x2lib_interface;

        // The zone and daylight-saving offsets of the device's default time zone are read once
        // here, in seconds, and applied to every record of this call.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET) / 1000; // in seconds
        int dstOffset = cal.get(Calendar.DST_OFFSET) / 1000; // in seconds

        try {
            // Bit mask of the requested channel, printed in hex by %x. Channel 2 becomes 1 << 2 =
            // 4, and the link carries channel=0x4. Java uses only the low 5 bits of the shift
            // count, so channel 32 gives the same mask as channel 0.
            int channel_stream = 1 << channel;
            String FormetDate = "getpbstream&channel=0x%x&date=%04d/%02d/%02d&time=%02d:%02d:%02d";
            if (hd_mode != 0) FormetDate = "gethdpbstream&channel=0x%x&date=%04d/%02d/%02d&time=%02d:%02d:%02d";

            String LinkStr = String.format(FormetDate, channel_stream, year, month, day, hour, min, sec);

            String user_msg = name + ":" + password;
            String user_format_msg = "Basic " + new String(Base64.encode(user_msg.getBytes(), Base64.NO_WRAP));
            String rec_msg = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            H264SocketData rec_socket = new H264SocketData();
            rec_socket.connect(url, Integer.toString(port), rec_msg);
            try {
            InputStream inputStream = rec_socket.get_inputStream();
            // Published before anything is read, so command tasks can write on this socket while
            // the loop below runs.
            nvr_socket_data = rec_socket;
            if (inputStream != null) {
                nvr_playback_socket_data = rec_socket;
                H264NvrPlaybackControl playback_control = null;
                // The first command chooses the mode. With backup_flag, nvr_backup_control is set
                // to backup; otherwise nvr_playback_control is set to resume. Both are aimed at
                // this channel. The pause flag is cleared afterward because the stream starts
                // running.
                if (backup_flag) {
                    playback_control = nvr_backup_control;
                    playback_control.set(channel);
                    playback_control.set_backup();
                    rec_socket.write(playback_control);
                } else {
                    playback_control = nvr_playback_control;
                    playback_control.set(channel);
                    playback_control.set_resume();
                    rec_socket.write(playback_control);
                }
                stream_pause_flag = false;
            }
            if (inputStream != null && !mStopStream) {
                mStopStream = false;
                int readLength;
                byte[] d1 = new byte[8192];
                byte[] d2 = new byte[8192];
                byte[] data = new byte[70000];
                int max_buff_length = 70000;
                int max_audio_out_buff_length = 0;
                byte[] audio_out_buff = null;
                H264RhData rh_data = new H264RhData();
                byte[] rh_code_msg = new byte[]{(byte) 0x57, (byte) 0x57, (byte) 0x00, (byte) 0x00};
                fps_old_t = get_time();
                restart_flag = false;
                socket_restart_flag = false;
                int byte_idx_length = 0;
                while ((!mStopStream) && (!restart_flag) && (!socket_restart_flag)) {
                    readLength = inputStream.read(d1, byte_idx_length, d1.length - byte_idx_length);
                    if (readLength <= 0) break;
                    byte_idx_length += readLength;
                    if (byte_idx_length <= 0) break;

                    int idx = find(d1, 0, byte_idx_length, rh_code_msg, 4);
                    if (idx != -1) {
                        int i = idx + 24;
                        if (i > byte_idx_length) {
                            byte_idx_length = byte_idx_length - idx;
                            System.arraycopy(d1, idx, d2, 0, byte_idx_length);
                            System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                            continue;
                        }

                        //get rh data
                        rh_data.startcode = byte2int(d1, idx, 4);
                        rh_data.rh_length = byte2int(d1, idx + 4, 4);
                        rh_data.User_level = d1[idx + 8];
                        rh_data.time = byte2int(d1, idx + 9, 4);
                        rh_data.prev_rh_length = byte2int(d1, idx + 13, 4);
                        rh_data.ch_id = d1[idx + 17];
                        rh_data.v_format = d1[idx + 18];
                        rh_data.v_res = d1[idx + 19];
                        rh_data.frame_type = d1[idx + 20];
                        rh_data.gop = d1[idx + 21];
                        rh_data.data_type = d1[idx + 22];
                        rh_data.reserved2 = d1[idx + 23];

                        int get_video_length = rh_data.rh_length - 24;

                        if (get_video_length > 0) {
                            // Only records of the requested channel can grow data. Other channels
                            // are skipped without being copied.
                            if (rh_data.ch_id == channel && get_video_length > max_buff_length) {
                                try {
                                    data = new byte[get_video_length];
                                    max_buff_length = get_video_length;
                                } catch (OutOfMemoryError e) {
                                    System.gc();
                                    byte_idx_length = 0;
                                    continue;
                                }
                            }

                            int video_content_length; // bytes already in data
                            int video_content_height; // bytes still to read
                            if (i < byte_idx_length) {
                                int buffered_length = byte_idx_length - idx - 24;
                                if (get_video_length > buffered_length) { /// out of buffer size for read loop
                                    if (rh_data.ch_id == channel)
                                        System.arraycopy(d1, i, data, 0, buffered_length);
                                    video_content_height = get_video_length - buffered_length;
                                    byte_idx_length = 0;
                                    video_content_length = buffered_length;
                                } else { //inbuffer >= needbuffer
                                    if (rh_data.ch_id == channel)
                                        System.arraycopy(d1, i, data, 0, get_video_length);
                                    video_content_length = get_video_length;
                                    i = i + get_video_length;
                                    byte_idx_length = byte_idx_length - i;
                                    if (byte_idx_length > 0) {
                                        System.arraycopy(d1, i, d2, 0, byte_idx_length);
                                        System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                                    } else {
                                        byte_idx_length = 0;
                                    }
                                    video_content_height = 0;
                                }
                            } else {
                                video_content_height = get_video_length;
                                byte_idx_length = 0;
                                video_content_length = 0;
                            }

                            // get audio/video frame
                            if (rh_data.ch_id == channel) {
                                while (!mStopStream && !restart_flag && (!socket_restart_flag) && video_content_height > 0) {
                                    if (video_content_height > 8192)
                                        readLength = inputStream.read(data, video_content_length, 8192);
                                    else readLength = inputStream.read(data, video_content_length, video_content_height);
                                    if (readLength <= 0) {
                                        socket_restart_flag = true;
                                        break;
                                    }
                                    video_content_length += readLength;
                                    video_content_height -= readLength;
                                }
                                if (mStopStream || restart_flag || socket_restart_flag) break;

                                // The record time is converted for the receiver. If reserved2 is
                                // 0, only the device zone offset is subtracted. Otherwise, the
                                // offset from GetTZOffset(reserved2) is added and the device DST
                                // offset is also subtracted. Example: time 100000, zoneOffset 3600
                                // and reserved2 0 give 96400.
                                long time;
                                if (rh_data.reserved2 != 0)
                                    time = (int) (rh_data.time - zoneOffset + rh_data.GetTZOffset(rh_data.reserved2) - dstOffset);
                                else time = rh_data.time - zoneOffset; /////local

                                // data_type 1 is pcmu audio, passed whole with 8000 in the rate
                                // argument.
                                if (rh_data.data_type == 1) {
                                    this.x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_video_length, time, 8000, data, 0, WAVE_FORMAT_MULAW);
                                    continue;
                                }
                                // data_type 5 is AAC. v_format and v_res are taken as one 16-bit
                                // value, and its bits 7 to 10 index the frequency table. For
                                // v_format 0x12 and v_res 0x10, that is 0x1210, giving index 4 and
                                // 44100. Index 15 keeps 8000. The first 4 payload bytes are
                                // dropped before delivery.
                                if (rh_data.data_type == 5) {
                                    int audio_sample = 8000;
                                    int aac_config_freq_array[] = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0};
                                    int sampling_freq_byte = (rh_data.v_format << 8 | rh_data.v_res) >> 7 & 0xf;
                                    if (sampling_freq_byte < 15)
                                        audio_sample = aac_config_freq_array[sampling_freq_byte];
                                    // the first 4 bytes are not passed on
                                    int audio_length = get_video_length - 4;
                                    if (audio_length > max_audio_out_buff_length) {
                                        try {
                                            audio_out_buff = new byte[audio_length];
                                            max_audio_out_buff_length = audio_length;
                                        } catch (OutOfMemoryError e) {
                                            System.gc();
                                            continue;
                                        }
                                    }
                                    System.arraycopy(data, 4, audio_out_buff, 0, audio_length);
                                    this.x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, audio_length, time, audio_sample, audio_out_buff, 0, WAVE_FORMAT_AAC);
                                    continue;
                                }
                                // Data types 0 and 4 are video. Any other data type on this
                                // channel is read and dropped.
                                if (rh_data.data_type == 0 || rh_data.data_type == 4) {
                                    if ((!mStopStream) && (!restart_flag)) {
                                        this.x2lib_interface.x2lib_DoUserVideoFrameCallFunction(session_number, 0, get_video_length, time, data, 0);
                                    }
                                }
                            } else {
                                // frame of another channel: drop it
                                while ((!mStopStream) && (!restart_flag) && (!socket_restart_flag) && video_content_height > 0) {
                                    if (video_content_height > 1448)
                                        readLength = (int) inputStream.skip(1448);
                                    else readLength = (int) inputStream.skip(video_content_height);
                                    if (readLength <= 0) {
                                        socket_restart_flag = true;
                                        break;
                                    }
                                    video_content_height -= readLength;
                                }
                            }
                            continue;
                        }
                        byte_idx_length = 0;
                    } else {
                        if (byte_idx_length >= d1.length) byte_idx_length = 0;
                    }
                }

            }
            } finally {
                rec_socket.disconnect();
            }
        } catch (IOException ex) {
            Log.e(TAG, " IOException " + ex);
        } catch (Exception e) {
            Log.e(TAG, " Exception " + e);
        }
        // Clears the published socket. Resetting the remembered timeout to 3000 lets the next
        // pause task apply its 30000 again to the next socket.
        nvr_socket_data = null;
        nvr_socket_time_out = 3000;

        return mStopStream;
    }

    /**
     * Pause command for NVR playback, run on an AsyncTask background thread. It marks the stream
     * paused and raises the read timeout of the playing socket to 30000 ms, so the reading loop
     * waits longer for data before a read times out. It then writes nvr_playback_control set to
     * pause. It does nothing until a playback socket has been published.
     */
    class send_pause_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (nvr_playback_socket_data == null) return null;
            if (!stream_pause_flag)
                stream_pause();
            if ((nvr_socket_data != null) && (nvr_socket_time_out != 30000)) {
                nvr_socket_time_out = 30000;
                nvr_socket_data.set_socket_read_timeout(nvr_socket_time_out);
            }
            nvr_playback_control.set_pause();
            nvr_playback_socket_data.write(nvr_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Resume command. It switches nvr_playback_control to resume, clears the pause flag, sets the
     * read timeout back to 3000 ms if it differs, and writes the command.
     */
    class send_resume_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (nvr_playback_socket_data == null) return null;
            nvr_playback_control.set_resume();
            stream_resume();
            if ((nvr_playback_socket_data != null) && (nvr_socket_time_out != 3000)) {
                nvr_socket_time_out = 3000;
                nvr_socket_data.set_socket_read_timeout(nvr_socket_time_out);
            }
            nvr_playback_socket_data.write(nvr_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Fast-forward command. It clears the pause flag if set and writes nvr_playback_control with
     * the ff_speed value current when the task runs. The read timeout is left unchanged.
     */
    class send_ff_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (nvr_playback_socket_data == null) return null;
            if (stream_pause_flag)
                stream_resume();
            nvr_playback_control.set_ff(ff_speed);
            nvr_playback_socket_data.write(nvr_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Rewind counterpart of send_ff_thread_func, using fr_speed and set_fr. It also leaves the
     * read timeout unchanged.
     */
    class send_fr_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (nvr_playback_socket_data == null) return null;
            if (stream_pause_flag)
                stream_resume();
            nvr_playback_control.set_fr(fr_speed);
            nvr_playback_socket_data.write(nvr_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Stores the speed and starts the fast-forward task. The call returns before the command is
     * written.
     */
    void set_video_ff(int ff_speed) {
        this.ff_speed = ff_speed;
        send_ff_thread_func send_ff_thread = new send_ff_thread_func();
        send_ff_thread.execute();
    }

    void set_video_fr(int fr_speed) {
        this.fr_speed = fr_speed;
        send_fr_thread_func send_fr_thread = new send_fr_thread_func();
        send_fr_thread.execute();
    }

    /**
     * Each call creates a new task object, because an AsyncTask instance can be executed only
     * once.
     */
    void set_video_pause() {
        send_pause_thread_func send_pause_thread = new send_pause_thread_func();
        send_pause_thread.execute();
    }

    void set_video_resume() {
        send_resume_thread_func send_resume_thread = new send_resume_thread_func();
        send_resume_thread.execute();
    }

    /**
     * Set by a pause task. It is cleared by resume, by fast-forward or rewind when set, and by the
     * start of an NVR playback.
     */
    boolean stream_pause_flag = false;

    void stream_pause() {
        stream_pause_flag = true;
    }

    void stream_resume() {
        stream_pause_flag = false;
    }

    //====================================================================
    boolean nvr_playback_mulit_ch(X2LibInterface x2lib_interface, String url, int port, String name, String password, int hd_mode, int session_number, int year, int month, int day, int hour, int min, int sec, int[] channel) {
        // Multi-channel playback. It works like nvr_playback, but the request carries a mask of
        // several channels and every record is delivered whatever its ch_id. The ch_id is passed
        // to the callbacks so the receiver can tell channels apart. It always starts with a resume
        // command and has no backup mode.
        if (url == null) return false;
        if (url.length() < 1) return false;
        if (url.equals("0")) return false;
        if (url.equals("NULL")) return false;
        this.x2lib_interface = x2lib_interface;

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET) / 1000; // in seconds
        int dstOffset = cal.get(Calendar.DST_OFFSET) / 1000; // in seconds

        try {
            int i;
            String FormetDate = "getpbstream&channel=0x%x&date=%04d/%02d/%02d&time=%02d:%02d:%02d";
            // bit mask of the requested channels
            int chennel_str = 0x00;
            // channel must have at least 32 entries; entry i equal to 1 sets bit i. Example:
            // entries 0 and 3 set give 0x9, and the link carries channel=0x9. A shorter array
            // throws inside the try. The exception is logged and the method returns without
            // connecting.
            for (i = 0; i < 32; i++)
                if (channel[i] == 1) chennel_str = chennel_str | (1 << i);
            if (hd_mode != 0) FormetDate = "gethdpbstream&channel=0x%x&date=%04d/%02d/%02d&time=%02d:%02d:%02d";

            String LinkStr = String.format(FormetDate, chennel_str, year, month, day, hour, min, sec);

            String user_msg = name + ":" + password;
            String user_format_msg = "Basic " + new String(Base64.encode(user_msg.getBytes(), Base64.NO_WRAP));
            String rec_msg = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            H264SocketData rec_socket = new H264SocketData();
            rec_socket.connect(url, Integer.toString(port), rec_msg);
            InputStream inputStream = rec_socket.get_inputStream();
            nvr_socket_data = rec_socket;
            if (inputStream != null) {
                nvr_playback_socket_data = rec_socket;
                H264NvrPlaybackControl playback_control = nvr_playback_control;
                playback_control.set_resume();
                rec_socket.write(playback_control);
                stream_pause_flag = false;
            }
            if (inputStream != null && !mStopStream) {
                mStopStream = false;
                int readLength;
                byte[] d1 = new byte[8192];
                byte[] d2 = new byte[8192];
                byte[] data = new byte[70000];
                int max_buff_length = 70000;
                int max_audio_out_buff_length = 0;
                byte[] audio_out_buff = null;
                H264RhData rh_data = new H264RhData();
                byte[] rh_code_msg = new byte[]{(byte) 0x57, (byte) 0x57, (byte) 0x00, (byte) 0x00};
                fps_old_t = get_time();
                restart_flag = false;
                socket_restart_flag = false;
                int byte_idx_length = 0;
                while ((!mStopStream) && (!restart_flag) && (!socket_restart_flag)) {
                    readLength = inputStream.read(d1, byte_idx_length, d1.length - byte_idx_length);
                    if (readLength <= 0) break;

                    byte_idx_length += readLength;
                    if (byte_idx_length <= 0) break;

                    int idx = find(d1, 0, byte_idx_length, rh_code_msg, 4);
                    if (idx != -1) {
                        // i is reused here as the payload offset; before this, it was only the
                        // index of the mask loop.
                        i = idx + 24;
                        if (i > byte_idx_length) {
                            byte_idx_length = byte_idx_length - idx;
                            System.arraycopy(d1, idx, d2, 0, byte_idx_length);
                            System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                            continue;
                        }

                        //get rh data
                        rh_data.startcode = byte2int(d1, idx, 4);
                        rh_data.rh_length = byte2int(d1, idx + 4, 4);
                        rh_data.User_level = d1[idx + 8];
                        rh_data.time = byte2int(d1, idx + 9, 4);
                        rh_data.prev_rh_length = byte2int(d1, idx + 13, 4);
                        rh_data.ch_id = d1[idx + 17];
                        rh_data.v_format = d1[idx + 18];
                        rh_data.v_res = d1[idx + 19];
                        rh_data.frame_type = d1[idx + 20];
                        rh_data.gop = d1[idx + 21];
                        rh_data.data_type = d1[idx + 22];
                        rh_data.reserved2 = d1[idx + 23];

                        int get_video_length = rh_data.rh_length - 24;

                        if (get_video_length > 0) {
                            // Every channel's payload is kept, so any record can grow data.
                            if (get_video_length > max_buff_length) {
                                try {
                                    data = new byte[get_video_length];
                                    max_buff_length = get_video_length;
                                } catch (OutOfMemoryError e) {
                                    System.gc();
                                    byte_idx_length = 0;
                                    continue;
                                }
                            }

                            int video_content_length; // bytes already in data
                            int video_content_height; // bytes still to read
                            if (i < byte_idx_length) {
                                int buffered_length = byte_idx_length - idx - 24;
                                if (get_video_length > buffered_length) { /// out of buffer size for read loop
                                    System.arraycopy(d1, i, data, 0, buffered_length);
                                    video_content_height = get_video_length - buffered_length;
                                    byte_idx_length = 0;
                                    video_content_length = buffered_length;
                                } else { //inbuffer >= needbuffer
                                    System.arraycopy(d1, i, data, 0, get_video_length);
                                    video_content_length = get_video_length;
                                    i = i + get_video_length;
                                    byte_idx_length = byte_idx_length - i;
                                    if (byte_idx_length > 0) {
                                        System.arraycopy(d1, i, d2, 0, byte_idx_length);
                                        System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                                    } else byte_idx_length = 0;
                                    video_content_height = 0;
                                }
                            } else {
                                video_content_height = get_video_length;
                                video_content_length = 0;
                                byte_idx_length = 0;
                            }

                            // get audio/video frame
                            while (!mStopStream && !restart_flag && (!socket_restart_flag) && video_content_height > 0) {
                                if (video_content_height > 8192)
                                    readLength = inputStream.read(data, video_content_length, 8192);
                                else readLength = inputStream.read(data, video_content_length, video_content_height);
                                if (readLength <= 0) {
                                    socket_restart_flag = true;
                                    break;
                                }
                                video_content_length += readLength;
                                video_content_height -= readLength;
                            }
                            // Timestamps and data types are handled as in nvr_playback.
                            // rh_data.ch_id takes the place of the 0 channel argument in each
                            // callback.
                            if ((!mStopStream) && (!restart_flag) && (!socket_restart_flag)) {
                                long time;
                                if (rh_data.reserved2 != 0)
                                    time = (int) (rh_data.time - zoneOffset + rh_data.GetTZOffset(rh_data.reserved2) - dstOffset);
                                else time = rh_data.time - zoneOffset; /////local

                                if (rh_data.data_type == 1) {
                                    x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_video_length, time, 8000, data, rh_data.ch_id, WAVE_FORMAT_MULAW);
                                    continue;
                                }
                                if (rh_data.data_type == 5) {
                                    // sampling frequency index from v_format / v_res
                                    int sampling_freq_byte = (rh_data.v_format << 8) | rh_data.v_res;
                                    int aac_config_freq_array[] = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0};
                                    sampling_freq_byte = sampling_freq_byte >> 7 & 0xf;
                                    int audio_sample;
                                    if (sampling_freq_byte < 15)
                                        audio_sample = aac_config_freq_array[sampling_freq_byte];
                                    else audio_sample = 8000;
                                    // the first 4 bytes are not passed on
                                    get_video_length -= 4;
                                    // get_video_length has just been reduced by 4, so the AAC
                                    // length passed on excludes the 4 dropped bytes.
                                    if (get_video_length > max_audio_out_buff_length) {
                                        try {
                                            audio_out_buff = new byte[get_video_length];
                                            max_audio_out_buff_length = get_video_length;
                                        } catch (OutOfMemoryError e) {
                                            System.gc();
                                            continue;
                                        }
                                    }

                                    System.arraycopy(data, 4, audio_out_buff, 0, get_video_length);
                                    x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_video_length, time, audio_sample, audio_out_buff, rh_data.ch_id, WAVE_FORMAT_AAC);
                                    continue;
                                }
                                if (rh_data.data_type == 0 || rh_data.data_type == 4) {
                                    if ((!mStopStream) && (!restart_flag)) {
                                        x2lib_interface.x2lib_DoUserVideoFrameCallFunction(session_number, 0, get_video_length, time, data, rh_data.ch_id);
                                    }
                                }
                                continue;
                            }
                            // A stop or lost connection while reading the payload leaves the outer
                            // loop.
                            break;
                        }
                        byte_idx_length = 0;
                    } else {
                        if (byte_idx_length >= d1.length) byte_idx_length = 0;
                    }
                }

                rec_socket.disconnect();
            }
        } catch (IOException ex) {
            Log.e(TAG, " IOException " + ex);
        } catch (Exception e) {
            Log.e(TAG, " Exception " + e);
        }
        nvr_socket_data = null;
        nvr_socket_time_out = 3000;

        return mStopStream;
    }

    /**
     * Pause command for the stream opened by nav_stream. It sets the pause flag, raises the cmx
     * socket read timeout to 30000 ms, and writes cmx_playback_control set to pause. The pause
     * flag is the same one the NVR tasks use.
     */
    class send_cmx_pause_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (cmx_playback_socket_data == null) return null;
            if (!stream_pause_flag)
                stream_pause();
            if ((cmx_socket_data != null) && (cmx_socket_time_out != 30000)) {
                cmx_socket_time_out = 30000;
                cmx_socket_data.set_socket_read_timeout(cmx_socket_time_out);
            }
            cmx_playback_control.set_pause();
            cmx_playback_socket_data.write(cmx_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Resume for the nav_stream socket. It clears the pause flag, sets the read timeout to 10000
     * ms, and writes the resume command. nav_stream starts at 60000 ms, so the first resume,
     * fast-forward or rewind shortens the timeout.
     */
    class send_cmx_resume_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (cmx_playback_socket_data == null) return null;
            if (stream_pause_flag)
                stream_resume();
            if ((cmx_playback_socket_data != null) && (cmx_socket_time_out != 10000)) {
                cmx_socket_time_out = 10000;
                cmx_socket_data.set_socket_read_timeout(cmx_socket_time_out);
            }
            cmx_playback_control.set_resume();
            cmx_playback_socket_data.write(cmx_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Fast-forward for the nav_stream socket at ff_speed. It leaves the paused state and applies
     * the 10000 ms read timeout before writing.
     */
    class send_cmx_ff_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (cmx_playback_socket_data == null) return null;
            if (stream_pause_flag)
                stream_resume();
            if ((cmx_socket_data != null) && (cmx_socket_time_out != 10000)) {
                cmx_socket_time_out = 10000;
                cmx_socket_data.set_socket_read_timeout(cmx_socket_time_out);
            }
            cmx_playback_control.set_ff(ff_speed);
            cmx_playback_socket_data.write(cmx_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Rewind for the nav_stream socket at fr_speed, with the same pause and timeout handling as
     * the fast-forward task.
     */
    class send_cmx_fr_thread_func extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (cmx_playback_socket_data == null) return null;
            if (stream_pause_flag)
                stream_resume();
            if ((cmx_socket_data != null) && (cmx_socket_time_out != 10000)) {
                cmx_socket_time_out = 10000;
                cmx_socket_data.set_socket_read_timeout(cmx_socket_time_out);
            }
            cmx_playback_control.set_fr(fr_speed);
            cmx_playback_socket_data.write(cmx_playback_control);
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(String result) {

        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    void set_cmx_video_ff(int ff_speed) {
        this.ff_speed = ff_speed;
        send_cmx_ff_thread_func send_ff_thread = new send_cmx_ff_thread_func();
        send_ff_thread.execute();
    }

    void set_cmx_video_fr(int fr_speed) {
        this.fr_speed = fr_speed;
        send_cmx_fr_thread_func send_fr_thread = new send_cmx_fr_thread_func();
        send_fr_thread.execute();
    }

    void set_cmx_video_pause() {
        send_cmx_pause_thread_func send_pause_thread = new send_cmx_pause_thread_func();
        send_pause_thread.execute();
    }

    void set_cmx_video_resume() {
        send_cmx_resume_thread_func send_resume_thread = new send_cmx_resume_thread_func();
        send_resume_thread.execute();
    }

    /**
     * Builds the live stream path and hands it to nav_stream. The path is getstream, then the
     * channel number unless it is 0, then &largestream when hd_mode is non-zero, then
     * &needaudio=1&speed=1. Channel 2 with hd_mode 1 gives
     * getstream2&largestream&needaudio=1&speed=1. The local stream_id hides the field of the same
     * name.
     */
    boolean nav_getstream(X2LibInterface x2lib_interface, String url, int port, int channel, String name, String password, int hd_mode, int session_number, float utc_offset_hour) {
        String stream_id = "getstream";
        if (channel != 0) stream_id = stream_id + channel;
        if (hd_mode == 0)
            stream_id = stream_id + "&needaudio=1&speed=1";
        else stream_id = stream_id + "&largestream&needaudio=1&speed=1";
        return nav_stream(x2lib_interface, url, port, name, password, session_number, stream_id, utc_offset_hour);
    }

    /**
     * Builds a playback path and streams it through nav_stream. The path holds the channel, the
     * start date and time, a fixed timeend of 23:59:59 and a timesearch of 00:00:00. It ends with
     * the same largestream and audio suffix as nav_getstream.
     */
    boolean nav_playback(X2LibInterface x2lib_interface, String url, int port, int channel, String name, String password, int hd_mode, int session_number, int year, int month, int day, int hour, int min, int sec, float utc_offset_hour) {
        String FormetDate = "getpbstream&ch=%d&date=%04d/%02d/%02d&time=%02d:%02d:%02d%s";
        String quality_str = "&timeend=23:59:59&timesearch=00:00:00";
        String LinkStr = String.format(FormetDate, channel, year, month, day, hour, min, sec, quality_str);
        String stream_id = LinkStr;
        if (hd_mode == 0)
            stream_id = stream_id + "&needaudio=1&speed=1";
        else stream_id = stream_id + "&largestream&needaudio=1&speed=1";
        return nav_stream(x2lib_interface, url, port, name, password, session_number, stream_id, utc_offset_hour);
    }

    /**
     * Streams a multipart reply whose parts begin with --myboundary. A part header runs from the
     * boundary to the first CRLF CRLF. Content-Length, the audio Content-Type tags, audioformat=
     * and Content-Description time= are searched only inside that header. Audio frames get
     * timestamp 0 and the detected rate. Video frames get the last time= value adjusted for time
     * zone.
     */
    boolean nav_stream(X2LibInterface x2lib_interface, String url, int port, String name, String password, int session_number, String stream_id, float utc_offset_hour) {
        if (url == null) return false;
        if (url.length() < 1) return false;
        if (url.equals("0")) return false;
        if (url.equals("NULL")) return false;
        this.x2lib_interface = x2lib_interface;

        // utc_offset_hour may be fractional: 5.5 gives 19800 seconds. The cast truncates toward
        // zero.
        int utc_offset_sec = (int) (utc_offset_hour * 3600);
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET) / 1000; // in seconds
        int dstOffset = cal.get(Calendar.DST_OFFSET) / 1000; // in seconds
        try {
            String user_msg = name + ":" + password;
            String user_format_msg = "Basic " + new String(Base64.encode(user_msg.getBytes(), Base64.NO_WRAP));

            String rec_msg = "GET /" + stream_id + " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            H264SocketData nvr_socket = new H264SocketData();
            nvr_socket.connect(url, Integer.toString(port), rec_msg);
            try {
            InputStream inputStream = nvr_socket.get_inputStream();
            // Published before reading, so the cmx command tasks can write commands while this
            // loop runs. These fields are not cleared when the method ends.
            cmx_socket_data = nvr_socket;
            // The 60000 ms timeout is applied only when the remembered value is not already 60000;
            // the field starts at 8000.
            if (cmx_socket_time_out != 60000) {
                cmx_socket_time_out = 60000;
                nvr_socket.set_socket_read_timeout(cmx_socket_time_out);
            }
            cmx_playback_socket_data = nvr_socket;
            // cmx_playback_control receives the same HTTP version, Host, Authorization and
            // keep-alive lines that this request uses.
            String play_msg_tail = " HTTP/1.1\r\n" + "Host: " + url + ":" + port + "\r\n" + "Authorization: " + user_format_msg + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            cmx_playback_control.set_header(play_msg_tail);

            if (inputStream != null && !mStopStream) {
                mStopStream = false;
                // Candidate rates, tried in this order against the text after audioformat=. The
                // first one found anywhere in the rest of the header wins.
                String sampleRateStr[] = {"8000", "44100", "16000", "32000"};
                int readLength;
                byte[] d1 = new byte[8192];
                byte[] d2 = new byte[8192];
                int max_buff_length = 70000;
                byte[] data = new byte[70000];

                byte[] other_msg_0 = "Content-Length: ".getBytes();
                byte[] other_msg_1 = " ".getBytes();
                byte[] other_msg_2 = "\r\n".getBytes();
                byte[] other_msg_6 = "Content-Description: ".getBytes();
                byte[] other_msg_7 = "time=".getBytes();
                byte[] other_msg_3 = "--myboundary".getBytes();
                byte[] other_msg_4 = "\r\n\r\n".getBytes();
                byte[] other_msg_audio_pcmu = "Content-Type: audio/pcmu".getBytes();
                byte[] other_msg_audio_aac = "Content-Type: audio/aac".getBytes();
                byte[] other_msg_video_h264 = "Content-Type: video/h264".getBytes();
                byte[] other_msg_video_h265 = "Content-Type: video/h265".getBytes();
                byte[] other_msg_audio_format = "audioformat=".getBytes();
                fps_old_t = get_time();
                socket_restart_flag = false;

                int video_format_flag = -1;
                int byte_idx_length = 0;
                int video_timestamp = 0;

                while ((!mStopStream) && (!restart_flag) && (!socket_restart_flag)) {
                    readLength = inputStream.read(d1, byte_idx_length, d1.length - byte_idx_length);
                    if (readLength <= 0) break;

                    byte_idx_length = readLength + byte_idx_length;
                    if (byte_idx_length <= 0) break;

                    // part header: from the boundary to the empty line
                    int boundary_idx = find(d1, 0, byte_idx_length, other_msg_3, 12);
                    // head_start is computed before the boundary check. Without a boundary it is
                    // 11, and the header search result is ignored because boundary_idx is -1.
                    int head_start = boundary_idx + 12;
                    // head_end_idx is relative to head_start. A header counts as complete only
                    // when both the boundary and the CRLF CRLF are buffered. Otherwise the loop
                    // reads more, or empties d1 once it is full.
                    int head_end_idx = find(d1, head_start, byte_idx_length - head_start, other_msg_4, 4);
                    if (boundary_idx != -1 && head_end_idx != -1) {
                        int head_end = head_end_idx + head_start;
                        // Content-Length must lie inside the header. The index found is relative
                        // to head_start and is made absolute below.
                        int content_length_idx = find(d1, head_start, head_end - head_start, other_msg_0, 16); //msg0
                        int content_length_idx_2;
                        if (content_length_idx != -1 && content_length_idx + 16 + 1 <= byte_idx_length) {
                            content_length_idx += head_start;
                            int i = content_length_idx + 16;
                            int value_area_length = head_end - i;
                            // The value ends at the earlier of the next space and the next CRLF
                            // inside the header, both searched from the start of the digits, when
                            // both are found. A space must exist after the tag within the header,
                            // or the part is skipped. Example: tag at 30, "1200" at 46..49, CRLF
                            // at 50, space later. The end is 50, so the value is 4 digits.
                            content_length_idx_2 = find(d1, i, value_area_length, other_msg_1, 1); //msg1
                            if (content_length_idx_2 != -1 && i + content_length_idx_2 + 1 + 2 <= byte_idx_length) {
                                int content_length_idx_3 = find(d1, i, value_area_length, other_msg_2, 2); //msg2
                                if (content_length_idx_3 >= content_length_idx_2)
                                    content_length_idx_3 = content_length_idx_2;
                                content_length_idx_2 = content_length_idx_3 + i;
                            } else head_end = -1;
                        } else {
                            head_end = -1;
                            content_length_idx_2 = -1;
                        }
                        if (content_length_idx != -1 && content_length_idx_2 != -1 && head_end != -1) {
                            // Frame data begins right after the CRLF CRLF that closes the header.
                            int i = head_end + 4; // start of frame data
                            if (byte_idx_length > i) {
                                int head_length = head_end - head_start;
                                int audio_content_idx_0 = find(d1, head_start, head_length, other_msg_audio_pcmu, 24);
                                int audio_aac_content_idx_0 = find(d1, head_start, head_length, other_msg_audio_aac, 23);
                                // The rate is detected only until the first success. If none of
                                // the four candidates matches, the default 8000 stays and the
                                // search repeats on every part.
                                if (!cmx_audio_rate_flag) {
                                    int audio_format_idx = find(d1, head_start, head_length, other_msg_audio_format, 12);
                                    if (audio_format_idx != -1) {
                                        int rate_idx = audio_format_idx + head_start + 12;
                                        for (int r = 0; r < 4; r++) {
                                            if (find(d1, rate_idx, head_end - rate_idx, sampleRateStr[r].getBytes(), sampleRateStr[r].length()) != -1) {
                                                cmx_audio_rate_flag = true;
                                                cmx_cam_audio_rate = Integer.parseInt(sampleRateStr[r]);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The video type is searched in the whole buffer, not only this
                                // header, and only until it is found.
                                if (video_format_flag == -1) {
                                    if (find(d1, 0, byte_idx_length, other_msg_video_h264, 24) != -1) {
                                        video_format_flag = 0;
                                    } else if (find(d1, 0, byte_idx_length, other_msg_video_h265, 24) != -1) {
                                        video_format_flag = 1;
                                    }
                                }
                                // Content-Description: ... time=<seconds>
                                int description_idx = find(d1, head_start, head_end - head_start, other_msg_6, 21);
                                // Takes the digits after time= in Content-Description, up to the
                                // next space and at most 13 of them, as decimal seconds.
                                // video_timestamp keeps that value for later parts until it is
                                // replaced.
                                if (description_idx != -1) {
                                    int description_value_idx = description_idx + head_start + 21;
                                    int time_idx = find(d1, description_value_idx, head_end - description_value_idx, other_msg_7, 5);
                                    if (time_idx != -1) {
                                        int time_value_idx = description_value_idx + time_idx + 5;
                                        int time_end = find(d1, time_value_idx, head_end - time_value_idx, other_msg_1, 1);
                                        if (time_end != -1 && time_end < 14) {
                                            video_timestamp = byteToInt(d1, time_value_idx, time_end);
                                        }
                                    }
                                }
                                int pcmu_content_idx = audio_content_idx_0 != -1 && audio_content_idx_0 > content_length_idx ? -1 : audio_content_idx_0;
                                // The value length runs from the end of the 16-byte tag to the end
                                // position found above.
                                int get_content_length = byteToInt(d1, content_length_idx + 16, content_length_idx_2 - content_length_idx - 16);
                                if (get_content_length > 0) {
                                    if (get_content_length > max_buff_length) {
                                        try {
                                            data = new byte[get_content_length];
                                            max_buff_length = get_content_length;
                                        } catch (OutOfMemoryError e) {
                                            System.gc();
                                            byte_idx_length = 0;
                                            continue;
                                        }
                                    }
                                    int content_length; // bytes already in data
                                    int content_height; // bytes still to read
                                    if (i < byte_idx_length) {
                                        content_length = byte_idx_length - i;
                                        if (get_content_length >= content_length) { /// out of buffer size for read loop
                                            System.arraycopy(d1, i, data, 0, content_length);
                                            byte_idx_length = 0;
                                            content_height = get_content_length - content_length;
                                        } else { //inbuffer >= needbuffer
                                            System.arraycopy(d1, i, data, 0, get_content_length);
                                            content_length = get_content_length;
                                            i = i + get_content_length;
                                            byte_idx_length = byte_idx_length - i;
                                            if (byte_idx_length > 0) {
                                                System.arraycopy(d1, i, d2, 0, byte_idx_length);
                                                System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                                            } else byte_idx_length = 0;
                                            content_height = 0;
                                        }
                                    } else {
                                        content_height = get_content_length;
                                        byte_idx_length = 0;
                                        content_length = 0;
                                    }
                                    while (!mStopStream && !restart_flag && !socket_restart_flag && content_height > 0) {
                                        if (content_height > 8192)
                                            readLength = inputStream.read(data, content_length, 8192);
                                        else
                                            readLength = inputStream.read(data, content_length, content_height);
                                        if (readLength <= 0) {
                                            socket_restart_flag = true;
                                            break;
                                        }
                                        content_length += readLength;
                                        content_height -= readLength;
                                    }
                                    // pcmu and AAC audio are sent with timestamp 0 and
                                    // cmx_cam_audio_rate. Everything else is sent as video.
                                    if ((!mStopStream) && (!restart_flag) && (!socket_restart_flag)) {
                                        if (pcmu_content_idx != -1) {
                                            x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_content_length, 0, cmx_cam_audio_rate, data, 0, WAVE_FORMAT_MULAW);
                                        } else if (audio_aac_content_idx_0 != -1) {
                                            x2lib_interface.x2lib_DoUserAudioFrameCallFunction(session_number, 0, get_content_length, 0, cmx_cam_audio_rate, data, 0, WAVE_FORMAT_AAC);
                                        } else {
                                            // Video timestamp: video_timestamp minus the device
                                            // zone offset, plus utc_offset_sec when that is
                                            // non-zero. For example, 1000000 with zoneOffset 3600
                                            // and utc_offset_hour 8 gives 1000000 - 3600 + 28800 =
                                            // 1025200.
                                            long time = utc_offset_sec != 0 ? video_timestamp - zoneOffset + utc_offset_sec : video_timestamp - zoneOffset;
                                            x2lib_interface.x2lib_DoUserVideoFrameCallFunction(session_number, 0, get_content_length, time, data, 0);
                                        }
                                        continue;
                                    } else break; //loss socket connect
                                }
                            }
                        }
                        // Any part with a complete header that was not delivered above clears d1
                        // here. This covers a missing Content-Length, a payload that has not
                        // started arriving, and a length of zero.
                        byte_idx_length = 0;
                    } else if (byte_idx_length >= d1.length) byte_idx_length = 0;
                }
                if (rec_enable_flag) {
                    rec_enable_flag = false;
                    rec_audio_out_socket.disconnect();
                }
            }
            } finally {
                nvr_socket.disconnect();
            }
        } catch (IOException ex) {
            Log.e(TAG, " IOException " + ex);
        } catch (Exception e) {
            Log.e(TAG, " Exception " + e);
        }

        return mStopStream;
    }

    /**
     * Asks a camera for its first and last SD recording with two GETs through H264Net:
     * sdlist?getrec=start, then sdlist?getrec=end. Each reply is split at the first space into a
     * slash-separated date and a colon-separated time, and the six numbers fill start or end.
     * Returns null when the url is rejected or the first request gets no reply.
     */
    public H264BackupData get_sd_list(String url, String port, String name, String password, String utf) {
        H264BackupData sd_backup_data = null;
        if (url == null) return null;
        if (url.length() < 1) return null;
        if (url.equals("0")) return null;
        if (url.equals("NULL")) return null;
        H264Net _h264_net = new H264Net();
        H264Tool _h264_tool = new H264Tool();
        String qs1 = "sdlist?getrec=start";
        String qs2 = "sdlist?getrec=end";
        String httpCommand;

        httpCommand = "http://" + url + ":" + port + "/";
        byte[] client_return = _h264_net.get(httpCommand + qs1, name, password);
        if (client_return != null) {
            sd_backup_data = new H264BackupData();
            String start_time_info = "";
            try {
                start_time_info = new String(client_return, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // temp[0] is the date and temp[1] the time. Anything after a further space is ignored.
            // A reply that does not split into three date and three time pieces leaves that half
            // at its defaults.
            String[] temp = start_time_info.split(" ");
            if (temp.length >= 2) {
                String[] date_temp = temp[0].split("/");
                String[] time_temp = temp[1].split(":");
                if (date_temp.length >= 3 && time_temp.length >= 3) {
                    sd_backup_data.start.year = _h264_tool.byteToInt(date_temp[0].getBytes(), 0, date_temp[0].length());
                    sd_backup_data.start.month = _h264_tool.byteToInt(date_temp[1].getBytes(), 0, date_temp[1].length());
                    sd_backup_data.start.day = _h264_tool.byteToInt(date_temp[2].getBytes(), 0, date_temp[2].length());
                    sd_backup_data.start.hour = _h264_tool.byteToInt(time_temp[0].getBytes(), 0, time_temp[0].length());
                    sd_backup_data.start.min = _h264_tool.byteToInt(time_temp[1].getBytes(), 0, time_temp[1].length());
                    sd_backup_data.start.sec = _h264_tool.byteToInt(time_temp[2].getBytes(), 0, time_temp[2].length());
                }
            }
            // The end request is made only after the start request got a reply. A missing end
            // reply leaves end at its defaults.
            client_return = _h264_net.get(httpCommand + qs2, name, password);
            if (client_return != null) {
                try {
                    start_time_info = new String(client_return, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                temp = start_time_info.split(" ");
                if (temp.length >= 2) {
                    String[] date_temp = temp[0].split("/");
                    String[] time_temp = temp[1].split(":");
                    if (date_temp.length >= 3 && time_temp.length >= 3) {
                        sd_backup_data.end.year = _h264_tool.byteToInt(date_temp[0].getBytes(), 0, date_temp[0].length());
                        sd_backup_data.end.month = _h264_tool.byteToInt(date_temp[1].getBytes(), 0, date_temp[1].length());
                        sd_backup_data.end.day = _h264_tool.byteToInt(date_temp[2].getBytes(), 0, date_temp[2].length());
                        sd_backup_data.end.hour = _h264_tool.byteToInt(time_temp[0].getBytes(), 0, time_temp[0].length());
                        sd_backup_data.end.min = _h264_tool.byteToInt(time_temp[1].getBytes(), 0, time_temp[1].length());
                        sd_backup_data.end.sec = _h264_tool.byteToInt(time_temp[2].getBytes(), 0, time_temp[2].length());
                    }
                }
            }
        }
        return sd_backup_data;
    }

    /**
     * Fetches url with HttpURLConnection, using 10 s connect and read timeouts, Basic
     * authorization and no caches. Start and end times, MaxChannel and ChannelEnabled are pulled
     * out of the tagged text with byte searches. Returns null for a null url, a non-200 reply, or
     * an exception before the reply code. Once 200 is seen, the object is returned even if the
     * body ends early or a later read throws.
     */
    public H264BackupData get_backup_data(String url, String s1, String name, String password, String utf) {
        H264BackupData nvr_backup_data = null;
        if (url == null) return null;

        try {
            URL nvr_backup_url = new URL(url);
            HttpURLConnection myURLConnection = (HttpURLConnection) nvr_backup_url.openConnection();
            try {

            myURLConnection.setConnectTimeout(10000);
            myURLConnection.setReadTimeout(10000);

            myURLConnection.setDoInput(true);

            myURLConnection.setUseCaches(false);

            myURLConnection.setRequestMethod("GET");

            String loginInformation = name + ":" + password;

            String login = "Basic " + new String(Base64.encode(loginInformation.getBytes(), Base64.NO_WRAP));

            myURLConnection.setRequestProperty("Authorization", login);

            if (myURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                nvr_backup_data = new H264BackupData();
                InputStream inputStream = myURLConnection.getInputStream();
                byte[] time_stamp_str_msg_rec_buff = new byte[4096];
                String[] found_str_1 = {"<EndTime>", "<StartTime>"};
                String[] get_info_split_msg = {"<year>", "</year>", "<month>", "</month>", "<day>", "</day>", "<hour>", "</hour>", "<min>", "</min>", "<sec>", "</sec>"};
                String[] max_channel_str = {"<MaxChannel>", "</MaxChannel>"};
                String[] enable_channel_str = {"<ChannelEnabled>", "</ChannelEnabled>"};
                // len is the number of bytes that stay in the buffer for the next read to append
                // after. idx is where the next tag search starts.
                int len = 0;
                boolean first_time_flag = true;
                int idx = 0;
                boolean find_data_mark = false;
                while (!find_data_mark) {
                    int readLength = inputStream.read(time_stamp_str_msg_rec_buff, len, time_stamp_str_msg_rec_buff.length - len);
                    if (readLength > 0) readLength += len;
                    // readLength now counts all bytes held. When the buffer is full, len and idx
                    // go back to 0 before it is searched, so the next read overwrites it from the
                    // start.
                    if (readLength == time_stamp_str_msg_rec_buff.length) {
                        len = 0;
                        idx = 0;
                    } else len = readLength;
                    if (readLength < time_stamp_str_msg_rec_buff.length) len = readLength;
                    if (readLength > 0) {
                        // Start and end times are parsed only from the first non-empty read, so
                        // both blocks must arrive in it. In each block, the six tags are searched
                        // in the order year, month, day, hour, min, sec. Each search starts after
                        // the previous value found, so a tag that comes earlier than that order
                        // expects is skipped.
                        if (first_time_flag) {
                            for (int t = 0; t < found_str_1.length; t++) {
                                int found_str_length = found_str_1[t].length();
                                // The search for <EndTime> and the search for <StartTime> both
                                // start at offset 0, so the order of the two blocks in the reply
                                // does not matter.
                                idx = find(time_stamp_str_msg_rec_buff, 0, readLength, found_str_1[t].getBytes(), found_str_length);
                                if (idx != -1) {
                                    idx += found_str_length;
                                    for (int k = 0; k < 12; k += 2) {
                                        int open_length = get_info_split_msg[k].length();
                                        int open_idx = find(time_stamp_str_msg_rec_buff, idx, readLength - idx, get_info_split_msg[k].getBytes(), open_length);
                                        if (open_idx != -1) {
                                            int close_length = get_info_split_msg[k + 1].length();
                                            int value_idx = open_idx + idx + open_length;
                                            int close_idx = find(time_stamp_str_msg_rec_buff, value_idx, readLength - value_idx, get_info_split_msg[k + 1].getBytes(), close_length);
                                            if (close_idx != -1) {
                                                int value_end = close_idx + value_idx;
                                                idx = value_end + close_length;
                                                int nvr_time_found_decode = byteToInt(time_stamp_str_msg_rec_buff, value_idx, value_end - value_idx);
                                                // t = 0 fills end and t = 1 fills start. k steps by
                                                // two because get_info_split_msg alternates opening
                                                // and closing tags.
                                                if (t == 0) {
                                                    switch (k) {
                                                        case 0:
                                                            nvr_backup_data.end.year = nvr_time_found_decode;
                                                            break;
                                                        case 2:
                                                            nvr_backup_data.end.month = nvr_time_found_decode;
                                                            break;
                                                        case 4:
                                                            nvr_backup_data.end.day = nvr_time_found_decode;
                                                            break;
                                                        case 6:
                                                            nvr_backup_data.end.hour = nvr_time_found_decode;
                                                            break;
                                                        case 8:
                                                            nvr_backup_data.end.min = nvr_time_found_decode;
                                                            break;
                                                        case 10:
                                                            nvr_backup_data.end.sec = nvr_time_found_decode;
                                                            break;
                                                    }
                                                } else if (t == 1) {
                                                    switch (k) {
                                                        case 0:
                                                            nvr_backup_data.start.year = nvr_time_found_decode;
                                                            break;
                                                        case 2:
                                                            nvr_backup_data.start.month = nvr_time_found_decode;
                                                            break;
                                                        case 4:
                                                            nvr_backup_data.start.day = nvr_time_found_decode;
                                                            break;
                                                        case 6:
                                                            nvr_backup_data.start.hour = nvr_time_found_decode;
                                                            break;
                                                        case 8:
                                                            nvr_backup_data.start.min = nvr_time_found_decode;
                                                            break;
                                                        case 10:
                                                            nvr_backup_data.start.sec = nvr_time_found_decode;
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            first_time_flag = false;
                        }
                        // MaxChannel and ChannelEnabled are searched in every read, starting at
                        // idx, so they must come after the last value already parsed in the
                        // buffer. ChannelEnabled is stored as the raw UTF-8 text between its tags.
                        String max_channel_found_str = max_channel_str[0];
                        String max_channel_end_str = max_channel_str[1];
                        int max_channel_found_int = max_channel_found_str.length();
                        int idx_1 = find(time_stamp_str_msg_rec_buff, idx, readLength - idx, max_channel_found_str.getBytes(), max_channel_found_int);
                        if (idx_1 != -1) {
                            int max_channel_end_int = max_channel_end_str.length();
                            int value_idx = idx_1 + idx + max_channel_found_int;
                            int end_idx = find(time_stamp_str_msg_rec_buff, value_idx, readLength - value_idx, max_channel_end_str.getBytes(), max_channel_end_int);
                            if (end_idx != -1) {
                                int value_end = end_idx + value_idx;
                                nvr_backup_data.MaxChannel = byteToInt(time_stamp_str_msg_rec_buff, value_idx, value_end - value_idx);
                                idx = value_end + max_channel_end_int;
                            }
                        }
                        String enable_channel_found_str = enable_channel_str[0];
                        String enable_channel_end_str = enable_channel_str[1];
                        int enable_channel_found_int = enable_channel_found_str.length();
                        idx_1 = find(time_stamp_str_msg_rec_buff, idx, readLength - idx, enable_channel_found_str.getBytes(), enable_channel_found_int);
                        if (idx_1 != -1) {
                            int enable_channel_end_int = enable_channel_end_str.length();
                            int value_idx = idx_1 + idx + enable_channel_found_int;
                            int end_idx = find(time_stamp_str_msg_rec_buff, value_idx, readLength - value_idx, enable_channel_end_str.getBytes(), enable_channel_end_int);
                            if (end_idx != -1) {
                                int value_end = end_idx + value_idx;
                                idx = value_end + enable_channel_end_int;
                                int value_length = value_end - value_idx;
                                byte[] temp = new byte[value_length];
                                System.arraycopy(time_stamp_str_msg_rec_buff, value_idx, temp, 0, value_length);
                                nvr_backup_data.ChannelEnabled = new String(temp, "UTF-8");
                            }
                        }
                        continue;
                    }
                    // A read of 0 or -1 ends the loop. Otherwise it runs until the body ends or a
                    // read times out.
                    find_data_mark = true;
                }
                inputStream.close();
            }
            } finally {
                myURLConnection.disconnect();
            }
        } catch (IOException ex) {
            Log.e(TAG, " IOException " + ex);
        } catch (Exception e) {
            Log.e(TAG, " Exception " + e);
        }

        return nvr_backup_data;
    }

    /**
     * Gets the recording range of channel utf with one GET through H264Net and a 60000 timeout.
     * The reply must contain start= and end=, each followed by 19 characters: a date with slashes,
     * a space, and a time with colons. Each half is parsed only if it splits into three date and
     * three time pieces. Returns null if the url is rejected or no reply comes back.
     */
    public H264BackupData get_cmx_rec_data(final String url, final String s1, final String name, final String password, final String utf) {
        H264BackupData nvr_backup_data = null;
        if (url == null) return null;
        if (url.length() < 1) return null;
        if (url.equals("0")) return null;
        if (url.equals("NULL")) return null;

        H264Net _h264_net = new H264Net();
        H264Tool _h264_tool = new H264Tool();
        String httpCommand;
        httpCommand = "http://" + url + ":" + s1 + "/";
        String qs1 = "playback?ch=" + utf + "&getrec=start" + "&getrec=" + "end";
        byte[] client_return = _h264_net.get(httpCommand + qs1, name, password, 60000);
        if (client_return != null) {
            nvr_backup_data = new H264BackupData();
            String start_time_info = "";
            try {
                start_time_info = new String(client_return, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int str_index_start = start_time_info.indexOf("start=");
            int str_index_end = -1;
            String[] temp = null;
            if (str_index_start != -1) {
                str_index_end = start_time_info.indexOf("end=");
                if (str_index_end != -1) {
                    str_index_start += 6;
                    String start_str = start_time_info.substring(str_index_start, (str_index_start + 19));
                    temp = start_str.split(" ");
                    if (temp.length >= 2) {
                        String[] date_temp = temp[0].split("/");
                        String[] time_temp = temp[1].split(":");
                        if (date_temp.length >= 3 && time_temp.length >= 3) {
                            nvr_backup_data.start.year = _h264_tool.byteToInt(date_temp[0].getBytes(), 0, date_temp[0].length());
                            nvr_backup_data.start.month = _h264_tool.byteToInt(date_temp[1].getBytes(), 0, date_temp[1].length());
                            nvr_backup_data.start.day = _h264_tool.byteToInt(date_temp[2].getBytes(), 0, date_temp[2].length());
                            nvr_backup_data.start.hour = _h264_tool.byteToInt(time_temp[0].getBytes(), 0, time_temp[0].length());
                            nvr_backup_data.start.min = _h264_tool.byteToInt(time_temp[1].getBytes(), 0, time_temp[1].length());
                            nvr_backup_data.start.sec = _h264_tool.byteToInt(time_temp[2].getBytes(), 0, time_temp[2].length());
                        }
                    }
                    // end= is looked up from the start of the reply, separately from where start=
                    // was found.
                    str_index_end += 4;
                    String end_str = start_time_info.substring(str_index_end, (str_index_end + 19));
                    temp = end_str.split(" ");
                    if (temp.length >= 2) {
                        String[] date_temp = temp[0].split("/");
                        String[] time_temp = temp[1].split(":");
                        if (date_temp.length >= 3 && time_temp.length >= 3) {
                            nvr_backup_data.end.year = _h264_tool.byteToInt(date_temp[0].getBytes(), 0, date_temp[0].length());
                            nvr_backup_data.end.month = _h264_tool.byteToInt(date_temp[1].getBytes(), 0, date_temp[1].length());
                            nvr_backup_data.end.day = _h264_tool.byteToInt(date_temp[2].getBytes(), 0, date_temp[2].length());
                            nvr_backup_data.end.hour = _h264_tool.byteToInt(time_temp[0].getBytes(), 0, time_temp[0].length());
                            nvr_backup_data.end.min = _h264_tool.byteToInt(time_temp[1].getBytes(), 0, time_temp[1].length());
                            nvr_backup_data.end.sec = _h264_tool.byteToInt(time_temp[2].getBytes(), 0, time_temp[2].length());
                        }
                    }
                }
            }
        }
        return nvr_backup_data;
    }

    /**
     * Lists one day's SD recordings with GET sdlist?filelist=, sending the date with its slashes
     * removed. The reply is split on commas. Only entries exactly 18 characters long are kept, cut
     * to their first 14. A reply with fewer than two entries, including one with no comma, gives
     * an empty list. The list is never null.
     */
    public ArrayList<String> get_sd_filelist(String url, String s1, String name, String password, String utf, String date) {
        H264Net _h264_net = new H264Net();
        String _get_msg = "";
        String httpCommand = "http://" + url + ":" + s1 + "/";
        String qs1 = "sdlist?filelist=" + date.replace("/", "");
        ArrayList<String> arrayList = new ArrayList<String>();
        byte[] client_return = _h264_net.get(httpCommand + qs1, name, password);
        if (client_return != null) {
            try {
                _get_msg = new String(client_return, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String[] g_temp = _get_msg.split(",");
            if (g_temp.length >= 2) {
                for (int i = 0; i < g_temp.length; i++) {
                    if (g_temp[i].length() == 18) {
                        arrayList.add(g_temp[i].substring(0, 14));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds a per-minute recording map for one day: 1440 bytes, one per minute from 00:00, set to
     * '1' where the recorder lists a recording and '0' elsewhere. It sends a backup query for the
     * whole date over a plain socket with 5 s connect and read timeouts. Returns null if the date
     * lacks three slash-separated parts, no <Minute> entry arrives, or the connection fails first.
     */
    public byte[] get_nvr_filelist(String url, String s1, String name, String password, String utf, String date) {
        byte[] nvr_streach_filelist = null;
        if (url == null) return null;
        if (url.length() < 1) return null;
        if (url.equals("0")) return null;
        if (url.equals("NULL")) return null;
        H264Tool _h264_tool = new H264Tool();
        // Reads stop one byte short of the end of d1, so the last byte is never filled.
        byte[] d1 = new byte[8193];
        byte[] d2 = new byte[d1.length];
        String[] temp = date.split("/");
        if (temp.length >= 3) {
            int year = _h264_tool.byteToInt(temp[0].getBytes(), 0, temp[0].length());
            int month = _h264_tool.byteToInt(temp[1].getBytes(), 0, temp[1].length());
            int day = _h264_tool.byteToInt(temp[2].getBytes(), 0, temp[2].length());
            H264Date start = new H264Date();
            H264Date end = new H264Date();
            start.year = year;
            start.month = month;
            start.day = day;
            start.hour = 0;
            start.min = 0;
            start.sec = 0;
            end.year = year;
            end.month = month;
            end.day = day;
            end.hour = 23;
            end.min = 59;
            end.sec = 59;
            String FormetDate;
            String loginInformation = name + ":" + password;
            String login = "Basic " + new String(Base64.encode(loginInformation.getBytes(), Base64.NO_WRAP));
            FormetDate = "backup?cmd=query&get_unit=minute&from=%04d-%02d-%02d&to=%04d-%02d-%02d";
            String LinkStr = String.format(FormetDate, start.year, start.month, start.day, end.year, end.month, end.day);
            String rec_msg = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + s1 + "\r\n" + "Authorization: " + login + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            Socket camera_socket = null;
            try {
                camera_socket = SocketFactory.getDefault().createSocket();
                camera_socket.connect(new InetSocketAddress(url, Integer.parseInt(s1)), 5000);
                camera_socket.setSoTimeout(5000);
                OutputStream socket_output_stream = camera_socket.getOutputStream();
                socket_output_stream.write(rec_msg.getBytes());
                InputStream socket_input_stream = camera_socket.getInputStream();
                int readLength;
                int byte_idx_length = 0;
                int msg_1_len = 8;
                byte[] msg_1 = "<Minute>".getBytes();
                int idx;
                while (true) {
                    readLength = socket_input_stream.read(d1, byte_idx_length, d1.length - byte_idx_length - 1);
                    if (readLength <= 0) break;
                    byte_idx_length += readLength;
                    int next_idx = 0;
                    // Each entry is the tag followed by more than 19 buffered bytes. The hour sits
                    // at offsets 11-12 after the tag and the minute at 14-15, so 13:45 marks index
                    // 13 * 60 + 45 = 825. An entry not yet complete in the buffer stops the scan.
                    // The bytes from the end of the last complete entry are then kept for the next
                    // read.
                    while ((idx = str_find(d1, next_idx, byte_idx_length, msg_1, msg_1_len)) != -1) {
                        int start_temp = idx + msg_1_len;
                        if (start_temp + 19 >= byte_idx_length) break;
                        // skip the date, read hh:mm
                        next_idx = start_temp + 11;
                        int hour = byteToInt(d1, next_idx, 2);
                        int min = byteToInt(d1, next_idx + 3, 2);
                        next_idx += 8;
                        // The map is created only on the first entry, so a reply without entries
                        // returns null rather than an all-'0' map.
                        if (nvr_streach_filelist == null) {
                            nvr_streach_filelist = new byte[24 * 60];
                            Arrays.fill(nvr_streach_filelist, 0, 24 * 60, (byte) '0');
                        }

                        int temp_start = hour * 60 + min;
                        // An index of 1440 or more, such as one from hour 24, is ignored.
                        if (temp_start < 24 * 60)
                            nvr_streach_filelist[temp_start] = (byte) '1';
                    }
                    // keep the unparsed rest for the next read
                    byte_idx_length = byte_idx_length - next_idx;
                    if (byte_idx_length > 0) {
                        System.arraycopy(d1, next_idx, d2, 0, byte_idx_length);
                        System.arraycopy(d2, 0, d1, 0, byte_idx_length);
                    } else byte_idx_length = 0;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The socket is closed here on every path that created it, including after a caught
            // exception.
            if (camera_socket != null) {
                try {
                    camera_socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return nvr_streach_filelist;
    }

    /**
     * Same day query as get_nvr_filelist, but with &format=short. The reply is read until the
     * stream ends or the 8193-byte buffer fills. Then EndTime, StartTime and a 1440-byte
     * RecMinuteLIST are cut out of it. A H264RecList is returned whenever some bytes arrived, and
     * missing or malformed pieces keep their defaults.
     */
    public H264RecList get_nvr_filelist_short_format(String url, String s1, String name, String password, String utf, String date) {
        H264RecList rlist = null;
        if (url == null) return null;
        if (url.length() < 1) return null;
        if (url.equals("0")) return null;
        if (url.equals("NULL")) return null;
        H264Tool _h264_tool = new H264Tool();
        byte[] d1 = new byte[8193];
        String[] temp = date.split("/");
        if (temp.length >= 3) {
            int year = _h264_tool.byteToInt(temp[0].getBytes(), 0, temp[0].length());
            int month = _h264_tool.byteToInt(temp[1].getBytes(), 0, temp[1].length());
            int day = _h264_tool.byteToInt(temp[2].getBytes(), 0, temp[2].length());
            H264Date start = new H264Date();
            H264Date end = new H264Date();
            start.year = year;
            start.month = month;
            start.day = day;
            start.hour = 0;
            start.min = 0;
            start.sec = 0;
            end.year = year;
            end.month = month;
            end.day = day;
            end.hour = 23;
            end.min = 59;
            end.sec = 59;
            String FormetDate;
            String loginInformation = name + ":" + password;
            String login = "Basic " + new String(Base64.encode(loginInformation.getBytes(), Base64.NO_WRAP));
            FormetDate = "backup?cmd=query&get_unit=minute&from=%04d-%02d-%02d&to=%04d-%02d-%02d&format=short";
            String LinkStr = String.format(FormetDate, start.year, start.month, start.day, end.year, end.month, end.day);
            String rec_msg = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + s1 + "\r\n" + "Authorization: " + login + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            Socket camera_socket = null;
            try {
                camera_socket = SocketFactory.getDefault().createSocket();
                camera_socket.connect(new InetSocketAddress(url, Integer.parseInt(s1)), 5000);
                camera_socket.setSoTimeout(5000);
                OutputStream socket_output_stream = camera_socket.getOutputStream();
                socket_output_stream.write(rec_msg.getBytes());
                InputStream socket_input_stream = camera_socket.getInputStream();
                int readLength;
                int read_offset = 0;
                int byte_idx_length = 0;
                while (true) {
                    readLength = socket_input_stream.read(d1, read_offset, d1.length - read_offset);

                    Log.d(TAG, "====================== ReadCameraSetting readLength " + readLength);

                    if (readLength <= 0) break;

                    byte_idx_length += readLength;
                    // Stops once the buffer is full, so a read with no room left is never made.
                    if (byte_idx_length >= d1.length) break;
                    read_offset = byte_idx_length;
                }
                if (byte_idx_length > 0) {
                    String msg_1_get = new String(d1, "UTF-8");
                    Log.d(TAG, "====================== get_nvr_filelist_short_format count " + byte_idx_length + "<" + msg_1_get + ">");

                    rlist = new H264RecList();
                    String msg_1_ed_str = "<EndTime>";
                    int msg_1_ed_str_int = msg_1_ed_str.length();
                    int msg_1_ed_str_idx = str_find(d1, 0, byte_idx_length, msg_1_ed_str.getBytes(), msg_1_ed_str_int);
                    if (msg_1_ed_str_idx != -1) {
                        Log.d(TAG, "======================  idx1 " + msg_1_ed_str_idx);
                        String idx2_str = "</EndTime>";
                        int idx2_str_int = idx2_str.length();

                        int feda_idx2 = str_find(d1, msg_1_ed_str_idx, byte_idx_length, idx2_str.getBytes(), idx2_str_int);
                        if (feda_idx2 != -1) {

                            Log.d(TAG, "======================  idx2 " + feda_idx2);

                            String result_end_time_str = new String(d1, msg_1_ed_str_idx + msg_1_ed_str_int, feda_idx2 - (msg_1_ed_str_idx + msg_1_ed_str_int), "UTF-8");
                            Log.d(TAG, "======================  end_str [" + result_end_time_str + "] len " + result_end_time_str.length());
                            // Only a 19-character value is parsed, by fixed positions: year 0-3,
                            // month 5-6, day 8-9, hour 11-12, minute 14-15, second 17-18. The
                            // characters at 4, 7, 10, 13 and 16 are not checked.
                            if (result_end_time_str.length() == 19) {
                                String year_str = result_end_time_str.substring(0, 4);
                                Log.d(TAG, "======================  year " + year_str);
                                String mon = result_end_time_str.substring(5, 7);
                                Log.d(TAG, "======================  mon " + mon);
                                String day_str = result_end_time_str.substring(8, 10);
                                Log.d(TAG, "======================  day " + day_str);
                                rlist.end_date.year = Integer.parseInt(year_str);
                                rlist.end_date.month = Integer.parseInt(mon);
                                rlist.end_date.day = Integer.parseInt(day_str);

                                String hour = result_end_time_str.substring(11, 13);
                                Log.d(TAG, "======================  hour " + hour);
                                String min = result_end_time_str.substring(14, 16);
                                Log.d(TAG, "======================  min " + min);
                                String sec = result_end_time_str.substring(17, 19);
                                Log.d(TAG, "======================  sec " + sec);
                                rlist.end_date.hour = Integer.parseInt(hour);
                                rlist.end_date.min = Integer.parseInt(min);
                                rlist.end_date.sec = Integer.parseInt(sec);
                            }
                        }
                    }
                    String mstr_buf = "<StartTime>";
                    int feda_idx1 = str_find(d1, 0, byte_idx_length, mstr_buf.getBytes(), mstr_buf.length());
                    if (feda_idx1 != -1) {
                        Log.d(TAG, "======================  idx1 " + feda_idx1);
                        String feda_buf = "</StartTime>";
                        int feda_idx2 = str_find(d1, feda_idx1, byte_idx_length, feda_buf.getBytes(), feda_buf.length());
                        if (feda_idx2 != -1) {
                            Log.d(TAG, "======================  idx2 " + feda_idx2);
                            String result_time_str = new String(d1, feda_idx1 + mstr_buf.length(), feda_idx2 - (feda_idx1 + mstr_buf.length()), "UTF-8");
                            Log.d(TAG, "======================  start_str [" + result_time_str + "] len " + result_time_str.length());
                            if (result_time_str.length() == 19) {
                                String year_str = result_time_str.substring(0, 4);
                                Log.d(TAG, "======================  year " + year_str);
                                String mon = result_time_str.substring(5, 7);
                                Log.d(TAG, "======================  mon " + mon);
                                String day_str = result_time_str.substring(8, 10);
                                Log.d(TAG, "======================  day " + day_str);
                                rlist.start_date.year = Integer.parseInt(year_str);
                                rlist.start_date.month = Integer.parseInt(mon);
                                rlist.start_date.day = Integer.parseInt(day_str);

                                String hour = result_time_str.substring(11, 13);
                                Log.d(TAG, "======================  hour " + hour);
                                String min = result_time_str.substring(14, 16);
                                Log.d(TAG, "======================  min " + min);
                                String sec = result_time_str.substring(17, 19);
                                Log.d(TAG, "======================  sec " + sec);
                                rlist.start_date.hour = Integer.parseInt(hour);
                                rlist.start_date.min = Integer.parseInt(min);
                                rlist.start_date.sec = Integer.parseInt(sec);
                            }
                        }
                    }
                    // <RecMinuteLIST> </RecMinuteLIST>
                    mstr_buf = "<RecMinuteLIST>";
                    feda_idx1 = str_find(d1, 0, byte_idx_length, mstr_buf.getBytes(), mstr_buf.length());
                    if (feda_idx1 != -1) {
                        int feda_idx2 = str_find(d1, 0, byte_idx_length, "</RecMinuteLIST>".getBytes(), "</RecMinuteLIST>".length());
                        // The list is copied only when exactly 1440 bytes lie between the opening
                        // and closing tags and all of them are buffered. The copy overwrites the
                        // '0' fill completely.
                        if ((feda_idx1 + mstr_buf.length() + 24 * 60) <= byte_idx_length)
                            if ((feda_idx2 - feda_idx1 - mstr_buf.length()) == 24 * 60) {
                                rlist.rec_minute_list = new byte[24 * 60];
                                Arrays.fill(rlist.rec_minute_list, 0, 24 * 60, (byte) '0');
                                System.arraycopy(d1, feda_idx1 + mstr_buf.length(), rlist.rec_minute_list, 0, 24 * 60);
                            }
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (camera_socket != null) {
                try {
                    camera_socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rlist;
    }

    /**
     * Gets a 1440-byte per-minute recording map for one channel and day. It sends a fixed sequence
     * of requests on one socket with 60 s connect and read timeouts. First come setguid,
     * setplaychannel for channel utf, getoldertime, and calendarsearch for the year and month,
     * each followed by one read. Then getfilelist asks for the day. The map is the 1440 bytes
     * after filelist= in the last reply.
     */
    public byte[] get_cmx_filelist(String url, String s1, String name, String password, String utf, String date) {
        byte[] cmx_streach_filelist = null;
        if (url == null) return null;
        if (url.length() < 1) return null;
        if (url.equals("0")) return null;
        if (url.equals("NULL")) return null;
        H264Tool _h264_tool = new H264Tool();
        byte[] d1 = new byte[4096];
        String[] temp = date.split("/");
        if (temp.length >= 3) {
            int year = _h264_tool.byteToInt(temp[0].getBytes(), 0, temp[0].length());
            int month = _h264_tool.byteToInt(temp[1].getBytes(), 0, temp[1].length());
            int day = _h264_tool.byteToInt(temp[2].getBytes(), 0, temp[2].length());
            String loginInformation = name + ":" + password;
            String login = "Basic " + new String(Base64.encode(loginInformation.getBytes(), Base64.NO_WRAP));
            String LinkStr;
            String rec_msg_1 = "GET /cmd=setguid&LOCAL_CLIENT HTTP/1.1\r\n" + "Host: " + url + ":" + s1 + "\r\n" + "Authorization: " + login + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            // utf must be a decimal integer string. parseInt throws otherwise, and because this
            // line is outside the try, the exception leaves the method.
            LinkStr = "cmd=setplaychannel&" + Integer.parseInt(utf);
            String rec_msg_2 = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + s1 + "\r\n" + "Authorization: " + login + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            LinkStr = "cmd=getoldertime";
            String rec_msg_3 = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + s1 + "\r\n" + "Authorization: " + login + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";
            LinkStr = String.format("cmd=calendarsearch&year=%d&month=%d", year, month);
            String rec_msg_4 = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + s1 + "\r\n" + "Authorization: " + login + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            H264Date start = new H264Date();
            H264Date end = new H264Date();
            start.year = year;
            start.month = month;
            start.day = day;
            start.hour = 0;
            start.min = 0;
            start.sec = 0;
            end.year = year;
            end.month = month;
            end.day = day;
            end.hour = 23;
            end.min = 59;
            end.sec = 59;
            long starttime = 0;
            long endtime = 0;
            int type = 0;
            String searchtext = "";
            int count = 0;
            // starttime, endtime, searchtype and searchcount are sent as 0, searchtext is empty,
            // and the range covers the whole day from 00:00:00 to 23:59:59.
            LinkStr = String.format("cmd=getfilelist&starttime=%d&endtime=%d&timefrom=%04d%02d%02d%02d%02d%02d&timeto=%04d%02d%02d%02d%02d%02d&searchtype=%d&searchtext=%s&searchstatr=0&searchcount=%d&code=utf8", starttime, endtime, start.year, start.month, start.day, start.hour, start.min, start.sec, end.year, end.month, end.day, end.hour, end.min, end.sec, type, searchtext, count);
            String rec_msg = "GET /" + LinkStr + " HTTP/1.1\r\n" + "Host: " + url + ":" + s1 + "\r\n" + "Authorization: " + login + "\r\n" + "Connection: keep-alive\r\n" + "\r\n";

            Socket camera_socket = null;
            try {
                camera_socket = SocketFactory.getDefault().createSocket();
                camera_socket.connect(new InetSocketAddress(url, Integer.parseInt(s1)), 60000);
                camera_socket.setSoTimeout(60000);

                OutputStream socket_output_stream = camera_socket.getOutputStream();
                socket_output_stream.write(rec_msg_1.getBytes());
                InputStream socket_input_stream = camera_socket.getInputStream();
                int readLength;
                int read_offset = 0;
                int byte_idx_length = 0;

                // After each earlier request, a single read fills d1. The next read overwrites it,
                // so only the getfilelist reply is kept.
                socket_input_stream.read(d1, 0, 4096);

                socket_output_stream.write(rec_msg_2.getBytes());
                socket_input_stream.read(d1, 0, 4096);

                socket_output_stream.write(rec_msg_3.getBytes());
                socket_input_stream.read(d1, 0, 4096);

                socket_output_stream.write(rec_msg_4.getBytes());
                socket_input_stream.read(d1, 0, 4096);

                socket_output_stream.write(rec_msg.getBytes());
                int idx;

                // Collects the reply until filelist= is followed by 1440 bytes, the 4096-byte
                // buffer is full, or the stream ends.
                while (true) {
                    readLength = socket_input_stream.read(d1, read_offset, d1.length - read_offset);

                    if (readLength <= 0) break;
                    byte_idx_length += readLength;
                    idx = str_find(d1, 0, byte_idx_length, "filelist=".getBytes(), "filelist=".length());
                    if ((idx != -1) && (byte_idx_length - idx - "filelist=".length() >= 24 * 60)) break;
                    if (byte_idx_length >= d1.length) break;
                    read_offset = byte_idx_length;
                }
                // Any received data yields a map. It is all '0' unless a complete list follows
                // filelist=. With no data, the result stays null.
                if (byte_idx_length > 0) {
                    cmx_streach_filelist = new byte[24 * 60];

                    Arrays.fill(cmx_streach_filelist, 0, 24 * 60, (byte) '0');

                    idx = str_find(d1, 0, byte_idx_length, "filelist=".getBytes(), "filelist=".length());

                    if (idx != -1) {
                        int list_idx = idx + "filelist=".length();
                        if (list_idx + 24 * 60 <= byte_idx_length)
                            System.arraycopy(d1, list_idx, cmx_streach_filelist, 0, 24 * 60);
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (camera_socket != null) {
                try {
                    camera_socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return cmx_streach_filelist;
    }


    /**
     * Set when a talk-back socket is opened. ipcam_getstream, nvr_getstream and nav_stream close
     * that socket and clear the flag after their loop ends.
     */
    boolean rec_enable_flag = false;
    H264SocketData rec_audio_out_socket;
    OutputStream rec_outputStream;

    /**
     * Opens the talk-back connection with the host, port and request stored by ipcam_getstream or
     * nvr_getstream. The flag is set before connecting, so the stream loop still closes the socket
     * after a failed connect. get_outputStream is called even when connecting threw, and
     * send_audio writes only if it returned a non-null stream.
     */
    void connect_rec_audio_socket() {
        rec_enable_flag = true;
        rec_audio_out_socket = new H264SocketData();
        try {
            rec_audio_out_socket.connect(rec_url, String.format("%d", rec_stream_port), rec_audio_out_request);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        rec_outputStream = rec_audio_out_socket.get_outputStream();
    }

    /**
     * Writes length bytes of audio_data to the talk-back socket with no framing added. It does
     * nothing until connect_rec_audio_socket has provided an output stream. Write errors are only
     * printed.
     */
    void send_audio(byte[] audio_data, int length) {
        try {
            if (rec_outputStream != null) rec_outputStream.write(audio_data, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
