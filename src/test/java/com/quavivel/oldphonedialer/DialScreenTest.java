/*
 * Robolectric tests of the dialer screen with native graphics, so bitmaps hold real pixels that
 * centre reads. launch stores the activity, the number field and the dial view in fields. touch
 * turns an angle and radius into a point on the dial, and drag walks that point clockwise in
 * 7-degree steps to imitate turning the rotary dial. nextStarted and answerPermission are static
 * so the contacts tests can reuse them for started intents and permission prompts. The tests cover
 * the saved design, rotary and keypad dialing, calls, SMS, permission chains, mode switching and
 * volume keys.
 */
package com.quavivel.oldphonedialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialScreenTest {
    private OldDialerActivity activity;
    private EditText number;
    private ImageView dial;

    @Before
    public void start() throws Exception {
        StartApp.registerHost();
        launch();
    }

    private void launch() throws Exception {
        activity = (OldDialerActivity) StartApp.launch();
        number = activity.findViewById(R.id.dialed_num);
        dial = activity.findViewById(R.id.imgdialler);
    }

    private void touch(int action, double angle, double radius) {
        // Angles are in degrees, running counterclockwise from the right; y is subtracted because
        // screen y grows downward, so 90 degrees at radius 100 lands 100 px above the centre.
        float x = dial.getWidth() / 2f + (float) (radius * Math.cos(Math.toRadians(angle)));
        float y = dial.getHeight() / 2f - (float) (radius * Math.sin(Math.toRadians(angle)));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A touch radius inside the dial's digit ring. */
    private double radius() {
        // For a 300 by 400 view this is 120.
        return Math.min(dial.getWidth(), dial.getHeight()) * 0.4;
    }

    /** Once the last spin-back is over, presses at an angle, drags clockwise to {@code to}, releases. */
    private void drag(double from, double to) {
        // Idling two seconds of main-looper time is what waits out that spin-back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        double radius = radius();
        touch(MotionEvent.ACTION_DOWN, from, radius);
        double angle = from;
        do {
            // Subtracting 7 degrees turns clockwise on screen; adding 360 before the modulo keeps
            // angles in [0, 360), so from 10 the steps go 3, then 356.
            angle = (angle - 7 + 360) % 360;
            touch(MotionEvent.ACTION_MOVE, angle, radius);
        } while (Math.abs(angle - to) > 4);
        // Releases where the last move ended, then runs pending main-looper work.
        touch(MotionEvent.ACTION_UP, angle, radius);
        ShadowLooper.idleMainLooper();
    }

    private void dialDigit(double angle) {
        // Every digit is turned to the same end angle, 326, so only the starting angle picks the
        // digit.
        drag(angle, 326);
    }

    private int dialCentreColour() {
        return dial.getDrawable() == null ? 0 : centre(dial);
    }

    private void awaitDialColour(int colour) throws InterruptedException {
        // Sleeps in real time as well as idling, up to 500 × 20 ms = 10 s, so changes tied to real
        // elapsed time can appear.
        for (int i = 0; i < 500 && dialCentreColour() != colour; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Comparing hex strings makes a failure print readable colours.
        assertEquals(Integer.toHexString(colour), Integer.toHexString(dialCentreColour()));
    }

    private static int centre(ImageView view) {
        // Expects the view's drawable to be a BitmapDrawable; the pixel sampled is the bitmap's
        // own middle, regardless of how the view scales it.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The next activity the screen started, past the host's permission requests. */
    static Intent nextStarted(Activity screen) {
        Intent intent;
        do {
            // Robolectric records permission requests as started activities with
            // ACTION_REQUEST_PERMISSIONS; those are skipped, and null comes back once nothing else
            // is queued.
            intent = shadowOf(screen).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    private Intent nextStarted() {
        return nextStarted(activity);
    }

    private void clickDrawerItem(int position) {
        ListView nav = activity.findViewById(R.id.navList);
        nav.performItemClick(null, position, position);
    }

    /** Answers the screen's last permission request as the user would. */
    static void answerPermission(Activity screen, String permission, boolean grant) {
        // Reuses the code of the last request so the activity matches the answer to it.
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        if (grant) {
            // Granting at application level before the callback means any permission check made
            // inside it already passes.
            shadowOf(screen.getApplication()).grantPermissions(permission);
        }
        screen.onRequestPermissionsResult(code, new String[] { permission },
                new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
    }

    private int requestedCode() {
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    @Test
    public void startShowsTheSavedDesignWithActionBarAndClosesTheAdDialog() throws Exception {
        assertEquals(R.drawable.bg_metal, shadowOf(activity.findViewById(R.id.bgid).getBackground()).getCreatedFromResId());
        // The default design: metal background and these base, dial and lock centre colours.
        assertEquals(Color.parseColor("#6E737A"), centre((ImageView) activity.findViewById(R.id.imgBase)));
        assertEquals(Color.parseColor("#C9CDD2"), dialCentreColour());
        assertEquals(Color.parseColor("#3C4047"), centre((ImageView) activity.findViewById(R.id.lock)));
        MediaPlayer tone = ReflectionHelpers.getField(activity, "tonePlayer");
        assertEquals(StartApp.sound(R.raw.dailpad_tone4), shadowOf(tone).getDataSource());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "OPD_Data_folder").isDirectory());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.center).getVisibility());
    }

    @Test
    public void rotaryDialingAppendsTheDigitAndSpinsBackWithSound() throws Exception {
        number.setText("5");
        // Starts at 100, the middle of digit 4, so "5" becomes "54".
        dialDigit(100);
        assertEquals("54", number.getText().toString());
        MediaPlayer rotary = ReflectionHelpers.getField(activity, "rotaryPlayer");
        assertEquals(StartApp.sound(R.raw.rotaryphone3), shadowOf(rotary).getDataSource());
        // a press and release while the dial spins back leave the spin-back running
        double radius = radius();
        touch(MotionEvent.ACTION_DOWN, 200, radius);
        touch(MotionEvent.ACTION_UP, 200, radius);
        // This second press stays down while the spin-back runs.
        touch(MotionEvent.ACTION_DOWN, 200, radius);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(40, vibrator.getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rotary).getState());
        // the spin-back undid every recorded step: the dial matrix is the start's translation alone
        float[] values = new float[9];
        dial.getImageMatrix().getValues(values);
        // values[0] is the x scale and values[1] the x skew, so 1 and 0 mean no rotation remains.
        assertEquals(1f, values[0], 1e-3f);
        assertEquals(0f, values[1], 1e-3f);
    }

    @Test
    public void digitRangesFollowTheDialAndTheGapsGiveTheToast() {
        // Middle angle of each digit, indexed by digit: 1 sits at 10, each next digit lies 30
        // degrees further counterclockwise, and 0 sits at 280.
        double[] middles = { 280, 10, 40, 70, 100, 130, 160, 190, 220, 250 };
        for (int digit = 0; digit < 10; digit++) {
            number.setText("");
            dialDigit(middles[digit]);
            assertEquals(String.valueOf(digit), number.getText().toString());
        }
        // just past the boundaries the next digit counts
        number.setText("");
        // 22.5 still dials 1, 23.5 already dials 2, and 352.5, past the start of 1, dials 1 again.
        dialDigit(22.5);
        dialDigit(23.5);
        dialDigit(352.5);
        assertEquals("121", number.getText().toString());
        // between 0 (ending at 304) and 1 (starting at 352) no digit: the touch-correct toast
        dialDigit(345);
        assertEquals("121", number.getText().toString());
        assertEquals(activity.getString(R.string.str_touch_correct), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseBeforeTheStopGivesNoDigit() {
        // a press that starts in the finger stop's window records no step and takes no digit
        double radius = radius();
        touch(MotionEvent.ACTION_DOWN, 320, radius);
        touch(MotionEvent.ACTION_MOVE, 320, radius);
        touch(MotionEvent.ACTION_UP, 320, radius);
        // A drag from 100 that stops at 30, short of 326, is released before the stop and adds
        // nothing.
        drag(100, 30);
        assertEquals("", number.getText().toString());
        // Neither press raises a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void centrePressCallsWithHighlightedDial() throws Exception {
        float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f;
        // With an empty number, a centre press gives the dial-a-number toast, and the dial shows
        // the highlight colour until release.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(activity.getString(R.string.str_dial_numb), ShadowToast.getTextOfLatestToast());
        awaitDialColour(Color.parseColor("#F2C94C"));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        awaitDialColour(Color.parseColor("#C9CDD2"));

        number.setText("12#");
        // With '#' in the number, the call first goes through the CALL_PHONE request under code
        // 104, and nothing starts before the answer.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(104, requestedCode());
        assertNull(nextStarted());
        answerPermission(activity, Manifest.permission.CALL_PHONE, true);
        // The grant lets the call go out, with # encoded as %23.
        assertEquals("tel:12%23", nextStarted().getDataString());
        // With the permission granted at application level, the next press asks nothing and starts
        // ACTION_DIAL straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:12%23", call.getDataString());
    }

    @Test
    public void centreBoxBoundsAreStrict() {
        // the box's left edge is a third of the width in (integer division); the edge itself is out
        float y = dial.getHeight() / 2f;
        // Integer arithmetic: a width of 301 gives 9933 / 100 = 99.
        float edge = dial.getWidth() * 33 / 100;
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, edge, y, 0));
        assertNull(ShadowToast.getLatestToast());
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edge, y, 0));
        // One pixel further in is inside the box and gives the toast.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, edge + 1, y, 0));
        assertEquals(activity.getString(R.string.str_dial_numb), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keypadAppendsWithToneEditsAndCalls() {
        activity.findViewById(R.id.img_star).performClick();
        activity.findViewById(R.id.img_hash).performClick();
        activity.findViewById(R.id.img_plus).performClick();
        // Drawer item 3 switches to the keypad.
        clickDrawerItem(3);
        int[] pads = { R.id.pad1, R.id.pad2, R.id.pad3, R.id.pad4, R.id.pad5, R.id.pad6, R.id.pad7, R.id.pad8,
                R.id.pad9, R.id.pad0, R.id.padStar, R.id.padHash };
        for (int pad : pads) {
            assertEquals(View.VISIBLE, ((View) activity.findViewById(pad).getParent().getParent()).getVisibility());
            activity.findViewById(pad).performClick();
        }
        MediaPlayer tone = ReflectionHelpers.getField(activity, "tonePlayer");
        assertTrue(tone.isPlaying());
        activity.findViewById(R.id.img_plus1).performClick();
        // Star, hash and plus come from the first three buttons, then the pads add 1 to 9, 0, *
        // and #, and plus1 adds another +.
        assertEquals("*#+1234567890*#+", number.getText().toString());
        activity.findViewById(R.id.img_backspace).performClick();
        // Backspace removes only the last character.
        assertEquals("*#+1234567890*#", number.getText().toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.img_call_toggle).performClick();
        // In the tel uri only # is escaped; * and + stay as typed.
        assertEquals("tel:*%23+1234567890*%23", nextStarted().getDataString());

        // A long press on backspace clears the whole number, so the call button falls back to the
        // toast and starts nothing.
        activity.findViewById(R.id.img_backspace).performLongClick();
        activity.findViewById(R.id.img_call_toggle).performClick();
        assertEquals(activity.getString(R.string.str_dial_numb), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void modeSwitchIsStoredAndRestored() throws Exception {
        ListView nav = activity.findViewById(R.id.navList);
        // Item 3's label names the mode it switches to and flips after each switch.
        assertEquals(activity.getString(R.string.str_keyboard), nav.getAdapter().getItem(3));
        clickDrawerItem(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.center_pad).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.center).getVisibility());
        assertEquals(activity.getString(R.string.str_rotary), nav.getAdapter().getItem(3));

        // A fresh launch keeps the keypad mode, so the choice is stored between launches.
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.center_pad).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.botton_left_call_layout).getVisibility());
        clickDrawerItem(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.center).getVisibility());
    }

    @Test
    public void searchContactsAsksBothPermissionsThenOpensTheContacts() {
        // Drawer item 0 chains two requests: READ_CONTACTS under 101, then CALL_PHONE under 102
        // once the first is granted, and only then opens SimpleActivity.
        clickDrawerItem(0);
        assertEquals(101, requestedCode());
        answerPermission(activity, Manifest.permission.READ_CONTACTS, true);
        assertEquals(102, requestedCode());
        answerPermission(activity, Manifest.permission.CALL_PHONE, true);
        assertEquals(SimpleActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With both permissions granted, the find-contact button opens SimpleActivity at once.
        activity.findViewById(R.id.img_findcontact).performClick();
        assertEquals(SimpleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deniedContactsPermissionStopsTheChain() {
        activity.findViewById(R.id.img_findcontact).performClick();
        answerPermission(activity, Manifest.permission.READ_CONTACTS, false);
        // The last request is still 101: a denial asks for nothing more.
        assertEquals(101, requestedCode());
        assertNull(nextStarted());
    }

    @Test
    public void sendSmsOpensTheMessageAppOrToasts() {
        // With an empty number, drawer item 2 only toasts.
        clickDrawerItem(2);
        assertEquals(activity.getString(R.string.str_dial_numb), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        number.setText("555#1");
        clickDrawerItem(2);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // As with calls, # is escaped in the smsto uri.
        assertEquals("smsto:555%231", sms.getDataString());
    }

    @Test
    public void settingsButtonAndMenuOpenTheDesignScreen() {
        activity.findViewById(R.id.imageView1).performClick();
        assertEquals(SetDesign.class.getName(), nextStarted().getComponent().getClassName());
        // The options menu's settings item leads to the same screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SetDesign.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void volumeKeysChangeMusicVolumeOtherKeysGoBack() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Volume up is consumed and raises the music stream by one; volume down lowers it back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(activity.isFinishing());
        // Any other key finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void designScreenStoresTheChoiceAndTheDialShowsIt() throws Exception {
        SetDesign design = Robolectric.buildActivity(SetDesign.class).setup().get();
        // With nothing stored, the first design is checked.
        assertTrue(((android.widget.RadioButton) design.findViewById(R.id.radio0)).isChecked());
        design.findViewById(R.id.radio2).performClick();
        SharedPreferences prefs = design.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // The click stores index 2 under SAVED_RADIO_BUTTON_INDEX at once, before OK is pressed.
        assertEquals(2, prefs.getInt("SAVED_RADIO_BUTTON_INDEX", -1));
        design.findViewById(R.id.okbt).performClick();
        // OK starts an intent, used below to build the dialer, and finishes the design screen.
        Intent back = shadowOf(design).getNextStartedActivity();
        assertTrue(design.isFinishing());

        activity = Robolectric.buildActivity(OldDialerActivity.class, back).setup().get();
        // Six seconds of idling let delayed main-looper work run before the colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        dial = activity.findViewById(R.id.imgdialler);
        assertEquals(R.drawable.bg_wood, shadowOf(activity.findViewById(R.id.bgid).getBackground()).getCreatedFromResId());
        // Design 2: wood background, these dial and base colours, black pad text and
        // dailpad_tone6.
        assertEquals(Color.parseColor("#A0673A"), dialCentreColour());
        assertEquals(Color.parseColor("#7B4A24"), centre((ImageView) activity.findViewById(R.id.imgBase)));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.pad5)).getCurrentTextColor());
        MediaPlayer tone = ReflectionHelpers.getField(activity, "tonePlayer");
        assertEquals(StartApp.sound(R.raw.dailpad_tone6), shadowOf(tone).getDataSource());

        // A new design screen restores the stored choice.
        assertTrue(((android.widget.RadioButton) Robolectric.buildActivity(SetDesign.class).setup().get()
                .findViewById(R.id.radio2)).isChecked());
    }
}
