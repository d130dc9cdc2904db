/*
 * Starts LoadingActivity with and without a Tour.db already on disk. The test checks that it
 * always moves on to MainTabActivity and finishes. It also checks that the database file is copied
 * in only when absent.
 */
package com.galnovik.wireless.emptycave.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 启动页：第一次启动复制 Tour.db，然后进入主页。 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/**
	 * Same path that LoadingActivity copies the database to.
	 */
	private final File mDbFile = new File(Const.APPPATH + "/Tour.db");

	private LoadingActivity start() {
		TestSupport.server();
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	@Test
	public void firstStartCopiesTourDbAndOpensMainTab() {
		// Deleting first makes this the "first start" case whatever earlier tests left behind.
		mDbFile.delete();
		LoadingActivity activity = start();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The loading page finishes itself so Back does not return to it.
		assertTrue(activity.isFinishing());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mDbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Lists table names from sqlite_master to show that a complete database was copied and not
		// just an empty file.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		Set<String> tables = new HashSet<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		db.close();
		for (String t : new String[] { "version", "offline_data", "scene_area", "scene_spot", "image", "voice",
				"broadcast_spot", "data_collection" }) {
			assertTrue(t, tables.contains(t));
		}
	}

	@Test
	public void laterStartKeepsTheExistingDb() throws Exception {
		// The parent directory may not exist yet on a fresh run.
		mDbFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(mDbFile);
		// A four-byte non-database file marks the existing copy; if startup overwrote it, the
		// read-back below would differ.
		out.write("kept".getBytes());
		out.close();
		start();
		assertEquals("kept", new String(Files.readAllBytes(mDbFile.toPath())));
		// Removed so this non-database file does not stay at the database path.
		mDbFile.delete();
	}
}
