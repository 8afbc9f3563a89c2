/*
 * Runs AdvEditorActivity on a real image file on a 360 by 640 dp screen and saves a PNG of its
 * whole window. The paths come from the system properties image and shot. The main looper is idled
 * until the photo view has a drawable or the activity finishes, then layout and drawing get time
 * to run before the decor view is drawn into a bitmap. The printed line says whether the editor
 * closed instead of showing the photo.
 */
package com.melnetor.selfie.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, not a test (surefire runs it only when named):
 * mvn -q test -Dtest=EditorLauncher -Dimage=photo.jpg -Dshot=screen.png
 * Opens the editor on the image as a user would (storage permission granted), lets the loading
 * finish and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorLauncher {

    @Test
    public void start() throws Exception {
        // Both storage permissions are granted before the activity is created, so it never stops
        // to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // getAbsoluteFile resolves a relative image path against the working directory; a missing
        // image property makes the File constructor throw NullPointerException.
        intent.setDataAndType(Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile()), "image/*");
        Activity activity = Robolectric.buildActivity(AdvEditorActivity.class, intent).setup().get();

        ImageView photo = (ImageView) activity.findViewById(com.vipcmr.bestcamera.R.id.photo);
        // Up to 1000 rounds of idling plus 10 ms sleeps, about 10 seconds, ending early once the
        // photo appears or the editor finishes.
        for (int i = 0; i < 1000 && photo.getDrawable() == null && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Lets the layout and drawing that the new photo asked for run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // try-with-resources closes the stream even if compress throws; a missing shot property
        // makes FileOutputStream throw NullPointerException.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG is written in either case, so this message is the only sign of what the shot
        // shows.
        System.out.println((activity.isFinishing() ? "The editor closed: " : "Editor screen written to ")
                + System.getProperty("shot"));
    }
}
