/*
 * Plays camera audio through an AudioTrack and captures microphone audio through an AudioRecord,
 * both as 16-bit mono PCM. decode_audio turns incoming packets into PCM in a reused audiobuffer:
 * G.711 mu-law is decoded here, ADPCM by the StaticServer x2 library, and AAC by an H264AAC
 * instance. That decoder is restarted with every AudioTrack. When rec_wav_flag is set, played PCM
 * is also written to a WAV file through H264RecWav.
 */
package com.welvovio.H264;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

class H264Audio
{
    private final String TAG = "[H264Audio]";
    AudioTrack audioTrack = null;
    /**
     * Playback rate in Hz, replaced by audio_init and reset_audio_rate.
     */
    int frequency = 8000;
    int rec_frequency = 8000;
    int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;

    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public int get_audio_rate()
    {
        return frequency;
    }
    //##########################################################
    //rec
    boolean rec_wav_flag = false;
    H264RecWav rec = new H264RecWav();
    AudioRecord audioRecord = null;
    int rec_channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    int recBufSize;
    byte[] rec_data = null;
    boolean rec_flag = false;
    H264AAC h264_aac = new H264AAC();

    /**
     * Restarts capture at the new rate only when a recorder exists, then restarts playback, then
     * restarts the AAC decoder.
     */
    void reset_audio_rate(int _frequency)
    {
        frequency = _frequency;

        if(audioRecord != null)
        {
            rec_stop();
            rec_exit();
            rec_init(_frequency);
            rec_start();
        }

        audio_stop();
        audio_init(_frequency);
        audio_play();
        // audio_init has just started the decoder with index 11; it is stopped here so that it can
        // be restarted with the index that matches the new rate.
        h264_aac.decode_end();

        // Maps the rate to its ADTS sampling-frequency index; a rate not listed keeps 11, the 8000
        // Hz entry.
        int sampling_frequency_index = 11;
        switch(_frequency)
        {
            case 96000: // 96000 Hz
                sampling_frequency_index = 0;
                break;
            case 88200: // 88200 Hz
                sampling_frequency_index = 1;
                break;
            case 64000: // 64000 Hz
                sampling_frequency_index = 2;
                break;
            case 48000: // 48000 Hz
                sampling_frequency_index = 3;
                break;
            case 44100: // 44100 Hz
                sampling_frequency_index = 4;
                break;
            case 32000: // 32000 Hz
                sampling_frequency_index = 5;
                break;
            case 24000: // 24000 Hz
                sampling_frequency_index = 6;
                break;
            case 22050: // 22050 Hz
                sampling_frequency_index = 7;
                break;
            case 16000: // 16000 Hz
                sampling_frequency_index = 8;
                break;
            case 12000: // 12000 Hz
                sampling_frequency_index = 9;
                break;
            case 11025: // 11025 Hz
                sampling_frequency_index = 10;
                break;
            case 8000: //  8000 Hz
                sampling_frequency_index = 11;
                break;
            case 7350: //  7350 Hz
                sampling_frequency_index = 12;
                break;
        }

        // E.g. 16000 Hz gives index 8, so the codec config bytes become 0x14 and 0x08.
        h264_aac.decode_begin(1, sampling_frequency_index, 1);
    }

    void audio_init(int _frequency)
    {
        frequency = _frequency;
        int buffsize = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        // If the minimum buffer size query fails, no AudioTrack is created and the decoder is not
        // started, so playback and writes do nothing until the next init.
        if((buffsize != AudioTrack.ERROR_BAD_VALUE) && (buffsize != AudioTrack.ERROR))
        {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration, audioEncoding, buffsize, AudioTrack.MODE_STREAM);

            if(rec_wav_flag)
            {
                rec.rec_start("/mnt/sdcard/Download/tmp.wav");
            }

            h264_aac.decode_begin(1, 11, 1);
        }
    }

    void audio_stop()
    {
        if(rec_wav_flag)
        {
            rec.rec_stop();
        }

        if(audioTrack != null)
        {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        h264_aac.decode_end();
    }

    void audio_play()
    {
        if(audioTrack != null)
        {
            audioTrack.play();
        }
    }

    void rec_init(int sampleRateInHz)
    {
        try
        {
            rec_frequency = sampleRateInHz;
            recBufSize = AudioRecord.getMinBufferSize(rec_frequency, rec_channelConfiguration, audioEncoding);
            if((recBufSize != AudioTrack.ERROR_BAD_VALUE) && (recBufSize != AudioTrack.ERROR))
            {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rec_frequency, rec_channelConfiguration, audioEncoding, recBufSize);

                // A recorder that fails to initialize is reported by throwing; the catch below
                // then sets audioRecord to null, so rec_start and rec_read skip it.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                {
                    throw new Exception("##  AudioRecord initialization failed recBufSize " + recBufSize);
                }
                // The minimum is checked against the recorder first, then raised to at least 4096
                // bytes for rec_data, which rec_read uses as its read cap.
                if (recBufSize < 4096) {
                    recBufSize = 4096;
                }
                rec_data = new byte[recBufSize];
            }
        }
        catch(Exception e)
        {
            audioRecord = null;
            if(e.getMessage() != null)
            {
                Log.d(TAG,"#####################" + e.getMessage());
            }
        }
    }

    void rec_exit()
    {
        rec_stop();

        if(audioRecord != null)
        {
            audioRecord.release();
            audioRecord = null;
        }
    }

    void rec_start()
    {
        if(audioRecord != null)
        {
            audioRecord.startRecording();
        }
        // The flag is set even when no recorder exists, so a later rec_stop still clears it.
        rec_flag = true;
    }

    void rec_stop()
    {
        if(rec_flag)
        {
            rec_flag = false;
            if(audioRecord != null)
            {
                audioRecord.stop();
            }
        }
    }

    int ret_value = 0;
    /**
     * Reads into rec_data, capped at recBufSize, and returns the byte count, an AudioRecord error
     * code, or 0 when no recorder exists.
     */
    int rec_read(int size)
    {
        ret_value = 0;
        if(audioRecord != null)
        {
            if(size <= recBufSize)
            {
                ret_value = audioRecord.read(rec_data, 0, size);
            }
            else
            {
                ret_value = audioRecord.read(rec_data, 0, recBufSize);
            }
        }
        return ret_value;
    }

    void audio_write(byte[] data, int start, int size)
    {
        if(audioTrack != null)
        {
            // The WAV copy is written only when an AudioTrack exists, so it matches what is
            // actually played.
            audioTrack.write(data, start, size);
            if(rec_wav_flag)
            {
                rec.rec_write(data, start, size);
            }
        }
    }

    byte[] audiobuffer = null;
    int audiobuffer_size = 0;

    /**
     * Decodes one packet of camera audio to 16-bit PCM in audiobuffer and returns its length:
     * codec 17 is DVI ADPCM, 255 AAC, and any other is decoded as G.711 mu-law (7).
     */
    int decode_audio(byte[] audio_data, int audio_data_size, int codec, int cam_audio_rate)
    {
        // G.711 expands each 8-bit sample to 16-bit PCM, so the output is twice the input size.
        int len = audio_data_size * 2;
        // The buffer only ever grows and is reused across callbacks.
        if (len > audiobuffer_size) {
            audiobuffer = new byte[len];
            audiobuffer_size = len;
        }
        // Any codec other than 17 or 255 is decoded as 7.
        if (codec != 17 && codec != 255) {
            codec = 7;
        }
        switch (codec) {
        case 7:
            g711_decode(audio_data, audio_data_size,
                    audiobuffer);
            break;
        case 6:
            g711_decode_a_law(audio_data, audio_data_size,
                    audiobuffer);
            break;
        case 17:
            // ADPCM and AAC output can exceed twice the input, so the buffer is grown to the fixed
            // caps those decoders use.
            if (1000 > audiobuffer_size) {
                audiobuffer = new byte[1000];
                audiobuffer_size = 1000;
            }
            // The ADPCM output is capped at 1000 bytes, and len becomes the length the
            // decoder returns.
            len = StaticServer.x2_lib().X2_adpcm_decode(audio_data, audio_data_size,
                    audiobuffer, 1000);
            break;
        case 255:
            if (4200 > audiobuffer_size) {
                audiobuffer = new byte[4200];
                audiobuffer_size = 4200;
            }
            // skip a 7-byte ADTS header when present
            if (audio_data_size > 7
                    && ((short) (audio_data[0] & 0xFF) == 0xff)
                    && ((short) (audio_data[1] & 0xf0) == 0xf0)) {
                len = acc_decode(audio_data, 7,
                        audio_data_size - 7, audiobuffer, 4200,
                        cam_audio_rate);
            } else {
                len = acc_decode(audio_data, 0,
                        audio_data_size, audiobuffer, 4200,
                        cam_audio_rate);
            }
        default:
        }
        // For AAC, len is the byte count from H264AAC.decode: 0 when no output was ready yet, -1
        // when no decoder is running.
        return len;
    }

    //##########################################################
    //g711
    int BIAS = 0x84;
    byte mulaw = 0;
    int sign;
    int exponent;
    int idx;    //index表明pcm数据存储的位置，因为是序列存储。
    int data;

    void g711_decode_a_law(byte[] ulawbytes, int ulen, byte[] pcmbytes)
    {
        int i;
        short tmp;
        /* convert to pcm */
        for (i = 0; i < ulen; i++)
        {
            tmp = decode(ulawbytes[i]);
            pcmbytes[2 * i] = (byte)(tmp << 8 >> 8);
            pcmbytes[2 * i + 1] = (byte)(tmp >> 8);
        }
    }

    /**
     * Writes two little-endian bytes per sample into pcmbytes; e.g. 0xFF inverts to 0x00 and gives
     * ((16 << 1) + 1) << 2 = 132, minus 132, which is 0, while 0x00 gives 63 << 9 = 32256, minus
     * 132, negated to -32124.
     */
    void g711_decode(byte[] ulawbytes, int ulen, byte[] pcmbytes) 
    { 
        idx = 0;
        for (int i = 0; i < ulen; i++)
        { 	
            mulaw = ulawbytes[i];

            // 对G.711u解码 
            mulaw = (byte)(~mulaw); 
            sign = mulaw & 0x80; 
            exponent = ((mulaw & 0x70) >> 4); 
            data = (mulaw & 0x0F) | 0x10; 
            data <<= 1;
            data += 1;
            data <<= (exponent + 2); 
            data -= BIAS; 

            if (sign != 0)
            {
                data = -data; 
            }

            // 数据小端模式。 
            short k = (short)data;
            data = k;
            pcmbytes[idx++] = (byte)(k & 0xFF); 
            pcmbytes[idx++] = (byte)((k & 0xFF00) >> 8);
        }
    }

    /**
     * Forwards to H264AAC.decode, which copies decoded PCM from index 0 of pcmbytes and returns
     * its byte count.
     */
    int acc_decode(byte[] data, int data_start, int data_size, byte[] pcmbytes, int pcmbytes_start, int out_size)
    {
        return h264_aac.decode(data, data_start, data_size, pcmbytes, pcmbytes_start, out_size);
    }

    void audio_clean_buffer()
    {
        if(audioTrack != null)
        {
            audioTrack.flush();
        }
    }

    /**
     * Decodes one A-law byte after XOR with 0xD5; e.g. 0xD5 gives exponent 0 and value 8, and 0x55
     * gives the sign bit and -8.
     */
    short decode(byte alaw_byte)
    {
        byte alaw = (byte) (alaw_byte ^ 0xD5);
        int sign = (alaw & 0x80);
        int exponent = (alaw & 0x70) >> 4;
        int data = ((alaw & 0x0F) << 4) + 8;

        if (exponent != 0)
        {
            data += 256;
        }

        if (exponent > 1)
        {
            data <<= (exponent - 1);
        }

        return (short) (sign == 0 ? data : -data);
    }
}
