/*
 * Holds the fields of a remote header record and decodes its packed time-zone byte into seconds.
 */
package com.welvovio.H264;

/* Remote header file structure */
class H264RhData {
    int startcode;
    byte v_format;
    byte reserved2;
    byte frame_type;
    byte v_res;
    byte gop;
    byte data_type;
    byte ch_id;
    byte User_level;
    int time;
    int rh_length;
    int prev_rh_length;
    public H264RhData() { }

    // 时区偏移(秒): bit0-2为分钟档位, bit3-6为小时, bit7为负号
    long GetTZOffset(byte tz)
    {
        byte t=0;
        int ms=(int) (tz&0XFF);
        long offset=0;
        if(ms>0)
        {
            t=(byte) (ms&7);
            switch(t)
            {
                case 1:t=15;break;
                case 2:t=30;break;
                case 3:t=45;break;
                default:t=0;break;
            }
            // Example: tz 0x8A has minute code 2 (30) and hour 1, giving 5400, which bit 7 negates
            // to -5400. Codes 0 and 4-7 add no minutes.
            offset=((ms&0X78)>>3)*3600+t*60;
            if((tz&0X80)!=0)offset=0-offset;
        }
        return offset;
    }
};
