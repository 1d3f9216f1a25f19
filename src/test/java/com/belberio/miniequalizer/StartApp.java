package com.belberio.miniequalizer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.SdkServer;

/**
 * The start command (see README): the stand-in SDK server on 127.0.0.1, then the app as Android
 * starts it under Robolectric (the application, then the launcher activity from its launcher
 * intent); the screen is saved to target/screen-main.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {
    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(0);
        System.setProperty("sdk.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("sdk.server.url");
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = new AppHost().launch();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
