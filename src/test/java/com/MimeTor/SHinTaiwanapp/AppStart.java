/*
 * Launches the app up to the main screen, prints the store name, the first news entry, the header
 * counts and every listed item's name and price, then draws the window into a PNG file. Native
 * graphics mode and the fixed 360x640 dp mdpi screen give the decor view a real size, so the drawn
 * bitmap has one too.
 */
package com.MimeTor.SHinTaiwanapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test (the plain test run leaves it out): starts the stand-in, launches
 * ActivityWelcome in its host, prints what the main screen shows and saves it as
 * target/main-screen.png. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart extends ShopTestBase {
	@Test
	public void start() throws Exception {
		ActivityMain main = startApp();
		System.out.println("店名: " + main.mStoreName.getText());
		// The marquee text separates news entries with U+3000 ideographic spaces, so splitting on
		// it and taking index 0 prints only the first entry.
		if (main.mMarquee.getVisibility() == View.VISIBLE) System.out.println("最新消息: " + main.mMarquee.getText().toString().split("\u3000")[0]);
		// Each header label holds a name and a count separated by a blank line, and replacing the
		// two newlines with a space puts both on one output line.
		System.out.println(main.mFuncItemName.getText().toString().replace("\n\n", " ") + " | 分類 " + main.mCateNum.getText()
				+ " | 精選 " + main.mFeatureNum.getText() + " | " + main.mFuncQuestionsName.getText().toString().replace("\n\n", " "));
		ListView list = main.mListView;
		// Position 0 is the list header, so item rows start at 1.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + text(row, R.id.name) + "  " + text(row, R.id.price));
		}
		View screen = main.getWindow().getDecorView();
		// ARGB_8888 keeps full colour and alpha; the quality value 100 has no effect because PNG
		// is lossless.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("畫面: " + png.getPath());
	}
}
