package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welvovio.lilinviewer.FcmMessagingService;
import com.welvovio.lilinviewer.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.cloud.VendorCloud;

/**
 * Stands in for the phone that hosts the app (the start command of README, "Start the app"): it starts the activity
 * that the manifest's launcher intent names, with the native stand-ins on the library path and the vendor-server
 * stand-ins running, hands it a Firebase token as Firebase would, lets the start flow run for a few seconds of
 * looper time, then saves a screenshot (the screen, and beside it the screen under the drawer) and prints the texts
 * shown and what each start step left behind. A JUnit class that surefire runs only when named:
 * mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.db=FILE] [-Dstart.prefs=FILE]
 * Settings: start.db (the device database CamDataBase3.db to start from), start.prefs (the app's preferences file
 * LILIN_H264_INITINFO.xml to start from), start.token (the Firebase token, "host-fcm-token"), start.seconds (5),
 * start.screenshot (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        VendorCloud.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Path db = ctx.getDatabasePath("CamDataBase3.db").toPath();
        Files.createDirectories(db.getParent());
        // the app's folder as a device has it, where the start looks for a legacy database (MainActivity.getDbPath)
        Path link = Paths.get("/data/data", ctx.getPackageName(), "databases");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, db.getParent());
        copy("start.db", db);
        copy("start.prefs", ctx.getDataDir().toPath().resolve("shared_prefs/LILIN_H264_INITINFO.xml"));
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken(System.getProperty("start.token", "host-fcm-token"));

        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Set<String> alarmThreads = new LinkedHashSet<>();
        for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5); System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement frame : t.getValue())
                    if (frame.getClassName().equals(launch.getComponent().getClassName()) && frame.getMethodName().endsWith("AlarmThreadFunc"))
                        alarmThreads.add("thread " + t.getKey().getName() + " ran " + frame.getMethodName());
        }

        View screen = activity.getWindow().getDecorView();
        DrawerLayout drawer = activity.findViewById(com.viewer.ipvideo.R.id.drawer_layout);
        Bitmap picture = Bitmap.createBitmap(2 * screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        canvas.translate(screen.getWidth(), screen.getHeight() - drawer.getHeight());
        drawer.getChildAt(0).draw(canvas);
        String png = System.getProperty("start.screenshot", "target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot (the screen, and the screen under the drawer): " + png);
        System.out.println("== drawer" + (drawer.isDrawerOpen(GravityCompat.START) ? " (open)" : ""));
        print(drawer.getChildAt(1));
        System.out.println("== under the drawer");
        print(drawer.getChildAt(0));
        System.out.println("== start steps");
        try (SQLiteDatabase data = SQLiteDatabase.openDatabase(db.toString(), null, SQLiteDatabase.OPEN_READONLY)) {
            for (String table : new String[] {"CamList", "FavoriteList", "FavoriteContent", "AlarmList"}) {
                try (Cursor c = data.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
                    c.moveToFirst();
                    System.out.println("database " + db + ": " + table + " " + c.getInt(0) + " rows");
                }
            }
        }
        TreeSet<String> libs = new TreeSet<>();
        for (String line : Files.readAllLines(Paths.get("/proc/self/maps"))) libs.add(line.replaceFirst(".* ", ""));
        for (String lib : libs)
            if (lib.startsWith(System.getProperty("java.library.path"))) System.out.println("native library loaded: " + lib);
        System.out.println("P2PServer: " + MainActivity.p2p_server);
        for (VendorCloud.Request r : VendorCloud.received()) System.out.println("server stand-in received: " + r);
        for (String thread : alarmThreads) System.out.println(thread);
    }

    private static void copy(String setting, Path to) throws Exception {
        String from = System.getProperty(setting, "");
        if (from.isEmpty()) return;
        Files.createDirectories(to.getParent());
        Files.copy(Paths.get(from), to, StandardCopyOption.REPLACE_EXISTING);
    }

    /** The texts a view shows, one line per text, and one line per row of a list. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getChildCount(); i++) System.out.println("row: " + texts(((ListView) view).getChildAt(i)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " | " : "";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }
}
