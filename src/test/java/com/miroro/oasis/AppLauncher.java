package com.miroro.oasis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire's default includes skip it): starts the app under Robolectric as a person opens it.
 * TestOasisAPP starts the stand-in for the app's servers on loopback and points the app's hosts at it before
 * the app starts; this launches the launcher Activity of the manifest, then follows each Activity that the one on screen starts, printing every
 * screen's name and view tree and writing a PNG of it to target/.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = TestOasisAPP.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a person opening the app grants what it asks for
        String[] permissions = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            pump(3000);
            Activity activity = controller.get();
            System.out.println("== screen " + screen + ": " + cls.getName());
            View root = activity.getWindow().getDecorView();
            dump(root, 0);
            screenshot(root, screen + "-" + cls.getSimpleName());
            intent = nextScreen(activity);
        }
    }

    /** The next Activity of this app that the one on screen started; others (a browser, a picker) are named only. */
    private static Intent nextScreen(Activity activity) {
        Intent next = null;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next == null && started.getComponent() != null) {
                next = started;
            } else {
                System.out.println("   also started: " + started);
            }
        }
        return next;
    }

    /**
     * Runs the main looper for a while so that answers from background threads (HTTP, engine, downloads) arrive; its
     * clock moves with the wait, so that what is posted with a delay (as FileDownloader's callbacks) runs too.
     */
    private static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenshot(View root, String name) throws Exception {
        String dir = System.getProperty("app.screenshots");
        if (dir == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(dir, "screen-" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot -> " + out.getAbsolutePath());
    }

    private static void dump(View view, int depth) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" id=0x").append(Integer.toHexString(view.getId()));
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop())
            .append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView) line.append(" text=\"").append(((TextView) view).getText()).append('"');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1);
        }
    }
}
