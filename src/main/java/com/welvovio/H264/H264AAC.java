/*
 * Wraps an Android MediaCodec AAC decoder. decode_begin builds a two-byte AudioSpecificConfig from
 * profile, frequency index and channel configuration, then configures and starts the codec; decode
 * feeds one packet and collects at most one output buffer; decode_end stops and releases it.
 * init_flag makes decode return -1 outside a begin/end pair. parser_ADTS separately unpacks a
 * 7-byte ADTS header into adts_header and returns the frame's payload length.
 */
package com.welvovio.H264;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class H264AAC
{
    private static final String TAG = "[H264AAC]";
    MediaCodec mediaCodec = null;
    String MIME_TYPE_AUDIO = MediaFormat.MIMETYPE_AUDIO_AAC;    //设置编码格式
    MediaFormat mediaFormat = null;
    int AUDIO_SAMPLE_RATE = 8000;    //设置采样率
    int AUDIO_CHANNEL_COUNT = 1; //设置通道数
    int AUDIO_AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    int AUDIO_BIT_RATE = 128000;    //设置比特率
    /**
     * Scratch state reused by every decode call.
     */
    int inputBufferIndex;
    int outputBufferIndex;
    int outBitsSize;
    ByteBuffer inputBuffer;
    ByteBuffer outputBuffer;
    MediaCodec.BufferInfo bufferInfo = null;
    boolean init_flag = false;
    ADTS_header adts_header =  null;
    int audio_rate = 8000;

    void decode_begin(int profile, int frequency, int channel_configuration)
    {
        Log.d(TAG, "##########" + "decode_begin ");

        // The MediaFormat always uses the fixed AUDIO_SAMPLE_RATE and AUDIO_CHANNEL_COUNT fields;
        // the actual stream parameters reach the codec through csd-0.
        mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE_AUDIO, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL_COUNT);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, AUDIO_AAC_PROFILE);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
        // The first byte holds the 5-bit object type (profile + 1) and the top 3 bits of the 4-bit
        // frequency index; e.g. profile 1 and index 11 give (2 << 3) | 5 = 0x15.
        byte byte1 = (byte)(((profile + 1) << 3) | (frequency >> 1));
        // Subtraction binds tighter than &, so the mask is 0x80 and keeps the index's low bit as
        // the top bit, with the channel count in bits 3 to 6; index 11 and channel 1 give 0x80 |
        // 0x08 = 0x88.
        byte byte2 = (byte)((byte)(frequency << 7 & 0xFF - 0x7F) | (channel_configuration << 3));
        ByteBuffer csd = ByteBuffer.wrap(new byte[]{byte1, byte2});
        mediaFormat.setByteBuffer("csd-0", csd);
        Log.d(TAG, String.format("profile %d frequency %d channel %d byte1 %x byte2 %x", profile , frequency, channel_configuration, byte1, byte2));

        //创建解码器
        try
        {
            mediaCodec = MediaCodec.createDecoderByType(MIME_TYPE_AUDIO);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        //设置参数，启动解码
        mediaCodec.configure(mediaFormat, null, null, 0);
        mediaCodec.start();

        // One BufferInfo is kept across begin/end cycles and refilled by each dequeueOutputBuffer.
        if(bufferInfo == null)
        {
            bufferInfo = new MediaCodec.BufferInfo();
        }

        init_flag = true;
    }

    void decode_end()
    {
        Log.d(TAG, "##########" + "aac decode_end ");

        // Stopping happens once per begin; a second decode_end call, or one before any begin, does
        // nothing.
        if(init_flag)
        {
            init_flag = false;
            try
            {
                mediaCodec.stop();
                mediaCodec.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the number of PCM bytes copied to the start of out, 0 when the codec has no output
     * ready yet or an error is caught, and -1 when no decoder is running.
     */
    int decode(byte[] data, int offset, int size, byte[] out, int out_offset, int out_size)
    {
        int ret_value = 0;

        if(mediaCodec == null)
        {
            return -1;
        }
        if(!init_flag)
        {
            return -1;
        }

        try
        {
            //-1表示一直等待；0表示不需要等待 ;大于0表示等待微秒数
            inputBufferIndex = mediaCodec.dequeueInputBuffer(-1); //所有时间单位均为微秒。
            if(inputBufferIndex >= 0)
            {
                inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                // The whole array is copied into the codec buffer, and the offset and size given
                // to queueInputBuffer select the valid part, so an offset of 7 skips an ADTS
                // header in place.
                inputBuffer.put(data);
                mediaCodec.queueInputBuffer(inputBufferIndex, offset, size, 0, 0);
            }
            try
            {
                //根据bufferInfo尝试取得解码后的数据
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0); //所有时间单位均为微秒。
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                Log.e(TAG, "IllegalStateException dequeueOutputBuffer " + e.getMessage());
                return -1;
            }

            if(outputBufferIndex >= 0)
            {
                outBitsSize = bufferInfo.size;
                outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                // The buffer's position and limit are set from bufferInfo so that only the decoded
                // region is copied.
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + outBitsSize);
                outputBuffer.get(out, 0, outBitsSize);
                ret_value = outBitsSize;
                mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
            }
        }
        catch(Throwable e)
        {
            Log.d(TAG, "##########" + "decode error");
            e.printStackTrace();
        }

        return ret_value;
    }

    class ADTS_header
    {
        int syncword;
        int mpeg_id;
        int layer;
        int protection_absent;
        int profile;
        int sampling_frequency_index;
        int private_bit;
        int channel_configuration;
        int original_copy;
        int home;
        int copy_right_identification_bit;
        int copy_right_identification_start;
        int aac_frame_length;
        int adts_buffer_fullness;
        int number_of_raw_data_blocks_in_frame;
    }

    /**
     * Expects at least 7 bytes. It returns aac_frame_length minus the 7 header bytes, or -7 when
     * byte 0 is not 0xFF or byte 6 is not 0xFC.
     */
    int parser_ADTS(byte[] data)
    {
        int ret_value = 0;

        if(adts_header == null)
        {
            adts_header = new ADTS_header();
        }

        // Bytes are copied as signed ints, so the fields below mask with 0xFF wherever a high bit
        // matters.
        int[] pp = new int[7];
        int i = 0;
        for(i = 0; i < 7; i++)
        {
            pp[i] = data[i];
        }

        //syncword
        adts_header.syncword = ((pp[0] & 0xFF) << 4) + ((pp[1] & 0xF0) >> 4);

        //ID
        adts_header.mpeg_id = (pp[1] & 0x08) >> 3;

        //Layer
        adts_header.layer = (pp[1] & 0x06) >> 1;

        //protection_absent
        adts_header.protection_absent = (pp[1] & 0x01);

        //profile
        adts_header.profile = (pp[2] & 0xC0) >> 6;

        //sampling_frequency_index
        adts_header.sampling_frequency_index = (pp[2] & 0x3C) >> 2;

        //private_bit
        adts_header.private_bit = (pp[2] & 0x02) >> 1;

        //channel_configuration
        adts_header.channel_configuration = ((pp[2] & 0x01) << 2) + ((pp[3] & 0xC0) >> 6);

        //original/copy
        adts_header.original_copy = (pp[3] & 0x20) >> 5;

        //home
        adts_header.home = (pp[3] & 0x10) >> 4;

        //copy_right_identification_bit
        adts_header.copy_right_identification_bit = (pp[3] & 0x08) >> 3;

        //copy_right_identification_start
        adts_header.copy_right_identification_start = (pp[3] & 0x04) >> 2;

        //aac_frame_length
        adts_header.aac_frame_length = ((pp[3] & 0x03) << 11) + ((pp[4] & 0xFF) << 3) + ((pp[5] & 0xE0) >> 5);

        //adts_buffer_fullness
        adts_header.adts_buffer_fullness = ((pp[5] & 0x1F) << 6) + ((pp[6] & 0xFC) >> 2);

        //number_of_raw_data_blocks_in_frame
        adts_header.number_of_raw_data_blocks_in_frame = (pp[6] & 0x03);

        // -1 and -4 are the signed forms of 0xFF and 0xFC.
        if((pp[0] == -1) && (pp[6] == -4))
        {
            // E.g. bytes 3, 4 and 5 of 0x80, 0x10 and 0x3F give 0 + 128 + 1 = 129, so the method
            // returns 122.
            ret_value = ((data[3] & 0x03) << 11) + ((data[4] & 0xff) << 3) + ((data[5] & 0xe0) >> 5);
        }

        return ret_value - 7;
    }
}
