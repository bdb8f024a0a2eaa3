package com.dalsaria.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.StubServer;

/**
 * Starts the app on a Robolectric TV as its launcher would (README: "Run"): the stand-in
 * server up, sample apps installed, tuitu launched, MainActivity and its message bar loaded,
 * and the screen written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LauncherRun {

    @Test
    public void run() throws Exception {
        StubServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        int apps = Integer.getInteger("apps", 14);
        for (int i = 0; i < apps; i++) {
            LauncherTest.install(app, "com.sample.app" + i, "示例应用 " + i, true, 0);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        tuitu entry = Robolectric.buildActivity(tuitu.class, launch).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("apps: " + MainActivity.appList.size() + ", pages: " + MainActivity.pageViews.size()
                + ", screen: target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }
}
