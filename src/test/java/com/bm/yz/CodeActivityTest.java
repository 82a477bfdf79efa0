/*
 * Opens the personal QR code screen for a user, waits for the server's image to load, then reads
 * its pixels and decodes them with the ZXing QR reader. The decoded text must be "yz:user:"
 * followed by that user's id.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bm.yz.activity.CodeActivity;
import com.bm.yz.server.User;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give real bitmap pixels, which the decoder needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeActivityTest extends AppHarness {

	@Test
	public void myCodeShowsTheServersQrImageOfMyId() throws Exception {
		User user = newUser("二维码", "123456");
		// Type 0 is the personal code; its title is checked next.
		Intent intent = intent(CodeActivity.class).putExtra("type", 0).putExtra("ID", user.id);
		CodeActivity activity = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
		assertEquals("个人二维码", text(activity.getWindow().getDecorView(), R.id.tv_center));
		final ImageView pic = (ImageView) activity.findViewById(R.id.code_pic);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Waits until the image is a bitmap wider than 100 px before decoding it.
				return pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() > 100;
			}
		}));
		Bitmap bitmap = ((BitmapDrawable) pic.getDrawable()).getBitmap();
		// Copies the ARGB pixels into a luminance source. HybridBinarizer then turns them into the
		// black-and-white matrix the QR reader decodes.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		assertEquals("yz:user:" + user.id, new QRCodeReader().decode(binary).getText());
	}
}
