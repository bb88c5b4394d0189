/*
 * Buffers incoming compressed video and audio packets in fixed rings of reusable slots and drains
 * them on four worker threads: decode, display, audio playback and recording. Producers call
 * add_stream and add_audio, which copy data into the slot at a write pointer and set that slot's
 * flag. Each consumer waits on the slot at its read pointer, processes it, clears the flag and
 * advances, so a slot's flag marks whether it holds data still waiting for its consumer. The
 * decode thread fills the display ring and, while recording is on, the recording ring, and reports
 * frames through StreamServerInterface callbacks. start() must run before packets are added,
 * stop() only raises the end flags, and stop_decode_and_display_buffer() joins the threads and
 * drops the stream, audio and recording rings. The remaining code estimates the frame rate from
 * key-frame spacing, converts YUV to RGBA and saves JPEG captures.
 */
package com.welvovio.H264;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StreamServer {

    final static String TAG = "[StreamServer]";
    static final int MAX_BUFFER_SIZE = 5;
    /**
     * Default frame rate used until add_stream has measured one; 1000 / DISPLAY_FPS in integer
     * arithmetic gives the 33 ms default frame interval.
     */
    static int DISPLAY_FPS = 30;
    static final int TIMEOUT = 15;

    /**
     * Ring lengths for decoded-image and compressed-stream slots. start() grows each list up to
     * these sizes and every pointer wraps at them, so they must agree with the list lengths while
     * the threads run.
     */
    static int MAX_IMAGE_LIST_SIZE = 15;
    static int MAX_STREAM_LIST_SIZE = 60;
    /**
     * Evaluated once, when the class loads, from the value MAX_IMAGE_LIST_SIZE has at that moment
     * (15 * 4 = 60); changing MAX_IMAGE_LIST_SIZE later does not resize the audio ring.
     */
    static final int MAX_AUDIO_LIST_SIZE = MAX_IMAGE_LIST_SIZE * 4;
    static final int MAX_VIDEO_REC_LIST_SIZE = 15;
    /**
     * Poll interval in milliseconds for the worker wait loops; WAIT_USLEEP_TIME below is the
     * interval used while waiting for the first packet.
     */
    static final int USLEEP_TIME = 16;
    static final int WAIT_USLEEP_TIME = 25;
    // WAV format tags
    public static final int WAVE_FORMAT_ALAW = 0x006;
    public static final int WAVE_FORMAT_MULAW = 0x007;
    public static final int WAVE_FORMAT_AAC = 0x00FF;

    static {
        // The libraries load when the class initializes, in this order, and the native methods
        // declared below are resolved against them; a library that cannot be loaded throws
        // UnsatisfiedLinkError and stops the remaining loads.
        System.loadLibrary("coder");
        System.loadLibrary("xmlsqlconvert");
        System.loadLibrary("jpeg-jni");
        System.loadLibrary("stream-jni");
    }
    /**
     * Counts started instances: start() increments it, stop() decrements it, and each start copies
     * the new count into obj_id.
     */
    static int obj_count;

    /**
     * Hardware decoder used for codec types 0 and 1; ffmpeg_decoder below handles types 2 and 3
     * and also owns the MP4 and AVI writers.
     */
    H264MediaCodec4 h264_media_codec = null;
    boolean rec_init_flag = false;
    int stream_decode_id = -1;

    H264LinkedList stream_buffer_list = null;
    H264LinkedList image_buffer_list = null;
    H264LinkedList audio_buffer_list = null;
    H264LinkedList video_rec_buffer_list = null;
    /**
     * Read and write positions into the four rings. A producer writes only the slot at its write
     * pointer while that slot's flag is false, a consumer reads only the slot at its read pointer
     * while the flag is true, and both wrap at the ring's size constant.
     */
    int image_read_pointer = 0;
    int image_write_pointer = 0;
    int stream_read_pointer = 0;
    int stream_write_pointer = 0;
    int audio_read_pointer = 0;
    int audio_write_pointer = 0;
    int video_rec_read_pointer = 0;
    int video_rec_write_pointer = 0;

    /**
     * Set by stop(); add_stream and add_audio refuse new data while it is true, and the decode
     * thread stops calling the hardware decoder.
     */
    boolean mStopStream = false;
    StreamBufferDecode decode_buffer_thread = null;
    StreamBufferDisplay display_buffer_thread = null;
    StreamBufferVideoRec video_rec_buffer_thread = null;
    StreamBufferAudio audio_buffer_thread = null;

    boolean rec_enable_flag = false;
    boolean rec_start_flag = false;

    int obj_id;
    int server_id;
    int old_id;
    int new_id;
    int tmp_id;
    int check_id;
    long old_t;
    long new_t;
    long tmp_t;
    float count_fps;
    int frame_num;
    int max_frame_num;
    int count;
    float stream_fps;
    float stream_sleep_time;
    double sleep_time;
    double display_sleep_time;
    double total;
    int stream_frame;

    int info_fps;
    long usleep_time;

    boolean first_flag;

    int buffer_size;
    int buffer_count;
    int audiobuffer_size;
    byte[] audiobuffer;

    /**
     * Loop controls for the worker threads: an End flag makes its thread leave its loop at the
     * next check, and a Pause flag makes it idle without consuming. All End flags start true, so
     * no thread loop runs until start() clears them.
     */
    boolean DecodeEndFlag;
    boolean DisplayEndFlag;
    boolean AudioEndFlag;
    boolean DisplayPauseFlag;
    boolean DecodePauseFlag;
    boolean AudioPauseFlag;
    boolean VideoRecEndFlag;
    /**
     * VideoRecFlag enables copying frames into the recording ring; VideoRecFirstFlag holds that
     * copying back until add_stream sees a key frame.
     */
    private boolean VideoRecFirstFlag;
    private boolean VideoRecFlag;
    private boolean VideoRecPauseFlag;

    boolean cmx_audio_rate_flag;
    boolean restart_flag;
    boolean nvr_playback_mode;
    int corridor_mode;

    int cam_audio_rate;
    int image_size;
    int display_width;
    int display_height;
    int video_buffer_size;

    long fps_new_t;
    long fps_old_t;
    long display_time_t;
    float display_time;
    double fps_time_diff;

    /**
     * Rate recomputed on every key frame as the frames in the previous group times 1000 over the
     * milliseconds since the previous key frame.
     */
    float check_fps = 25.0f;
    long check_fps_old_t, check_fps_new_t;
    double check_fps_time_diff;

    long draw_time;

    /**
     * Size the two JPEG tasks assume for capture_yuv_byte_array; 720 x 480 by default.
     */
    public static int capture_image_height = 480;
    public static int capture_image_width = 720;
    /**
     * One 1920 x 1080 frame in 4:2:0 layout: 2,073,600 luma bytes plus half that again for chroma,
     * 3,110,400 bytes. It sizes the software decoder's output array.
     */
    final int yuv_data_size = 1920 * 1080 * 3 / 2;

    /**
     * Output array for the hardware decode path. Because it is static, each constructor call
     * replaces the array for every instance.
     */
    public static byte[] yuv_data;

    /**
     * One-element arrays the decoders write the frame format, width and height into; the rest of
     * the class reads them as image_width[0] and so on.
     */
    int[] image_format = new int[1];
    int[] image_width = new int[1];
    int[] image_height = new int[1];

    int dstOffset = 0;
    int zone_interval;
    byte[] ffmpeg_image_data = null;

    boolean start_flag = false;

    StreamServerInterface stream_server_interface = null;

    boolean capture_flag = false;
    byte[] capture_rgb_buffer = null;
    byte[] capture_yuv_byte_array = null;
    int video_codec_type = -1;

    boolean rec_mode = false;

    /**
     * Group-of-pictures statistics kept by add_stream: key frames seen, frames since the last key
     * frame, the longest such run, and that longest run copied into backup_backup_fps once more
     * than two key frames have arrived.
     */
    int backup_iframe_count;
    int backup_frame_num;
    int backup_max_frame_num;
    int backup_backup_fps;

    FFMpegDecoder ffmpeg_decoder;
    int ffmpeg_decode_id = -1;

    /**
     * True only while the decode thread is inside h264_media_codec.decode; wait_pause polls it.
     */
    boolean display_flag = false;

    /**
     * Allocates the decoders and buffers through init(); no thread starts until start().
     */
    public StreamServer() {
        init();
    }

    public int SetStreamServerInterface(StreamServerInterface server_interface) {
        stream_server_interface = server_interface;
        return 0;
    }

    public void SetStreamServerRecMode(boolean mode) {
        rec_mode = mode;
    }

    void init() {
        h264_media_codec = new H264MediaCodec4();
        ffmpeg_decoder = new FFMpegDecoder();
        ffmpeg_image_data = new byte[yuv_data_size];
        // image_size first holds 1920 * 1080 * 4 = 8,294,400 so yuv_data gets that length; it is
        // reassigned to 10000 below as the initial stream slot size, so these steps must keep this
        // order.
        image_size = 1920 * 1080 * 4;

        yuv_data = new byte[image_size];
        // Initial capacity of each recording slot; a slot is replaced by a larger array when a
        // frame does not fit.
        buffer_size = 70000;

        image_read_pointer = 0;
        image_write_pointer = 0;
        stream_read_pointer = 0;
        stream_write_pointer = 0;
        audio_read_pointer = 0;
        audio_write_pointer = 0;
        video_rec_read_pointer = 0;
        video_rec_write_pointer = 0;

        mStopStream = false;

        rec_enable_flag = false;
        rec_start_flag = false;

        cam_audio_rate = 8000;

        image_size = 10000;
        // A quarter of the audio rate: 8000 / 4 gives a 2000-byte audiobuffer.
        audiobuffer_size = cam_audio_rate / 4;
        audiobuffer = new byte[audiobuffer_size];

        buffer_count = 0;
        video_rec_fps = DISPLAY_FPS;
        stream_sleep_time = DISPLAY_FPS;
        count_fps = DISPLAY_FPS;
        first_flag = true;
        nvr_playback_mode = false;
        restart_flag = false;
        count = 0;
        frame_num = 0;
        max_frame_num = 0;
        stream_fps = 0;
        count_fps = 0;
        // Integer division happens before the double assignment: 1000 / 30 is 33, so the default
        // interval is 33.0 ms rather than 33.3.
        sleep_time = 1000 / DISPLAY_FPS;
        display_sleep_time = sleep_time;
        total = 0;
        stream_frame = 0;
        info_fps = 0;

        decode_buffer_thread = null;
        display_buffer_thread = null;
        video_rec_buffer_thread = null;
        audio_buffer_thread = null;

        DecodeEndFlag = true;
        DisplayEndFlag = true;
        AudioEndFlag = true;
        DisplayPauseFlag = false;
        DecodePauseFlag = false;
        // Audio starts paused, so no write_audio_callback is made until resume_audio() is called.
        AudioPauseFlag = true;
        VideoRecEndFlag = true;
        VideoRecFirstFlag = false;
        VideoRecFlag = false;
        VideoRecPauseFlag = false;

        corridor_mode = 0;
        cmx_audio_rate_flag = false;

        display_width = 720;
        display_height = 480;

        capture_flag = false;
        capture_rgb_buffer = null;
        Calendar mCal = Calendar.getInstance(Locale.getDefault());
        // Calendar offsets are in milliseconds; dividing by 1000 stores seconds, so a zone of
        // UTC+9 gives 32400.
        zone_interval = mCal.get(Calendar.ZONE_OFFSET) / 1000;
        dstOffset = mCal.get(Calendar.DST_OFFSET) / 1000;
        start_flag = false;
    }

    /**
     * Does nothing while already started. Tops each ring up to its size constant while keeping
     * existing slots, rewinds every pointer, and starts the decode, display, audio and recording
     * threads.
     */
    void start() {
        if (start_flag == false) {
            start_flag = true;

            // obj_id takes the instance count after this start, so the first started instance gets
            // 1.
            obj_count++;
            obj_id = obj_count;

            count = 0;
            frame_num = 0;
            max_frame_num = 0;
            stream_fps = 0;
            count_fps = 0;
            sleep_time = 1000 / DISPLAY_FPS;
            display_sleep_time = sleep_time;
            total = 0;
            stream_frame = 0;
            info_fps = 0;
            backup_iframe_count = 0;
            backup_frame_num = 0;
            backup_max_frame_num = 0;
            backup_backup_fps = 0;

            mStopStream = false;

            // Image slots get no byte array of their own; the decode thread points them at decoder
            // output instead.
            if (image_buffer_list == null) {
                image_buffer_list = new H264LinkedList();
            }
            int i = image_buffer_list.length();
            while (i < MAX_IMAGE_LIST_SIZE) {
                H264Data mH264Data = new H264Data();
                image_buffer_list.add_last(mH264Data);
                i++;
            }
            image_buffer_list.reset_flag();
            image_read_pointer = 0;
            image_write_pointer = 0;

            // Slots already in the list keep whatever buffers they grew to; only missing slots are
            // added, each with image_size (10000) bytes.
            if (stream_buffer_list == null) {
                stream_buffer_list = new H264LinkedList();
            }
            i = stream_buffer_list.length();
            while (i < MAX_STREAM_LIST_SIZE) {
                H264Data mH264Data = new H264Data();
                mH264Data.data = new byte[image_size];
                mH264Data.buffer_size = image_size;
                stream_buffer_list.add_last(mH264Data);
                i++;
            }
            stream_buffer_list.reset_flag();
            stream_read_pointer = 0;
            stream_write_pointer = 0;

            if (audio_buffer_list == null) {
                audio_buffer_list = new H264LinkedList();
            }
            // Audio slots start at 1000 bytes; add_audio replaces a slot's array when a packet
            // does not fit.
            i = audio_buffer_list.length();
            while (i < MAX_AUDIO_LIST_SIZE) {
                H264Data mH264Data = new H264Data();
                mH264Data.data = new byte[1000];
                mH264Data.buffer_size = 1000;
                audio_buffer_list.add_last(mH264Data);
                i++;
            }
            audio_buffer_list.reset_flag();
            audio_read_pointer = 0;
            audio_write_pointer = 0;

            if (video_rec_buffer_list == null) {
                video_rec_buffer_list = new H264LinkedList();
            }
            // Recording slots start at buffer_size (70000) bytes and grow in the decode thread
            // when a frame is larger.
            i = video_rec_buffer_list.length();
            while (i < MAX_VIDEO_REC_LIST_SIZE) {
                H264Data mH264Data = new H264Data();
                mH264Data.data = new byte[buffer_size];
                mH264Data.buffer_size = buffer_size;
                video_rec_buffer_list.add_last(mH264Data);
                i++;
            }
            video_rec_buffer_list.reset_flag();
            video_rec_read_pointer = 0;
            video_rec_write_pointer = 0;

            // The End flags are cleared before the threads are created because each run loop exits
            // at once when its End flag is true.
            if (mStopStream == false) {

                DecodeEndFlag = false;
                DisplayEndFlag = false;
                AudioEndFlag = false;
                VideoRecEndFlag = false;

                // The threads share the rings only through the pointer fields: decode reads the
                // stream ring and writes the image and recording rings, display reads the image
                // ring, audio reads the audio ring, and the recording thread reads the recording
                // ring.
                decode_buffer_thread = new StreamBufferDecode();
                display_buffer_thread = new StreamBufferDisplay();
                decode_buffer_thread.start();
                display_buffer_thread.start();
                audio_buffer_thread = new StreamBufferAudio();
                audio_buffer_thread.start();
                video_rec_buffer_thread = new StreamBufferVideoRec();
                video_rec_buffer_thread.start();
            }
        }
    }

    /**
     * Sets mStopStream even when not started, so producers are turned away at once. Threads are
     * not joined here; they leave their loops at their next End-flag check, and
     * stop_decode_and_display_buffer does the joining.
     */
    void stop() {
        mStopStream = true;
        if (start_flag != false) {
            start_flag = false;
            obj_count--;

            DecodeEndFlag = true;
            DisplayEndFlag = true;
            AudioEndFlag = true;
            VideoRecEndFlag = true;
            rec_enable_flag = false;
        }
    }

    /**
     * Makes the decode thread idle in 100 ms sleeps; a decode already under way finishes first,
     * and wait_pause can wait for it.
     */
    void pause() {
        DecodePauseFlag = true;
    }

    /**
     * Returns once no hardware decode is running or the decode thread has been told to end,
     * checking every 100 ms.
     */
    void wait_pause() {
        while (display_flag && !DecodeEndFlag) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    void pause_audio() {
        AudioPauseFlag = true;
    }

    void resume_audio() {
        AudioPauseFlag = false;
    }

    void resume() {
        DecodePauseFlag = false;
    }

    /**
     * Every End flag is set before the first join, so a thread blocked waiting on another ring,
     * such as decode waiting for a free image slot, sees the flag and exits instead of holding up
     * the join.
     */
    void stop_decode_and_display_buffer() {
        DecodeEndFlag = true;
        DisplayEndFlag = true;
        AudioEndFlag = true;
        VideoRecEndFlag = true;
        cmx_audio_rate_flag = false;
        if (decode_buffer_thread != null) {
            DecodeEndFlag = true;
            try {
                decode_buffer_thread.join();
                decode_buffer_thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (audio_buffer_thread != null) {
            AudioEndFlag = true;
            try {
                audio_buffer_thread.join();
                audio_buffer_thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (video_rec_buffer_thread != null) {
            VideoRecEndFlag = true;
            try {
                video_rec_buffer_thread.join();
                video_rec_buffer_thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (display_buffer_thread != null) {
            DisplayEndFlag = true;
            try {
                display_buffer_thread.join();
                display_buffer_thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // The stream, audio and recording rings are deleted and nulled so the next start() builds
        // them again; the image ring is kept. The lists are dereferenced without a null check, so
        // this must follow a start() that built them.
        if (stream_buffer_list.length() > 0) {
            stream_buffer_list.del_all();
            stream_buffer_list = null;
        }
        if (audio_buffer_list.length() > 0) {
            audio_buffer_list.del_all();
            audio_buffer_list = null;
        }
        if (video_rec_buffer_list.length() > 0) {
            video_rec_buffer_list.del_all();
            video_rec_buffer_list = null;
        }
    }

    /**
     * Wall-clock milliseconds; all frame-rate and display timing in this class is measured with
     * it.
     */
    static long get_time() {
        return System.currentTimeMillis();
    }

    /**
     * Consumer of the recording ring: each filled slot is sent to the native recorder or the MP4
     * or AVI writer, then released.
     */
    class StreamBufferVideoRec extends Thread {
        int rec_count = 0;

        public void run() {
            // Waits until the decode thread has written the first recording slot, or until the
            // thread is told to end.
            while (!VideoRecEndFlag && video_rec_write_pointer < 1) {
                try {
                    sleep(WAIT_USLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (!VideoRecEndFlag) {
                if (VideoRecPauseFlag) {
                    try {
                        sleep(USLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (VideoRecEndFlag) {
                    break;
                }
                video_rec_buffer_encode();
            }
        }

        /**
         * Waits in 5 ms steps for the slot at the read pointer to fill, then routes it by mode and
         * codec type. The slot is released and the pointer advanced even when VideoRecFlag is off,
         * so frames left in the ring after set_video_rec_off are discarded rather than written.
         */
        void video_rec_buffer_encode() {
            if (video_rec_buffer_list.length() > 0) {
                H264Data mH264Data = video_rec_buffer_list.get(video_rec_read_pointer);
                while (!VideoRecEndFlag && mH264Data.flag == false) {
                    try {
                        sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (VideoRecEndFlag) {
                    return;
                }
                if (!VideoRecEndFlag && mH264Data.flag != false) {
                    if (!VideoRecEndFlag && VideoRecFlag) {

                        // Mode 0 marks a key frame and mode 1 any other frame; within each, codec
                        // type 1 goes to the native FFmpegRecVideo, 2 to the AVI writer and 3 to
                        // the MP4 writer. Mode 2 sends type 2 to avi_write_video with mode 2 and
                        // type 3 to mp4_write_audio.
                        switch (mH264Data.mode) {
                            case 0:
                                rec_count = 0;
                                switch (mH264Data.codec_type) {
                                    case 1: {
                                        // Flag argument 1 marks a key frame to the native
                                        // recorder; the non-key case below passes 0, and rotang is
                                        // always 0 here.
                                        FFmpegRecVideo(mH264Data.data, mH264Data.data_length, 1, 0);
                                    }
                                    break;
                                    case 2: {
                                        if (ffmpeg_decode_id != -1) {
                                            ffmpeg_decoder.avi_write_video(ffmpeg_decode_id, mH264Data.data, mH264Data.data_length, mH264Data.mode);
                                        }
                                    }
                                    break;
                                    case 3: {
                                        if (ffmpeg_decode_id != -1) {
                                            // MP4 video writes take the size of the most recently
                                            // decoded frame from image_width and image_height.
                                            ffmpeg_decoder.mp4_write_video(ffmpeg_decode_id, mH264Data.data, mH264Data.data_length, image_width[0], image_height[0]);
                                        }
                                    }
                                    break;
                                }
                                break;
                            case 1:
                                rec_count++;
                                switch (mH264Data.codec_type) {
                                    case 1:
                                        FFmpegRecVideo(mH264Data.data, mH264Data.data_length, 0, 0);
                                        break;
                                    case 2:
                                        if (ffmpeg_decode_id != -1) {
                                            ffmpeg_decoder.avi_write_video(ffmpeg_decode_id, mH264Data.data, mH264Data.data_length, mH264Data.mode);
                                        }
                                        break;
                                    case 3:
                                        if (ffmpeg_decode_id != -1) {
                                            ffmpeg_decoder.mp4_write_video(ffmpeg_decode_id, mH264Data.data, mH264Data.data_length, image_width[0], image_height[0]);
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                switch (mH264Data.codec_type) {
                                    case 2:
                                        if (ffmpeg_decode_id != -1) {
                                            ffmpeg_decoder.avi_write_video(ffmpeg_decode_id, mH264Data.data, mH264Data.data_length, mH264Data.mode);
                                        }
                                        break;
                                    case 3:
                                        ffmpeg_decoder.mp4_write_audio(ffmpeg_decode_id, mH264Data.data, mH264Data.data_length);
                                        break;
                                }
                                break;
                        }
                    }
                    video_rec_read_pointer++;
                    if (video_rec_read_pointer >= MAX_VIDEO_REC_LIST_SIZE) {
                        video_rec_read_pointer = 0;
                    }
                    mH264Data.flag = false;
                }
            } else {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Consumer of the audio ring: forwards each packet and its metadata to write_audio_callback.
     */
    class StreamBufferAudio extends Thread {
        public void run() {
            // Pre-buffers: delivery begins once the write pointer has reached 3, that is after
            // three packets have been stored.
            while (!AudioEndFlag && audio_write_pointer < 3) {
                try {
                    sleep(WAIT_USLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (!AudioEndFlag) {
                if (AudioEndFlag) {
                    break;
                }
                audio_buffer_decode();
            }
        }

        /**
         * While AudioPauseFlag is set the slot stays filled and the read pointer does not move, so
         * once the ring is full add_audio drops new packets until audio resumes.
         */
        void audio_buffer_decode() {
            H264Data mH264Data = audio_buffer_list.get(audio_read_pointer);
            while (!AudioPauseFlag && !AudioEndFlag && mH264Data.flag == false) {
                try {
                    sleep(USLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!AudioPauseFlag && !AudioEndFlag && AudioPauseFlag == false && !AudioEndFlag && mH264Data.flag != false) {
                if (!AudioPauseFlag && !AudioEndFlag) {
                    // The callback receives the slot's own buffer, which add_audio overwrites
                    // after the flag is cleared below, so a callback that keeps the bytes must
                    // copy them before returning.
                    stream_server_interface.write_audio_callback(mH264Data.data, mH264Data.data_length, mH264Data.audio_type, mH264Data.decoder_id, mH264Data.favorite_index, mH264Data.time);
                }
                audio_read_pointer++;
                if (audio_read_pointer >= MAX_AUDIO_LIST_SIZE) {
                    audio_read_pointer = 0;
                }
                mH264Data.flag = false;
            }
        }
    }

    /**
     * Consumer of the stream ring and producer of the image and recording rings.
     */
    class StreamBufferDecode extends Thread {

        /**
         * Set when the hardware decoder returns -2; while set, a frame whose mode is not 0 makes
         * the call return before decoding, and a mode-0 frame clears it.
         */
        boolean skip_frame_flag = false;

        public void run() {
            int wait_count = 0;
            // Waits at most MAX_STREAM_LIST_SIZE / 10 = 6 rounds of 25 ms, about 150 ms, for the
            // first packet, then enters the main loop anyway, which does its own per-slot waiting.
            while (!DecodeEndFlag && stream_write_pointer < 1) {
                try {
                    sleep(WAIT_USLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                wait_count++;
                if (wait_count > MAX_STREAM_LIST_SIZE / 10) {
                    break;
                }
            }

            while (!DecodeEndFlag) {
                if (DecodePauseFlag) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (DecodeEndFlag) {
                    break;
                }
                stream_buffer_decode();
            }
        }

        /**
         * Handles one stream slot: waits for it to fill, decodes it with the hardware decoder
         * (types 0 and 1) or the software decoder (types 2 and 3), queues an image slot for
         * display and, on the software path, a recording slot.
         */
        void stream_buffer_decode() {
            if (stream_buffer_list.length() <= 0) {
                try {
                    sleep(USLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
            int ret = -1;
            H264Data mH264Data = stream_buffer_list.get(stream_read_pointer);
            long current_time = get_time();
            // Interrupts are ignored here; on pause or end the method returns with the slot
            // untouched, so the same slot is taken up again on the next call.
            while (!DecodePauseFlag && !DecodeEndFlag && mH264Data.flag == false) {
                try {
                    sleep(USLEEP_TIME);
                } catch (InterruptedException e) {
                }
                current_time = get_time();
            }
            if (DecodePauseFlag || DecodeEndFlag) {
                return;
            }
            long time = 0;
            int ch = 0;
            boolean slot_held = false;
            if (!DecodePauseFlag && !DecodeEndFlag && mH264Data.flag != false) {
                if (!DecodeEndFlag) {
                    long tmp_time = get_time();
                    switch (mH264Data.codec_type) {
                        case 0: {
                            if (skip_frame_flag) {
                                if (mH264Data.mode == 0) {
                                    skip_frame_flag = false;
                                } else {
                                    return;
                                }
                            }
                            if (!mStopStream) {
                                // display_callback runs once before decoding and again only when
                                // the decode returns a non-negative result.
                                stream_server_interface.display_callback(mH264Data.decoder_id, mH264Data.favorite_index, mH264Data.time);
                                // display_flag brackets the decode call so wait_pause can wait for
                                // this call to finish.
                                display_flag = true;
                                ret = h264_media_codec.decode(mH264Data.data, mH264Data.data_length, yuv_data, mH264Data.time, image_width, image_height, image_format, false);
                                display_flag = false;
                                if (ret >= 0) {
                                    stream_server_interface.display_callback(mH264Data.decoder_id, mH264Data.favorite_index, mH264Data.time);
                                }
                            }
                            if (rec_mode) {
                                if (mH264Data.data[4] == 0x67 || mH264Data.data[4] == 0x40) {
                                    boolean init_flag = rec_init_flag;
                                }
                            }
                            if (ret == -2) {
                                skip_frame_flag = true;
                            }
                        }
                        break;
                        case 1: {
                            if (skip_frame_flag) {
                                if (mH264Data.mode == 0) {
                                    skip_frame_flag = false;
                                } else {
                                    return;
                                }
                            }
                            if (!mStopStream) {
                                stream_server_interface.display_callback(mH264Data.decoder_id, mH264Data.favorite_index, mH264Data.time);
                                display_flag = true;
                                ret = h264_media_codec.decode(mH264Data.data, mH264Data.data_length, yuv_data, mH264Data.time, image_width, image_height, image_format, false);
                                display_flag = false;
                                if (ret >= 0) {
                                    stream_server_interface.display_callback(mH264Data.decoder_id, mH264Data.favorite_index, mH264Data.time);
                                }
                            }
                            if (rec_mode) {
                                if (mH264Data.data[4] == 0x67 || mH264Data.data[4] == 0x40) {
                                    boolean init_flag = rec_init_flag;
                                }
                            }
                            if (ret == -2) {
                                skip_frame_flag = true;
                            }
                        }
                        break;
                    }
                    if (DecodePauseFlag || DecodeEndFlag) {
                        return;
                    }
                    // time and ch are saved before the slot may be released, because add_stream
                    // can overwrite a released slot at any moment.
                    time = mH264Data.time;
                    ch = mH264Data.ch;
                    mH264Data = stream_buffer_list.get(stream_read_pointer);
                    // Hardware-decoded slots are released here because their bytes are no longer
                    // needed. Software-path slots (types 2 and 3) stay held until the end of the
                    // method, since the decode and the recording copy below still read
                    // mH264Data.data.
                    slot_held = mH264Data.codec_type == 2 || mH264Data.codec_type == 3;
                    if (!slot_held) {
                        mH264Data.flag = false;
                        stream_read_pointer++;
                        if (stream_read_pointer >= MAX_STREAM_LIST_SIZE) {
                            stream_read_pointer = 0;
                        }
                    }
                }
                if (DecodePauseFlag || DecodeEndFlag) {
                    return;
                }
            }
            switch (mH264Data.codec_type) {
                case 0:
                case 1: {
                    if (ret >= 0) {
                        if (DecodeEndFlag) {
                            return;
                        }
                        // Waits for the display thread to free the image slot; the decode thread
                        // stalls here for as long as the image ring is full.
                        H264Data image_H264Data = image_buffer_list.get(image_write_pointer);
                        while (!DecodeEndFlag && image_H264Data.flag != false) {
                            try {
                                sleep(USLEEP_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (DecodeEndFlag) {
                            return;
                        }
                        if (!DecodeEndFlag) {
                            if (DecodeEndFlag) {
                                return;
                            }
                            image_H264Data.decoder_id = mH264Data.decoder_id;
                            image_H264Data.favorite_index = mH264Data.favorite_index;
                            image_H264Data.ch = ch;
                            image_H264Data.time = time;
                            // These image slots carry only metadata; yuv_mode false tells the
                            // display thread not to call show_yuv for them.
                            image_H264Data.yuv_mode = false;
                            image_write_pointer++;
                            if (image_write_pointer >= MAX_IMAGE_LIST_SIZE) {
                                image_write_pointer = 0;
                            }
                            // The flag is set after the pointer has moved and the fields are
                            // filled, so the slot is marked ready only once its contents are
                            // complete.
                            image_H264Data.flag = true;
                        }
                    }
                }
                break;
                case 2:
                case 3: {
                    if (DecodeEndFlag) {
                        return;
                    }
                    if (ffmpeg_image_data != null) {
                        stream_server_interface.display_callback(mH264Data.decoder_id, mH264Data.favorite_index, mH264Data.time);
                        // Software decode writes into the single ffmpeg_image_data array and
                        // updates image_width, image_height and image_format; capture_flag is
                        // passed on each call.
                        ret = ffmpeg_decoder.decode(mH264Data.data, mH264Data.data_length, ffmpeg_image_data, time, image_width, image_height, image_format, capture_flag);
                    }
                    // A failed decode skips queuing, but this break still reaches the release at
                    // the end of the method, so the held stream slot is freed.
                    if (ret < 0) {
                        break;
                    }
                    H264Data image_H264Data = image_buffer_list.get(image_write_pointer);
                    while (!DecodeEndFlag && image_H264Data.flag != false) {
                        try {
                            sleep(USLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DecodeEndFlag) {
                        return;
                    }
                    if (!DecodeEndFlag) {
                        if (DecodeEndFlag) {
                            return;
                        }
                        // Y plane followed by the U and V quarter planes (I420)
                        int image_data_size = image_width[0] * image_height[0];
                        int image_data_line_size = image_width[0];
                        image_H264Data.yData = ffmpeg_image_data;
                        image_H264Data.yDataOffset = 0;
                        image_H264Data.yDataSize = image_data_size;
                        image_H264Data.yLineSize = image_data_line_size;

                        image_data_size = image_width[0] * image_height[0] / 4;
                        image_data_line_size = image_width[0] / 2;
                        image_H264Data.uData = ffmpeg_image_data;
                        image_H264Data.uDataOffset = image_width[0] * image_height[0];
                        image_H264Data.uDataSize = image_data_size;
                        image_H264Data.uLineSize = image_data_line_size;

                        image_data_size = image_width[0] * image_height[0] / 4;
                        image_data_line_size = image_width[0] / 2;
                        image_H264Data.vData = ffmpeg_image_data;
                        image_H264Data.vDataOffset = image_width[0] * image_height[0] + image_data_size;
                        image_H264Data.vDataSize = image_data_size;
                        image_H264Data.vLineSize = image_data_line_size;

                        image_H264Data.image_width = image_width[0];
                        image_H264Data.image_height = image_height[0];
                        image_H264Data.display_width = display_width;
                        image_H264Data.display_height = display_height;

                        image_H264Data.decoder_id = mH264Data.decoder_id;
                        image_H264Data.favorite_index = mH264Data.favorite_index;
                        image_H264Data.ch = ch;
                        image_H264Data.time = time;
                        image_H264Data.yuv_mode = true;
                        // Copies into the recording ring only once add_stream has cleared
                        // VideoRecFirstFlag on a key frame; if the recording slot is still full
                        // the frame is not recorded and the decode thread does not wait.
                        if (VideoRecFlag && !VideoRecFirstFlag) {
                            int key_frame = 0;
                            H264Data mH264Data_video_rec = video_rec_buffer_list.get(video_rec_write_pointer);
                            if (mStopStream == false && restart_flag == false && mH264Data_video_rec.flag == false) {
                                mH264Data_video_rec.codec_type = mH264Data.codec_type;
                                switch (mH264Data.codec_type) {
                                    // Compressed types copy the packet bytes and set mode 0 when
                                    // the byte after the four-byte start code is 0x67 or 0x40,
                                    // mode 1 otherwise.
                                    case 0:
                                    case 2:
                                        if (mH264Data.data_length > mH264Data_video_rec.buffer_size) {
                                            mH264Data_video_rec.data = new byte[mH264Data.data_length + 1024];
                                            mH264Data_video_rec.buffer_size = mH264Data.data_length + 1024;
                                        }
                                        System.arraycopy(mH264Data.data, 0, mH264Data_video_rec.data, 0, mH264Data.data_length);
                                        mH264Data_video_rec.data_length = mH264Data.data_length;
                                        if ((mH264Data.data[4] == 0x67 || mH264Data.data[4] == 0x40)) {
                                            key_frame = 1;
                                        }
                                        if (key_frame == 1) {
                                            mH264Data_video_rec.mode = 0;
                                        } else {
                                            mH264Data_video_rec.mode = 1;
                                        }
                                        break;
                                    case 1:
                                    case 3:
                                        // Decoded types copy the whole 4:2:0 frame: 1280 x 720
                                        // gives 1,382,400 bytes, so a 70000-byte slot is replaced
                                        // with a 1,383,424-byte one.
                                        int rec_size = (image_width[0] * image_height[0] * 3) / 2;
                                        if (rec_size > mH264Data_video_rec.buffer_size) {
                                            mH264Data_video_rec.data = new byte[rec_size + 1024];
                                            mH264Data_video_rec.buffer_size = rec_size + 1024;
                                        }
                                        System.arraycopy(ffmpeg_image_data, 0, mH264Data_video_rec.data, 0, rec_size);
                                        mH264Data_video_rec.data_length = rec_size;
                                        break;
                                }
                                mH264Data_video_rec.flag = true;
                                video_rec_write_pointer++;
                                if (video_rec_write_pointer >= MAX_VIDEO_REC_LIST_SIZE) {
                                    video_rec_write_pointer = 0;
                                }
                            }
                        }
                        image_write_pointer++;
                        if (image_write_pointer >= MAX_IMAGE_LIST_SIZE) {
                            image_write_pointer = 0;
                        }
                        image_H264Data.flag = true;
                    }
                    if (DecodeEndFlag) {
                        return;
                    }
                }
                break;
            }
            // Releases the software-path slot held since the decode began, now that neither the
            // decoder nor the recording copy needs its bytes.
            if (slot_held) {
                mH264Data.flag = false;
                stream_read_pointer++;
                if (stream_read_pointer >= MAX_STREAM_LIST_SIZE) {
                    stream_read_pointer = 0;
                }
            }
        }
    }

    /**
     * Native recorder entry point; the recording thread calls it with flag 1 for key frames and 0
     * otherwise.
     */
    public native int FFmpegRecVideo(byte[] data, int length, int flag, int rotang);

    public native int StreamRecVideo(byte[] data, int length, int flag, int rotang);

    /**
     * Consumer of the image ring; paints software-decoded frames through show_yuv and keeps
     * per-frame timing.
     */
    class StreamBufferDisplay extends Thread {
        int display_count = 0;

        public void run() {
            // old_t is set here so the first display_time measures from the moment the thread
            // starts.
            first_flag = true;
            old_t = get_time();
            while (!DisplayEndFlag) {
                if (DisplayPauseFlag) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (DisplayEndFlag) {
                    break;
                }
                stream_buffer_display();
            }
        }

        /**
         * Returns at once when the image ring is empty, and after a 16 ms sleep when the slot at
         * the read pointer is not yet filled, so the run loop keeps polling.
         */
        void stream_buffer_display() {
            if (image_buffer_list.length() <= 0) {
                return;
            }
            H264Data mH264Data = image_buffer_list.get(image_read_pointer);
            if (DisplayEndFlag) {
                return;
            }
            if (DisplayEndFlag || mH264Data.flag == false) {
                if (mH264Data.flag == false) {
                    try {
                        sleep(USLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            new_t = get_time();
            // Milliseconds since the previous displayed frame plus half the previous draw time: 30
            // ms since the last frame and a 10 ms draw give 35.
            display_time = (new_t - old_t) + draw_time / 2;
            // Number of stream slots queued between the read and write pointers, wrapping at the
            // ring size: write 5 and read 58 give 5 + 60 - 58 = 7.
            int y = (stream_write_pointer >= stream_read_pointer) ? stream_write_pointer - stream_read_pointer : stream_write_pointer + MAX_STREAM_LIST_SIZE - stream_read_pointer;
            if (DisplayEndFlag) {
                return;
            }
            if (!DisplayEndFlag && mH264Data.flag != false) {
                if (first_flag != false) {
                    first_flag = false;
                }
                // Only yuv_mode slots are drawn here; hardware-path slots just refresh the timing
                // fields.
                if (mH264Data.yuv_mode) {
                    show_yuv(mH264Data.decoder_id, mH264Data.favorite_index, mH264Data.yData, mH264Data.yDataOffset, mH264Data.yDataSize, mH264Data.yLineSize,
                            mH264Data.uData, mH264Data.uDataOffset, mH264Data.uDataSize, mH264Data.uLineSize,
                            mH264Data.vData, mH264Data.vDataOffset, mH264Data.vDataSize, mH264Data.vLineSize,
                            mH264Data.image_width, mH264Data.image_height, mH264Data.display_width, mH264Data.display_height);
                }
                if (!mH264Data.yuv_mode) {
                    if (DisplayEndFlag) {
                        return;
                    }
                    tmp_t = get_time();
                    display_time = (tmp_t - old_t);
                    // Takes the current recording rate truncated to an int.
                    video_buffer_size = (int) video_rec_fps;
                }
                tmp_t = get_time();
                old_t = tmp_t;
                // draw_time is how long this frame took from new_t until now; half of it is added
                // to the next display_time.
                draw_time = (old_t - new_t);

                // Releasing the slot lets the decode thread reuse it; the pointer wraps at
                // MAX_IMAGE_LIST_SIZE.
                mH264Data.data_length = 0;
                image_read_pointer++;
                if (image_read_pointer >= MAX_IMAGE_LIST_SIZE) {
                    image_read_pointer = 0;
                }
                mH264Data.flag = false;
            }
        }
    }

    /**
     * Copies one audio packet into the slot at the write pointer without waiting: when that slot
     * is still full, or the stream is stopped, the packet is dropped. The audio ring must already
     * exist, so start() must have run.
     */
    void add_audio(byte[] strm, int len, int decoder_id, int ch, long time, int audio_type, int favorite_index, int codec_type, int audio_rate) {
        H264Data mH264Data = audio_buffer_list.get(audio_write_pointer);
        if (mStopStream == false && mH264Data.flag == false) {
            // The slot grows to len + 7 when needed: a 1200-byte packet in a 1000-byte slot gets a
            // 1207-byte array.
            if (len + 7 > mH264Data.buffer_size) {
                mH264Data.data = new byte[len + 7];
                mH264Data.buffer_size = len + 7;
            }
            System.arraycopy(strm, 0, mH264Data.data, 0, len);
            mH264Data.data_length = len;
            mH264Data.decoder_id = decoder_id;
            mH264Data.favorite_index = favorite_index;
            mH264Data.codec_type = codec_type;
            // Codec type 2 is stored as 1 and every other value as 0.
            switch (mH264Data.codec_type) {
                case 2:
                    mH264Data.codec_type = 1;
                    break;
                default:
                    mH264Data.codec_type = 0;
                    break;
            }
            mH264Data.audio_type = audio_type;
            mH264Data.audio_sample_rate = audio_rate;
            mH264Data.time = time;
            // The flag is written after the payload and every field, so the slot is marked filled
            // only once its contents are complete.
            audio_write_pointer++;
            if (audio_write_pointer >= MAX_AUDIO_LIST_SIZE) {
                audio_write_pointer = 0;
            }
            mH264Data.flag = true;
        }
    }

    /**
     * Copies one compressed frame into the stream ring and updates the frame-rate estimates.
     * Unlike add_audio it waits for a full slot to free, up to 500 waits of 16 ms (about 8 s), and
     * drops the frame after that. strm must hold at least four bytes from offset for the
     * start-code test, and more when a start code is present.
     */
    void add_stream(byte[] strm, int offset, int len, int decoder_id, int ch, long time, int codec_type, int favorite_index, Surface surface) {
        if (mStopStream || restart_flag) {
            return;
        }
        // Returns when the write pointer lies beyond the list's end, as happens if
        // MAX_STREAM_LIST_SIZE is raised after start() built the ring.
        if (stream_buffer_list.length() <= stream_write_pointer) {
            return;
        }
        H264Data mH264Data = stream_buffer_list.get(stream_write_pointer);
        // This local shadows the count field; the frame-rate branches below read this wait
        // counter, so they depend on how many 16 ms waits this call made (0 when the slot was
        // already free).
        int count = 0;
        while (!mStopStream && !restart_flag && mH264Data.flag == true) {
            try {
                Thread.sleep(USLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            if (count > 500) {
                return;
            }
        }
        if (mStopStream || restart_flag) {
            return;
        }
        int first_frame = 0;
        int key_frame = 0;
        // Annex B start code 00 00 00 01
        if (strm[offset] == 0x00 && strm[offset + 1] == 0x00 && strm[offset + 2] == 0x00 && strm[offset + 3] == 0x01) {
            int frame_mode = 0;
            // The low five bits of the byte after the start code are the H.264 nal_unit_type; type
            // 5 is an IDR slice and type 1 a non-IDR slice.
            frame_mode = (strm[offset + 4] & 0x1f);
            // A header byte of 0x67, 0x40 or 0x65, or a type of 5 or 6, counts as a key frame.
            if (strm[offset + 4] == 0x67 || strm[offset + 4] == 0x40 || strm[offset + 4] == 0x65 || frame_mode == 0x05 || frame_mode == 0x06) {
                key_frame = 1;
                // backup_frame_num restarts at 1 on each key frame and counts type 1 and 2 slices
                // after it, so with a key frame every 25 frames it climbs to 25.
                backup_iframe_count++;
                backup_frame_num = 1;
            } else {
                byte nal_ref_idc = strm[offset + 6];
                key_frame = 0;
                int tmp_frame_num = backup_frame_num;
                if (frame_mode == 0x01 || frame_mode == 0x02) {
                    backup_frame_num++;
                    if (backup_frame_num > backup_max_frame_num) {
                        backup_max_frame_num = backup_frame_num;
                    }
                }
            }
            // Once more than two key frames have arrived the longest run becomes
            // backup_backup_fps, which get_fps prefers: key frames every 25 frames give 25 from
            // the third key frame on.
            if (backup_iframe_count > 2) {
                if (backup_max_frame_num > 0) {
                    backup_backup_fps = backup_max_frame_num;
                }
            }

            if (key_frame == 1) {
                check_fps_new_t = get_time();
                check_fps_time_diff = check_fps_new_t - check_fps_old_t;
                // frame_num still holds the size of the group just ended: 30 frames over 1000 ms
                // give 30.0.
                check_fps = (float) ((frame_num * 1000) / check_fps_time_diff);
                check_fps_old_t = check_fps_new_t;
                // count is the local wait counter from above: 0 takes a start time, 1 measures and
                // snaps a rate, and 9 to 19 feed the ten-interval average below.
                if (count < 20) {
                    if (count == 0) {
                        fps_old_t = get_time();
                    } else if (count == 1) {
                        fps_new_t = get_time();
                        fps_time_diff = fps_new_t - fps_old_t;
                        // Frames in the last group times 1000 over the milliseconds since
                        // fps_old_t was last taken.
                        stream_fps = (int) ((frame_num * 1000) / fps_time_diff);
                        count_fps = stream_fps;
                        // snap the measured rate to a common frame rate
                        if (stream_fps > 50) {
                            stream_fps = 60;
                            if (frame_num > 100) {
                                stream_fps = 120;
                            }
                        } else if (stream_fps > 30) {
                            if (frame_num == 25) {
                                stream_fps = 25;
                            } else {
                                stream_fps = 30;
                            }
                        } else if (stream_fps > 25) {
                            stream_fps = 25;
                        } else if (stream_fps < 20) {
                            stream_fps = 15;
                        }
                        // Worked: 30 frames over 1000 ms measure 30, the above-25 branch lowers it
                        // to 25, and this check raises it back to 30, so the display and stream
                        // intervals become 1000 / 30 = 33.3 ms.
                        if (stream_fps < frame_num) {
                            stream_fps = frame_num;
                        }
                        video_rec_fps = stream_fps;
                        display_sleep_time = 1000.0f / stream_fps;
                        stream_sleep_time = 1000.0f / stream_fps;
                    } else {
                        if (video_rec_fps < max_frame_num) {
                            video_rec_fps = max_frame_num;
                            stream_fps = max_frame_num;
                            stream_sleep_time = 1000.0f / stream_fps;
                        }
                    }
                    // From count 10 to 19 each interval is added to total and the largest group
                    // size kept; at 19 the average interval total / 10 gives the rate, with the
                    // display interval capped at sleep_time (33 ms by default).
                    if (count == 9) {
                        fps_old_t = get_time();
                    } else if (count > 9) {
                        fps_new_t = get_time();
                        fps_time_diff = fps_new_t - fps_old_t;
                        fps_old_t = fps_new_t;
                        total += fps_time_diff;
                        if (frame_num > stream_frame) {
                            stream_frame = frame_num;
                        }
                    }
                    if (count + 1 == 20) {
                        fps_time_diff = total / 10.0;
                        stream_fps = (int) ((stream_frame * 1000) / fps_time_diff);
                        count_fps = stream_fps;
                        display_sleep_time = 1000.0f / stream_fps;
                        if (display_sleep_time > sleep_time) {
                            display_sleep_time = sleep_time;
                        }
                    }
                }
                // A rate set through SetFPS overrides the measurement on each key frame:
                // SetFPS(15) makes every interval 1000 / 15 = 66.7 ms.
                if (info_fps != 0) {
                    if (stream_fps != info_fps || max_frame_num != info_fps) {
                        stream_fps = info_fps;
                        max_frame_num = info_fps;
                        display_sleep_time = 1000.0f / stream_fps;
                        video_rec_fps = stream_fps;
                        display_sleep_time = 1000.0f / stream_fps;
                        stream_sleep_time = 1000.0f / stream_fps;
                    }
                }
                // frame_num restarts at 1 so the key frame itself counts toward the next group.
                first_frame = 1;
                frame_num = 1;
            } else {
                byte nal_ref_idc = strm[offset + 6];
                int tmp_frame_num = frame_num;
                // Only type-1 slices increase frame_num and max_frame_num; other non-key NAL units
                // leave them unchanged.
                if (frame_mode == 1) {
                    frame_num++;
                    if (frame_num > max_frame_num) {
                        max_frame_num = frame_num;
                    }
                }
            }
        }
        // The slot grows to len + 1024 when a frame does not fit: a 15,000-byte frame in a
        // 10,000-byte slot gets a 16,024-byte array.
        if (len > mH264Data.buffer_size) {
            mH264Data.data = new byte[len + 1024];
            mH264Data.buffer_size = len + 1024;
        }
        System.arraycopy(strm, offset, mH264Data.data, 0, len);
        mH264Data.data_length = len;
        mH264Data.ch = ch;
        mH264Data.decoder_id = decoder_id;
        mH264Data.favorite_index = favorite_index;
        mH264Data.surface = surface;
        // Codec types outside 0 to 3 leave the slot's previous codec_type in place.
        switch (codec_type) {
            case 0:
                mH264Data.codec_type = 0;
                break;
            case 1:
                mH264Data.codec_type = 1;
                break;
            case 2:
                mH264Data.codec_type = 2;
                break;
            case 3:
                mH264Data.codec_type = 3;
                break;
        }
        mH264Data.time = time;
        mH264Data = stream_buffer_list.get(stream_write_pointer);
        // The flag is set after the payload and fields are written, so the decode thread picks the
        // slot up only once it is complete.
        mH264Data.flag = true;
        stream_write_pointer++;
        if (stream_write_pointer >= MAX_STREAM_LIST_SIZE) {
            stream_write_pointer = 0;
        }
        // The first key frame after set_video_rec_on clears VideoRecFirstFlag, which lets the
        // decode thread start filling the recording ring.
        if (VideoRecFlag && VideoRecFirstFlag) {
            if (first_frame == 1) {
                VideoRecFirstFlag = false;
            }
        }
    }

    void add_yuv_stream(int decoder_id, int favorite_index, byte[] yuv_y_data, int yuv_y_offset, int yuv_y_data_size, byte[] yuv_u_data, int yuv_u_offset, int yuv_u_data_size,
                        byte[] yuv_v_data, int yuv_v_offset, int yuv_v_data_size, int y_line_size, int u_line_size, int v_line_size, int w, int h, long time, int codec_type) {

    }

    /**
     * Rewinds the stream, audio and recording rings and restores the default rate state without
     * stopping the threads; the image ring and its pointers are left as they are, and restart_flag
     * is cleared so add_stream accepts data again.
     */
    void reset() {
        if (stream_buffer_list != null) {
            stream_buffer_list.reset_flag();
        }
        stream_read_pointer = 0;
        stream_write_pointer = 0;
        if (audio_buffer_list != null) {
            audio_buffer_list.reset_flag();
        }
        audio_read_pointer = 0;
        audio_write_pointer = 0;
        if (video_rec_buffer_list != null) {
            video_rec_buffer_list.reset_flag();
        }
        video_rec_read_pointer = 0;
        video_rec_write_pointer = 0;
        buffer_count = 0;
        video_rec_fps = DISPLAY_FPS;
        stream_sleep_time = DISPLAY_FPS;
        first_flag = true;
        nvr_playback_mode = false;
        restart_flag = false;
        count = 0;
        frame_num = 0;
        max_frame_num = 0;
        stream_fps = 0;
        count_fps = 0;
        sleep_time = 1000 / DISPLAY_FPS;
        display_sleep_time = sleep_time;
        total = 0;
        stream_frame = 0;
        info_fps = 0;
    }

    /**
     * The H.264 and H.265 variants only set or clear rec_start_flag; copying into the recording
     * ring is governed by VideoRecFlag through set_video_rec_on.
     */
    void start_rec_h264_video() {
        rec_start_flag = true;
    }

    void stop_rec_h264_video() {
        rec_start_flag = false;
    }

    void start_rec_h265_video() {
        rec_start_flag = true;
    }

    void stop_rec_h265_video() {
        rec_start_flag = false;
    }

    void rec_h264_write_audio(byte[] data, int len, int audio_codec_type) {
    }

    void rec_h265_write_audio(byte[] data, int len, int audio_codec_type) {
    }

    /**
     * capture_flag is passed to every software decode call made after this.
     */
    void snap_h264() {
        capture_flag = true;
    }

    void snap_h265() {
        capture_flag = true;
    }

    void snap_h265_yuv() {
        capture_flag = true;
    }

    void show_jpeg(int decoder_id, int favorite_index, int w, int h) {
    }

    /**
     * Forwards the three planes to the interface, passing w and h for both the image and the
     * display size.
     */
    void show_yuv(int decoder_id, int favorite_index, byte[] yuv_y_data, int yuv_y_offset, int yuv_y_data_size, int y_line_size, byte[] yuv_u_data, int yuv_u_offset, int yuv_u_data_size, int u_line_size,
                  byte[] yuv_v_data, int yuv_v_offset, int yuv_v_data_size, int v_line_size, int w, int h, int display_width, int display_height) {
        stream_server_interface.show_yuv(
                decoder_id,
                favorite_index,
                yuv_y_data, yuv_y_offset, yuv_y_data_size, y_line_size,
                yuv_u_data, yuv_u_offset, yuv_u_data_size, u_line_size,
                yuv_v_data, yuv_v_offset, yuv_v_data_size, v_line_size,
                w, h, w, h);
    }

    /**
     * A nonzero value replaces the measured rate at the next key frame in add_stream; 0 returns to
     * measuring.
     */
    void SetFPS(int fps) {
        info_fps = fps;
    }

    /**
     * Converts planar 4:2:0 with separate line sizes into RGBA, four bytes per pixel with alpha
     * 255, so rgb needs w * h * 4 bytes. Each 2 x 2 block of luma shares one U and one V sample.
     */
    void YUV420toRGB(byte[] yuv_y_data, int yuv_y_offset, int y_line_size, byte[] yuv_u_data, int yuv_u_offset, int u_line_size, byte[] yuv_v_data, int yuv_v_offset, int v_line_size, int w, int h, byte[] rgb) {
        int rgb_index = 0;
        float r = 0, g = 0, b = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y_value = yuv_y_data[j * y_line_size + i] & 0xff;
                int u_value = yuv_u_data[(j / 2) * u_line_size + (i / 2)] & 0xff;
                int v_value = yuv_v_data[(j / 2) * v_line_size + (i / 2)] & 0xff;
                // Full-range BT.601 conversion. With Y 100, U 128, V 200: r = 100 + 1.402 * 72 =
                // 200.9, g = 100 - 0.714 * 72 = 48.6, b = 100, stored as 200, 48, 100 after
                // truncation.
                r = (float) (y_value + 1.402 * (v_value - 128));
                g = (float) (y_value - 0.344 * (u_value - 128) - 0.714 * (v_value - 128));
                b = (float) (y_value + 1.772 * (u_value - 128));

                // Clamping is needed because a float above 255 cast to byte wraps: 300 would
                // become 44.
                if (r < 0)
                    r = 0;
                else if (r > 255)
                    r = 255;
                if (g < 0)
                    g = 0;
                else if (g > 255)
                    g = 255;
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;
                // The byte order R, G, B, A matches the in-memory layout of an ARGB_8888 bitmap,
                // which is how the JPEG tasks load these arrays with copyPixelsFromBuffer.
                rgb[rgb_index++] = (byte) r;
                rgb[rgb_index++] = (byte) g;
                rgb[rgb_index++] = (byte) b;
                rgb[rgb_index++] = (byte) 255;
            }
        }
    }

    boolean get_start_flag() {
        return start_flag;
    }

    /**
     * Writes the given bytes unchanged; the stream closes in finally even if the write fails, and
     * an IOException is only printed, so the caller cannot tell that the file was not written.
     */
    void save_jpeg(String filename, byte[] data, int length) {

        try {
            FileOutputStream outputStream = new FileOutputStream(filename);
            try {
                outputStream.write(data, 0, length);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats capture_yuv_byte_array as RGBA pixels of capture_image_width x capture_image_height
     * and writes them as a quality-100 JPEG to params[0]; at 720 x 480 the array must hold
     * 1,382,400 bytes. The array is nulled afterwards, so a second run without new data writes
     * nothing.
     */
    class SaveRGBJpegTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                if (capture_yuv_byte_array != null) {
                    FileOutputStream outputStream = new FileOutputStream(params[0]);
                    Bitmap bmp = Bitmap.createBitmap(capture_image_width, capture_image_height, Bitmap.Config.ARGB_8888);
                    ByteBuffer buf = ByteBuffer.wrap(capture_yuv_byte_array);
                    bmp.copyPixelsFromBuffer(buf);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    capture_yuv_byte_array = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Builds path + timestamp + .jpg and, if that file exists, tries the suffixes -01 up to -29;
     * if all 30 names exist, the last candidate is returned even though it exists. The path is
     * joined without a separator, so it must end with one.
     */
    String get_capture_filename(String path) {
        String name = "";
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        for (int i = 0; i < 30; i++) {
            if (i == 0) {
                name = path + sdFormat.format(date) + ".jpg";
            } else {
                name = String.format("%s%s-%02d.jpg", path, sdFormat.format(date), i);
            }
            File file = new File(name);
            if (!file.exists()) {
                break;
            }
        }
        return name;
    }

    /**
     * Makes sure the capture folder under external storage exists, creating DCIM first because
     * mkdir creates only one level, then returns an unused file name in it.
     */
    public String get_capture_path() {
        String filePath = Environment.getExternalStorageDirectory() + "/DCIM/ExampleCamera/";
        File dcimFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/");
        if (!dcimFile.exists()) {
            dcimFile.mkdir();
        }
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        return get_capture_filename(filePath);
    }

    /**
     * Converts a 4:2:0 frame whose chroma follows the Y plane as interleaved byte pairs; the first
     * byte of each pair is read as U and the second as V. The chroma row stride is width because
     * each row holds width / 2 pairs: pixel (5, 3) reads U at frameSize + width + 4. rgb must hold
     * width * height * 4 bytes.
     */
    void YUVNV21toRGB(byte[] data, int width, int height, byte[] rgb) {
        final int frameSize = width * height;
        final int uvStride = width / 2;
        final int nv12Pos = frameSize;
        for (int x = 0; x < 4; x++) {
            for (int z = 0; z < 4; z++) {
            }
        }
        int rgb_index = 0;
        float r = 0, g = 0, b = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y_value = data[0 + j * width + i];
                // Adding 256 turns the signed Java byte into its unsigned value, as the & 0xff
                // masks do in the other converters.
                y_value = y_value < 0 ? (y_value + 256) : y_value;
                // interleaved chroma plane after the Y plane
                int u_value = data[nv12Pos + ((j / 2) * width + (i / 2) * 2)];
                u_value = u_value < 0 ? (u_value + 256) : u_value;
                int v_value = data[nv12Pos + ((j / 2) * width + (i / 2) * 2) + 1];
                v_value = v_value < 0 ? (v_value + 256) : v_value;
                r = (float) (y_value + 1.402 * (v_value - 128));
                g = (float) (y_value - 0.344 * (u_value - 128) - 0.714 * (v_value - 128));
                b = (float) (y_value + 1.772 * (u_value - 128));

                if (r < 0)
                    r = 0;
                else if (r > 255)
                    r = 255;
                if (g < 0)
                    g = 0;
                else if (g > 255)
                    g = 255;
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;
                rgb[rgb_index++] = (byte) r;
                rgb[rgb_index++] = (byte) g;
                rgb[rgb_index++] = (byte) b;
                rgb[rgb_index++] = (byte) 255;
            }
        }
    }

    /**
     * Same conversion for a single I420 array: U starts at width * height and V a quarter-frame
     * later, both with stride width / 2, so for 4 x 2 U is at 8 and V at 10. colume_index runs
     * over rows, 0 to height - 1, and row_index over columns.
     */
    void YUV420toRGB(byte[] data, int width, int height, byte[] rgb) {
        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;
        final int uPos = frameSize;          //frameSize is Y length
        final int vPos = frameSize + qFrameSize;   // frameSize + (frameSize >> 2)
        final int uvStride = width / 2;

        int yDataOffset = 0;
        float r, g, b;
        int rgb_index = 0;
        for (int colume_index = 0; colume_index < height; colume_index++) {
            for (int row_index = 0; row_index < width; row_index++) {
                int y_data = 0;
                y_data = (data[yDataOffset + (colume_index * width) + row_index] & 0xff);
                int u_value = (data[uPos + (colume_index / 2) * uvStride + (row_index / 2)] & 0xff);
                int v_value = (data[vPos + (colume_index / 2) * uvStride + (row_index / 2)] & 0xff);
                //Yuv Convert
                r = (float) (y_data + 1.402 * (v_value - 128));
                g = (float) (y_data - 0.344 * (u_value - 128) - 0.714 * (v_value - 128));
                b = (float) (y_data + 1.772 * (u_value - 128));

                if (r < 0) {
                    r = 0;
                } else if (r > 255) {
                    r = 255;
                }
                if (g < 0) {
                    g = 0;
                } else if (g > 255) {
                    g = 255;
                }
                if (b < 0) {
                    b = 0;
                } else if (b > 255) {
                    b = 255;
                }
                rgb[rgb_index++] = (byte) r;
                rgb[rgb_index++] = (byte) g;
                rgb[rgb_index++] = (byte) b;
                rgb[rgb_index++] = (byte) 255;
            }
        }
    }

    /**
     * VideoRecFirstFlag makes the decode thread hold off copying until add_stream sees the next
     * key frame, so a recording starts on a key frame.
     */
    void set_video_rec_on() {
        VideoRecFirstFlag = true;
        VideoRecFlag = true;
    }

    /**
     * The recording thread keeps releasing slots after this but no longer writes them, so frames
     * still queued are discarded.
     */
    void set_video_rec_off() {
        VideoRecFlag = false;
    }

    /**
     * The recording writers are keyed by ffmpeg_decode_id; the fixed values 1000 and 0 are passed
     * through unchanged, as in avi_create.
     */
    void mp4_create(String path, int image_width, int image_height, float video_codec_type, int audio_codec_type, int audio_rate) {
        ffmpeg_decoder.mp4_create(ffmpeg_decode_id, path, image_width, image_height, video_codec_type, audio_codec_type, 1000, 0, audio_rate);
    }

    void mp4_close() {
        ffmpeg_decoder.mp4_close(ffmpeg_decode_id);
    }

    void mp4_write_audio(byte[] data, int len) {
        ffmpeg_decoder.mp4_write_audio(ffmpeg_decode_id, data, len);
    }

    void avi_create(String path, int image_width, int image_height, float video_codec_type, int audio_codec_type, int audio_rate) {
        ffmpeg_decoder.avi_create(ffmpeg_decode_id, path, image_width, image_height, video_codec_type, audio_codec_type, 1000, 0, audio_rate);
    }

    void avi_close() {
        ffmpeg_decoder.avi_close(ffmpeg_decode_id);
    }

    void avi_write_audio(byte[] data, int len) {
        ffmpeg_decoder.avi_write_audio(ffmpeg_decode_id, data, len);
    }

    int get_image_width() {
        return image_width[0];
    }

    int get_image_height() {
        return image_height[0];
    }

    /**
     * Prefers the group-length estimate from add_stream, then the measured stream_fps, and falls
     * back to 20 when neither has a value.
     */
    float get_fps() {
        if (backup_backup_fps == 0) {
            if (stream_fps > 0) {
                return stream_fps;
            }
            return 20;
        }
        return backup_backup_fps;
    }

    /**
     * Rate used for recording; it starts at DISPLAY_FPS, and add_stream raises it or replaces it
     * with a measured or SetFPS rate.
     */
    float video_rec_fps;

    /**
     * Any value other than -1 makes decode_init and decode_exit drive the hardware decoder.
     */
    void set_decoder_id(int id) {
        stream_decode_id = id;
    }

    /**
     * Passes the Surface and previewWidth to the hardware decoder, only when a decoder id has been
     * set.
     */
    public void decode_init(int previewWidth, Surface surface) {
        if (stream_decode_id != -1) {
            h264_media_codec.init(surface, previewWidth);
        }
    }

    /**
     * Releases each decoder whose id is not -1.
     */
    public void decode_exit() {
        if (stream_decode_id != -1) {
            h264_media_codec.exit();
        }
        if (ffmpeg_decode_id != -1) {
            ffmpeg_decoder.exit(ffmpeg_decode_id);
        }
    }

    /**
     * Converts capture_yuv_byte_array with YUVNV21toRGB before compressing: a 720 x 480 capture
     * needs 518,400 input bytes and produces 1,382,400 RGBA bytes. Like the RGB task it nulls the
     * array after writing.
     */
    class SaveYuvJpegTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                if (capture_yuv_byte_array != null) {
                    FileOutputStream outputStream = new FileOutputStream(params[0]);
                    byte[] rgbaData = new byte[capture_image_width * capture_image_height * 4];
                    YUVNV21toRGB(capture_yuv_byte_array, capture_image_width, capture_image_height, rgbaData);
                    Bitmap bmp = Bitmap.createBitmap(capture_image_width, capture_image_height, Bitmap.Config.ARGB_8888);
                    ByteBuffer buf = ByteBuffer.wrap(rgbaData);
                    bmp.copyPixelsFromBuffer(buf);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    capture_yuv_byte_array = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
