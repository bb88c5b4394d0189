/*
 * Reusable holder for one chunk of stream data and its metadata. set_data copies the bytes into a
 * buffer that it replaces only when a larger chunk arrives.
 */
package com.welvovio.H264;

class VideoData {
    long lUserUIDIN = 0;
    int nDataTypeIN= 0;
    int nDataSizeIN= 0;
    byte[] data = null;
    long time = 0;
    int streamChIdx = 0;
    int buffer_size = 0;
    boolean flag = false;
    public VideoData (){
        lUserUIDIN = 0;
        nDataTypeIN= 0;
        nDataSizeIN= 0;
        data = null;
        time = 0;
        streamChIdx = 0;
        buffer_size = 0;
        flag = false;
    }
    public void set_data(long lUserUID, int nDataType, int nDataSize, byte[] pDataIN, long llpts, int nchIdx){
        lUserUIDIN = lUserUID;
        nDataTypeIN= nDataType;
        nDataSizeIN= nDataSize;
        time = llpts;
        // Reallocates only when the new size exceeds the capacity. For example, 4000 bytes
        // followed by 3000 bytes keeps the 4000-byte array, so data.length can exceed nDataSizeIN.
        if(buffer_size < nDataSize || data == null){
            buffer_size = nDataSize;
            data = new byte[nDataSize];
        }
        // A null source leaves the previous contents in place.
        if(pDataIN != null)
            System.arraycopy(pDataIN, 0, data, 0, nDataSize);
        streamChIdx = nchIdx;
    }
}
