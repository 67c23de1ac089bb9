/*
 * Boots the app under Robolectric with native graphics and saves a picture of its first screen.
 * registerHost must run before launch, because the activity's sound players and contact queries
 * are served by what it registers. launch finds the launcher activity in the packaged manifest,
 * brings it up and runs delayed main-thread work; start then renders the decor view into a bitmap
 * and writes it as PNG.
 */
package com.quavivel.oldphonedialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import contacts.ContactsProviderStandIn;

/**
 * Starts the app under Robolectric, the Android host here: mvn -q test -Dtest=StartApp. It
 * registers what the host lacks, launches the manifest's launcher activity and writes a picture
 * of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The host's part: media info for the raw sounds and the contacts provider stand-in. */
    public static void registerHost() {
        for (int sound : new int[] { R.raw.dailpad_tone4, R.raw.dailpad_tone5, R.raw.dailpad_tone6,
                R.raw.rotaryphone2, R.raw.rotaryphone3, R.raw.rotaryphone4 }) {
            // Each sound is reported as 600 ms long with no preparation delay; a source without
            // such an entry is rejected by the shadow player.
            ShadowMediaPlayer.addMediaInfo(sound(sound), new ShadowMediaPlayer.MediaInfo(600, 0));
        }
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    /** The data source MediaPlayer.create gives a raw sound of the app. */
    public static DataSource sound(int id) {
        // The string must equal the URI the sound is opened with (package name, then the numeric
        // resource id), or the info registered above is never found.
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    /** Launches the manifest's launcher activity and lets the "Loading Ads.." dialog close. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Moves the main looper's clock six seconds ahead, running every message that falls due by
        // then.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void start() throws Exception {
        registerHost();
        View screen = launch().getWindow().getDecorView();
        // The size is nonzero only because setup made the window visible; a zero width or height
        // would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Dial screen drawn to target/screen.png");
    }
}
