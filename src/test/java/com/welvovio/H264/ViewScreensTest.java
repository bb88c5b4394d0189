/*
 * Drives the view screens under Robolectric the way a user would. Each test seeds DBApi with
 * devices and views through the Fixtures helpers, builds ViewSetupActivity, EditViewActivity or
 * ViewAddDevicesActivity, taps buttons, list rows and dialog choices, and then checks both the
 * stored rows and the rows the lists show. Robolectric starts nothing by itself, so screens are
 * chained by hand. The intent a screen started is read from its shadow and used to build the next
 * activity, and a result is handed back with receiveResult. The private helpers wrap those shadow
 * lookups so each test reads as a sequence of user steps.
 */
package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.camera;
import static com.welvovio.Fixtures.choose;
import static com.welvovio.Fixtures.confirm;
import static com.welvovio.Fixtures.row;
import static com.welvovio.Fixtures.rows;
import static com.welvovio.Fixtures.touch;
import static com.welvovio.Fixtures.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The view jobs: ViewSetupActivity (drawer "View setup"), EditViewActivity and ViewAddDevicesActivity. */
@RunWith(RobolectricTestRunner.class)
public class ViewScreensTest {

    /** New, a name and a layout of four, Done: the view is stored and listed. */
    @Test
    public void newViewIsStoredWithItsNameAndLayout() {
        // setup() runs create, start and resume, so the view list is filled before the New button
        // is touched.
        ViewSetupActivity setup = Robolectric.buildActivity(ViewSetupActivity.class).setup().get();
        touch(setup.findViewById(R.id.new_button));
        // No call here returns the dialog New opens, so the latest dialog shown is taken as that
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name_edittext);
        // With no view stored yet, the suggested name ends in 1; it is overwritten before Done.
        assertEquals("My View - 1", name.getText().toString());
        name.setText("Lobby");
        dialog.findViewById(R.id.division_button).performClick();
        // The stored row checked below expects a layout of 4 for this choice.
        choose(1);
        dialog.findViewById(R.id.done_button).performClick();

        // Columns 1, 2 and 3 hold the name, the layout and a third value that a view made on this
        // screen stores as 0. A single row proves Done stored exactly one view.
        assertEquals(List.of(List.of("Lobby", "4", "0")), rows(new DBApi(app()).open().GetFavoriteList(), 1, 2, 3));
        // Row 0 shows the name in device_name_textview and the layout in channel_textview.
        assertEquals("Lobby", text(row(setup.view_listview, 0), R.id.device_name_textview));
        assertEquals("4", text(row(setup.view_listview, 0), R.id.channel_textview));
    }

    /** A view's row tapped and Edit: EditViewActivity opens for that view (favorite_id, its row, request 13). */
    @Test
    public void editOpensTheEditorForTheTappedView() {
        // Two views are stored so that the tapped position, 1, is not the first, and Yard's id,
        // not Lobby's, must be the one passed on.
        DBApi db = new DBApi(app()).open();
        view(db, "Lobby", 4, 1);
        long yard = view(db, "Yard", 1, 1);
        // edit() taps the row and then Edit, and returns the started intent with its request code.
        IntentForResult opened = edit(Robolectric.buildActivity(ViewSetupActivity.class).setup().get(), 1);

        assertEquals(EditViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(13, opened.requestCode);
        // getIntExtra returns an int, which is widened to compare with the long id the fixture
        // returned.
        assertEquals(yard, opened.intent.getIntExtra("favorite_id", 0));
        // The extra's key ends in a space and must match exactly. The first four fields of the
        // passed row are the id, the name, the layout and the fixture's last number.
        assertEquals(List.of((int) yard, "Yard", 1, 1), ((DataList) opened.intent.getSerializableExtra("view_list ")).list.get(0).subList(0, 4));
    }

    /** Two of three views ticked, Remove, Delete: they and their device links are gone, the third stays. */
    @Test
    public void removeDeletesTheTickedViewsWithTheirDevices() {
        DBApi db = new DBApi(app()).open();
        // One camera is linked to all three views, so each view starts with one device link, and
        // the link counts below show which links were deleted.
        long door = camera(db, "Door", "0", 80, 0, 0, "00:0F:FC:00:00:01");
        long a = view(db, "A", 1, 1, door), b = view(db, "B", 1, 1, door), c = view(db, "C", 1, 1, door);
        ViewSetupActivity setup = Robolectric.buildActivity(ViewSetupActivity.class).setup().get();
        // Positions 0 and 2 are A and C, because the list keeps the order in which the views were
        // stored.
        row(setup.view_listview, 0).findViewById(R.id.check_box).performClick();
        row(setup.view_listview, 2).findViewById(R.id.check_box).performClick();
        touch(setup.findViewById(R.id.remove_button));
        // confirm() stands for pressing Delete in the question Remove raises.
        confirm();

        assertEquals(List.of(List.of("B")), rows(db.GetFavoriteList(), 1));
        // The counts 0, 1 and 0 for A, B and C show that the deleted views' device links went with
        // them, while B kept its one link.
        assertEquals(List.of(0, 1, 0), List.of(db.GetFavoriteContentLength((int) a), db.GetFavoriteContentLength((int) b),
                db.GetFavoriteContentLength((int) c)));
        assertEquals("B", text(row(setup.view_listview, 0), R.id.device_name_textview));
        // A count of 1 shows the list was rebuilt from the database after the delete.
        assertEquals(1, setup.view_listview.getCount());
    }

    /** The editor renames the view and sets a layout of eight; Back stores both, and the list shows them. */
    @Test
    public void editorRenamesTheViewAndChangesItsLayout() {
        // The last argument, 1, is the third column value that the check after Back expects to
        // survive unchanged.
        view(new DBApi(app()).open(), "Lobby", 4, 1);
        ViewSetupActivity setup = Robolectric.buildActivity(ViewSetupActivity.class).setup().get();
        IntentForResult opened = edit(setup, 0);
        // The editor is built from the very intent ViewSetupActivity started, so it reads the
        // favorite_id and view row that edit() captured.
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, opened.intent).setup().get();
        assertEquals("Lobby", ((EditText) editor.findViewById(R.id.view_name_info)).getText().toString());
        ((EditText) editor.findViewById(R.id.view_name_info)).setText("Hall");
        editor.findViewById(R.id.division_button).performClick();
        // The stored row below expects a layout of 8 for this choice.
        choose(3);
        // Back is the step that writes the new name and layout and sets the editor's result.
        editor.findViewById(R.id.back_button).performClick();

        // A fresh DBApi is opened to read what the editor committed.
        assertEquals(List.of(List.of("Hall", "8", "1")), rows(new DBApi(app()).open().GetFavoriteList(), 1, 2, 3));
        // The editor answers with result code 13, the same as the request code, and return_value
        // 1.
        assertEquals(1, reply(editor, 13).getIntExtra("return_value", 0));
        // The editor's result is delivered to the setup screen by hand, and the rows checked next
        // depend on the setup screen handling it.
        shadowOf(setup).receiveResult(opened.intent, 13, shadowOf(editor).getResultIntent());
        assertEquals("Hall", text(row(setup.view_listview, 0), R.id.device_name_textview));
        assertEquals("8", text(row(setup.view_listview, 0), R.id.channel_textview));
    }

    /** Add devices, the NVR opened by its box and one channel ticked, OK: the channel joins the view, whose layout grows to four. */
    @Test
    public void addDevicesPutsTheTickedChannelIntoTheView() {
        DBApi db = new DBApi(app()).open();
        // Door is a type "0" device that starts in the view. Recorder's id is passed as the fourth
        // argument of Ch 1 and Ch 2, which links the two channels to it.
        long door = camera(db, "Door", "0", 80, 0, 0, "00:0F:FC:00:00:01");
        int nvr = (int) camera(db, "Recorder", "1", 81, 0, 0, "00:0F:FC:00:00:02");
        camera(db, "Ch 1", "1", 81, nvr, 0, "00:0F:FC:00:00:02");
        camera(db, "Ch 2", "1", 81, nvr, 1, "00:0F:FC:00:00:02");
        // Lobby starts with a layout of 1 holding only Door.
        long lobby = view(db, "Lobby", 1, 1, door);
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class,
                edit(Robolectric.buildActivity(ViewSetupActivity.class).setup().get(), 0).intent).setup().get();
        editor.findViewById(R.id.add_devices_button).performClick();
        // Add devices starts the picker for result with request code 12.
        IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ViewAddDevicesActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(12, add.requestCode);

        ViewAddDevicesActivity picker = Robolectric.buildActivity(ViewAddDevicesActivity.class, add.intent).setup().get();
        // Row 1 is the recorder; ticking it opens its channels beneath it, so rows 2 and 3 become
        // Ch 1 and Ch 2.
        row(picker.cameras_listview, 1).findViewById(R.id.check_box).performClick();
        row(picker.cameras_listview, 3).findViewById(R.id.check_box).performClick();
        // OK writes the link and the new layout before any result is delivered, which is why the
        // database is checked before receiveResult.
        picker.findViewById(R.id.ok_button).performClick();

        assertEquals(List.of(List.of("Door"), List.of("Ch 2")), rows(db.GetFavoriteContent((int) lobby), 1));
        // With two devices the view no longer fits a layout of 1, and its stored layout grows from
        // 1 to 4.
        assertEquals(List.of(List.of("Lobby", "4")), rows(db.GetFavoriteList(), 1, 2));
        // reply() checks that the picker answered with code 12, and its intent is handed to the
        // editor, which then lists both devices.
        shadowOf(editor).receiveResult(add.intent, 12, reply(picker, 12));
        assertEquals(2, editor.camera_listview.getCount());
        assertEquals("Ch 2", text(row(editor.camera_listview, 1), R.id.device_name_textview));
    }

    /** A device ticked in the editor, Remove, Delete: its link to the view is gone, the other stays. */
    @Test
    public void removeTakesTheTickedDeviceOutOfTheView() {
        DBApi db = new DBApi(app()).open();
        // Door and Yard are linked in that order, so the editor lists Door at row 0.
        long lobby = view(db, "Lobby", 4, 1, camera(db, "Door", "0", 80, 0, 0, "00:0F:FC:00:00:01"),
                camera(db, "Yard", "0", 82, 0, 0, "00:0F:FC:00:00:03"));
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class,
                edit(Robolectric.buildActivity(ViewSetupActivity.class).setup().get(), 0).intent).setup().get();
        row(editor.camera_listview, 0).findViewById(R.id.check_box).performClick();
        touch(editor.findViewById(R.id.remove_button));
        confirm();

        assertEquals(List.of(List.of("Yard")), rows(db.GetFavoriteContent((int) lobby), 1));
        // Yard now heads the editor's list, so the list was rebuilt from the remaining link.
        assertEquals("Yard", text(row(editor.camera_listview, 0), R.id.device_name_textview));
    }

    /** On a 36-tile view: the 17th device can be ticked and removed. */
    @Test
    public void aLargeViewsSeventeenthDeviceCanBeRemoved() {
        DBApi db = new DBApi(app()).open();
        long[] cameras = new long[17];
        // The 17 cameras share one MAC and differ only in name and in the fifth argument, which
        // runs from 0 to 16.
        for (int i = 0; i < cameras.length; i++) cameras[i] = camera(db, "Cam " + (i + 1), "0", 80, 0, i, "00:0F:FC:00:00:01");
        // A 36-tile layout holds all 17 cameras, which puts the 17th at list position 16.
        long hall = view(db, "Hall", 36, 1, cameras);
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class,
                edit(Robolectric.buildActivity(ViewSetupActivity.class).setup().get(), 0).intent).setup().get();
        // setSelection moves the list to position 16 before that row is looked up and ticked.
        editor.camera_listview.setSelection(16);
        row(editor.camera_listview, 16).findViewById(R.id.check_box).performClick();
        touch(editor.findViewById(R.id.remove_button));
        confirm();

        List<List<String>> left = rows(db.GetFavoriteContent((int) hall), 1);
        // Sixteen links remain and none of them is Cam 17, so the ticked row was the one removed.
        assertEquals(16, left.size());
        assertFalse(left.contains(List.of("Cam 17")));
    }

    /** Error paths: Edit or Remove with no view chosen, and Remove in the editor with no device ticked, ask for one and change nothing. */
    @Test
    public void editAndRemoveWithNothingChosenAskForAChoice() {
        DBApi db = new DBApi(app()).open();
        long lobby = view(db, "Lobby", 4, 1, camera(db, "Door", "0", 80, 0, 0, "00:0F:FC:00:00:01"));
        ViewSetupActivity setup = Robolectric.buildActivity(ViewSetupActivity.class).setup().get();
        // Edit with no view chosen raises an alert and starts no screen.
        touch(setup.findViewById(R.id.edit_button));
        assertEquals(app().getString(R.string.please_select_the_view_to_edit), title());
        assertNull(shadowOf(setup).getNextStartedActivity());
        // Remove with no view chosen only asks; the counts at the end show nothing was deleted.
        touch(setup.findViewById(R.id.remove_button));
        assertEquals(app().getString(R.string.please_select_the_view_to_delete), title());

        // The editor opens on Lobby with its one device unticked.
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, edit(setup, 0).intent).setup().get();
        touch(editor.findViewById(R.id.remove_button));
        assertEquals(app().getString(R.string.please_select_a_device_to_delete), title());
        assertEquals(1, db.GetFavoriteListLength());
        assertEquals(1, db.GetFavoriteContentLength((int) lobby));
    }

    /** Taps a view's row in the view list and touches Edit, as a user opens the editor; returns what was started. */
    private static IntentForResult edit(ViewSetupActivity setup, int position) {
        // The tap that selects a view goes to the row's listitem_linearLayout.
        row(setup.view_listview, position).findViewById(R.id.listitem_linearLayout).performClick();
        touch(setup.findViewById(R.id.edit_button));
        // Returns null if Edit started nothing. Each call takes one started intent off the
        // shadow's queue.
        return shadowOf(setup).getNextStartedActivityForResult();
    }

    private static Intent reply(Activity screen, int code) {
        // Fails unless the screen's result code equals the code given.
        assertEquals(code, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private static String text(View row, int id) {
        // Reads a TextView found by id inside one list row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String title() {
        // Error prompts are alerts whose title carries the message, so the latest alert's title is
        // compared with string resources.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
