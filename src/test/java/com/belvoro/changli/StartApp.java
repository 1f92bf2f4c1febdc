/*
 * Boots the app through startApp() and draws its decor view into an ARGB bitmap the size of the
 * laid-out root; the native graphics mode makes that drawing produce real pixels. The bitmap is
 * compressed at full quality to a file under target/start, whose directories are created first.
 * The text dump then walks the view tree depth-first.
 */
package com.belvoro.changli;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (README): boots the app from its launcher, saves a PNG of the screen and prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		ChangliMainActivity main = startApp();
		View root = main.getWindow().getDecorView().getRootView();
		// createBitmap rejects a zero width or height, so this relies on startApp() having laid
		// the window out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + main.getClass().getSimpleName() + ", saved " + png.getAbsolutePath());
		printTexts(root);
	}

	private void printTexts(View view) {
		// isShown() is false when this view or any ancestor is not visible, so returning here
		// skips the whole hidden subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
