/*
 * Checks DateTimeTool formatting, GPSUtil distance, that DES output decrypts with the standard
 * cipher, and ZipFun extraction, using a temporary folder for the zips.
 */
package com.galnovik.wireless.emptycave.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovik.wireless.emptycave.entity.Coordinate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void dateTimeForms() {
		assertEquals("2024-05-01 08:30", DateTimeTool.formatDate("2024-05-01T08:30:00"));
		// Both the T and space forms are cut to minutes, dropping seconds and milliseconds; empty
		// text and text that is not a date come back unchanged.
		assertEquals("2024-05-01 08:30", DateTimeTool.formatDate("2024-05-01 08:30:59.123"));
		assertEquals("", DateTimeTool.formatDate(""));
		assertEquals("昨天", DateTimeTool.formatDate("昨天"));
		// The calendar month is 0-based, so 4 is May; a Date is formatted with seconds.
		assertEquals("2024-05-01 08:30:05",
				DateTimeTool.formatDate(new GregorianCalendar(2024, 4, 1, 8, 30, 5).getTime()));
	}

	@Test
	public void distanceOfOneDegreeOfLatitude() {
		double d = GPSUtil.distance(new Coordinate(117.0, 31.0), new Coordinate(117.0, 32.0));
		// One degree on a 6371 km sphere is 6371000 × π/180 ≈ 111195 m; 5 m of slack is allowed.
		assertEquals(111195, d, 5);
		assertEquals(0, GPSUtil.distance(new Coordinate(117.0, 31.0), new Coordinate(117.0, 31.0)), 1e-6);
	}

	@Test
	public void desTextDecodesWithTheSameKey() throws Exception {
		String plain = "[{\"type\":1,\"arg1\":\"1\",\"arg4\":\"清溪洞\"}]";
		byte[] key = DES.KEY.getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The key bytes also serve as the CBC IV; the output is Base64 decoded first.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		byte[] out = c.doFinal(Base64.getDecoder().decode(DES.encryptForDES(plain)));
		assertEquals(plain, new String(out, StandardCharsets.UTF_8));
	}

	@Test
	public void unZipExtractsFoldersAndRefusesEntriesOutsideTheTarget() throws Exception {
		File zip = mTmp.newFile("pack.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("Map/0.png"));
			z.write("png".getBytes(StandardCharsets.UTF_8));
			// The escaping entry comes after a normal one.
			z.putNextEntry(new ZipEntry("../escape.txt"));
			z.write("x".getBytes(StandardCharsets.UTF_8));
		}
		File dest = new File(mTmp.getRoot(), "out");
		// unZip returns false, yet the earlier entry is written and nothing lands outside `out`.
		assertFalse(ZipFun.unZip(zip.getPath(), dest.getPath()));
		assertEquals("png", new String(Files.readAllBytes(new File(dest, "Map/0.png").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(mTmp.getRoot(), "escape.txt").exists());

		File broken = mTmp.newFile("broken.zip");
		Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		assertFalse(ZipFun.unZip(broken.getPath(), dest.getPath()));

		File good = mTmp.newFile("good.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(good))) {
			z.putNextEntry(new ZipEntry("a/b.txt"));
			z.write("b".getBytes(StandardCharsets.UTF_8));
		}
		// The same `out` folder is reused; the nested folder a is created.
		assertTrue(ZipFun.unZip(good.getPath(), dest.getPath()));
		assertTrue(new File(dest, "a/b.txt").isFile());
	}
}
