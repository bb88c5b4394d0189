/*
 * Holds one camera's settings in package-private fields, plus int constants that give a position
 * for each camera setting and for favorite and alarm records. The constructor calls reset() so
 * every field starts at its default, and set_flag copies every field from another instance, which
 * lets one record be filled from another. Strings start empty rather than null, and the port
 * starts at 80.
 */
package com.welvovio.H264;

public class CameraInfo {
    /**
     * Camera positions run from 0 to 41. Positions 1 to 40 follow the same order as the fields
     * declared below: CAMERAINFO_CAMERANAME is 1 for T_CAMERANAME, and CAMERAINFO_AIFLAG is 40 for
     * I_AIFLAG. ROWID at 0 and CHILD_NUM at 41 have no matching field, and a new field and its
     * constant must be kept in the same order to keep this match.
     */
    public static final int CAMERAINFO_ROWID = 0;
    public static final int CAMERAINFO_CAMERANAME = 1;
    public static final int CAMERAINFO_URL = 2;
    public static final int CAMERAINFO_USERNAME = 3;
    public static final int CAMERAINFO_PASSWORD = 4;
    public static final int CAMERAINFO_DEVICETYPE = 5;
    public static final int CAMERAINFO_CAMVIDEOPORT = 6;
    public static final int CAMERAINFO_CAMDEVICENAME = 7;
    public static final int CAMERAINFO_CAMDEVICETYPE = 8;
    public static final int CAMERAINFO_SYSFEATURE = 9;
    public static final int CAMERAINFO_CAMVERSION = 10;
    public static final int CAMERAINFO_MACADDRESS = 11;
    public static final int CAMERAINFO_PORT = 12;
    public static final int CAMERAINFO_DVRSTREAM = 13;
    public static final int CAMERAINFO_ENABLEMOTION = 14;
    public static final int CAMERAINFO_MOTIONMODE = 15;
    public static final int CAMERAINFO_PTZMODE = 16;
    public static final int CAMERAINFO_PANORAMICMODE = 17;
    public static final int CAMERAINFO_FATHERID = 18;
    public static final int CAMERAINFO_ONVIFPORT = 19;
    public static final int CAMERAINFO_SZSSD = 20;
    public static final int CAMERAINFO_SZSSD2 = 21;
    public static final int CAMERAINFO_SZPROTOCAL = 22;
    public static final int CAMERAINFO_ISSDCARDREC = 23;
    public static final int CAMERAINFO_AUDIOTYPE = 24;
    public static final int CAMERAINFO_DIGITALOUTPUTTYPE = 25;
    public static final int CAMERAINFO_RTSPMODE = 26;
    public static final int CAMERAINFO_STREAMPROFILE = 27;
    public static final int CAMERAINFO_STREAMPROFILE2 = 28;
    public static final int CAMERAINFO_VIDEOWIDTH = 29;
    public static final int CAMERAINFO_VIDEOHEIGHT = 30;
    public static final int CAMERAINFO_VIDEOFPS = 31;
    public static final int CAMERAINFO_VIDEOWIDTH2 = 32;
    public static final int CAMERAINFO_VIDEOHEIGHT2 = 33;
    public static final int CAMERAINFO_VIDEOFPS2 = 34;
    public static final int CAMERAINFO_RECSTARTTIME = 35;
    public static final int CAMERAINFO_RECENDTIME = 36;
    public static final int CAMERAINFO_CHECKTIME = 37;
    public static final int CAMERAINFO_PNS2FLAG = 38;
    public static final int CAMERAINFO_P2P2FLAG = 39;
    public static final int CAMERAINFO_AIFLAG = 40;
    public static final int CAMERAINFO_CHILD_NUM = 41;

    public static final int FAVORITE_ROWID = 0;
    public static final int FAVORITE_NAME = 1;
    public static final int FAVORITE_CAMNUMBER = 2;
    public static final int FAVORITE_TYPE = 3;
    public static final int FAVORITE_ID_SEQUENCE = 4;
    /**
     * The favorite positions run 0 to 4, then the content positions start at 41 rather than 5, so
     * FAVORITE_CONTENT_ROWID has the same value, 41, as CAMERAINFO_CHILD_NUM. The two groups
     * differ only by name.
     */
    public static final int FAVORITE_CONTENT_ROWID=41;
    public static final int FAVORITE_CONTENT_CAMID=42;
    public static final int FAVORITE_CONTENT_FAVORITEID=43;
    public static final int FAVORITE_CONTENT_ID_SEQUENCE=44;

    /**
     * This class has no alarm fields, so these constants only name the positions 0 to 12.
     */
    public static final int ALARM_ROWID = 0;
    public static final int ALARM_TYPENAME = 1;
    public static final int ALARM_DATE = 2;
    public static final int ALARM_TIME = 3;
    public static final int ALARM_CAMURL = 4;
    public static final int ALARM_CAMPORT = 5;
    public static final int ALARM_VIDEOURL = 6;
    public static final int ALARM_DEVICETYPE = 7;
    public static final int ALARM_CHANNEL = 8;
    public static final int ALARM_MACADDRESS = 9;
    public static final int ALARM_ALARMREADFLAG = 10;
    public static final int ALARM_AISNAPURL = 11;
    public static final int ALARM_AIEVENT = 12;

    /**
     * Package-private so classes in com.welvovio.H264 read and write them directly. T_ fields hold
     * strings and I_ fields hold ints.
     */
    String T_CAMERANAME;       //NAME
    String T_URL;              //HOST
    String T_USERNAME;         //USERNAME
    String T_PASSWORD;         //PASSWORD
    String T_DEVICETYPE;       //IPC/DVR
    String T_CAMVIDEOPORT;
    String T_CAMDEVICENAME;
    String T_CAMDEVICETYPE;
    String T_SYSFEATURE;
    String T_CAMVERSION;
    String T_MACADDRESS;
    /**
     * After reset() this is 80, while every other int field is 0.
     */
    int    I_PORT;
    int    I_DVRSTREAM;
    int    I_ENABLEMOTION;
    int    I_MOTIONMODE;
    int    I_PTZMODE;
    int    I_PANORAMICMODE;
    int    I_FATHERID;
    int    I_ONVIFPORT;
    String  T_SZSSD;
    String  T_SZSSD2;
    String  T_SZPROTOCAL;
    int    I_ISSDCARDREC;
    int    I_AUDIOTYPE;
    int    I_DIGITALOUTPUTTYPE;
    int    I_RTSPMODE;
    int    I_STREAMPROFILE;
    int    I_STREAMPROFILE2;
    int    I_VIDEOWIDTH;
    int    I_VIDEOHEIGHT;
    int    I_VIDEOFPS;
    int    I_VIDEOWIDTH2;
    int    I_VIDEOHEIGHT2;
    int    I_VIDEOFPS2;
    String  T_RECSTARTTIME;
    String  T_RECENDTIME;
    String  T_CHECKTIME;
    /**
     * These start at 0 here, and the constructor's reset() sets them to 0 again.
     */
    int     I_PNS2FLAG = 0;
    int     I_P2P2FLAG = 0;
    int     I_AIFLAG = 0;

    /**
     * Every new instance goes through reset(), so it never starts with a null string field.
     */
    public CameraInfo() {
        reset();
    }

    /**
     * Puts every field back to its default: every string to empty, I_PORT to 80 and every other
     * int to 0. Being package-private, only classes in this package can clear a record this way.
     */
    void  reset() {
        T_CAMERANAME="";
        T_URL="";
        T_USERNAME="";
        T_PASSWORD="";
        T_DEVICETYPE="";
        T_CAMVIDEOPORT="";
        T_CAMDEVICENAME="";
        T_CAMDEVICETYPE="";
        T_SYSFEATURE="";
        T_CAMVERSION="";
        T_MACADDRESS="";
        I_PORT=80;
        I_DVRSTREAM=0;
        I_ENABLEMOTION=0;
        I_MOTIONMODE=0;
        I_PTZMODE=0;
        I_PANORAMICMODE=0;
        I_FATHERID=0;
        I_ONVIFPORT=0;
        T_SZSSD = "";
        T_SZSSD2 = "";
        T_SZPROTOCAL = "";
        I_ISSDCARDREC=0;
        I_AUDIOTYPE=0;
        I_DIGITALOUTPUTTYPE=0;
        I_RTSPMODE=0;
        I_STREAMPROFILE=0;
        I_STREAMPROFILE2=0;
        I_VIDEOWIDTH=0;
        I_VIDEOHEIGHT=0;
        I_VIDEOFPS=0;
        I_VIDEOWIDTH2=0;
        I_VIDEOHEIGHT2=0;
        I_VIDEOFPS2=0;
        T_RECSTARTTIME="";
        T_RECENDTIME="";
        T_CHECKTIME="";

        I_PNS2FLAG=0;
        I_P2P2FLAG=0;
        I_AIFLAG=0;
    }

    /**
     * Copies each field of ct into this instance one by one, so afterwards both hold equal values.
     * Strings are shared by reference, which is harmless because Java strings are immutable. A
     * null ct throws NullPointerException on the first read, before any field changes, and passing
     * this instance itself changes nothing.
     */
    public void set_flag(CameraInfo ct)
    {
        T_CAMERANAME=ct.T_CAMERANAME;
        T_URL=ct.T_URL;
        T_USERNAME=ct.T_USERNAME;
        T_PASSWORD=ct.T_PASSWORD;
        T_DEVICETYPE= ct.T_DEVICETYPE;
        T_CAMVIDEOPORT=ct.T_CAMVIDEOPORT;
        T_CAMDEVICENAME=ct.T_CAMDEVICENAME;
        T_CAMDEVICETYPE=ct.T_CAMDEVICETYPE;
        T_SYSFEATURE=ct.T_SYSFEATURE;
        T_CAMVERSION=ct.T_CAMVERSION;
        T_MACADDRESS=ct.T_MACADDRESS;
        I_PORT=ct.I_PORT;
        I_DVRSTREAM=ct.I_DVRSTREAM;
        I_ENABLEMOTION=ct.I_ENABLEMOTION;
        I_MOTIONMODE=ct.I_MOTIONMODE;
        I_PTZMODE=ct.I_PTZMODE;
        I_PANORAMICMODE=ct.I_PANORAMICMODE;
        I_FATHERID=ct.I_FATHERID;
        I_ONVIFPORT=ct.I_ONVIFPORT;
        T_SZSSD=ct.T_SZSSD;
        T_SZSSD2=ct.T_SZSSD2;
        T_SZPROTOCAL=ct.T_SZPROTOCAL;
        I_ISSDCARDREC=ct.I_ISSDCARDREC;
        I_AUDIOTYPE=ct.I_AUDIOTYPE;
        I_DIGITALOUTPUTTYPE=ct.I_DIGITALOUTPUTTYPE;
        I_RTSPMODE=ct.I_RTSPMODE;
        I_STREAMPROFILE=ct.I_STREAMPROFILE;
        I_STREAMPROFILE2=ct.I_STREAMPROFILE2;
        I_VIDEOWIDTH=ct.I_VIDEOWIDTH;
        I_VIDEOHEIGHT=ct.I_VIDEOHEIGHT;
        I_VIDEOFPS=ct.I_VIDEOFPS;
        I_VIDEOWIDTH2=ct.I_VIDEOWIDTH2;
        I_VIDEOHEIGHT2=ct.I_VIDEOHEIGHT2;
        I_VIDEOFPS2=ct.I_VIDEOFPS2;
        T_RECSTARTTIME=ct.T_RECSTARTTIME;
        T_RECENDTIME=ct.T_RECENDTIME;
        T_CHECKTIME=ct.T_CHECKTIME;

        // The flags are copied too, so the copy is complete. A field added to the class needs a
        // line here and one in reset(), or it is left out of both.
        I_PNS2FLAG=ct.I_PNS2FLAG;
        I_P2P2FLAG=ct.I_P2P2FLAG;
        I_AIFLAG=ct.I_AIFLAG;
    }
}
