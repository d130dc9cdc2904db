/*
 * Checks under Robolectric that the application class is KApplication and that strings, colours
 * and layouts resolve through the identifiers in R.
 */
package com.galnovik.wireless.emptycave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;


import com.galnovik.wireless.emptycave.widget.MarqueeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 资源按 R.java 的编号装入。 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void resourcesLoadAtTheirRJavaIds() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof KApplication);
		// Only the upper 16 bits of the id are compared, its package and type bytes, so the string
		// type must sit at the position this test expects.
		assertEquals(0x7f090000 >> 16, R.string.app_name >> 16);
		assertEquals("离线包", context.getString(R.string.offline_title));
		assertEquals(0xFFFFFFFF, context.getResources().getColor(R.color.white));
		// Inflating with a null parent still has to resolve the custom MarqueeTextView class by
		// name for the next check to pass.
		View header = LayoutInflater.from(context).inflate(R.layout.public_header, null);
		assertTrue(header.findViewById(R.id.NavigateTitle) instanceof MarqueeTextView);
		assertTrue(header.findViewById(R.id.public_header_bottom) != null);
		// 代码是为运行时权限之前的 Android 写的
		assertTrue(context.getApplicationInfo().targetSdkVersion < 23);
	}
}
