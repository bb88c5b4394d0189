package com.welvovio.lilinviewer;
import android.database.Cursor;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.H264Tool;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, X2LibInterface, P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface, CloudApiListener, AddCloudNotificationInterface {
	
	/**
	 * Builds one list per camera row in favorite FavoriteID, reading all 45 cursor columns (0 to
	 * 44) in column order. Returns an empty list when the favorite has no rows. Opens its own
	 * DBApi and closes it before returning.
	 */
	ArrayList<ArrayList<Object>> set_favorite_content(int FavoriteID)
	{
		ArrayList<ArrayList<Object>>	GroupContent = new ArrayList<ArrayList<Object>>();
		DBApi m_DBApi= new DBApi(MainActivity.this);
		m_DBApi.open();

		// Without this check no cursor is fetched or closed, and the empty list goes back as is.
		if(m_DBApi.GetFavoriteContentLength(FavoriteID)!= 0)
		{
			Cursor cGroup = m_DBApi.GetFavoriteContent(FavoriteID);
			cGroup.moveToFirst();
			while( cGroup.isAfterLast() == false ) {
                ArrayList<Object> cameraArray = new ArrayList<Object>();

                String szDeviceType = cGroup.getString(5);
                // Rewrites the two legacy type strings as numbers, both in the database row and in
                // the local value used for filtering. The row list still gets the cursor's column
                // 5 as it was read.
                if(szDeviceType.equals("P2PNVR")) {
                    szDeviceType = "3";
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "3");
                } else if(szDeviceType.equals("P2PIPCAM")) {
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "4");
                    szDeviceType = "4";
                }

                String szDeviceInfo = cGroup.getString(8);

                // The result of parseInt is unused; the call only tests whether the type is
                // numeric. A non-numeric type is replaced by the code check_device_type returns
                // for column 8.
                try {
                    Integer.parseInt(szDeviceType);
                } catch (NumberFormatException e) {
                    H264Tool m_H264Tool = new H264Tool();
                    szDeviceType = Integer.toString(m_H264Tool.check_device_type(szDeviceInfo));
                }


                // Rows whose column 18 is 0 are skipped, except for types "0" and "4".
                if(cGroup.getInt(18) == 0 && (!szDeviceType.equals("0")) && (!szDeviceType.equals("4"))) {
                    // The cursor has to advance before continue, or the loop keeps reading the
                    // same row and never ends.
                    cGroup.moveToNext();
                    continue;
                }

                // Consumers read these entries by position, so the order and the String or Integer
                // type of each entry must stay matched to the cursor columns. Columns 12 to 19, 23
                // to 34 and 38 to 44 go in as Integer; the rest go in as String.
                cameraArray.add(cGroup.getInt(0));
                cameraArray.add(cGroup.getString(1));
                cameraArray.add(cGroup.getString(2));
                cameraArray.add(cGroup.getString(3));
                cameraArray.add(cGroup.getString(4));
                cameraArray.add(cGroup.getString(5));
                cameraArray.add(cGroup.getString(6));
                cameraArray.add(cGroup.getString(7));
                cameraArray.add(cGroup.getString(8));
                cameraArray.add(cGroup.getString(9));
                cameraArray.add(cGroup.getString(10));
                cameraArray.add(cGroup.getString(11));
                cameraArray.add(cGroup.getInt(12));
                cameraArray.add(cGroup.getInt(13));
                cameraArray.add(cGroup.getInt(14));
                cameraArray.add(cGroup.getInt(15));
                cameraArray.add(cGroup.getInt(16));
                cameraArray.add(cGroup.getInt(17));
                cameraArray.add(cGroup.getInt(18));
                cameraArray.add(cGroup.getInt(19));
                cameraArray.add(cGroup.getString(20));
                cameraArray.add(cGroup.getString(21));
                cameraArray.add(cGroup.getString(22));
                cameraArray.add(cGroup.getInt(23));
                cameraArray.add(cGroup.getInt(24));
                cameraArray.add(cGroup.getInt(25));
                cameraArray.add(cGroup.getInt(26));
                cameraArray.add(cGroup.getInt(27));
                cameraArray.add(cGroup.getInt(28));
                cameraArray.add(cGroup.getInt(29));
                cameraArray.add(cGroup.getInt(30));
                cameraArray.add(cGroup.getInt(31));
                cameraArray.add(cGroup.getInt(32));
                cameraArray.add(cGroup.getInt(33));
                cameraArray.add(cGroup.getInt(34));
                cameraArray.add(cGroup.getString(35));
                cameraArray.add(cGroup.getString(36));
                cameraArray.add(cGroup.getString(37));
                cameraArray.add(cGroup.getInt(38));
                cameraArray.add(cGroup.getInt(39));
                cameraArray.add(cGroup.getInt(40));
                cameraArray.add(cGroup.getInt(41));
                cameraArray.add(cGroup.getInt(42));
                cameraArray.add(cGroup.getInt(43));
                cameraArray.add(cGroup.getInt(44));

                GroupContent.add(cameraArray);
                cGroup.moveToNext();
			}
			// Only closed on the non-empty path, which is the only path that opens a cursor.
			cGroup.close();
		}

		m_DBApi.close();

        return GroupContent;
	}

    /**
     * Same as set_favorite_content, including the type write-back, but the column 18 filter also
     * keeps types "5" and "7".
     */
    ArrayList<ArrayList<Object>> set_favorite_content_live(int FavoriteID) {
        ArrayList<ArrayList<Object>> GroupContent = new ArrayList<ArrayList<Object>>();
        DBApi m_DBApi = new DBApi(MainActivity.this);
        m_DBApi.open();

        if (m_DBApi.GetFavoriteContentLength(FavoriteID) != 0) {
            Cursor cGroup = m_DBApi.GetFavoriteContent(FavoriteID);
            cGroup.moveToFirst();
            while (cGroup.isAfterLast() == false) {
                ArrayList<Object> cameraArray = new ArrayList<Object>();

                String szDeviceType = cGroup.getString(5);
                if(szDeviceType.equals("P2PNVR")) {
                    szDeviceType = "3";
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "3");
                } else if(szDeviceType.equals("P2PIPCAM")) {
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "4");
                    szDeviceType = "4";
                }

                String szDeviceInfo = cGroup.getString(8);

                try {
                    Integer.parseInt(szDeviceType);
                } catch (NumberFormatException e) {
                    H264Tool m_H264Tool = new H264Tool();
                    szDeviceType = Integer.toString(m_H264Tool.check_device_type(szDeviceInfo));
                }


                // Unlike set_favorite_content, which keeps only "0" and "4", this list also keeps
                // "5" and "7" when column 18 is 0.
                if(cGroup.getInt(18) == 0 && (!szDeviceType.equals("0")) && (!szDeviceType.equals("4")) && (!szDeviceType.equals("5")) && (!szDeviceType.equals("7"))) {
                    // Advancing before continue keeps the loop from repeating the same row
                    // forever.
                    cGroup.moveToNext();
                    continue;
                }

                cameraArray.add(cGroup.getInt(0));
                cameraArray.add(cGroup.getString(1));
                cameraArray.add(cGroup.getString(2));
                cameraArray.add(cGroup.getString(3));
                cameraArray.add(cGroup.getString(4));
                cameraArray.add(cGroup.getString(5));
                cameraArray.add(cGroup.getString(6));
                cameraArray.add(cGroup.getString(7));
                cameraArray.add(cGroup.getString(8));
                cameraArray.add(cGroup.getString(9));
                cameraArray.add(cGroup.getString(10));
                cameraArray.add(cGroup.getString(11));
                cameraArray.add(cGroup.getInt(12));
                cameraArray.add(cGroup.getInt(13));
                cameraArray.add(cGroup.getInt(14));
                cameraArray.add(cGroup.getInt(15));
                cameraArray.add(cGroup.getInt(16));
                cameraArray.add(cGroup.getInt(17));
                cameraArray.add(cGroup.getInt(18));
                cameraArray.add(cGroup.getInt(19));
                cameraArray.add(cGroup.getString(20));
                cameraArray.add(cGroup.getString(21));
                cameraArray.add(cGroup.getString(22));
                cameraArray.add(cGroup.getInt(23));
                cameraArray.add(cGroup.getInt(24));
                cameraArray.add(cGroup.getInt(25));
                cameraArray.add(cGroup.getInt(26));
                cameraArray.add(cGroup.getInt(27));
                cameraArray.add(cGroup.getInt(28));
                cameraArray.add(cGroup.getInt(29));
                cameraArray.add(cGroup.getInt(30));
                cameraArray.add(cGroup.getInt(31));
                cameraArray.add(cGroup.getInt(32));
                cameraArray.add(cGroup.getInt(33));
                cameraArray.add(cGroup.getInt(34));
                cameraArray.add(cGroup.getString(35));
                cameraArray.add(cGroup.getString(36));
                cameraArray.add(cGroup.getString(37));
                cameraArray.add(cGroup.getInt(38));
                cameraArray.add(cGroup.getInt(39));
                cameraArray.add(cGroup.getInt(40));
                cameraArray.add(cGroup.getInt(41));
                cameraArray.add(cGroup.getInt(42));
                cameraArray.add(cGroup.getInt(43));
                cameraArray.add(cGroup.getInt(44));

                GroupContent.add(cameraArray);
                cGroup.moveToNext();
            }
            cGroup.close();
        }

        m_DBApi.close();
        return GroupContent;
    }

}
