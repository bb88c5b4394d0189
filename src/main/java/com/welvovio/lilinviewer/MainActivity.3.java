package com.welvovio.lilinviewer;

import android.database.Cursor;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotification;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.H264SysFeature;
import com.welvovio.H264.H264Tool;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.StaticServer;
import com.welvovio.H264.StreamTool;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, X2LibInterface, P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface, CloudApiListener, AddCloudNotificationInterface {
    int notification_flag;
    String ddns_url;
    String ddns_device_unique_id;
    String cloud_username;
    String cloud_password;
    int cloud_notification_flag;
    String pns_default_username;
    String pns_default_password;
    String device_token;
    boolean menu_io_control_enable_flag;

    /**
     * Runs one subscription pass over every favorite group. For each device it first removes the
     * existing alarm subscription when the row is flagged for removal, then adds a subscription
     * for this phone's device token in the way that device type needs. Network calls and a 3 s
     * pause per handled device block the caller, so running it on the main thread would freeze the
     * UI.
     */
    public void AddAlarmThreadFunc() {
        // An empty token means it is not loaded yet, so one load is tried. If it stays empty,
        // nothing is subscribed, but GetAlarmThreadFunc still runs.
        if (this.device_token.length() == 0) {
            load_device_token();
        }
        if (this.device_token.length() > 0) {
            StreamTool streamTool = new StreamTool();
            // Column 0 of each favorite is the group id used to load its devices.
            ArrayList<ArrayList<Object>> favorites = set_favorite();
            // Loaded once per pass. Flag updates in this pass work from this snapshot.
            ArrayList<ArrayList<Object>> allDevices = get_all_device();
            APNS2Api apns2Api = new APNS2Api(this);
            // Runs once per pass, before any subscription, and only when the IO control menu is
            // enabled.
            if (this.menu_io_control_enable_flag) {
                check_iobox_httppost();
            }
            // The device handled last; the same device following directly is not subscribed again
            String lastAddress = "";
            String lastUsername = "";
            String lastPassword = "";
            int lastPort = 0;
            // Checked per group here and again per device after reloading, so either condition
            // ends the whole pass.
            for (int i = 0; i < favorites.size() && this.notification_flag != 0 && !StaticServer.get_notification_pause_flag(); i++) {
                ArrayList<ArrayList<Object>> favoriteContent = set_favorite_content(((Integer) favorites.get(i).get(0)).intValue());
                for (int j = 0; j < favoriteContent.size(); j++) {
                    // Settings are reloaded before each device, so turning notifications off or
                    // pausing them during a run stops it at the next device. Devices not yet
                    // reached are left as they were.
                    load_notification_info();
                    if (this.notification_flag == 0 || StaticServer.get_notification_pause_flag()) {
                        break;
                    }
                    // The row is read by fixed column positions. A different row layout makes
                    // these casts throw ClassCastException.
                    String address = (String) favoriteContent.get(j).get(2);
                    int port = ((Integer) favoriteContent.get(j).get(12)).intValue();
                    String username = (String) favoriteContent.get(j).get(3);
                    String password = (String) favoriteContent.get(j).get(4);
                    int sysFeatureParam = ((Integer) favoriteContent.get(j).get(13)).intValue();
                    String deviceTypeText = (String) favoriteContent.get(j).get(5);
                    String deviceModel = (String) favoriteContent.get(j).get(8);
                    String pushId = (String) favoriteContent.get(j).get(11);
                    int pns2Flag = ((Integer) favoriteContent.get(j).get(38)).intValue();
                    int p2p2Flag = ((Integer) favoriteContent.get(j).get(39)).intValue();
                    String parentDevice = (String) favoriteContent.get(j).get(37);
                    int removeFlag = ((Integer) favoriteContent.get(j).get(14)).intValue();
                    int deviceType;
                    // The device type column holds text. A non-numeric value falls back to
                    // detection from the model string in column 8.
                    try {
                        deviceType = Integer.parseInt(deviceTypeText);
                    } catch (NumberFormatException unused) {
                        deviceType = new H264Tool().check_device_type(deviceModel);
                    }
                    // Remove the existing subscription first
                    if (removeFlag != 0) {
                        // The removal cases match the subscribe switch below: types 4, 6, 7 and 8
                        // send nothing in either.
                        switch (deviceType) {
                            case 3: {
                                // Type 3 takes its PNS2 and P2P2 flags from the camera list entry
                                // named by column 18, not from this row. If no entry matches, the
                                // row values stay. An empty cursor skips the loop, because
                                // moveToFirst leaves it after the last row.
                                int camId = ((Integer) favoriteContent.get(j).get(18)).intValue();
                                DBApi dBApi = new DBApi(this);
                                dBApi.open();
                                Cursor GetOneCamList = dBApi.GetOneCamList(camId);
                                GetOneCamList.moveToFirst();
                                while (!GetOneCamList.isAfterLast()) {
                                    if (camId == GetOneCamList.getInt(0)) {
                                        pns2Flag = GetOneCamList.getInt(38);
                                        p2p2Flag = GetOneCamList.getInt(39);
                                        break;
                                    }
                                    GetOneCamList.moveToNext();
                                }
                                GetOneCamList.close();
                                dBApi.close();
                                if (pns2Flag == 1) {
                                    // Default PNS credentials are loaded lazily, only when
                                    // missing. If they are still empty after loading, the
                                    // unsubscribe is skipped without notice.
                                    if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                        load_pns_default_info();
                                    }
                                    if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                        ArrayList<String> tokens = new ArrayList<>();
                                        tokens.add(pushId);
                                        ArrayList<String> names = new ArrayList<>();
                                        // The name entry is the username and password joined by
                                        // one space; for example, "admin" and "pw" give "admin
                                        // pw". The check calls below build the same form.
                                        names.add(String.format("%s %s", new Object[]{username, password}));
                                        // Set before every call, so results come back to this
                                        // activity through its APNS2ApiListener callbacks.
                                        apns2Api.setAPNS2ApiListener(this);
                                        apns2Api.uncheck(this.pns_default_username, this.pns_default_password, tokens, names);
                                    }
                                }
                                break;
                            }
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                                break;
                            case 5:
                                del_tutk_p2p_alarm("com.viewer.ipvideo", address, this.device_token);
                                break;
                            case 9: {
                                String deviceName = getDeviceName();
                                streamTool.del_dhd_alarm(address, port, username, password, this.device_token, deviceName, 30);
                                break;
                            }
                            case 10:
                                // Type 10 rows without a push id are neither removed nor added.
                                if (pushId.length() > 0) {
                                    if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                        load_pns_default_info();
                                    }
                                    new AddCloudNotification(this).onDelCloudNotification(this.ddns_url, this.pns_default_username, this.pns_default_password, this.ddns_device_unique_id, pushId);
                                }
                                break;
                            default:
                                // A PNS2 device is unsubscribed through APNS2 and skips the HTTP
                                // delete below. Every other default-type device gets the HTTP
                                // delete.
                                if (pns2Flag == 1) {
                                    if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                        load_pns_default_info();
                                    }
                                    if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                        ArrayList<String> tokens = new ArrayList<>();
                                        tokens.add(pushId);
                                        ArrayList<String> names = new ArrayList<>();
                                        names.add(String.format("%s %s", new Object[]{username, password}));
                                        apns2Api.setAPNS2ApiListener(this);
                                        apns2Api.uncheck(this.pns_default_username, this.pns_default_password, tokens, names);
                                    }
                                    break;
                                }
                                try {
                                    // A failed delete is only logged, and the pass goes on to the
                                    // subscribe step.
                                    check_alarm(address, port, username, password, "SubscribeAndroid?del=", this.device_token, "");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Same 3 s pause after every removal, whatever the device type.
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the directly preceding row is compared, so a device repeated after some
                    // other device is subscribed again. The removal step above runs before this
                    // check, so a repeated row still gets its own unsubscribe.
                    if (!lastAddress.equals(address) || lastPort != port || !lastUsername.equals(username) || !lastPassword.equals(password)) {
                        // Rows with no address or username are not subscribed, but they still
                        // become the last device for the duplicate check.
                        if (address != null && address.length() != 0 && username.length() != 0) {
                            switch (deviceType) {
                                case 1:
                                    // Features are probed only for rows without a parent device. A
                                    // flag found is written through update_FatherAndChild, matched
                                    // on address, port and credentials.
                                    if (parentDevice == null || parentDevice.length() == 0) {
                                        if (pns2Flag == 0) {
                                            // Column 13 is passed as decimal text.
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.pns_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "PNS2Flag", "1");
                                                }
                                                // CheckTime is stored as the decimal string of
                                                // get_time().
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                                pns2Flag = 1;
                                            }
                                        }
                                        if (p2p2Flag == 0) {
                                            // P2P2 support is probed separately, and only while
                                            // this row's P2P2 flag is still 0.
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.p2p_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "P2P2Flag", "1");
                                                }
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                            }
                                        }
                                    }
                                    // PNS2 devices subscribe through APNS2. All others subscribe
                                    // by HTTP with this phone's device name, unlike the default
                                    // branch, which sends an empty name.
                                    if (pns2Flag == 1) {
                                        if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                            load_pns_default_info();
                                        }
                                        if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                            ArrayList<String> tokens = new ArrayList<>();
                                            tokens.add(pushId);
                                            ArrayList<String> names = new ArrayList<>();
                                            names.add(String.format("%s %s", new Object[]{username, password}));
                                            apns2Api.setAPNS2ApiListener(this);
                                            apns2Api.check(this.pns_default_username, this.pns_default_password, tokens, names);
                                        }
                                    } else {
                                        try {
                                            String deviceName = getDeviceName();
                                            check_alarm(address, port, username, password, "SubscribeAndroid?add=", this.device_token, deviceName);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                case 3: {
                                    int camId = ((Integer) favoriteContent.get(j).get(18)).intValue();
                                    DBApi dBApi = new DBApi(this);
                                    dBApi.open();
                                    Cursor GetOneCamList = dBApi.GetOneCamList(camId);
                                    GetOneCamList.moveToFirst();
                                    while (!GetOneCamList.isAfterLast()) {
                                        if (camId == GetOneCamList.getInt(0)) {
                                            pns2Flag = GetOneCamList.getInt(38);
                                            GetOneCamList.getInt(39);
                                            break;
                                        }
                                        GetOneCamList.moveToNext();
                                    }
                                    GetOneCamList.close();
                                    dBApi.close();
                                    if (pns2Flag == 1) {
                                        if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                            load_pns_default_info();
                                        }
                                        if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                            ArrayList<String> tokens = new ArrayList<>();
                                            tokens.add(pushId);
                                            ArrayList<String> names = new ArrayList<>();
                                            names.add(String.format("%s %s", new Object[]{username, password}));
                                            apns2Api.setAPNS2ApiListener(this);
                                            apns2Api.check(this.pns_default_username, this.pns_default_password, tokens, names);
                                        }
                                    }
                                    break;
                                }
                                case 4:
                                case 6:
                                case 7:
                                case 8:
                                    break;
                                case 5:
                                    add_tutk_p2p_alarm("com.viewer.ipvideo", address, this.device_token, this.device_token);
                                    break;
                                case 9: {
                                    String deviceName = getDeviceName();
                                    streamTool.add_dhd_alarm(address, port, username, password, this.device_token, deviceName, 30);
                                    break;
                                }
                                // The login is the cloud account when cloud notification is on and
                                // a cloud username is set. It falls back to the device's own
                                // credentials when that username is empty, and to the default PNS
                                // credentials when cloud notification is off. The same pair is
                                // passed both as login and as device credentials.
                                case 10:
                                    if (pushId.length() > 0) {
                                        String loginUsername;
                                        String loginPassword;
                                        if (this.cloud_notification_flag != 0) {
                                            // Cloud info is loaded only when the username is null.
                                            // An empty username is not reloaded.
                                            if (this.cloud_username == null) {
                                                load_cloud_info();
                                            }
                                            if (this.cloud_username.length() > 0) {
                                                loginUsername = this.cloud_username;
                                                loginPassword = this.cloud_password;
                                            } else {
                                                loginPassword = password;
                                                loginUsername = username;
                                            }
                                        } else {
                                            if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                                load_pns_default_info();
                                            }
                                            loginUsername = this.pns_default_username;
                                            loginPassword = this.pns_default_password;
                                        }
                                        AddCloudNotification notification = new AddCloudNotification(this);
                                        // The port goes as decimal text; for example, 8080 gives
                                        // "8080".
                                        String portText = String.format("%d", new Object[]{Integer.valueOf(port)});
                                        notification.onAddCloudNotification(this.ddns_url, loginUsername, loginPassword, this.ddns_device_unique_id, this.device_token, loginUsername, loginPassword, address, portText, "0", pushId);
                                    }
                                    break;
                                // Type 0 probes features like type 1, then falls through to the
                                // default subscription.
                                case 0:
                                    if (parentDevice == null || parentDevice.length() == 0) {
                                        if (pns2Flag == 0) {
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.pns_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "PNS2Flag", "1");
                                                }
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                                pns2Flag = 1;
                                            }
                                        }
                                        if (p2p2Flag == 0) {
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.p2p_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "P2P2Flag", "1");
                                                }
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                            }
                                        }
                                    }
                                    // falls through to the default subscription
                                default:
                                    if (pns2Flag == 1) {
                                        if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                            load_pns_default_info();
                                        }
                                        if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                            ArrayList<String> tokens = new ArrayList<>();
                                            tokens.add(pushId);
                                            ArrayList<String> names = new ArrayList<>();
                                            names.add(String.format("%s %s", new Object[]{username, password}));
                                            apns2Api.setAPNS2ApiListener(this);
                                            apns2Api.check(this.pns_default_username, this.pns_default_password, tokens, names);
                                        }
                                    } else {
                                        try {
                                            check_alarm(address, port, username, password, "SubscribeAndroid?add=", this.device_token, "");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                            // A 3 s pause follows every device that passes the address check,
                            // including types 4, 6, 7 and 8, which send nothing. For example, 10
                            // distinct devices take at least 30 s, plus 3 s more for each row
                            // flagged for removal. An interrupt is only logged, so the pass keeps
                            // going.
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        lastAddress = address;
                        lastUsername = username;
                        lastPort = port;
                        lastPassword = password;
                    }
                }
            }
        }
        // Runs on every path: when no token could be loaded, when notifications are off or paused,
        // and when the loop stops early.
        GetAlarmThreadFunc();
    }

}
