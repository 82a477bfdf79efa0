/*
 * Builds MainActivity against the harness's server, waits until the "userinfo" preferences hold a
 * non-empty "filers" set, then opens the side menu. It lays the window out at 480 by 800 pixels,
 * draws it into a bitmap and writes that bitmap as a PNG. Native graphics mode lets the canvas
 * produce real pixels, so the image shows what the screen would draw.
 */
package com.bm.yz;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bm.yz.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not a test): the replacement server, then MainActivity with its menu open;
 * what it shows is written to target/start.png. Run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Check() {
			@Override
			public boolean done() {
				// The wait's result is ignored: if the set stays empty, waitFor gives up after its
				// 500 rounds of 20 ms and the drawing goes ahead anyway.
				return !activity.getSharedPreferences("userinfo", 0).getStringSet("filers", java.util.Collections.<String>emptySet()).isEmpty();
			}
		});
		activity.resideMenu.openMenu(0);
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The menu is opened a second time once the decor view has its fixed 480 by 800 measure
		// and layout, before anything is drawn.
		activity.resideMenu.openMenu(0);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("MainActivity drawn to target/start.png; server at " + server.baseUrl());
	}
}
