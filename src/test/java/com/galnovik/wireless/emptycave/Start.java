package com.galnovik.wireless.emptycave;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnovik.wireless.emptycave.module.main.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;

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
		MainTabActivity activity = TestSupport.startApp();
		TextView name = (TextView) activity.findViewById(R.id.project_name);
		TestSupport.waitFor(() -> !TextUtils.isEmpty(name.getText()), 10000);
		TestSupport.idleFor(2000);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
