/*
 * Starts the app against the StubServer via TestSupport, waits until the first project name has
 * arrived, then draws the whole window into a bitmap and saves it as a PNG file. Native graphics
 * are exercised on the test thread first, so later image decoding on other threads finds them
 * already loaded.
 */
package com.galnovik.wireless.emptycave;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnovik.wireless.emptycave.module.main.MainTabActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动（README 的 Start）：启动服务器替身，像 Android 那样启动程序，等首批回复到达，
 * 把屏幕截图存为 target/start.png。平常的测试不运行它（pom.xml 中排除）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// 原生图形先在主线程用一次：第一次用它的若是后台线程（解码图片），JVM 有时中止
		// （"JniConstants: Class not found: java/nio/FloatBuffer"）
		Bitmap warm = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// Compressing and decoding a 2x2 bitmap runs the PNG encoder and decoder once on this
		// thread.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		warm.compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		ByteBuffer pixels = ByteBuffer.allocate(warm.getByteCount());
		warm.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer leaves the position at the end, so without rewind
		// copyPixelsFromBuffer would find no bytes left to read.
		pixels.rewind();
		warm.copyPixelsFromBuffer(pixels);
		MainTabActivity activity = TestSupport.startApp();
		TextView name = (TextView) activity.findViewById(R.id.project_name);
		// A non-empty project name shows that the first server reply has been handled; this gives
		// up after 10 s and the screenshot is taken anyway.
		TestSupport.waitFor(() -> !TextUtils.isEmpty(name.getText()), 10000);
		// Two more seconds of message handling let later replies and images land before drawing.
		TestSupport.idleFor(2000);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// mkdirs lets the FileOutputStream open even when the target directory does not exist yet.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
