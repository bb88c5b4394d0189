/*
 * Writes caller-supplied audio bytes into a WAV file whose header declares 8 kHz, mono, 16-bit
 * PCM. rec_start opens the file and writes a 44-byte header with both size fields zero. rec_write
 * appends the raw data, and rec_stop patches the sizes from the file length and closes the file,
 * so the three must run in that order. With write_header_flag false only raw data is written, and
 * every error is caught and ignored.
 */
package com.welvovio.H264;

import java.io.File;
import java.io.RandomAccessFile;

public class H264RecWav {

    static final int frequency = 8000;
    static final int channelConfiguration = 1;
    static final int audioEncoding = 16;

    RandomAccessFile raf;
    boolean write_header_flag = true;

    void rec_start(String fname){
        try {
            File f = new File(fname);
            raf = new RandomAccessFile(f, "rw");
            if(write_header_flag == true)
                create_wav_header(raf);
        }catch (Throwable t){

        }
    }
    /**
     * If rec_start failed, raf is null and the resulting exception is swallowed, so the data is
     * silently lost.
     */
    void rec_write(byte[] buffer, int off, int len){
        try {
            raf.write(buffer, off, len);
        }catch (Throwable t){

        }
    }
    void rec_stop(){
        try {
            if(write_header_flag == true)
                close_wav_header(raf);
            raf.close();
        }catch (Throwable t){

        }
    }

    void create_wav_header(RandomAccessFile raf) {
        try {
            // 写入wav文件头
            byte[] temp = new byte[5];
            //每个采样字节数(单声道16位)
            short PCM_16bit_mono = 1*2;
            //定位到文件开头
            raf.seek(0);
            // 写入“RIFF”标志
            raf.writeBytes("RIFF");
            // wav文件内容大小占位，目前为0，待会再写入
            IntToBytes(0, temp);
            raf.write(temp, 0, 4);
            // “WAVE”标志写入
            raf.writeBytes("WAVE");
            // “fmt”标志写入
            raf.writeBytes("fmt ");
            // 2进制数值：16
            IntToBytes(16, temp);
            raf.write(temp, 0, 4);
            // 2进制数值：1，表示PCM格式
            ShortToBytes((short)1,temp);
            raf.write(temp, 0, 2);
            // 2进制数值：1，表示单声道
            ShortToBytes((short)1,temp);
            raf.write(temp, 0, 2);
            // 采样频率
            IntToBytes(frequency,temp);
            raf.write(temp, 0, 4);
            // 每秒传输字节数（每秒传输数据的采样次数乘每次采样的字节数）
            IntToBytes(frequency * PCM_16bit_mono,temp);
            // Byte rate is 8000 * 2 = 16000; the block align written next is 2.
            raf.write(temp, 0, 4);
            // 每次采样的字节数
            ShortToBytes(PCM_16bit_mono,temp);
            raf.write(temp, 0, 2);
            // 采样时指定的采样精度
            ShortToBytes((short)16,temp);
            raf.write(temp, 0, 2);
            // “data”标志写入
            raf.writeBytes("data");
            // wav文件内容大小占位，目前为0，待会再写入
            IntToBytes(0,temp);
            raf.write(temp, 0, 4);
        }catch (Throwable t){

        }
    }


    void close_wav_header(RandomAccessFile raf) {
        try {
            // all the 4 char array
            byte[] temp = new byte[5];
            // 获得文件长度
            long filelen = raf.length();
            // 定位到RIFF块大小字段
            raf.seek(4);
            // 写入RIFF块大小
            IntToBytes((int)(filelen - 8), temp);
            // Example: 16000 bytes of audio give a 16044-byte file, so the RIFF size at offset 4
            // is 16036 and the data size at offset 40 is 16000.
            raf.write(temp, 0, 4);
            // 定位到data块大小字段
            raf.seek(40);
            // 写入data块大小
            IntToBytes((int)(filelen - 44), temp);
            raf.write(temp, 0, 4);
        } catch (Throwable t) {
        }
    }

    /**
     * Little-endian: 16036 (0x3EA4) becomes A4 3E 00 00. Only the first four bytes of buf are
     * written.
     */
    void IntToBytes(int ivalue,byte[] buf){
        buf[0] = (byte)(ivalue & 0xff);
        buf[1] = (byte)((ivalue & 0xff00) >> 8);
        buf[2] = (byte)((ivalue & 0xff0000) >> 16);
        buf[3] = (byte)((ivalue & 0xff000000) >> 24);
    }

    void ShortToBytes(short ivalue, byte[] buf){
        buf[0] = (byte)(ivalue & 0xff);
        buf[1] = (byte)((ivalue & 0xff00) >> 8);
    }
}
