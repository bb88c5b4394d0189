/*
 * Keeps the app's camera list, alarm history, favorite groups and favorite-group membership in one
 * SQLite file, reached through an SQLiteOpenHelper subclass. Callers build a DBApi, call open() to
 * get a writable handle, then use the public Add, Get, Del and Update wrappers, which pass a
 * TableClassify value to private add, getAll, getOne, delete, deleteAll, update and updateSwap. A
 * row travels as an ArrayList<Object> whose positions map to fixed columns. The static fields
 * CamList_which and Favorite_which carry a filter from a public getter into the query builder, so
 * every instance shares them. convertPreviousDB rebuilds the tables and copies data in from an
 * older database file.
 */
package com.welvovio.H264;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBApi {
    /**
     * Name of the AUTOINCREMENT primary key in all four tables; getOne, delete, update and the
     * single-column setters find rows by this value, and SQLite does not reuse an ID after its row
     * is deleted.
     */
    public static final String KEY_ROWID = "ID";

    /**
     * Ordering number in FavoriteList and FavoriteContent: add gives each new row the current
     * maximum plus one, getAll sorts by it, and updateSwap exchanges it between two rows.
     */
    public static final String KEY_IDSequence = "SequenceID";

    //TABLE AlarmList KEY
	public static final String KEY_AL_T_TYPENAME = "TypeName";
	public static final String KEY_AL_T_DATE = "Date";
	public static final String KEY_AL_T_TIME = "Time";
	public static final String KEY_AL_T_CAMURL = "CamURL";
	public static final String KEY_AL_I_CAMPORT = "CamPort";
	public static final String KEY_AL_T_VIDEOURL = "VideoURL";
	public static final String KEY_AL_I_DEVICETYPE = "DeviceType";
	public static final String KEY_AL_I_CHANNEL = "Channel";
    public static final String KEY_AL_T_MACADDRESS = "MacAddress";
    /**
     * AlarmList columns up to this one exist from table creation; the two after it are added to
     * older files by ALTER TABLE in onUpgrade and check_db.
     */
    public static final String KEY_AL_I_ALARMREADFLAG = "AlarmReadFlag";
    public static final String KEY_AL_T_AISNAPURL = "AISnapURL";
    public static final String KEY_AL_T_AIEVENT = "AIEvent";

    //TABLE CamList KEY
	public static final String KEY_CL_T_CAMERANAME = "CameraName";
	public static final String KEY_CL_T_URL = "URL";
	public static final String KEY_CL_T_USERNAME = "UserName";
	public static final String KEY_CL_T_PASSWORD = "PassWord";
	public static final String KEY_CL_T_DEVICETYPE = "DeviceType";
	public static final String KEY_CL_T_CAMVIDEOPORT = "CamVideoPort";
	public static final String KEY_CL_T_CAMDEVICENAME = "CamDeviceName";
	public static final String KEY_CL_T_CAMDEVICETYPE = "CamDeviceType";
	public static final String KEY_CL_T_SYSFEATURE = "SysFeature";
	public static final String KEY_CL_T_CAMVERSION = "CamVersion";
	/**
	 * Matched case-insensitively with UPPER and LIKE in getOne and getOneAlarm, but matched
	 * exactly by UpdateCamListDataForMac.
	 */
	public static final String KEY_CL_T_MACADDRESS = "MacAddress";
	/**
	 * Defaults to 80; together with URL it is the key used by CheckCamListRedundancyByUrlPort,
	 * UpdateCamListByUrlPort and DelCamListByUrlPort.
	 */
	public static final String KEY_CL_I_PORT = "Port";
	/**
	 * Serves as the channel value that GetOneCamListWhereMacAndChannel compares against.
	 */
	public static final String KEY_CL_I_DVRSTREAM = "DVRStream";
	public static final String KEY_CL_I_ENABLEMOTION = "EnableMotion";
	public static final String KEY_CL_I_MOTIONMODE = "MotionMode";
    public static final String KEY_CL_I_PTZMODE = "PtzMode";
    public static final String KEY_CL_I_PANORAMICMODE = "PanoramicMode";
    /**
     * Filter column for getAll: 0 puts a camera in the father list, any other value ties it to the
     * parent chosen by GetCamChildList; convertPreviousDB also uses it briefly to hold each
     * camera's old group number.
     */
    public static final String KEY_CL_I_FATHERID = "FatherID";
    public static final String KEY_CL_I_ONVIFPORT = "OnvifPort";
    public static final String KEY_CL_T_SZSSD = "szSSD";
    public static final String KEY_CL_T_SZSSD2 = "szSSD2";
    public static final String KEY_CL_T_SZPROTOCAL = "szProtocol";
    public static final String KEY_CL_I_ISSDCARDREC = "IsSDCardRec";
    public static final String KEY_CL_I_AUDIOTYPE = "AudioType";
    public static final String KEY_CL_I_DIGITALOUTPUTTYPE = "DigitalOutputType";
    public static final String KEY_CL_I_RTSPMODE = "RTSPMode";
    public static final String KEY_CL_I_STREAMPROFILE = "StreamProfile";
    public static final String KEY_CL_I_STREAMPROFILE2 = "StreamProfile2";
    public static final String KEY_CL_I_VIDEOWIDTH = "VideoWidth";
    public static final String KEY_CL_I_VIDEOHEIGHT = "VideoHeight";
    public static final String KEY_CL_I_VIDEOFPS = "VideoFPS";
    public static final String KEY_CL_I_VIDEOWIDTH2 = "VideoWidth2";
    public static final String KEY_CL_I_VIDEOHEIGHT2 = "VideoHeight2";
    public static final String KEY_CL_I_VIDEOFPS2 = "VideoFPS2";
    public static final String KEY_CL_T_RECSTARTTIME = "RecStartTime";
    public static final String KEY_CL_T_RECENDTIME = "RecEndTime";
    public static final String KEY_CL_T_CHECKTIME = "CheckTime";
    /**
     * The last three CamList columns; in the positional lists they sit at indexes 37 to 39 and may
     * be left out.
     */
    public static final String KEY_CL_I_PNS2FLAG = "PNS2Flag";
    public static final String KEY_CL_I_P2P2FLAG = "P2P2Flag";
    public static final String KEY_CL_I_AIFLAG = "AIFlag";


    //TABLE FavoriteList KEY
	public static final String KEY_FL_T_FAVORITENAME = "FavoriteName";
	public static final String KEY_FL_I_FAVORITECAMNUMBER = "FavoriteCamNumber";
	public static final String KEY_FL_I_FAVORITETYPE = "FavoriteType";

	//TABLE FavoriteContent KEY
	public static final String KEY_FC_I_CAMID = "CamID";
	/**
	 * In converted data this holds the old group's copied SequenceID, the same number stored in
	 * FavoriteList.SequenceID.
	 */
	public static final String KEY_FC_I_FAVORITEID = "FavoriteID";
	
    //PRE_TABLE 
	public static final String KEY_PRE_ROWID = "_id";
	public static final String KEY_PRE_GN_T_GROUPNAME = "GroupName";
	public static final String KEY_PRE_GN_I_GROUPCAMNUMBER = "GroupCamNumber";
	public static final String KEY_PRE_GN_I_GROUTYPE = "GroupType";
	public static final String KEY_PRE_CN_I_IDGP = "IDGP";
	
    private static final String TAG = "[DBApi]";
	
	/**
	 * Older file that convertPreviousDB attaches and copies from.
	 */
	public static final String DATABASE_PRE_NAME = "CamDataBase.db";
	public static final String DATABASE_BACKUP_NAME = "CamDataBase_backup2.db";
    /**
     * The file DatabaseHelper opens and every method below reads or writes.
     */
    public static final String DATABASE_NAME = "CamDataBase3.db";
    
    private static final String DATABASE_TABLE_CAMLIST = "CamList";
    
    private static final String DATABASE_TABLE_ALARMLIST = "AlarmList";
    
    private static final String DATABASE_TABLE_FAVORITELIST = "FavoriteList";
    
    private static final String DATABASE_TABLE_FAVORITECONTENT = "FavoriteContent";
    
    private static final String DATABASE_PRE_TABLE_GROUPNAMEDATABASE = "GroupNameDataBase";
    
    /**
     * Old table whose rows convertPreviousDB copies into AlarmList.
     */
    private static final String DATABASE_PRE_TABLE_ALARMEVENT = "AlarmEvent";
    
    private static final String DATABASE_PRE_TABLE_CAMNAME = "CamName";
    
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; when the file is older
     * it calls onUpgrade, so raising it is how a schema change reaches existing installs.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Favorite group whose members getAll(TFavoriteContent) returns; GetFavoriteContent and
     * GetFavoriteContentLength set it just before the query.
     */
    public static int Favorite_which;
    /**
     * Filter for CamList reads: -1 selects every camera, 0 the father list, and any other value
     * the children whose FatherID equals it. It stays set after a call, so each public getter sets
     * it before every query.
     */
    public static int CamList_which;

    /**
     * Adds an INTEGER column that defaults to 0. SQLite refuses ADD COLUMN for a column that
     * already exists and raises SQLException; catching it turns that case into false, so repeated
     * calls leave the table as it is. SQLite requires a non-null default for an added NOT NULL
     * column, and existing rows receive 0.
     */
    private static boolean AddTableColumnIfNotExist(SQLiteDatabase db, String TableName, String Column)
    {
        String cmdaddcolumn = "ALTER TABLE " +TableName + " ADD COLUMN " + Column +
                " INTEGER DEFAULT 0 NOT NULL";
        try {
            db.execSQL(cmdaddcolumn);
        }
        catch(SQLException e)
        {
            return false;
        }
        return true;
    }

    /**
     * TEXT twin of AddTableColumnIfNotExist: existing rows receive the empty string, and false
     * comes back when the column is already there or the ALTER fails for another reason.
     */
    private static boolean AddTableStringColumnIfNotExist(SQLiteDatabase db, String TableName, String Column)
    {
        String cmdaddcolumn = "ALTER TABLE " +TableName + " ADD COLUMN " + Column +
                " TEXT DEFAULT '' NOT NULL";
        try {
            db.execSQL(cmdaddcolumn);
        }
        catch(SQLException e)
        {
            return false;
        }
        return true;
    }

    /**
     * AlarmList columns carry no defaults and allow NULL, so a column missing from an INSERT stays
     * NULL.
     */
    private static final String DATABASE_CREATE_ALARMLIST =
			"create table "
        + DATABASE_TABLE_ALARMLIST
        + "("
        + KEY_ROWID
        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + KEY_AL_T_TYPENAME
        + " TEXT,"
        + KEY_AL_T_DATE
        + " TEXT,"
        + KEY_AL_T_TIME
        + " TEXT,"
        + KEY_AL_T_CAMURL
        + " TEXT,"
        + KEY_AL_I_CAMPORT
        + " INTEGER,"
        + KEY_AL_T_VIDEOURL
        + " TEXT,"
        + KEY_AL_I_DEVICETYPE
        + " INTEGER,"
        + KEY_AL_I_CHANNEL
        + " INTEGER,"
        + KEY_AL_T_MACADDRESS
        + " TEXT,"
        + KEY_AL_I_ALARMREADFLAG
        + " INTEGER,"
        + KEY_AL_T_AISNAPURL
        + " TEXT,"
        + KEY_AL_T_AIEVENT
        + " TEXT"
        + ");";
    
    /**
     * CamList schema for a brand-new file. Every TEXT column is NOT NULL with an empty default,
     * Port and OnvifPort default to 80, and EnableMotion is the one nullable column, so a row
     * inserted with only a few fields still reads back without NULLs elsewhere.
     */
    private static final String DATABASE_CREATE_CAMLIST =
			"create table "
        + DATABASE_TABLE_CAMLIST
        + "("
        + KEY_ROWID
        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + KEY_CL_T_CAMERANAME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_URL
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_USERNAME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_PASSWORD
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_DEVICETYPE
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_CAMVIDEOPORT
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_CAMDEVICENAME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_CAMDEVICETYPE
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_SYSFEATURE
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_CAMVERSION
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_MACADDRESS
        + " TEXT DEFAULT '' NOT NULL, "
        + KEY_CL_I_PORT 
        + " INTEGER DEFAULT 80 NOT NULL,"
        + KEY_CL_I_DVRSTREAM
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_ENABLEMOTION
        + " INTEGER DEFAULT (NULL),"
        + KEY_CL_I_MOTIONMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_PTZMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_PANORAMICMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_FATHERID
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_ONVIFPORT
        + " INTEGER DEFAULT 80 NOT NULL,"
        + KEY_CL_T_SZSSD
        + " TEXT DEFAULT '' NOT NULL ,"
        + KEY_CL_T_SZSSD2
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_SZPROTOCAL
        + " TEXT DEFAULT '' NOT NULL ,"
        + KEY_CL_I_ISSDCARDREC
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_AUDIOTYPE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_DIGITALOUTPUTTYPE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_RTSPMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_STREAMPROFILE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_STREAMPROFILE2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOWIDTH
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOHEIGHT
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOFPS
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOWIDTH2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOHEIGHT2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOFPS2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_T_RECSTARTTIME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_RECENDTIME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_CHECKTIME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_I_PNS2FLAG
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_P2P2FLAG
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_AIFLAG
        + " INTEGER DEFAULT 0 NOT NULL"
        + ");";
    
    /**
     * CamList schema used only by convertPreviousDB. It matches DATABASE_CREATE_CAMLIST except
     * that CamVideoPort, CamDeviceName, CamDeviceType, SysFeature and CamVersion drop NOT NULL, so
     * NULL values selected from the old camera table can be stored in them.
     */
    private static final String DATABASE_CREATE_CONVERT_CAMLIST =
			"create table "
        + DATABASE_TABLE_CAMLIST
        + "("
        + KEY_ROWID
        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + KEY_CL_T_CAMERANAME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_URL
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_USERNAME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_PASSWORD
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_DEVICETYPE
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_CAMVIDEOPORT
        + " TEXT DEFAULT '',"
        + KEY_CL_T_CAMDEVICENAME
        + " TEXT DEFAULT '',"
        + KEY_CL_T_CAMDEVICETYPE
        + " TEXT DEFAULT '',"
        + KEY_CL_T_SYSFEATURE
        + " TEXT DEFAULT '' ,"
        + KEY_CL_T_CAMVERSION
        + " TEXT DEFAULT '' ,"
        + KEY_CL_T_MACADDRESS
        + " TEXT DEFAULT '' NOT NULL, "
        + KEY_CL_I_PORT 
        + " INTEGER DEFAULT 80 NOT NULL,"
        + KEY_CL_I_DVRSTREAM
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_ENABLEMOTION
        + " INTEGER DEFAULT (NULL),"
        + KEY_CL_I_MOTIONMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_PTZMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_PANORAMICMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_FATHERID
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_ONVIFPORT
        + " INTEGER DEFAULT 80 NOT NULL,"
        + KEY_CL_T_SZSSD
        + " TEXT DEFAULT '" + "" + "'" + " NOT NULL ,"
        + KEY_CL_T_SZSSD2
        + " TEXT DEFAULT '" + "" + "'" + " NOT NULL,"
        + KEY_CL_T_SZPROTOCAL
        + " TEXT DEFAULT '" + "" + "'" + " NOT NULL ,"
        + KEY_CL_I_ISSDCARDREC
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_AUDIOTYPE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_DIGITALOUTPUTTYPE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_RTSPMODE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_STREAMPROFILE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_STREAMPROFILE2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOWIDTH
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOHEIGHT
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOFPS
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOWIDTH2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOHEIGHT2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_VIDEOFPS2
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_T_RECSTARTTIME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_RECENDTIME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_T_CHECKTIME
        + " TEXT DEFAULT '' NOT NULL,"
        + KEY_CL_I_PNS2FLAG
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_P2P2FLAG
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_CL_I_AIFLAG
        + " INTEGER DEFAULT 0 NOT NULL"
        + ");";
    
    /**
     * SequenceID here is a plain INTEGER with no default; add fills it.
     */
    private static final String DATABASE_CREATE_FAVROITELIST =
			"create table "
        + DATABASE_TABLE_FAVORITELIST
        + "("
        + KEY_ROWID
        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + KEY_FL_T_FAVORITENAME
        + " TEXT,"
        + KEY_FL_I_FAVORITECAMNUMBER
        + " INTEGER,"
        +KEY_FL_I_FAVORITETYPE
        + " INTEGER DEFAULT 0 NOT NULL,"
        + KEY_IDSequence
        + " INTEGER"
        + ");";
    
    /**
     * Link table: each row ties one CamList ID (CamID) to one favorite (FavoriteID), with
     * SequenceID giving its position inside that favorite.
     */
    private static final String DATABASE_CREATE_FAVORITECONTENT =
			"create table "
        + DATABASE_TABLE_FAVORITECONTENT
        + "("
        + KEY_ROWID
        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + KEY_FC_I_CAMID
        + " INTEGER,"
        + KEY_FC_I_FAVORITEID
        + " INTEGER,"
        + KEY_IDSequence
        + " INTEGER"
        + ");";
    
    /**
     * Writable handle set by open() and dropped by close(); every data method uses it, so open()
     * must come first.
     */
    private SQLiteDatabase db;
    
    private DatabaseHelper dbHelper;
    
    private Context mCtx = null;
    
    /**
     * Static, so check_db runs on the first open() in the process and is skipped by later
     * instances.
     */
    static boolean check_flag;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Binds the helper to DATABASE_NAME and DATABASE_VERSION with the default cursor factory.
		 */
		public DatabaseHelper(Context context) {
    		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	}
	
		@Override
    	public void onCreate(SQLiteDatabase db) {
			try{
				db.execSQL(DATABASE_CREATE_ALARMLIST);
				db.execSQL(DATABASE_CREATE_CAMLIST);
				db.execSQL(DATABASE_CREATE_FAVROITELIST);
				db.execSQL(DATABASE_CREATE_FAVORITECONTENT);
			} catch(SQLException ex){

			}
    	}
		@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersoin, int newVersoin) {
    		if(oldVersoin < newVersoin)
    		{
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_RTSPMODE);
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_STREAMPROFILE);
                AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_STREAMPROFILE2);
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_VIDEOWIDTH);
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_VIDEOHEIGHT);
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_VIDEOFPS);
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_VIDEOWIDTH2);
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_VIDEOHEIGHT2);
    			AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_VIDEOFPS2);
                AddTableStringColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_T_RECSTARTTIME);
                AddTableStringColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_T_RECENDTIME);
                AddTableStringColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_T_CHECKTIME);
                AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_PNS2FLAG);
                AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_P2P2FLAG);
                AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_AIFLAG);
                AddTableStringColumnIfNotExist(db, DATABASE_TABLE_ALARMLIST, KEY_AL_T_AISNAPURL);
                AddTableStringColumnIfNotExist(db, DATABASE_TABLE_ALARMLIST, KEY_AL_T_AIEVENT);
    		}
    	}
    }
    
    /**
     * Keeps the context only; nothing touches the database until open().
     */
    public DBApi(Context ctx){
    	this.mCtx = ctx;
    }
    
    /**
     * Builds a new helper each time and asks for a writable database, which may run onCreate or
     * onUpgrade. Returns this so construction and opening can be chained. Throws SQLException when
     * the file cannot be opened.
     */
    public DBApi open() throws SQLException{
    	dbHelper = new DatabaseHelper(mCtx);
    	db = dbHelper.getWritableDatabase();
        if(!check_flag)
        {
            check_flag = true;
            check_db();
        }
    	return this;
    }

    /**
     * Runs the last five column additions from onUpgrade on the open handle. onUpgrade is not
     * called for a file already at DATABASE_VERSION, so this covers such a file that lacks these
     * columns; for a file that has them every call just returns false.
     */
    public void check_db()
    {
        AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_PNS2FLAG);
        AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_P2P2FLAG);
        AddTableColumnIfNotExist(db, DATABASE_TABLE_CAMLIST, KEY_CL_I_AIFLAG);
        AddTableStringColumnIfNotExist(db, DATABASE_TABLE_ALARMLIST, KEY_AL_T_AISNAPURL);
        AddTableStringColumnIfNotExist(db, DATABASE_TABLE_ALARMLIST, KEY_AL_T_AIEVENT);

    }
    
    /**
     * Closes the helper and the handle; the instance needs open() again before further use.
     */
    public void close(){
    	dbHelper.close();
    	db.close();
    }
    
    /**
     * Rebuilds the current database from the older file named by DATABASE_PRE_NAME: drops and
     * recreates the four tables, attaches the old file, copies alarms, groups and cameras with
     * INSERT ... SELECT, builds FavoriteContent links from the copied group numbers, then closes
     * the handle.
     */
    public void convertPreviousDB(){
    	Cursor CursorNew = null;
    	// Resolves the old file name inside the app's database directory.
    	String DataBasePath = mCtx.getDatabasePath(DATABASE_PRE_NAME).toString();
    	open();
        // Dropping first discards anything already in the current file, so the result holds only
        // converted data.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALARMLIST);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CAMLIST);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAVORITELIST);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAVORITECONTENT);
        try{
	        db.execSQL(DATABASE_CREATE_ALARMLIST);
	        // The conversion variant of CamList is used so NULL text values in old camera rows can
	        // be copied.
	        db.execSQL(DATABASE_CREATE_CONVERT_CAMLIST);
	        db.execSQL(DATABASE_CREATE_FAVROITELIST);
	        db.execSQL(DATABASE_CREATE_FAVORITECONTENT);
        }
        catch(SQLException e) {

        } 
        // Makes the old file's tables readable as tempDb.TableName on this same connection. If
        // that file lacks the expected tables, the INSERT ... SELECT statements below throw
        // SQLException.
        db.execSQL("ATTACH DATABASE '" + DataBasePath + "' AS tempDb");
        // Copies ten alarm columns by name from the old AlarmEvent table; AISnapURL and AIEvent
        // get no value and stay NULL.
        db.execSQL("INSERT INTO "+
		DATABASE_TABLE_ALARMLIST+"("+ KEY_AL_T_TYPENAME+","+ KEY_AL_T_DATE+","+ KEY_AL_T_TIME+","+ KEY_AL_T_CAMURL+","+ KEY_AL_I_CAMPORT+","
		+ KEY_AL_T_VIDEOURL+","+ KEY_AL_I_DEVICETYPE+","+ KEY_AL_I_CHANNEL +","+ KEY_AL_T_MACADDRESS+","+KEY_AL_I_ALARMREADFLAG+")"+
		" SELECT "+ KEY_AL_T_TYPENAME+","+ KEY_AL_T_DATE+","+ KEY_AL_T_TIME+","+ KEY_AL_T_CAMURL+","+ KEY_AL_I_CAMPORT+","
		+ KEY_AL_T_VIDEOURL+","+ KEY_AL_I_DEVICETYPE+","+ KEY_AL_I_CHANNEL +","+ KEY_AL_T_MACADDRESS+","+KEY_AL_I_ALARMREADFLAG+
		" FROM "+"tempDb"+"."+DATABASE_PRE_TABLE_ALARMEVENT);
        
        // Maps GroupName, GroupCamNumber and GroupType to the FavoriteList columns and keeps the
        // old SequenceID, because the camera copy below links each camera to its group through
        // that number.
        db.execSQL("INSERT INTO "+
        DATABASE_TABLE_FAVORITELIST+"("+ KEY_FL_T_FAVORITENAME+","+ KEY_FL_I_FAVORITECAMNUMBER+","+ KEY_IDSequence +","+
        		KEY_FL_I_FAVORITETYPE+")"+
        " SELECT "+ KEY_PRE_GN_T_GROUPNAME+","+ KEY_PRE_GN_I_GROUPCAMNUMBER+","+ KEY_IDSequence+","+
        		KEY_PRE_GN_I_GROUTYPE +" FROM "+"tempDb"+"."+DATABASE_PRE_TABLE_GROUPNAMEDATABASE);
     
        // Copies each old camera y that belongs to group x (y.IDGP equals x.SequenceID), has a
        // non-empty url, and whose _id is below (SequenceID - 1) * 16 + GroupCamNumber + 1.
        // Example: a group with SequenceID 2 and GroupCamNumber 3 gives 16 + 3 + 1 = 20, so only
        // rows with _id up to 19 pass. IDGP lands in FatherID; columns outside the list take their
        // defaults, such as OnvifPort 80.
        db.execSQL("INSERT INTO "+DATABASE_TABLE_CAMLIST+
        		"("+KEY_CL_T_CAMERANAME+","+KEY_CL_T_URL+","+KEY_CL_T_USERNAME+","+KEY_CL_T_PASSWORD+","
        		+KEY_CL_T_DEVICETYPE+","+KEY_CL_T_CAMVIDEOPORT+","+KEY_CL_T_CAMDEVICENAME+","
        		+KEY_CL_T_CAMDEVICETYPE+","+KEY_CL_T_SYSFEATURE+","
        		+KEY_CL_T_CAMVERSION+","+KEY_CL_T_MACADDRESS+","+KEY_CL_I_PORT+","
        		+KEY_CL_I_DVRSTREAM+","+KEY_CL_I_ENABLEMOTION+","+KEY_CL_I_MOTIONMODE+","+KEY_CL_I_PTZMODE+","
        		+KEY_CL_I_PANORAMICMODE+","+KEY_CL_I_FATHERID+")"
        		+" SELECT "
                +KEY_CL_T_CAMERANAME+","+KEY_CL_T_URL+","+KEY_CL_T_USERNAME+","
        		+KEY_CL_T_PASSWORD+","+KEY_CL_T_DEVICETYPE+","+KEY_CL_T_CAMVIDEOPORT+","+KEY_CL_T_CAMDEVICENAME+","
        		+KEY_CL_T_CAMDEVICETYPE+","+KEY_CL_T_SYSFEATURE+","
        		+KEY_CL_T_CAMVERSION+","+KEY_CL_T_MACADDRESS+","
        		+KEY_CL_I_PORT+","+KEY_CL_I_DVRSTREAM+","+
        		KEY_CL_I_ENABLEMOTION+","+KEY_CL_I_MOTIONMODE+","+KEY_CL_I_PTZMODE+","+KEY_CL_I_PANORAMICMODE+","+
        		KEY_PRE_CN_I_IDGP+
        		" FROM ( SELECT * FROM "+"tempDb"+"."+DATABASE_PRE_TABLE_GROUPNAMEDATABASE+" "+"x"+" inner join (SELECT * from "+"tempDb"+"."+
        		DATABASE_PRE_TABLE_CAMNAME +" "+"y"+" ORDER BY "+KEY_PRE_ROWID+" ASC) "+"y"+
        		" ON "+"y"+"."+KEY_PRE_CN_I_IDGP+" = "+"x"+"."+KEY_IDSequence+" and "
        		+"y"+"."+KEY_PRE_ROWID+" < ("+"x"+"."+KEY_IDSequence+" -1)*16+" +"x"+"."+KEY_PRE_GN_I_GROUPCAMNUMBER+" +1"+
        		" and y.url Is Not NULL AND y.url != \"\" " + 
        		")"
        		);
        
        // Reads back every new camera's ID and the group number parked in FatherID, and adds one
        // FavoriteContent row per camera linking the two.
        CursorNew = db.rawQuery("SELECT "+KEY_ROWID+", "+KEY_CL_I_FATHERID+" FROM "+DATABASE_TABLE_CAMLIST, null);
        CursorNew.moveToFirst();
		int rows_num = CursorNew.getCount();
		Log.i(TAG, "playlist list rows_num"+rows_num);
		CursorNew.moveToFirst();
		// add(TFavoriteContent) numbers cameras within each group: the first link for a group sees
		// MAX as NULL, which Android's SQLite cursor reads as 0, so it gets SequenceID 1 and the
		// next gets 2.
		for (int i = 0; i < rows_num; i++) {
			//add to FavoriteContent TABLE
			Integer The_id = CursorNew.getInt(0);
			Integer The_favorite_id = CursorNew.getInt(1);
			// Save the record to DB
			ArrayList<Object> ContentValue = new ArrayList<Object>();
			ContentValue.add(The_id);
			ContentValue.add(The_favorite_id);

			add(TableClassify.TFavoriteContent, ContentValue);
			CursorNew.moveToNext();
		}
		CursorNew.close();
        // Once the links exist FatherID is set back to 0 on every camera, so all converted cameras
        // appear in the father list that GetCamFatherList returns.
        db.execSQL("update "+DATABASE_TABLE_CAMLIST+
	     " set "+KEY_CL_I_FATHERID+" = "+0);

        // Detaches the old file, then closes the handle; a caller must open() again afterwards.
        db.execSQL("DETACH tempDb"); 
    	close();
        
    }

	/**
	 * Returns the current file name, not the old or backup names.
	 */
	public String GetDatabaseName() {
		return DATABASE_NAME;
	}

    /**
     * Selects the table that each private dispatcher acts on.
     */
    public enum TableClassify
    {
    	TAlarmList, TCamList, TFavoriteList, TFavoriteContent
    }
    
    /**
     * Inserts one row built from positional values and returns the new row ID, or -1 when
     * SQLiteDatabase.insert fails. A value of the wrong type at a position throws
     * ClassCastException, and a list shorter than a branch reads throws IndexOutOfBoundsException:
     * AlarmList reads indexes 0 to 11, CamList at least 0 to 36, FavoriteList 0 to 2 and
     * FavoriteContent 0 to 1.
     */
    private long add(TableClassify type, ArrayList<Object> ContentValue)
    {

		ContentValues initialValues = new ContentValues();
		Cursor cursor = null;
		int max_id = 0;
		long last_data_id = -1;
		switch (type) {
		case TAlarmList:

				initialValues.put(KEY_AL_T_TYPENAME,		(String)ContentValue.get(0));
				initialValues.put(KEY_AL_T_DATE,			(String)ContentValue.get(1));
				initialValues.put(KEY_AL_T_TIME,			(String)ContentValue.get(2));
				initialValues.put(KEY_AL_T_CAMURL,			(String)ContentValue.get(3));
				initialValues.put(KEY_AL_I_CAMPORT,			(Integer)ContentValue.get(4));
				initialValues.put(KEY_AL_T_VIDEOURL,		(String)ContentValue.get(5));
				initialValues.put(KEY_AL_I_DEVICETYPE,		(Integer)ContentValue.get(6));
				initialValues.put(KEY_AL_I_CHANNEL,			(Integer)ContentValue.get(7));
				initialValues.put(KEY_AL_T_MACADDRESS,		(String)ContentValue.get(8));
                initialValues.put(KEY_AL_I_ALARMREADFLAG,		(Integer)ContentValue.get(9));
                initialValues.put(KEY_AL_T_AISNAPURL,		(String)ContentValue.get(10));
                initialValues.put(KEY_AL_T_AIEVENT,		(String)ContentValue.get(11));
				last_data_id = db.insert(DATABASE_TABLE_ALARMLIST, null, initialValues);

			break;

		case TCamList:

				initialValues.put(KEY_CL_T_CAMERANAME,				(String)ContentValue.get(0));
				initialValues.put(KEY_CL_T_URL,						(String)ContentValue.get(1));
				initialValues.put(KEY_CL_T_USERNAME,			(String)ContentValue.get(2));
				initialValues.put(KEY_CL_T_PASSWORD,				(String)ContentValue.get(3));
				initialValues.put(KEY_CL_T_DEVICETYPE,				(String)ContentValue.get(4));
				initialValues.put(KEY_CL_T_CAMVIDEOPORT,					(String)ContentValue.get(5));
				initialValues.put(KEY_CL_T_CAMDEVICENAME,				(String)ContentValue.get(6));
				initialValues.put(KEY_CL_T_CAMDEVICETYPE,				(String)ContentValue.get(7));
				initialValues.put(KEY_CL_T_SYSFEATURE,		(String)ContentValue.get(8));
				initialValues.put(KEY_CL_T_CAMVERSION,			(String)ContentValue.get(9));
				initialValues.put(KEY_CL_T_MACADDRESS,				(String)ContentValue.get(10));
				initialValues.put(KEY_CL_I_PORT,			(Integer)ContentValue.get(11));
				initialValues.put(KEY_CL_I_DVRSTREAM,			(Integer)ContentValue.get(12));
				initialValues.put(KEY_CL_I_ENABLEMOTION,				(Integer)ContentValue.get(13));
				initialValues.put(KEY_CL_I_MOTIONMODE,				(Integer)ContentValue.get(14));
                initialValues.put(KEY_CL_I_PTZMODE,			    (Integer)ContentValue.get(15));
                initialValues.put(KEY_CL_I_PANORAMICMODE,		(Integer)ContentValue.get(16));
                initialValues.put(KEY_CL_I_FATHERID,		    (Integer)ContentValue.get(17));
                initialValues.put(KEY_CL_I_ONVIFPORT,		    (Integer)ContentValue.get(18));
                initialValues.put(KEY_CL_T_SZSSD,		        (String)ContentValue.get(19));
                initialValues.put(KEY_CL_T_SZSSD2,		        (String)ContentValue.get(20));
                initialValues.put(KEY_CL_T_SZPROTOCAL,		    (String)ContentValue.get(21));
                initialValues.put(KEY_CL_I_ISSDCARDREC,		    (Integer)ContentValue.get(22));
                initialValues.put(KEY_CL_I_AUDIOTYPE,		    (Integer)ContentValue.get(23));
                initialValues.put(KEY_CL_I_DIGITALOUTPUTTYPE,		    (Integer)ContentValue.get(24));
                initialValues.put(KEY_CL_I_RTSPMODE,		    (Integer)ContentValue.get(25));
                initialValues.put(KEY_CL_I_STREAMPROFILE,		    (Integer)ContentValue.get(26));
                initialValues.put(KEY_CL_I_STREAMPROFILE2,		    (Integer)ContentValue.get(27));
                initialValues.put(KEY_CL_I_VIDEOWIDTH,		    (Integer)ContentValue.get(28));
                initialValues.put(KEY_CL_I_VIDEOHEIGHT,		    (Integer)ContentValue.get(29));
                initialValues.put(KEY_CL_I_VIDEOFPS,		    (Integer)ContentValue.get(30));
                initialValues.put(KEY_CL_I_VIDEOWIDTH2,		    (Integer)ContentValue.get(31));
                initialValues.put(KEY_CL_I_VIDEOHEIGHT2,		    (Integer)ContentValue.get(32));
                initialValues.put(KEY_CL_I_VIDEOFPS2,		    (Integer)ContentValue.get(33));
                initialValues.put(KEY_CL_T_RECSTARTTIME,		    (String)ContentValue.get(34));
                initialValues.put(KEY_CL_T_RECENDTIME,		    (String)ContentValue.get(35));
                initialValues.put(KEY_CL_T_CHECKTIME,		    (String)ContentValue.get(36));
                // Indexes 37 to 39 are optional; when the list stops short, the column is left out
                // of the INSERT and gets its default of 0.
                if(ContentValue.size() > 37) {
                    initialValues.put(KEY_CL_I_PNS2FLAG, (Integer) ContentValue.get(37));
                }
                if(ContentValue.size() > 38) {
                    initialValues.put(KEY_CL_I_P2P2FLAG, (Integer) ContentValue.get(38));
                }
                if(ContentValue.size() > 39) {
                    initialValues.put(KEY_CL_I_AIFLAG, (Integer) ContentValue.get(39));
                }
                last_data_id = db.insert(DATABASE_TABLE_CAMLIST, null, initialValues);

			break;

		case TFavoriteList:
			// The new favorite is placed after the current highest SequenceID. Example: existing
			// values 1, 2 and 5 give 6. In an empty table MAX returns NULL, read as 0, so the
			// first favorite gets 1. Deletions leave gaps, which are not renumbered.
			cursor = db.rawQuery("SELECT MAX(" + KEY_IDSequence + ") FROM "
					+ DATABASE_TABLE_FAVORITELIST, null);
			if (cursor != null) {
				cursor.moveToFirst();
				max_id = cursor.getInt(0);
				max_id++;
			} else
				max_id = 1;
			cursor.close();
			
			initialValues.put(KEY_FL_T_FAVORITENAME,				(String)ContentValue.get(0));
			initialValues.put(KEY_FL_I_FAVORITECAMNUMBER,			(Integer)ContentValue.get(1));
			initialValues.put(KEY_FL_I_FAVORITETYPE,				(Integer)ContentValue.get(2));
			initialValues.put(KEY_IDSequence,				max_id);
			
			last_data_id = db.insert(DATABASE_TABLE_FAVORITELIST, null, initialValues);
			break;
			
		case TFavoriteContent:
			// The maximum is taken only among links with the same FavoriteID (index 1), so each
			// favorite numbers its members from 1 on its own.
			cursor = db.rawQuery("SELECT MAX(" + KEY_IDSequence + ") FROM "
					+ DATABASE_TABLE_FAVORITECONTENT + " WHERE "+KEY_FC_I_FAVORITEID+" = "+ContentValue.get(1), null);
			if (cursor != null) {
				cursor.moveToFirst();
				max_id = cursor.getInt(0);
				max_id++;
			} else
				max_id = 1;
			cursor.close();
			
			initialValues.put(KEY_FC_I_CAMID,				(Integer)ContentValue.get(0));
			initialValues.put(KEY_FC_I_FAVORITEID,			(Integer)ContentValue.get(1));
			initialValues.put(KEY_IDSequence,				max_id);
			
			last_data_id = db.insert(DATABASE_TABLE_FAVORITECONTENT, null, initialValues);
			break;
		}
		
		return last_data_id;
    }
    
    /**
     * Builds one SELECT per table, runs it and moves to the first row before returning the cursor;
     * the caller owns the cursor and must close it. With no matching rows the cursor is empty and
     * getCount() is 0.
     */
    private Cursor getAll(TableClassify type)
    {
		String get_all_sql = "";
		Cursor cursor = null;
		switch (type) {
		case TAlarmList:
			// Newest first by Date, then Time, then ID; Date and Time are TEXT, so they are
			// ordered by string comparison. LIMIT 1000 caps both this cursor and
			// GetAlarmListLength at 1000.
			get_all_sql = "SELECT * FROM "+DATABASE_TABLE_ALARMLIST +" ORDER BY "+KEY_AL_T_DATE+" DESC"+", "+KEY_AL_T_TIME+" DESC"+", "+KEY_ROWID+" DESC "+" LIMIT 1000 ";

			break;
		case TCamList:
			// -1 returns every camera; otherwise only rows whose FatherID equals CamList_which,
			// with 0 giving the father list.
			if(CamList_which == -1)
			{
				get_all_sql = "SELECT * FROM "+DATABASE_TABLE_CAMLIST +" ORDER BY "+KEY_ROWID+" ASC";
			}
            else
			{
				get_all_sql = "SELECT * FROM "+DATABASE_TABLE_CAMLIST+
						" WHERE "+KEY_CL_I_FATHERID+" = "+CamList_which+
						" ORDER BY "+KEY_ROWID+" ASC";
			}

			break;
		case TFavoriteList:
			get_all_sql = "SELECT * FROM "+DATABASE_TABLE_FAVORITELIST +" ORDER BY "+KEY_IDSequence+" ASC";

			break;
		case TFavoriteContent:
			// Returns the cameras that belong to favorite Favorite_which. Each row carries the
			// CamList columns followed by the FavoriteContent columns, so the name ID appears
			// twice in a row and reading columns by name needs care.
			get_all_sql = "SELECT * FROM " + DATABASE_TABLE_CAMLIST + " x" +
					" inner join (SELECT * from " + DATABASE_TABLE_FAVORITECONTENT + " y" +
					" where " + KEY_FC_I_FAVORITEID + " = " + Favorite_which +
					" ORDER BY " + KEY_IDSequence + " ASC) y" +
					" ON y." + KEY_FC_I_CAMID + " = x." + KEY_ROWID;
			break;	
		}
		cursor = db.rawQuery(get_all_sql, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
		}
    	return cursor;
    }
    
    /**
     * Same pattern as getAll, but for the single row whose ID equals id; the cursor is empty when
     * no row matches.
     */
    private Cursor getOne(TableClassify type, int id)
    {
		String get_all_sql = "";
		Cursor cursor = null;
		switch (type) {
		case TAlarmList:
			get_all_sql = "SELECT * FROM "+DATABASE_TABLE_ALARMLIST +" WHERE "+KEY_ROWID+"="+id;

			break;
		case TCamList:
			// GetOneCamList sets CamList_which to -1 before calling, so this branch builds the
			// query on that path.
			if(CamList_which == -1)
			{
				get_all_sql = "SELECT * FROM "+DATABASE_TABLE_CAMLIST+" WHERE "+KEY_ROWID+"="+id;
			}
			else
				get_all_sql = null;

			break;
		case TFavoriteList:
			get_all_sql = "SELECT * FROM "+DATABASE_TABLE_FAVORITELIST +" WHERE "+KEY_ROWID+"="+id;

			break;
		case TFavoriteContent:
			// Filters FavoriteContent by its own row ID and joins the camera it points to;
			// Favorite_which plays no part in this query.
			get_all_sql = "SELECT * FROM " + DATABASE_TABLE_CAMLIST + " x" +
					" inner join (SELECT * from " + DATABASE_TABLE_FAVORITECONTENT + " y" +
					" where " + KEY_ROWID + " = " + id +" ) y" +
					" ON y." + KEY_FC_I_CAMID + " = x." + KEY_ROWID;
			break;	
		}
		cursor = db.rawQuery(get_all_sql, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
		}
    	return cursor;
    }

	/**
	 * Finds rows by MAC address and channel. The MAC is bound as a parameter and compared with
	 * UPPER on both sides and LIKE, so case does not matter and % or _ in the argument act as
	 * wildcards. String.valueOf turns a null Mac into the text "null".
	 * GetOneCamListWhereMacAndChannel reaches this through the TCamList branch.
	 */
	private Cursor getOne(TableClassify type, String Mac, int Channel)
	{
		String get_all_sql = "";
		Cursor cursor = null;
		switch (type) {
			case TAlarmList:
				get_all_sql = "SELECT * FROM "+DATABASE_TABLE_ALARMLIST +" WHERE UPPER(\""+KEY_AL_T_MACADDRESS+"\") like UPPER(?)"
						+ " AND " + KEY_CL_I_DVRSTREAM + " = " + Channel;

				break;
			case TCamList:
				if(CamList_which == -1)
				{
					// The channel is matched against DVRStream; the cursor may hold several rows
					// and is positioned on the first.
					get_all_sql = "SELECT * FROM "+DATABASE_TABLE_CAMLIST+" WHERE UPPER(\""+KEY_CL_T_MACADDRESS+"\") like UPPER(?)"
							+ " AND " + KEY_CL_I_DVRSTREAM + " = " + Channel;
				}
				else
					get_all_sql = null;

				break;
			case TFavoriteList:
				get_all_sql = "SELECT * FROM "+DATABASE_TABLE_FAVORITELIST +" WHERE UPPER(\""+KEY_CL_T_MACADDRESS+"\") like UPPER(?)"
						+ " AND " + KEY_CL_I_DVRSTREAM + " = " + Channel;

				break;
			case TFavoriteContent:
				get_all_sql = "SELECT * FROM " + DATABASE_TABLE_CAMLIST + " x" +
						" inner join (SELECT * from " + DATABASE_TABLE_FAVORITECONTENT + " y" +
						" where  UPPER(\""+KEY_CL_T_MACADDRESS+"\") like UPPER(?)"
						+ " AND " + KEY_CL_I_DVRSTREAM + " = " + Channel + " ) y" +
						" ON y." + KEY_FC_I_CAMID + " = x." + KEY_ROWID;
				break;
		}
		cursor = db.rawQuery(get_all_sql, new String[]{String.valueOf(Mac)});
		if(cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

    /**
     * MAC-only lookup with the same case-insensitive LIKE matching; GetOneCamListWhereMac uses the
     * TCamList branch, and every camera with a matching MAC is returned, positioned on the first.
     */
    private Cursor getOne(TableClassify type, String Mac)
    {
		String get_all_sql = "";
		Cursor cursor = null;
		switch (type) {
		case TAlarmList:
			get_all_sql = "SELECT * FROM "+DATABASE_TABLE_ALARMLIST +" WHERE UPPER(\""+KEY_AL_T_MACADDRESS+"\") like UPPER(?)";

			break;
		case TCamList:
			if(CamList_which == -1)
			{
				get_all_sql = "SELECT * FROM "+DATABASE_TABLE_CAMLIST+" WHERE UPPER(\""+KEY_CL_T_MACADDRESS+"\") like UPPER(?)";
			}
			else
				get_all_sql = null;

			break;
		case TFavoriteList:
			get_all_sql = "SELECT * FROM "+DATABASE_TABLE_FAVORITELIST +" WHERE UPPER(\""+KEY_CL_T_MACADDRESS+"\") like UPPER(?)";

			break;
		case TFavoriteContent:
			get_all_sql = "SELECT * FROM " + DATABASE_TABLE_CAMLIST + " x" +
					" inner join (SELECT * from " + DATABASE_TABLE_FAVORITECONTENT + " y" +
					" where  UPPER(\""+KEY_CL_T_MACADDRESS+"\") like UPPER(?) ) y" +
					" ON y." + KEY_FC_I_CAMID + " = x." + KEY_ROWID;
			break;	
		}
		cursor = db.rawQuery(get_all_sql, new String[]{String.valueOf(Mac)});
		if(cursor != null)
		{
			cursor.moveToFirst();
		}
    	return cursor;
    }
    
    /**
     * Empties the chosen table and returns true only if at least one row was removed, so an
     * already empty table yields false. Nothing cascades: emptying CamList leaves FavoriteContent
     * rows that point at the removed IDs.
     */
    private boolean deleteAll(TableClassify type)
    {
		String table_name = "";
		boolean retval = false;

		switch (type) {
		case TAlarmList:
			
			table_name = DATABASE_TABLE_ALARMLIST;
			if (db.delete(table_name, null, null) > 0)
				retval = true;

			break;
		case TCamList:
			
			table_name = DATABASE_TABLE_CAMLIST;
			if (db.delete(table_name, null, null) > 0)
				retval = true;

			break;

		case TFavoriteList:
			
			table_name = DATABASE_TABLE_FAVORITELIST;
			if (db.delete(table_name, null, null) > 0)
				retval = true;

			break;
			
		case TFavoriteContent:
			
			table_name = DATABASE_TABLE_FAVORITECONTENT;
			if (db.delete(table_name, null, null) > 0)
				retval = true;

			break;
		}
		return retval;
    }
    
    /**
     * Deletes the row with this ID; false means no row had it. Deleting a camera or favorite does
     * not touch the FavoriteContent links.
     */
    private boolean delete(TableClassify type, int id)
    {
    	
    	boolean retval = false;

		switch (type) {
		case TAlarmList:
			
			if (db.delete(DATABASE_TABLE_ALARMLIST, KEY_ROWID + "=" + id, null) > 0)
				retval = true;

			break;
		case TCamList:
			
			if ((db.delete(DATABASE_TABLE_CAMLIST, KEY_ROWID + "=" + id, null)) > 0)
				retval = true;

			break;

		case TFavoriteList:
			
			if ((db.delete(DATABASE_TABLE_FAVORITELIST, KEY_ROWID + "=" + id, null)) > 0)
				retval = true;
			break;
			
		case TFavoriteContent:
			
			if ((db.delete(DATABASE_TABLE_FAVORITECONTENT, KEY_ROWID + "=" + id, null)) > 0)
				retval = true;
			break;
		}
    	return retval;
    }
    
    /**
     * Overwrites a row identified by ID with positional values; the AlarmList branch changes
     * nothing and returns false. The result is true when at least one row changed.
     */
    private boolean update(TableClassify type, ArrayList<Object> ContentValue, int id)
    {

		boolean retval = false;
		switch (type) {
		case TAlarmList:
			break;
		case TCamList:

			ContentValues CamList_args = new ContentValues();

			// CamList uses the same index layout as add, indexes 0 to 36 being required.
			CamList_args.put(KEY_CL_T_CAMERANAME,                      (String)ContentValue.get(0));
			CamList_args.put(KEY_CL_T_URL,                      (String)ContentValue.get(1));
			CamList_args.put(KEY_CL_T_USERNAME,                  (String)ContentValue.get(2));
			CamList_args.put(KEY_CL_T_PASSWORD,                  (String)ContentValue.get(3));
			CamList_args.put(KEY_CL_T_DEVICETYPE,                (String)ContentValue.get(4));
			CamList_args.put(KEY_CL_T_CAMVIDEOPORT,                      (String)ContentValue.get(5));
			CamList_args.put(KEY_CL_T_CAMDEVICENAME,           (String)ContentValue.get(6));
			CamList_args.put(KEY_CL_T_CAMDEVICETYPE,           (String)ContentValue.get(7));
			CamList_args.put(KEY_CL_T_SYSFEATURE,             (String)ContentValue.get(8));
			CamList_args.put(KEY_CL_T_CAMVERSION,              (String)ContentValue.get(9));
			CamList_args.put(KEY_CL_T_MACADDRESS,                   (String)ContentValue.get(10));
			CamList_args.put(KEY_CL_I_PORT,             (Integer)ContentValue.get(11));
			CamList_args.put(KEY_CL_I_DVRSTREAM,                 (Integer)ContentValue.get(12));
			CamList_args.put(KEY_CL_I_ENABLEMOTION,             (Integer)ContentValue.get(13));
			CamList_args.put(KEY_CL_I_MOTIONMODE,          (Integer)ContentValue.get(14));
			CamList_args.put(KEY_CL_I_PTZMODE,              (Integer)ContentValue.get(15));
			CamList_args.put(KEY_CL_I_PANORAMICMODE,           (Integer)ContentValue.get(16));
			CamList_args.put(KEY_CL_I_FATHERID,           (Integer)ContentValue.get(17));
            CamList_args.put(KEY_CL_I_ONVIFPORT,           (Integer)ContentValue.get(18));
            CamList_args.put(KEY_CL_T_SZSSD,           (String)ContentValue.get(19));
            CamList_args.put(KEY_CL_T_SZSSD2,           (String)ContentValue.get(20));
            CamList_args.put(KEY_CL_T_SZPROTOCAL,           (String)ContentValue.get(21));
            CamList_args.put(KEY_CL_I_ISSDCARDREC,           (Integer)ContentValue.get(22));
            CamList_args.put(KEY_CL_I_AUDIOTYPE,           (Integer)ContentValue.get(23));
            CamList_args.put(KEY_CL_I_DIGITALOUTPUTTYPE,           (Integer)ContentValue.get(24));
            CamList_args.put(KEY_CL_I_RTSPMODE,           (Integer)ContentValue.get(25));
            CamList_args.put(KEY_CL_I_STREAMPROFILE,           (Integer)ContentValue.get(26));
            CamList_args.put(KEY_CL_I_STREAMPROFILE2,           (Integer)ContentValue.get(27));
            CamList_args.put(KEY_CL_I_VIDEOWIDTH,           (Integer)ContentValue.get(28));
            CamList_args.put(KEY_CL_I_VIDEOHEIGHT,           (Integer)ContentValue.get(29));
            CamList_args.put(KEY_CL_I_VIDEOFPS,           (Integer)ContentValue.get(30));
            CamList_args.put(KEY_CL_I_VIDEOWIDTH2,           (Integer)ContentValue.get(31));
            CamList_args.put(KEY_CL_I_VIDEOHEIGHT2,           (Integer)ContentValue.get(32));
            CamList_args.put(KEY_CL_I_VIDEOFPS2,           (Integer)ContentValue.get(33));
            CamList_args.put(KEY_CL_T_RECSTARTTIME,           (String)ContentValue.get(34));
            CamList_args.put(KEY_CL_T_RECENDTIME,           (String)ContentValue.get(35));
            CamList_args.put(KEY_CL_T_CHECKTIME,           (String)ContentValue.get(36));
            // Unlike add, leaving out indexes 37 to 39 here keeps the row's stored values, since
            // absent keys are not part of the UPDATE.
            if(ContentValue.size() > 37) {
                CamList_args.put(KEY_CL_I_PNS2FLAG, (Integer) ContentValue.get(37));
            }
            if(ContentValue.size() > 38) {
                CamList_args.put(KEY_CL_I_P2P2FLAG, (Integer) ContentValue.get(38));
            }
            if(ContentValue.size() > 39) {
                CamList_args.put(KEY_CL_I_AIFLAG, (Integer) ContentValue.get(39));
            }

			if (db.update(DATABASE_TABLE_CAMLIST, CamList_args, KEY_ROWID + "=" + id, null) > 0) {
				retval = true;
			}

			break;
		case TFavoriteList:
	
			ContentValues FavoriteList_args = new ContentValues();

			// Name, camera count and type come from indexes 0 to 2; SequenceID is not touched, so
			// ordering changes go through updateSwap. ID is written back with the same value.
			FavoriteList_args.put(KEY_FL_T_FAVORITENAME,                      (String)ContentValue.get(0));
			FavoriteList_args.put(KEY_FL_I_FAVORITECAMNUMBER,                      (Integer)ContentValue.get(1));
			FavoriteList_args.put(KEY_FL_I_FAVORITETYPE,                      (Integer)ContentValue.get(2));
			FavoriteList_args.put(KEY_ROWID,        		   id);
			
			if ((db.update(DATABASE_TABLE_FAVORITELIST, FavoriteList_args, KEY_ROWID
					+ "=" + id, null)) > 0)
				retval = true;
			
			break;
		case TFavoriteContent:
			
			ContentValues FavoriteContent_args = new ContentValues();

			// This branch also reads index 2 as the new SequenceID, so it needs three values where
			// add needs two.
			FavoriteContent_args.put(KEY_FC_I_CAMID,                      (Integer)ContentValue.get(0));
			FavoriteContent_args.put(KEY_FC_I_FAVORITEID,                      (Integer)ContentValue.get(1));
			FavoriteContent_args.put(KEY_ROWID,        		   id);
			FavoriteContent_args.put(KEY_IDSequence,        		   (Integer)ContentValue.get(2));
			
			if ((db.update(DATABASE_TABLE_FAVORITECONTENT, FavoriteContent_args, KEY_ROWID
					+ "=" + id, null)) > 0)
				retval = true;
			
			break;
		}
    	return retval;
    }

	/**
	 * Sets one column to one value on every camera whose MacAddress equals the argument exactly,
	 * with case significant. ColumnName must name a real column. SQLite affinity converts numeric
	 * text for INTEGER columns, so passing "1" for PtzMode stores the integer 1. Returns true when
	 * any row changed.
	 */
	public boolean UpdateCamListDataForMac(String MacAddress, String ColumnName, String ColumnValue)
	{
		ContentValues args = new ContentValues();
		boolean retval = false;
		args.put(ColumnName, ColumnValue);
		retval = db.update(DATABASE_TABLE_CAMLIST, args, "MacAddress" + "=?", new String[]{String.valueOf(MacAddress)}) > 0;
		return retval;
	}

	/**
	 * Single-column setter for one camera chosen by ID, with the same affinity behavior as
	 * UpdateCamListDataForMac.
	 */
	public boolean UpdateCamListData(int rowId, String ColumnName, String ColumnValue)
	{
		ContentValues args = new ContentValues();
		boolean retval = false;
		args.put(ColumnName, ColumnValue);
		retval = db.update(DATABASE_TABLE_CAMLIST, args, KEY_ROWID + "=" + rowId, null) > 0;
		return retval;
	}
    
    /**
     * Exchanges the SequenceID of two rows given by ID, which swaps their places in the sorted
     * lists. Example: row 4 with SequenceID 2 and row 7 with SequenceID 5 end as row 4 at 5 and
     * row 7 at 2. When either ID has no row, getInt on the empty cursor throws.
     */
    private boolean updateSwap(TableClassify type, int Oldid, int Newid)
    {
    	
		boolean retval = false;
		String table_name = "";
		Cursor cursor = null;
		int OldId = 0;
		int NewId = 0;
		switch (type) {
		case TFavoriteList:
			table_name = DATABASE_TABLE_FAVORITELIST;
			break;
		case TFavoriteContent:
			table_name = DATABASE_TABLE_FAVORITECONTENT;
			break;
		}
		
		cursor = db.rawQuery("SELECT "+KEY_IDSequence+" FROM "
				+ table_name+ " WHERE " + KEY_ROWID + " = "+Oldid, null);
		if (cursor != null) {
			cursor.moveToFirst();
			OldId = cursor.getInt(0);
		} else
			OldId = 0;
		cursor.close();
		
		cursor = db.rawQuery("SELECT "+KEY_IDSequence+" FROM "
				+ table_name+ " WHERE " + KEY_ROWID + " = "+Newid, null);
		if (cursor != null) {
			cursor.moveToFirst();
			NewId = cursor.getInt(0);
		} else
			NewId = 0;
		cursor.close();

		ContentValues FavoriteList_args = new ContentValues();

		// Both old values are read before either write, so the second update still has the first
		// row's original number.
		FavoriteList_args.put(KEY_IDSequence,                      NewId);
		db.update(table_name, FavoriteList_args, KEY_ROWID
					+ "=" + Oldid, null);
		
		FavoriteList_args = new ContentValues();

		FavoriteList_args.put(KEY_IDSequence,                      OldId);

		// The return value reflects only this second update.
		if ((db.update(table_name, FavoriteList_args, KEY_ROWID
					+ "=" + Newid, null)) > 0)
				retval = true;
    	return retval;
    }

    
    /**
     * The Add wrappers return the new row ID, or -1 when the insert fails.
     */
    public long AddAlarmList(ArrayList<Object> AddContenValues)
    {
    	return add(TableClassify.TAlarmList, AddContenValues);
    }
    
    public long AddCamList(ArrayList<Object> AddContenValues)
    {
    	return add(TableClassify.TCamList, AddContenValues);
    }

    public long AddFavoriteList(ArrayList<Object> AddContenValues)
    {
    	return add(TableClassify.TFavoriteList, AddContenValues);
    }
    
    public long AddFavoriteContent(ArrayList<Object> AddContenValues)
    {
    	return add(TableClassify.TFavoriteContent, AddContenValues);
    }
    
    public Cursor GetAlarmList()
    {
    	return getAll(TableClassify.TAlarmList);
    }
    
    /**
     * Each CamList getter sets CamList_which immediately before the query it controls.
     */
    public Cursor GetCamAllList()
    {
		CamList_which = -1;
    	return getAll(TableClassify.TCamList);
    }

	public Cursor GetCamFatherList()
	{
		// 0 selects the father list: cameras whose FatherID is 0.
		CamList_which = 0;
		return getAll(TableClassify.TCamList);
	}

	/**
	 * which is the FatherID to match; -1 would act like GetCamAllList.
	 */
	public Cursor GetCamChildList(int which)
	{
		CamList_which = which;
		return getAll(TableClassify.TCamList);
	}
    
    public Cursor GetFavoriteList()
    {
    	return getAll(TableClassify.TFavoriteList);
    }
    
    /**
     * which is the FavoriteID whose member cameras are returned, joined with their link rows.
     */
    public Cursor GetFavoriteContent(int which)
    {
		Favorite_which = which;
    	return getAll(TableClassify.TFavoriteContent);
    }

	public Cursor GetOneAlarmList(int id)
    {
    	return getOne(TableClassify.TAlarmList, id);
    }
    
    public Cursor GetOneCamList(int id)
    {
		CamList_which = -1;
    	return getOne(TableClassify.TCamList, id);
    }
    
    public Cursor GetOneFavoriteList(int id)
    {
    	return getOne(TableClassify.TFavoriteList, id);
    }
    
    /**
     * which is stored in Favorite_which, but the result depends only on id, the FavoriteContent
     * row ID.
     */
    public Cursor GetOneFavoriteContent(int which, int id)
    {
    	Favorite_which = which;
    	return getOne(TableClassify.TFavoriteContent, id);
    }

    /**
     * Resets the filter to -1 so getOne builds the CamList query.
     */
    public Cursor GetOneCamListWhereMac(String MacAddress)
    {
		CamList_which = -1;
    	return getOne(TableClassify.TCamList, MacAddress);
    }

	public Cursor GetOneCamListWhereMacAndChannel(String MacAddress, int channel)
	{
		CamList_which = -1;
		return getOne(TableClassify.TCamList, MacAddress, channel);
	}
    
    /**
     * Each Length method runs the full query and returns its row count, so for alarms the value
     * never exceeds the 1000-row cap.
     */
    public int GetAlarmListLength()
    {
    	return getAll(TableClassify.TAlarmList).getCount();
    }
    
    public int GetCamAllListLength()
    {
		CamList_which = -1;
    	return getAll(TableClassify.TCamList).getCount();
    }

	public int GetCamFatherListLength()
	{
		CamList_which = 0;
		return getAll(TableClassify.TCamList).getCount();
	}

	public int GetCamChildListLength(int which)
	{
		CamList_which = which;
		return getAll(TableClassify.TCamList).getCount();
	}
    
    public int GetFavoriteListLength()
    {
    	return getAll(TableClassify.TFavoriteList).getCount();
    }
    
    public int GetFavoriteContentLength(int which)
    {
		Favorite_which = which;
    	return getAll(TableClassify.TFavoriteContent).getCount();
    }
    
    
    /**
     * The Del wrappers return true only when at least one row was deleted.
     */
    public boolean DelAllAlarmList()
    {
    	return deleteAll(TableClassify.TAlarmList);
    }
    
    public boolean DelAllCamList()
    {
    	return deleteAll(TableClassify.TCamList);
    }
    
    public boolean DelAllFavoriteList()
    {
    	return deleteAll(TableClassify.TFavoriteList);
    }
    
    public boolean DelAllFavoriteContent()
    {
    	return deleteAll(TableClassify.TFavoriteContent);
    }
    
    public boolean DelOneAlarmList(int id)
    {
    	return delete(TableClassify.TAlarmList, id);
    }
    
    public boolean DelOneCamList(int id)
    {
    	return delete(TableClassify.TCamList, id);
    }
    
    public boolean DelOneFavoriteList(int id)
    {
    	return delete(TableClassify.TFavoriteList, id);
    }
    
    public boolean DelOneFavoriteContent(int id)
    {
    	return delete(TableClassify.TFavoriteContent, id);
    }

	/**
	 * Removes every link of one favorite, matched by FavoriteID; the favorite row and the cameras
	 * remain. Returns true if any link was deleted.
	 */
	public boolean DelFavoriteContentByFavoriteID(int id)
	{
		boolean retval = false;
		retval = db.delete(DATABASE_TABLE_FAVORITECONTENT,
				KEY_FC_I_FAVORITEID + "=" + id, null) > 0;
		return retval;
	}
    
    /**
     * Update wrappers take the same positional lists as update, and return true when a row with
     * that ID changed.
     */
    public boolean UpdateFavoriteList(ArrayList<Object> contentValue, int id)
    {
    	return update(TableClassify.TFavoriteList, contentValue, id);
    }
    
    public boolean UpdateCamList(ArrayList<Object> contentValue, int id)
    {
    	return update(TableClassify.TCamList, contentValue, id);
    }
    
    public boolean UpdateFavoriteContent(ArrayList<Object> contentValue, int id)
    {
    	return update(TableClassify.TFavoriteContent, contentValue, id);
    }
    
    /**
     * Sets one FavoriteContent column on the row with this ID; ColumnName must be a real column.
     */
    public boolean UpdateFavoriteContentData(int id, String ColumnName, String ColumnValue)
    {

    	ContentValues args = new ContentValues();
    	boolean retval = false;
		args.put(ColumnName, ColumnValue);
			retval = db.update(DATABASE_TABLE_FAVORITECONTENT, args, KEY_ROWID
					+ "=" + id, null) > 0;
    	return retval;
    }

	/**
	 * Same single-column setter for one AlarmList row chosen by ID, such as marking AlarmReadFlag.
	 */
	public boolean UpdateAlarmDataForRowID(int id, String ColumnName, String ColumnValue)
	{

		ContentValues args = new ContentValues();
		boolean retval = false;
		args.put(ColumnName, ColumnValue);
		retval = db.update(DATABASE_TABLE_ALARMLIST, args, KEY_ROWID
				+ "=" + id, null) > 0;
		return retval;
	}

	/**
	 * Both values are bound as parameters while both column names are inserted into the SQL text,
	 * so the names must be real columns. Every alarm whose WhereColumn equals WhereValue is
	 * updated; no count of changed rows is returned. String.valueOf turns a null value into the
	 * text "null".
	 */
	public void UpdateAlarmData(String WhereColumn, String WhereValue, String ColumnName, String ColumnValue)
	{
		String sql;
		sql = "UPDATE " + DATABASE_TABLE_ALARMLIST +
				" SET " + ColumnName + " = ?" +
				" WHERE " + WhereColumn + " = ?";
		db.execSQL(sql, new Object[]{String.valueOf(ColumnValue), String.valueOf(WhereValue)});
	}
    
    public boolean UpdateSwapFavoriteList(int Oldid, int Newid)
    {
    	return updateSwap(TableClassify.TFavoriteList, Oldid, Newid);
    }
    
    public boolean UpdateSwapFavoriteContent(int Oldid, int Newid)
    {
    	return updateSwap(TableClassify.TFavoriteContent, Oldid, Newid);
    }

	/**
	 * Reports whether any camera already has exactly this URL, with case significant, and this
	 * port.
	 */
	public boolean CheckCamListRedundancyByUrlPort(String CameraURL, int CameraPort)
	{
		Cursor cursor = null;
		boolean RedundancyFlag = false;
		String get_all_sql = "SELECT COUNT(*) FROM " + DATABASE_TABLE_CAMLIST +
				" WHERE "+ KEY_CL_T_URL + " = ?" +
				" AND "+ KEY_CL_I_PORT + " = " +CameraPort;

		cursor = db.rawQuery(get_all_sql, new String[]{String.valueOf(CameraURL)});
		if(cursor != null)
		{
			cursor.moveToFirst();
		}
		// COUNT(*) always yields one row, so the count value itself is checked
		if(cursor.getInt(0) > 0)
		{
			RedundancyFlag = true;
		}
		else
			RedundancyFlag = false;

		cursor.close();
		return RedundancyFlag;
	}

	/**
	 * Looks up an alarm by MAC (case-insensitive LIKE), exact Date, Time and TypeName, and
	 * channel. The channel is written as quoted text such as '3'; because Channel has INTEGER
	 * affinity, SQLite converts that text before comparing, so it matches a stored 3. The cursor
	 * is positioned on the first match and the caller closes it.
	 */
	public Cursor getOneAlarm(String Device, String Date, String Time, int Channel, String Type)
	{
		String get_one_alarm_sql = "SELECT * FROM "+DATABASE_TABLE_ALARMLIST +
				" where UPPER(\""+KEY_AL_T_MACADDRESS+"\") like UPPER(?)" +
				" AND "+ KEY_AL_T_DATE + " = ?" +
				" AND "+ KEY_AL_T_TIME + " = ?" +
				" AND "+ KEY_AL_I_CHANNEL + " = " + "'"+Channel+"'"+
				" AND "+ KEY_AL_T_TYPENAME + " = ?";
		Cursor cursor = null;
		cursor = db.rawQuery(get_one_alarm_sql, new String[]{String.valueOf(Device),
				String.valueOf(Date), String.valueOf(Time), String.valueOf(Type)});
		if(cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Overwrites every camera that has this URL and port, using the same positional layout as
	 * update, optional indexes 37 to 39 included. Index 1 sets the URL too, so an entry can be
	 * moved to a new URL. Returns true when at least one row changed.
	 */
	public boolean UpdateCamListByUrlPort(ArrayList<Object> ContentValue, String CameraURL, int CameraPort)
	{
		boolean retval = false;

		ContentValues CamList_args = new ContentValues();

		CamList_args.put(KEY_CL_T_CAMERANAME,                      (String)ContentValue.get(0));
		CamList_args.put(KEY_CL_T_URL,                      (String)ContentValue.get(1));
		CamList_args.put(KEY_CL_T_USERNAME,                  (String)ContentValue.get(2));
		CamList_args.put(KEY_CL_T_PASSWORD,                  (String)ContentValue.get(3));
		CamList_args.put(KEY_CL_T_DEVICETYPE,                (String)ContentValue.get(4));
		CamList_args.put(KEY_CL_T_CAMVIDEOPORT,                      (String)ContentValue.get(5));
		CamList_args.put(KEY_CL_T_CAMDEVICENAME,           (String)ContentValue.get(6));
		CamList_args.put(KEY_CL_T_CAMDEVICETYPE,           (String)ContentValue.get(7));
		CamList_args.put(KEY_CL_T_SYSFEATURE,             (String)ContentValue.get(8));
		CamList_args.put(KEY_CL_T_CAMVERSION,              (String)ContentValue.get(9));
		CamList_args.put(KEY_CL_T_MACADDRESS,                   (String)ContentValue.get(10));
		CamList_args.put(KEY_CL_I_PORT,             (Integer)ContentValue.get(11));
		CamList_args.put(KEY_CL_I_DVRSTREAM,                 (Integer)ContentValue.get(12));
		CamList_args.put(KEY_CL_I_ENABLEMOTION,             (Integer)ContentValue.get(13));
		CamList_args.put(KEY_CL_I_MOTIONMODE,          (Integer)ContentValue.get(14));
		CamList_args.put(KEY_CL_I_PTZMODE,              (Integer)ContentValue.get(15));
		CamList_args.put(KEY_CL_I_PANORAMICMODE,           (Integer)ContentValue.get(16));
		CamList_args.put(KEY_CL_I_FATHERID,           (Integer)ContentValue.get(17));
		CamList_args.put(KEY_CL_I_ONVIFPORT,           (Integer)ContentValue.get(18));
		CamList_args.put(KEY_CL_T_SZSSD,           (String)ContentValue.get(19));
		CamList_args.put(KEY_CL_T_SZSSD2,           (String)ContentValue.get(20));
		CamList_args.put(KEY_CL_T_SZPROTOCAL,           (String)ContentValue.get(21));
		CamList_args.put(KEY_CL_I_ISSDCARDREC,           (Integer)ContentValue.get(22));
		CamList_args.put(KEY_CL_I_AUDIOTYPE,           (Integer)ContentValue.get(23));
		CamList_args.put(KEY_CL_I_DIGITALOUTPUTTYPE,           (Integer)ContentValue.get(24));
		CamList_args.put(KEY_CL_I_RTSPMODE,           (Integer)ContentValue.get(25));
		CamList_args.put(KEY_CL_I_STREAMPROFILE,           (Integer)ContentValue.get(26));
		CamList_args.put(KEY_CL_I_STREAMPROFILE2,           (Integer)ContentValue.get(27));
		CamList_args.put(KEY_CL_I_VIDEOWIDTH,           (Integer)ContentValue.get(28));
		CamList_args.put(KEY_CL_I_VIDEOHEIGHT,           (Integer)ContentValue.get(29));
		CamList_args.put(KEY_CL_I_VIDEOFPS,           (Integer)ContentValue.get(30));
		CamList_args.put(KEY_CL_I_VIDEOWIDTH2,           (Integer)ContentValue.get(31));
		CamList_args.put(KEY_CL_I_VIDEOHEIGHT2,           (Integer)ContentValue.get(32));
		CamList_args.put(KEY_CL_I_VIDEOFPS2,           (Integer)ContentValue.get(33));
		CamList_args.put(KEY_CL_T_RECSTARTTIME,           (String)ContentValue.get(34));
		CamList_args.put(KEY_CL_T_RECENDTIME,           (String)ContentValue.get(35));
		CamList_args.put(KEY_CL_T_CHECKTIME,           (String)ContentValue.get(36));
        if(ContentValue.size() > 37) {
            CamList_args.put(KEY_CL_I_PNS2FLAG, (Integer) ContentValue.get(37));
        }
        if(ContentValue.size() > 38) {
            CamList_args.put(KEY_CL_I_P2P2FLAG, (Integer) ContentValue.get(38));
        }
        if(ContentValue.size() > 39) {
            CamList_args.put(KEY_CL_I_AIFLAG, (Integer) ContentValue.get(39));
        }
		if(db.update(DATABASE_TABLE_CAMLIST, CamList_args,
				KEY_CL_T_URL + " = ?"
				+ " AND " + KEY_CL_I_PORT + " = " + CameraPort, new String[]{String.valueOf(CameraURL)}) > 0) {
			retval = true;
		}
		return retval;
	}

	/**
	 * Deletes every camera with exactly this URL and port and returns true if any was removed;
	 * FavoriteContent links to those IDs are left in place.
	 */
	public boolean DelCamListByUrlPort(String CameraURL, int CameraPort) {
		boolean retval = false;
		retval = db.delete(DATABASE_TABLE_CAMLIST,
				KEY_CL_T_URL + " = ?"
						+ " AND " + KEY_CL_I_PORT + " = " + CameraPort, new String[]{String.valueOf(CameraURL)}) != 0;
		return retval;
	}
}
