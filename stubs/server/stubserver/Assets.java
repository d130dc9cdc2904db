package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 服务器替身：后台文件服务器上的文件（图片、语音、压缩包、安装包）。
 * 全部在启动时于内存中生成的小占位文件：PNG 图片、WAV 语音、zip 包和 apk。
 * 文件以相对路径（如 "Upload/Image/area_1.png"，不带开头的斜杠）为键保存。
 */
public class Assets {

	/** 手绘地图每级图片：第0级的宽高，之后每级减半 */
	public static final int MAP_WIDTH = 1200;
	public static final int MAP_HEIGHT = 900;

	private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();

	/** 相对路径的文件内容，没有时为null */
	public byte[] get(String path) {
		return mFiles.get(normalise(path));
	}

	public void put(String path, byte[] data) {
		mFiles.put(normalise(path), data);
	}

	/** 去掉开头的斜杠，合并重复的斜杠 */
	public static String normalise(String path) {
		String p = path.replaceAll("/{2,}", "/");
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	/** 按扩展名生成占位文件：.png/.jpg 图片，.wav 语音，.apk 安装包 */
	public void addPlaceholder(String path) {
		String p = normalise(path);
		if (p.isEmpty() || mFiles.containsKey(p)) {
			return;
		}
		String lower = p.toLowerCase();
		int hash = p.hashCode();
		if (lower.endsWith(".png") || lower.endsWith(".jpg")) {
			boolean small = lower.contains("portrait") || lower.contains("icon");
			mFiles.put(p, picture(small ? 64 : 320, small ? 64 : 240, hash));
		} else if (lower.endsWith(".wav")) {
			mFiles.put(p, wav(330 + Math.abs(hash % 8) * 55));
		} else if (lower.endsWith(".apk")) {
			Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
			entries.put("AndroidManifest.xml", ("placeholder " + p).getBytes());
			mFiles.put(p, zip(entries));
		}
	}

	/** 把若干已有文件按原相对路径打成一个zip */
	public byte[] zipOf(Collection<String> paths) {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		for (String path : paths) {
			byte[] data = get(path);
			if (data != null) {
				entries.put(normalise(path), data);
			}
		}
		return zip(entries);
	}

	// ------------------------------- 生成文件 -------------------------------//

	public static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				zos.write(e.getValue());
				zos.closeEntry();
			}
			zos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 一张纯色底、浅色内框的图片，颜色由hash决定 */
	public static byte[] picture(int w, int h, int hash) {
		int base = 0x404040 | (hash & 0xBFBFBF);
		int light = blend(base, 0xFFFFFF, 0.5f);
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean inner = x > w / 6 && x < w * 5 / 6 && y > h / 6 && y < h * 5 / 6;
				px[y * w + x] = inner ? light : base;
			}
		}
		return png(w, h, px);
	}

	/**
	 * 手绘地图某一级的图片：浅色底、每100像素（按级缩小）一道网格，
	 * 景点之间连成小路，景点处画红点。points 为第0级的像素坐标 {x, y}。
	 */
	public static byte[] mapLevel(int level, int[][] points) {
		int scale = 1 << level;
		int w = MAP_WIDTH / scale;
		int h = MAP_HEIGHT / scale;
		int[] px = new int[w * h];
		int ground = 0xDCE8C0;
		int grid = 0xC4D4A4;
		int step = Math.max(100 / scale, 4);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				px[y * w + x] = (x % step == 0 || y % step == 0) ? grid : ground;
			}
		}
		int brush = Math.max(6 / scale, 1);
		for (int i = 1; i < points.length; i++) {
			line(px, w, h, points[i - 1][0] / scale, points[i - 1][1] / scale,
					points[i][0] / scale, points[i][1] / scale, brush, 0xA07840);
		}
		int dot = Math.max(12 / scale, 2);
		for (int[] p : points) {
			square(px, w, h, p[0] / scale, p[1] / scale, dot, 0xD03030);
		}
		return png(w, h, px);
	}

	private static void line(int[] px, int w, int h, int x0, int y0, int x1, int y1,
			int brush, int color) {
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int i = 0; i <= steps; i++) {
			int x = steps == 0 ? x0 : x0 + (x1 - x0) * i / steps;
			int y = steps == 0 ? y0 : y0 + (y1 - y0) * i / steps;
			square(px, w, h, x, y, brush, color);
		}
	}

	private static void square(int[] px, int w, int h, int cx, int cy, int r, int color) {
		for (int y = cy - r; y <= cy + r; y++) {
			for (int x = cx - r; x <= cx + r; x++) {
				if (x >= 0 && y >= 0 && x < w && y < h) {
					px[y * w + x] = color;
				}
			}
		}
	}

	private static int blend(int c1, int c2, float t) {
		int r = (int) (((c1 >> 16) & 0xFF) * (1 - t) + ((c2 >> 16) & 0xFF) * t);
		int g = (int) (((c1 >> 8) & 0xFF) * (1 - t) + ((c2 >> 8) & 0xFF) * t);
		int b = (int) ((c1 & 0xFF) * (1 - t) + (c2 & 0xFF) * t);
		return (r << 16) | (g << 8) | b;
	}

	/** RGB 8位 PNG 编码（每行过滤方式0） */
	public static byte[] png(int w, int h, int[] rgb) {
		try {
			byte[] raw = new byte[(w * 3 + 1) * h];
			int i = 0;
			for (int y = 0; y < h; y++) {
				raw[i++] = 0;
				for (int x = 0; x < w; x++) {
					int c = rgb[y * w + x];
					raw[i++] = (byte) (c >> 16);
					raw[i++] = (byte) (c >> 8);
					raw[i++] = (byte) c;
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw);
			deflater.finish();
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!deflater.finished()) {
				int n = deflater.deflate(buf);
				idat.write(buf, 0, n);
			}
			deflater.end();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			writeInt(ihdr, w);
			writeInt(ihdr, h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data)
			throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** 半秒的正弦音：8000Hz、16位、单声道 PCM 的 WAV */
	public static byte[] wav(int frequency) {
		int rate = 8000;
		int samples = rate / 2;
		int dataLen = samples * 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeAscii(out, "RIFF");
		writeLe(out, 36 + dataLen, 4);
		writeAscii(out, "WAVE");
		writeAscii(out, "fmt ");
		writeLe(out, 16, 4);
		writeLe(out, 1, 2);
		writeLe(out, 1, 2);
		writeLe(out, rate, 4);
		writeLe(out, rate * 2, 4);
		writeLe(out, 2, 2);
		writeLe(out, 16, 2);
		writeAscii(out, "data");
		writeLe(out, dataLen, 4);
		for (int i = 0; i < samples; i++) {
			int v = (int) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000);
			writeLe(out, v, 2);
		}
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i));
		}
	}

	private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(v >>> (8 * i));
		}
	}
}
