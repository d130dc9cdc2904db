/*
 * Builds detail strings the way the entity constructors split them and checks that each getter
 * reads its field by position. The tests cover an empty text field, an empty numeric field and an
 * empty last field.
 */
package com.galnovik.wireless.emptycave.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 景区、景点、语音的详细信息按 MainPageManager.getSceneResult / getVoiceResult 写入的顺序读出。 */
public class DetailMessageTest {

	private static String join(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (String f : fields) {
			// Every field, the last one included, is followed by " SEPARATOR ", so the string
			// always ends with a separator.
			sb.append(f).append(" SEPARATOR ");
		}
		return sb.toString();
	}

	@Test
	public void areaFieldsInWrittenOrderWithAnEmptyOneKeepingItsPlace() {
		// The empty second field must still take a slot, or the longitude and every field after it
		// would shift by one.
		SceneArea area = new SceneArea(join("清溪洞", "", "117.25", "31.5", "4,5,10", "清溪镇", "8:00-17:00",
				"0551-1234567"));
		assertEquals("清溪洞", area.getName());
		assertEquals("", area.getIntroduce());
		assertEquals(117.25, area.getLongitude(), 1e-9);
		assertEquals(31.5, area.getLatitude(), 1e-9);
		assertEquals("4,5,10", area.getRecommendSeason());
		assertEquals("清溪镇", area.getAddress());
		assertEquals("8:00-17:00", area.getOpenTime());
		assertEquals("0551-1234567", area.getTel());
	}

	@Test
	public void spotFieldsAndAnEmptyNumber() {
		// The first field (the area name) is not read back; the spot's name is the second field.
		SceneSpot spot = new SceneSpot(join("清溪洞", "一线天", "窄", "117.2", "", "220", "700"));
		assertEquals("一线天", spot.getName());
		assertEquals("窄", spot.getIntroduce());
		assertEquals(117.2, spot.getLongitude(), 1e-9);
		// An empty latitude field reads as 0 rather than failing.
		assertEquals(0, spot.getLatitude(), 1e-9);
		assertEquals(220, spot.getPixelX());
		assertEquals(700, spot.getPixelY());
	}

	@Test
	public void voiceAddressIsTheSecondField() {
		assertEquals("/Upload/Voice/v1.wav", new Voice("1", join("v1.wav", "/Upload/Voice/v1.wav")).getVoiceAddress());
		// An empty last field, just before the trailing separator, still gives an empty address.
		assertEquals("", new Voice("2", join("v2.wav", "")).getVoiceAddress());
	}
}
