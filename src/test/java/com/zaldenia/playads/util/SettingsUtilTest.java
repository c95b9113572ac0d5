/*
 * Tests SettingsUtil.getNextRandomType, which picks the next ad type from the random list, or from
 * the 3G list when passed true, keeping only entries that also appear in the enabled formats. Each
 * test builds its Settings from three string arrays through the helper below.
 */
package com.zaldenia.playads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SettingsUtilTest {

	/**
	 * Arrays.asList gives fixed-size lists backed by the arrays.
	 */
	private static Settings settings(String[] enabled, String[] random, String[] random3G) {
		Settings s = new Settings();
		s.adFormats = Arrays.asList(enabled);
		s.randomAdFormats = Arrays.asList(random);
		s.random3GAdFormats = Arrays.asList(random3G);
		return s;
	}

	@Test
	public void randomTypeGoesRoundTheEnabledFormatsAndSkipsTheOthers() {
		SettingsUtil util = new SettingsUtil(settings(
				new String[] { "memory", "slot_machine", "cover_flow" },
				new String[] { "memory", "lightweight", "slot_machine", "unknown", "cover_flow" },
				new String[] { "games_list" }));
		ArrayList<PlayAdsType> seen = new ArrayList<PlayAdsType>();
		// Three of the five random entries are enabled, so four calls should give each of those
		// three once and then start the cycle again.
		for (int i = 0; i < 4; i++) {
			seen.add(util.getNextRandomType(false));
		}
		assertEquals(new HashSet<PlayAdsType>(Arrays.asList(PlayAdsType.MEMORY_GAME,
				PlayAdsType.SLOT_MACHINE, PlayAdsType.COVER_FLOW)), new HashSet<PlayAdsType>(seen.subList(0, 3)));
		assertEquals(seen.get(0), seen.get(3));
	}

	@Test
	public void mobileUsesThe3GListAndAListWithNoUsableFormatGivesNone() {
		SettingsUtil util = new SettingsUtil(settings(
				new String[] { "lightweight", "direct_scratch" },
				new String[] { "direct_scratch" },
				new String[] { "lightweight" }));
		assertEquals(PlayAdsType.LIGHT_WEIGHT, util.getNextRandomType(true));
		assertEquals(PlayAdsType.SCRATCH_SCREEN, util.getNextRandomType(false));
		// An empty random list leaves nothing to pick, so the result is null; below, neither
		// random entry is enabled, which also gives null.
		assertNull(new SettingsUtil(settings(new String[] { "lightweight" }, new String[0],
				new String[0])).getNextRandomType(false));
		assertNull(new SettingsUtil(settings(new String[] { "lightweight" },
				new String[] { "unknown", "memory" }, new String[0])).getNextRandomType(false));
	}

}
