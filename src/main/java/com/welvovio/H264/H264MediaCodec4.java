/*
 * Wraps an Android MediaCodec decoder for AVC or HEVC. init creates, configures and starts it,
 * with output going to a Surface or to ByteBuffers. decode then queues at most one packet and
 * drains at most one output buffer per call. stop and exit clear the volatile init_flag, then wait
 * up to about three seconds for decode_lock, which decode holds while it runs, before stopping or
 * releasing the codec. decode rechecks init_flag between its steps so it can return early.
 * getDataFromImage repacks Image planes into an I420 or NV21 array.
 */
package com.welvovio.H264;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * MediaCodec硬解码模块
 */
public class H264MediaCodec4 {
    private static final boolean VERBOSE = true;
    private static final String TAG = "H264MediaCodec";
    private static final int COLOR_FormatI420 = 1;
    private static final int COLOR_FormatNV21 = 2;
    // 硬件解码保存图片格式 I420(yyyy yyyy uu vv)  or  NV21(yyyy yyyy vu vu)  or  JPEG格式
    public static final int FILE_TypeI420 = 1;
    public static final int FILE_TypeNV21 = 2;
    public static final int FILE_TypeJPEG = 3;

    static int decoder_id=0;
    MediaCodec  mediaCodec = null;
    /**
     * Size written into the configure format only; decode reports the real frame size from the
     * codec's output format.
     */
    int         image_width = 1920;
    int         image_height = 1080;

    /**
     * Becomes true only after start succeeds. stop and exit clear it before they wait, so a decode
     * running on another thread returns -1 at its next check.
     */
    volatile boolean     init_flag = false;
    /**
     * Presentation timestamp for queued packets. It starts at 0 and grows by 100 for each accepted
     * packet, not from a clock.
     */
    int         time = 0;
    /**
     * Sets the input-buffer wait in decode to 1000000 / fps microseconds.
     */
    int         fps = 25;

    Surface     surface = null;
    boolean     surface_decode_mode = false;

    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    ByteBuffer inputBuffer;
    ByteBuffer outputBuffer;
    String mine = MediaFormat.MIMETYPE_VIDEO_AVC;

    boolean write_flag = false;

    MediaFormat mediaFormat;

    /**
     * Held true by decode from just before the first dequeue until it returns; stop and exit poll
     * it.
     */
    volatile boolean decode_lock = false;

    /**
     * 硬解码器初始化
     * @param s : Surface画板
     * @param type : 1表示HEVC, 其他表示AVC
     */
    public void init(Surface s, int type){
        decoder_id++;
        if(type==1)
          mine = MediaFormat.MIMETYPE_VIDEO_HEVC;
        else
         mine = MediaFormat.MIMETYPE_VIDEO_AVC;
        // If creation throws, mediaCodec keeps its earlier value (null on a first init). With
        // null, nothing is configured and init_flag is not set.
        try {
            mediaCodec = MediaCodec.createDecoderByType(mine);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mine, image_width, image_height);
        if(mediaCodec != null) {
            surface = s;
            try {
                if(surface != null)
                {
                    mediaCodec.configure(mediaFormat, surface, null, 0);
                    surface_decode_mode = true;
                }
                else {
                    mediaCodec.configure(mediaFormat, null, null, 0);
                    surface_decode_mode = false;
                }
            }catch (IllegalArgumentException e){
                e.printStackTrace();
                surface_decode_mode = false;
                // A failed configure returns before start, so this call does not set init_flag.
                return;
            }
            mediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mediaCodec.start();
            init_flag = true;
        }
    }

    /**
     * 硬解码函数
     * @param in : 待解码的数据流
     * @param inLen : 待解码数据流的长度
     * @param out : 解码后返回的输出数据
     * @param outLen : 未使用
     * @param w : 解码后图片的宽
     * @param h : 解码后图片的高
     * @param cf : 解码后图片的格式(详细返回值参考MediaCodecInfo.CodecCapabilities)
     * @param flag : Surface模式下是否仍拷贝输出数据到out
     * @return : 0表示成功, -1表示失败或无输出, -2表示暂时没有输出数据
     */
    public int decode(byte[] in, int inLen, byte[] out, long outLen, int[] w, int[] h, int[] cf, boolean flag)
    {
        // Ends as 0 only when this call queued input.
        int dataSize = -1;
        if(!init_flag)
            return dataSize;
        if(mediaCodec == null)
            return  dataSize;
        if(!init_flag)
            return dataSize;
        // In Surface mode a null or no-longer-valid Surface ends the call before any input is
        // queued.
        if(surface_decode_mode)
        {
            if( surface == null )
                return  dataSize;
            if (surface.isValid() == false)
                return  dataSize;
        }
        // From here on, each return path clears decode_lock first; a path that missed it would
        // make stop and exit wait the full three seconds.
        decode_lock = true;
        long TIMEOUT_U = 0;
        // Example: fps 25 gives 40000 us and fps 60 gives 16666 us; values outside 1..240 fall
        // back to 40000.
        if(fps > 0 && fps <= 240)
            TIMEOUT_U = 1000000/fps;
        else
            TIMEOUT_U = 1000000/25; //40ms
        try {
            if(mediaCodec != null) {
                // Up to three attempts to get an input buffer. At fps 25 the worst case waits 40 +
                // 40 + 25 = 105 ms before the packet goes unqueued.
                inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_U); //输入数据从队列中申请索引
                if(inputBufferIndex < 0)  //若输入队列无缓存空间，尝试等待一次时间
                    inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_U);
                if(inputBufferIndex < 0)  //若输入队列无缓存空间，再次尝试等待一次时间
                    inputBufferIndex = mediaCodec.dequeueInputBuffer(25000);
            }
        }catch (IllegalStateException e){
            decode_lock = false;
            return dataSize = -1;
        }
        //输入数据
        if(inputBufferIndex >= 0)
        {
            if(!init_flag)
            {
                decode_lock = false;
                return dataSize = -1;
            }
            //申请输入缓存
            if(mediaCodec != null) {
                try {
                    inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                    // in must hold at least inLen bytes; a packet larger than the codec's input
                    // buffer is dropped and the call returns -1.
                    inputBuffer.put(in, 0, inLen);
                }catch (IllegalStateException e){
                    decode_lock = false;
                    return dataSize = -1;
                }catch (BufferOverflowException e){
                    // A dequeued input buffer must be queued to return it to the codec, so the
                    // oversized packet is replaced by an empty one of size 0.
                    try {
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, time, 0);
                    }catch (IllegalStateException e2){
                        e2.printStackTrace();
                    }
                    decode_lock = false;
                    return dataSize = -1;
                }
            }

            if(!init_flag)
            {
                decode_lock = false;
                return dataSize = -1;
            }
            try {
                if(mediaCodec !=null) {
                    if(init_flag)
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, inLen, time, 0);
                }

            }catch (IllegalStateException e){
                decode_lock = false;
                return dataSize = -1;
            }
            // Packets get timestamps 0, 100, 200 and so on; dataSize 0 marks that this call's
            // input was accepted.
            time += 100;
            dataSize = 0;
        }

        //读取输出数据
        int dl = -1;
        // Output is drained both after queuing and when no input buffer was free; in the second
        // case dataSize is still -1.
        if(!init_flag)
        {
            decode_lock = false;
            return dataSize = -1;
        }
        if(surface_decode_mode)
        {
            if( surface == null )
            {
                decode_lock = false;
                return  dataSize = -1;
            }

            if (surface.isValid() == false)
            {
                decode_lock = false;
                return  dataSize = -1;
            }
        }
        try {
            // Timeout 0 makes this poll non-blocking, so a frame may come out several calls after
            // its packet went in.
            if(mediaCodec != null)
                outputBufferIndex =  mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }catch (IllegalStateException e){
            e.printStackTrace();
            decode_lock = false;
            return dataSize = -1;
        }
        if(!init_flag)
        {
            decode_lock = false;
            return dataSize = -1;
        }
        // Results: format or buffers changed give -1, no output yet gives -2, and a real buffer
        // index gives 0.
        switch (outputBufferIndex){
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if(mediaCodec != null) {
                    output_format = mediaCodec.getOutputFormat();
                    int width = output_format.getInteger(MediaFormat.KEY_WIDTH);
                    int height = output_format.getInteger(MediaFormat.KEY_HEIGHT);
                    int color_format = output_format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                dl = -2;  //暂无输出数据
                break;
            default:  //有输出数据
                if(outputBufferIndex < 0)
                    break;
                if(!init_flag)
                {
                    decode_lock = false;
                    return dataSize = -1;
                }

                // Copies when no Surface is used or flag asks for the data, also on a call whose
                // input was not accepted. out must hold at least bufferInfo.size bytes.
                if(!surface_decode_mode || flag) {
                    if (mediaCodec != null) {
                        try {
                            outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                            // position and limit restrict the copy to the valid bytes. A tightly
                            // packed 1920x1080 4:2:0 frame would be 1920 * 1080 * 3 / 2 = 3110400
                            // bytes.
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            outputBuffer.get(out, 0, bufferInfo.size);
                        }catch (IllegalStateException e){
                            decode_lock = false;
                            return dataSize = -1;
                        }
                    }
                }

                if(!init_flag)
                {
                    decode_lock = false;
                    return  dataSize = -1;
                }
                //输入成功时读取输出格式
                if(dataSize != -1) {
                    // So w, h and cf are filled only when this call also queued input; a frame
                    // drained without new input returns 0 with them unchanged.
                    if (mediaCodec != null) {
                        MediaFormat format = mediaCodec.getOutputFormat();
                        int width = format.getInteger("width");
                        int height = format.getInteger("height");
                        int color_format = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        //从输出缓存中拿到实际的图片格式信息
                        w[0] = width;
                        h[0] = height;
                        cf[0] = color_format;
                    }
                }
                if(!init_flag)
                {
                    decode_lock = false;
                    return dataSize = -1;
                }
                // Each dequeued output buffer must be released or the codec runs out of them. With
                // render true the frame is shown on the Surface; without a Surface the buffer is
                // simply returned.
                if(mediaCodec != null)
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                dl = 0;
                break;
        }
        decode_lock = false;
        return dl;
    }

    //解码线程停止
    public void stop(){
        // Clears init_flag first, then sleeps up to three times for 1 second while decode_lock is
        // set, and then stops the codec anyway. The codec is not released, and decode returns -1
        // until init runs again.
        if(init_flag) {
            init_flag = false;
            //等待正在进行的解码结束, 最多3次
            int err_count = 0;
            do {
                if (decode_lock == false)
                    break;
                err_count++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (err_count < 3);
            //停止
            try {
                if (mediaCodec != null)
                    mediaCodec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    //解码器退出
    public void exit(){
        // Same wait as stop, but release runs whenever mediaCodec exists, even after an earlier
        // stop has already cleared init_flag.
        if(init_flag)
        {
            init_flag = false;
            //等待正在进行的解码结束, 最多3次
            int err_count = 0;
            do{
                if(decode_lock==false)
                    break;
                err_count++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }while(err_count < 3);
            //停止
            try{
                if(mediaCodec != null)
                    mediaCodec.stop();
            }catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
        try{
            if(mediaCodec != null)
                mediaCodec.release();
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //解码器清屏
    public void clear_screen() {

    }

    MediaFormat output_format;
    int inputBufferIndex;
    int outputBufferIndex;

    //数据转换函数
    Rect crop;
    int format;
    int width;
    int height;
    int channelOffset;
    int outputStride;

    Image.Plane[] planes;
    ByteBuffer buffer;
    int rowStride;
    int pixelStride;
    int shift;
    int w, h;
    int row;
    /**
     * Reused row buffer, grown only when the luma row stride exceeds its length.
     */
    byte[] rowData = null;
    int index;
    /**
     * Copies the crop area of an Image into out as luma followed by chroma, treating planes 1 and
     * 2 as half size in both directions. A null image leaves out untouched, and out must hold
     * width * height * 3 / 2 bytes.
     */
    private void getDataFromImage(Image image, int mFilePictureType, byte[] out)
    {
        if (image == null) {
            return;
        }
        crop = image.getCropRect();
        format = image.getFormat();
        width = crop.width();
        height = crop.height();
        planes = image.getPlanes();

        //行缓存不足时重新分配
        if ((rowData == null) || (rowData.length < planes[0].getRowStride())) {
            rowData = new byte[planes[0].getRowStride()];
        }
        //按格式输出YUV数据
        channelOffset = 0;
        outputStride = 1;
        for (index = 0; index < planes.length; index++) {
            switch (index) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                // For a type other than I420 or NV21, including FILE_TypeJPEG, channelOffset and
                // outputStride carry over from the previous plane, so the planes land back to back
                // with stride 1.
                case 1:
                    // Example for a 1920x1080 crop: I420 puts U at 2073600 and V at 2592000. NV21
                    // writes V from 2073600 and U from 2073601, each to every second byte, giving
                    // VUVU.
                    if (mFilePictureType == FILE_TypeI420) {
                        channelOffset = width * height;
                        outputStride = 1;
                    } else if (mFilePictureType == FILE_TypeNV21) {
                        channelOffset = width * height + 1;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    if (mFilePictureType == FILE_TypeI420) {
                        channelOffset = (int) (width * height * 1.25);
                        outputStride = 1;
                    } else if (mFilePictureType == FILE_TypeNV21) {
                        channelOffset = width * height;
                        outputStride = 2;
                    }
                    break;
            }
            buffer = planes[index].getBuffer();
            rowStride = planes[index].getRowStride();
            pixelStride = planes[index].getPixelStride();
            // For a 1920x1080 crop the chroma planes cover 960x540 samples.
            shift = (index == 0) ? 0 : 1;
            w = width >> shift;
            h = height >> shift;
            buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (row = 0; row < h; row++) {
                int length;
                if (pixelStride == 1 && outputStride == 1) {
                    length = w;
                    //编码格式不变, 连续读
                    buffer.get(out, channelOffset, length);
                    channelOffset += length;
                } else {
                    //pixelStride或outputStride不为1, 逐像素拷贝
                    length = (w - 1) * pixelStride + 1;
                    // Only bytes up to the last needed sample are read, (w - 1) * pixelStride + 1,
                    // e.g. 1919 for w 960 and pixelStride 2. The last row of an interleaved plane
                    // can end before w * pixelStride bytes.
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w; col++) {
                        //同样拿数据, 单位是pixelStride*i
                        out[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }
                // Skips the row padding to reach the next row start. This is not done after the
                // last row, since it could move past the buffer limit.
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }
    }

    /**
     * Accepts 1 to 120; other values are ignored and the previous rate stays.
     */
    public void SetFPS(int fps){
        if(fps > 0 && fps <= 120)
            this.fps = fps;
    }
}
