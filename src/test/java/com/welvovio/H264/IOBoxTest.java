package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.await;
import static com.welvovio.Fixtures.camera;
import static com.welvovio.Fixtures.choose;
import static com.welvovio.Fixtures.row;
import static com.welvovio.Fixtures.rows;
import static com.welvovio.Fixtures.touch;
import static com.welvovio.Fixtures.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The I/O box jobs: IOControlActivity (drawer "I/O control"), IOBoxEditActivity and LiveAddDevicesActivity. The box is
 * the X2 library stand-in's in-memory I/O box (per address and port, so each test has its own port); a second X2Server
 * reads and sets its state as the device would have it.
 */
@RunWith(RobolectricTestRunner.class)
public class IOBoxTest {

    private static final String MAC = "00:0F:FC:00:00:10";
    private static final int ON = Color.rgb(77, 222, 255), OFF = Color.rgb(220, 222, 224);

    /** The I/O view, still under its old name "IOBox", is renamed "IOBoxView" and shows each point in the state the box reports. */
    @Test
    public void ioScreenShowsEachPointInTheStateTheBoxReports() throws Exception {
        DBApi db = new DBApi(app()).open();
        long[] points = points(db, 7101, "Door", "Light");
        view(db, "IOBox", 1, 3, points);
        new X2Server().X2_set_iobox_digital_output_one_data("127.0.0.1", 7101, 1, "admin", "pass", 1);
        IOControlActivity io = Robolectric.buildActivity(IOControlActivity.class).setup().get();

        await("the box's states", () -> shown(io, 1).getCurrentTextColor() == ON);
        assertEquals(OFF, shown(io, 0).getCurrentTextColor());
        assertEquals(List.of("Door", "Light"), List.of(shown(io, 0).getText().toString(), shown(io, 1).getText().toString()));
        assertEquals(List.of(List.of("IOBoxView", "1", "3")), rows(db.GetFavoriteList(), 1, 2, 3));
    }

    /** Tapping an output's row and a virtual input's row switches each on the box. */
    @Test
    public void tappingAPointSwitchesItOnTheBox() throws Exception {
        DBApi db = new DBApi(app()).open();
        long[] points = points(db, 7102, "Door", "Light");
        db.UpdateCamListData((int) points[0], "MotionMode", "2");
        view(db, "IOBoxView", 1, 3, points);
        IOControlActivity io = Robolectric.buildActivity(IOControlActivity.class).setup().get();
        row(io.cameras_listview, 0).findViewById(R.id.listitem_linearLayout).performClick();
        row(io.cameras_listview, 1).findViewById(R.id.listitem_linearLayout).performClick();

        X2Server box = new X2Server();
        await("both points on", () -> box.X2_get_iobox_all_data("127.0.0.1", 7102, "admin", "pass") == 0
                && box.iobox_io_st.nVIVal[0] == 1 && box.iobox_io_st.nDIDOVal[1] == 1);
        assertEquals(0, box.iobox_io_st.nDIDOVal[0]);
        assertEquals(0, box.iobox_io_st.nVIVal[1]);
    }

    /** In edit mode the first point is dropped below the third (as DragSortListView reports a drop): the view's SequenceIDs take the new order. */
    @Test
    public void droppedPointTakesItsNewPlaceInTheIoView() {
        DBApi db = new DBApi(app()).open();
        long ioView = view(db, "IOBoxView", 1, 3, points(db, 7103, "A", "B", "C"));
        IOControlActivity io = Robolectric.buildActivity(IOControlActivity.class).setup().get();
        touch(io.findViewById(R.id.edit_button));
        assertEquals(app().getString(R.string.done), ((TextView) io.findViewById(R.id.edit_button)).getText().toString());
        io.cameras_listview.moveItem(0, 2);

        assertEquals(Set.of(List.of("B", "1"), List.of("C", "2"), List.of("A", "3")), new HashSet<>(rows(db.GetFavoriteContent((int) ioView), 1, 44)));
    }

    /** Without points: the screen makes an empty "IOBoxView", and Edit asks for an I/O box instead of entering edit mode. */
    @Test
    public void withoutPointsEditAsksForAnIoBox() {
        IOControlActivity io = Robolectric.buildActivity(IOControlActivity.class).setup().get();
        touch(io.findViewById(R.id.edit_button));

        assertEquals(app().getString(R.string.please_add_an_io_box_for_the_setting),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertFalse(io.edit_mode);
        assertEquals(List.of(List.of("IOBoxView", "1", "3")), rows(new DBApi(app()).open().GetFavoriteList(), 1, 2, 3));
    }

    /** A point renamed, enabled and given the gate icon: Back stores them, puts the point into the I/O view and replies 9. */
    @Test
    public void editedPointIsStoredAndJoinsTheIoView() {
        DBApi db = new DBApi(app()).open();
        long ioView = view(db, "IOBoxView", 1, 3);
        int point = (int) points(db, 7104, "Relay 1")[0];
        IOBoxEditActivity edit = editor(db, point);
        assertEquals("#1", ((TextView) edit.findViewById(R.id.io_info_textview)).getText().toString());
        edit.name_edittext.setText("Gate");
        edit.EnableCheckBox.performClick();
        edit.icon_button.performClick();
        choose(5);
        edit.back_button.performClick();

        assertEquals(List.of(List.of("Gate", "1", "5")), rows(db.GetOneCamList(point), 1, 20, 21));
        assertEquals(List.of(List.of("Gate")), rows(db.GetFavoriteContent((int) ioView), 1));
        assertEquals(9, shadowOf(edit).getResultCode());
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("return_value", 0));
    }

    /** With no I/O view yet: enabling the point makes "IOBoxView" with the point in it. */
    @Test
    public void enabledPointWithNoIoViewYetGetsOneHoldingIt() {
        DBApi db = new DBApi(app()).open();
        int point = (int) points(db, 7106, "Relay 1")[0];
        IOBoxEditActivity edit = editor(db, point);
        edit.EnableCheckBox.performClick();
        edit.back_button.performClick();

        List<List<String>> views = rows(db.GetFavoriteList(), 0, 1);
        assertEquals("IOBoxView", views.get(0).get(1));
        assertEquals(List.of(List.of("Relay 1")), rows(db.GetFavoriteContent(Integer.parseInt(views.get(0).get(0))), 1));
    }

    /** Add on the point's screen, OK with nothing ticked (refused), a camera ticked and OK: the point shows it, and Back stores "MAC/channel". */
    @Test
    public void pickedCameraIsLinkedToThePoint() {
        DBApi db = new DBApi(app()).open();
        long cam = camera(db, "Gate cam", "0", 80, 0, 2, "00:0F:FC:00:00:05");
        int point = (int) points(db, 7105, "Relay 1")[0];
        IOBoxEditActivity edit = editor(db, point);
        edit.add_button.performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(LiveAddDevicesActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(17, pick.requestCode);

        LiveAddDevicesActivity picker = Robolectric.buildActivity(LiveAddDevicesActivity.class, pick.intent).setup().get();
        picker.ok_button.performClick();
        assertEquals(app().getString(R.string.please_select_one_device_to_add),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(1, picker.cameras_listview.getCount());
        row(picker.cameras_listview, 0).findViewById(R.id.check_box).performClick();
        picker.ok_button.performClick();
        assertEquals(17, shadowOf(picker).getResultCode());
        assertEquals(cam, shadowOf(picker).getResultIntent().getIntExtra("return_value", -1));

        shadowOf(edit).receiveResult(pick.intent, 17, shadowOf(picker).getResultIntent());
        assertEquals("Gate cam", edit.camera_name_textview.getText().toString());
        edit.back_button.performClick();
        assertEquals(List.of(List.of("00:0F:FC:00:00:05/2")), rows(db.GetOneCamList(point), 22));
    }

    /** An I/O box (a type-10 row) at 127.0.0.1 and the port, with one output point per name (channels 0, 1, ...). */
    private static long[] points(DBApi db, int port, String... names) {
        int box = (int) camera(db, "I/O box", "10", port, 0, 0, MAC);
        long[] points = new long[names.length];
        for (int i = 0; i < names.length; i++) points[i] = camera(db, names[i], "10", port, box, i, MAC);
        return points;
    }

    /** The point's screen built with the CamList row as DeviceTableActivity passes it ("iobox_data"). */
    private static IOBoxEditActivity editor(DBApi db, int point) {
        Cursor c = db.GetOneCamList(point);
        c.moveToFirst();
        ArrayList<Object> row = new ArrayList<Object>();
        for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getType(i) == Cursor.FIELD_TYPE_STRING ? c.getString(i) : (Object) c.getInt(i));
        c.close();
        return Robolectric.buildActivity(IOBoxEditActivity.class, new Intent().putExtra("iobox_data", row)).setup().get();
    }

    private static TextView shown(IOControlActivity io, int position) {
        return row(io.cameras_listview, position).findViewById(R.id.device_name);
    }
}
