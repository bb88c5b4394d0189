/*
 * Holds a camera time string and integer detection, alarm input and alarm output indicators; reset
 * empties the string and zeroes every number.
 */
package com.welvovio.H264;

public class H264Motion {
    public String CamTime;
    public int MotionDetect;
    public int AlarmInputDetect;
    public int AlarmInput2Detect;
    public int AudioDetect;
    public int TemperDetect;
    public int FaceDetectNumber; //人脸检测信号指示
    public int AlarmOutputStatus;
    H264Motion(){
        reset();
    };
    void reset(){
        CamTime = "";
        MotionDetect = 0;
        AlarmInputDetect = 0;
        AlarmInput2Detect = 0;
        AudioDetect = 0;
        TemperDetect = 0;
        FaceDetectNumber = 0;
        AlarmOutputStatus = 0;
    }
    /**
     * Copies each field from m, which must not be null; the CamTime string object is shared, not
     * copied.
     */
    public void set(H264Motion m){
        CamTime = m.CamTime;
        MotionDetect = m.MotionDetect;
        AlarmInputDetect = m.AlarmInputDetect;
        AlarmInput2Detect = m.AlarmInput2Detect;
        AudioDetect = m.AudioDetect;
        TemperDetect = m.TemperDetect;
        FaceDetectNumber = m.FaceDetectNumber;
        AlarmOutputStatus = m.AlarmOutputStatus;
    }
}
