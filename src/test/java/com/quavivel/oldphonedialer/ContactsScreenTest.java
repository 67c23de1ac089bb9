/*
 * Robolectric tests of the contacts screen and its list. Contacts are stored through the
 * application's ContentResolver as a raw contact with a name row and one phone row per number.
 * openContacts then builds SimpleActivity and keeps it and its list in fields that rows,
 * rowColour, fling and scrollOffset read, so those helpers need openContacts first. The tests
 * cover adding and picking contacts from the dialer, sorting and filtering, row actions, the
 * colour picker, and flings through ContactsListView with its FrictionDynamics.
 */
package com.quavivel.oldphonedialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreenTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private SimpleActivity contacts;
    private ContactsListView list;

    @Before
    public void registerHost() {
        StartApp.registerHost();
    }

    /** Stores a contact as the device would; returns the data uri of its last number. */
    private Uri addContact(String name, String... numbers) {
        // Inserts an empty raw contact and takes its id from the returned uri; the name and each
        // number become data rows under it.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        // last starts at the name row, so a contact with no numbers returns the name row's uri.
        Uri last = insertData(id, "vnd.android.cursor.item/name", name);
        for (String number : numbers) {
            last = insertData(id, "vnd.android.cursor.item/phone_v2", number);
        }
        return last;
    }

    private Uri insertData(long rawContactId, String mimetype, String value) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawContactId);
        values.put("mimetype", mimetype);
        values.put("data1", value);
        return resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private void openContacts() {
        // setup runs the activity to resumed; idling six seconds then runs main-looper work posted
        // up to that far ahead before the list is read.
        contacts = Robolectric.buildActivity(SimpleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        list = contacts.findViewById(R.id.my_list);
    }

    /** Name and number of each row the list shows. */
    private List<String> rows() {
        // Flushes pending main-looper work so a search text set just before is reflected in the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter, so rows off screen count too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.contact_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.contact_number)).getText());
        }
        return rows;
    }

    private int rowColour(int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The cast needs the row background to be a ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.layout_row).getBackground()).getColor();
    }

    private void seedAbc() {
        // Stored out of name order, with Bob holding two numbers, so the list must sort; Bob is
        // the third contact stored.
        addContact("Carol", "333");
        addContact("Alice", "111");
        addContact("Bob", "222", "223");
    }

    @Test
    public void addContactStoresTheNameWithTheDialedNumber() throws Exception {
        OldDialerActivity dialer = (OldDialerActivity) StartApp.launch();
        ListView nav = dialer.findViewById(R.id.navList);
        nav.performItemClick(null, 1, 1);
        // With no number, the first click asks for WRITE_CONTACTS under code 103; once that is
        // granted, the empty field only gives the dial-a-number toast.
        assertEquals(103, shadowOf(dialer).getLastRequestedPermission().requestCode);
        DialScreenTest.answerPermission(dialer, Manifest.permission.WRITE_CONTACTS, true);
        assertEquals(dialer.getString(R.string.str_dial_numb), ShadowToast.getTextOfLatestToast());

        ((EditText) dialer.findViewById(R.id.dialed_num)).setText("777");
        // With a number present, the same item opens the name dialog.
        nav.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Zed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialer.getString(R.string.str_successfully_added), ShadowToast.getTextOfLatestToast());
        openContacts();
        assertEquals(Arrays.asList("Zed 777"), rows());
    }

    @Test
    public void pickedContactNumberFillsTheField() throws Exception {
        Uri picked = addContact("Dora", "444");
        OldDialerActivity dialer = (OldDialerActivity) StartApp.launch();
        // Request code 1 carrying the data uri of Dora's phone row.
        dialer.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("444", ((EditText) dialer.findViewById(R.id.dialed_num)).getText().toString());
    }

    @Test
    public void listShowsARowPerNumberSortedByNameWithLetterBar() {
        seedAbc();
        openContacts();
        // One row per number, sorted by name, so Bob appears twice.
        assertEquals(Arrays.asList("Alice 111", "Bob 222", "Bob 223", "Carol 333"), rows());
        // Rows start black until a colour is picked.
        assertEquals(Color.BLACK, rowColour(0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.contact, shadowOf(((ImageView) row.findViewById(R.id.contact_photo)).getDrawable()).getCreatedFromResId());
        LinearLayout letters = contacts.findViewById(R.id.charaList);
        // One letter button per letter, A to Z.
        assertEquals(26, letters.getChildCount());
        assertEquals("Z", ((TextView) letters.getChildAt(25)).getText().toString());
    }

    @Test
    public void searchBoxAndLetterBarListNamesStartingWithTheText() {
        seedAbc();
        // Abe also starts with A, so the letter bar gets two matches.
        addContact("Abe", "100");
        openContacts();
        EditText search = contacts.findViewById(R.id.editText1);
        search.setText("Al");
        assertEquals(Arrays.asList("Alice 111"), rows());
        search.setText("ob");
        // "ob" matches nothing: only names starting with the text pass, not names containing it.
        assertEquals(Arrays.asList(), rows());

        LinearLayout letters = contacts.findViewById(R.id.charaList);
        // The first letter button writes A into the search box, which then filters as typing
        // would.
        letters.getChildAt(0).performClick();
        assertEquals("A", search.getText().toString());
        assertEquals(Arrays.asList("Abe 100", "Alice 111"), rows());
    }

    @Test
    public void rowPhotoCallsAndMessageIconTexts() {
        seedAbc();
        openContacts();
        // The list has not scrolled, so laid-out child 3 is the fourth row, Carol 333.
        View row = list.getChildAt(3);
        row.findViewById(R.id.contact_photo).performClick();
        assertEquals("Calling...", ShadowToast.getTextOfLatestToast());
        Intent call = DialScreenTest.nextStarted(contacts);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:333", call.getDataString());

        row.findViewById(R.id.msgs).performClick();
        Intent sms = DialScreenTest.nextStarted(contacts);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:333", sms.getDataString());
    }

    @Test
    public void rowOptionsAddEditAndDeleteEveryContactWithTheNumber() {
        seedAbc();
        // Bobby shares 222 with Bob, so deleting through Bob's row must remove both.
        addContact("Bobby", "222");
        openContacts();
        // Opens the options of position 1, Bob 222.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("Select Option", shadowOf(options).getTitle().toString());
        ListView items = options.findViewById(R.id.lvOptions);

        items.performItemClick(null, 0, 0);
        Intent add = DialScreenTest.nextStarted(contacts);
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, add.getType());
        // The add option passes an empty phone extra, not the row's number.
        assertEquals("", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        items.performItemClick(null, 1, 1);
        Intent edit = DialScreenTest.nextStarted(contacts);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Bob is the third contact stored; the stand-in's lookup key is that id
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "3"), edit.getData());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, edit.getType());

        // Option 2 asks for confirmation; the positive button deletes.
        items.performItemClick(null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Contact Deleted", ShadowToast.getTextOfLatestToast());
        // Both of Bob's rows and Bobby's row go: every contact holding 222 is removed along with
        // all its numbers.
        assertEquals(Arrays.asList("Alice 111", "Carol 333"), rows());
    }

    private View openColourPicker() {
        contacts.findViewById(R.id.imageView1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        // The picker's first content child is the view the colour touches go to.
        return ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, and meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses, drags in place and releases at one point. */
    private static void press(View view, float x, float y) {
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            touch(view, action, x, y);
        }
    }

    @Test
    public void colourPickerRingBarAndCentreSetTheRowColour() {
        addContact("Alice", "111");
        openContacts();
        View wheel = openColourPicker();
        // the ring's point straight below the centre (a quarter turn): halfway from magenta to blue
        press(wheel, 110, 184);
        wheel.draw(new Canvas(Bitmap.createBitmap(220, 270, Bitmap.Config.ARGB_8888)));
        // a quarter along the bar: halfway from black to that hue
        press(wheel, 55, 234);
        // A down and up at the centre, (110, 100), accept the colour and close the dialog.
        touch(wheel, MotionEvent.ACTION_DOWN, 110, 100);
        touch(wheel, MotionEvent.ACTION_UP, 110, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Magenta 0xFF00FF and blue 0x0000FF meet halfway at 0x8000FF; halfway from black to that
        // hue gives 0x400080, opaque.
        assertEquals(0xFF400080, rowColour(0));

        // Reopening shows the same colour, so the choice outlives the activity.
        openContacts();
        assertEquals(0xFF400080, rowColour(0));
    }

    @Test
    public void colourPickerTakesNoColourWhenTheCentreIsLeft() {
        addContact("Alice", "111");
        openContacts();
        View wheel = openColourPicker();
        // (194, 100) lies 84 px right of the centre, the same radius as the earlier ring press 84
        // px below it.
        touch(wheel, MotionEvent.ACTION_DOWN, 194, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 194, 100);
        // A fresh press at the centre that moves 40 px right before release leaves the centre, so
        // no colour is taken and the dialog stays open.
        touch(wheel, MotionEvent.ACTION_DOWN, 110, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 150, 100);
        touch(wheel, MotionEvent.ACTION_UP, 150, 100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Color.BLACK, rowColour(0));
    }

    /** Flings the list upward and lets it run until it rests; returns the touch's vibration. */
    private long fling() {
        long t = SystemClock.uptimeMillis();
        // The finger moves up 250 px over 40 ms, which scrolls further down the list; the last two
        // samples share y 50, so the release sits where the drag ended.
        float[] ys = { 300, 250, 150, 50, 50 };
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
        }
        // Five seconds of main-looper time let the animation frames run until the fling rests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf((Vibrator) contacts.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private int scrollOffset() {
        // Mirrors ContactsListView's own offset: rows above times row height plus divider, minus
        // the first child's top; position 3 with 100 px rows, a 1 px divider and top -20 gives
        // 323.
        return list.getFirstVisiblePosition() * (list.getChildAt(0).getHeight() + list.getDividerHeight()) - list.getChildAt(0).getTop();
    }

    private void seedMany() {
        for (int i = 10; i < 70; i++) {
            // Two-digit suffixes 10 to 69 keep name order equal to numeric order.
            addContact("Name " + i, "5550" + i);
        }
        openContacts();
    }

    @Test
    public void flingRunsThroughFrictionDynamicsAndComesToRest() {
        seedMany();
        // The touch vibrates for 5 ms.
        assertEquals(5, fling());
        MomentumAnimator dynamics = ReflectionHelpers.getField(list, "dynamics");
        assertTrue(list.getFirstVisiblePosition() > 5);
        // Below 20, the view's rest speed.
        assertTrue(Math.abs(dynamics.getVelocity()) < 20);
        // The frame scrolls to the rounded animator position, so at rest the two agree.
        assertEquals(Math.round(dynamics.getPosition()), scrollOffset());
    }

    @Test
    public void menuItemsToggleEnhancingAndPaging() {
        seedMany();
        assertTrue(contacts.getActionBar().isShowing());
        int[] listOnScreen = new int[2];
        list.getLocationOnScreen(listOnScreen);
        assertTrue(listOnScreen[1] >= contacts.getActionBar().getHeight());
        Window window = contacts.getWindow();
        // Item 1 turns paging on; the titles below confirm that item 0 is smooth scrolling and
        // item 1 is paging.
        assertTrue(window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0));
        Menu menu = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(window, "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false)), "menu");
        assertEquals(Arrays.asList("Smooth scrolling on/off", "Scroll by pages on/off"),
                Arrays.asList(menu.findItem(0).getTitle().toString(), menu.findItem(1).getTitle().toString()));
        fling();
        // A paged fling from offset 0 comes to rest exactly one list height down.
        assertEquals(list.getHeight(), scrollOffset());

        // Item 1 again turns paging off, then item 0 turns enhancing off, so the next fling is
        // ListView's own and leaves the animator where it rested.
        window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0);
        window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
        MomentumAnimator dynamics = ReflectionHelpers.getField(list, "dynamics");
        float rest = dynamics.getPosition();
        fling();
        assertEquals(rest, dynamics.getPosition(), 0f);
        // The plain fling still moves the list past one page.
        assertTrue(scrollOffset() > list.getHeight());
    }

    @Test
    public void frictionDynamicsStepsAndSpringsBack() {
        openContacts();
        // FrictionDynamics is an inner class of SimpleActivity, so it needs the opened activity
        // instance.
        MomentumAnimator dynamics = contacts.new FrictionDynamics(0.9f, 0.6f);
        dynamics.start(0, 1000, 0);
        // A 16 ms step moves 1000 px/s × 0.016 s = 16 px and drops the velocity to 900, 0.9 of it.
        dynamics.update(16);
        assertEquals(16f, dynamics.getPosition(), 1e-4f);
        assertEquals(900f, dynamics.getVelocity(), 1e-3f);
        // steps are capped at 50 ms
        dynamics.update(1016);
        // The 1000 ms gap counts as 50 ms at velocity 900, moving 45 px, to 61.
        assertEquals(16f + 900 * 50 / 1000f, dynamics.getPosition(), 1e-3f);

        dynamics.setMaxBound(100);
        // Starting 20 px past the max bound at rest, one 16 ms step gives a negative velocity of
        // -10.8, so the position moves back under 120.
        dynamics.start(120, 0, 0);
        dynamics.update(16);
        assertEquals(-12f * 0.9f, dynamics.getVelocity(), 1e-4f);
        assertTrue(dynamics.getPosition() < 120);
    }

    @Test
    public void momentumAnimatorRestsOnlySlowAndNearItsBounds() {
        openContacts();
        MomentumAnimator dynamics = contacts.new FrictionDynamics(0.9f, 0.6f);
        dynamics.setMinBound(0);
        dynamics.setMaxBound(100);
        dynamics.start(50, 10, 0);
        // Speed 10 is under 20 and 50 lies inside [0, 100], so it rests.
        assertTrue(dynamics.canContinue(20, 1));
        dynamics.start(50, 30, 0);
        // Speed 30 is too fast to rest.
        assertFalse(dynamics.canContinue(20, 1));
        dynamics.start(101.5f, 0, 0);
        // 101.5 overshoots the max by 1.5, more than the distance of 1.
        assertFalse(dynamics.canContinue(20, 1));
        dynamics.start(100.5f, 0, 0);
        // 100.5 overshoots by only 0.5, within the distance.
        assertTrue(dynamics.canContinue(20, 1));
        dynamics.start(-1.5f, 0, 0);
        // -1.5 lies 1.5 below the min bound.
        assertFalse(dynamics.canContinue(20, 1));
    }
}
