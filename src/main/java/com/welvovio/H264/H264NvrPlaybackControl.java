/*
 * Builds a 20-byte command buffer. The constructor zeroes it and puts 0x11 at offset 14. set marks
 * one index bit in bytes 0-1, and the other setters write a pair of codes into bytes 13 and 14.
 */
package com.welvovio.H264;

class H264NvrPlaybackControl {

    byte DVR_ACT_BK =(byte)0x86;
    byte[] buffer = new byte[20];
    public H264NvrPlaybackControl(){
        for(int i = 0; i < 20; i++) buffer[i] = 0;
        //默认参数
        buffer[0] = 0x00;
        buffer[13] = 0x00;
        buffer[14] = 0x11;
    }

    /**
     * Replaces the whole byte rather than adding a bit, so only one index per byte stays marked.
     * Index 10 writes 0x04 to buffer[1]; 16 and above are ignored.
     */
    public void set(int index){
        if(index < 16 )
            buffer[index / 8] = (byte)(1 << (index % 8));
        else
            return;
    }

    /**
     * Modes 0 and 1 act as set_resume. Modes 4, 8, 16 and 32 map to 2 through 5 in byte 13, and
     * any other value maps to 1, before byte 14 is set.
     */
    public void set_ff(int mode){
        switch (mode){
            case 0:
            case 1:
                set_resume();
                return;
            case 4:
                buffer[13] = 0x02;
                break;
            case 8:
                buffer[13] = 0x03;
                break;
            case 16:
                buffer[13] = 0x04;
                break;
            case 32:
                buffer[13] = 0x05;
                break;
            default:
                buffer[13] = 0x01;
                break;
        }
        buffer[14] = (byte)0x13;
    }

    public void set_fr(int mode){
        switch (mode){
            case 0:
            case 1:
                set_resume();
                return;
            case 4:
                buffer[13] = 0x02;
                break;
            case 8:
                buffer[13] = 0x03;
                break;
            case 16:
                buffer[13] = 0x04;
                break;
            case 32:
                buffer[13] = 0x05;
                break;
            default:
                buffer[13] = 0x01;
                break;
        }
        buffer[14] = (byte)0x18;
    }

    public void set_pause(){
        buffer[13] = 0x00;
        buffer[14] = 0x15;
    }

    public void set_resume(){
        buffer[13] = 0x00;
        buffer[14] = (byte)0x11;
    }

    public void set_backup(){  //设置备份模式
        buffer[13] = 0x01;
        buffer[14] = DVR_ACT_BK;
    }
}
