package com.sollerex.dragon;

import com.sollerex.dragon.CustomizeAppearanceActivity.AppearanceItem;
import com.sollerex.dragon.CustomizeAppearanceActivity.AppearanceSlot;

/**
 * The dragon's looks and its place among the elements. Affinity arrays use the Element ids as
 * indices: 0 dark, 1 fire, 2 wind, 3 light, 4 ice, 5 earth, and 6 (none), which is always 0.
 */
public class Dragon
{
	/**
	 * Battle bodies. textureNumber is the index into BattleRenderer's texture table and must match
	 * the texture BattleCreature maps back to this body; drawableId is the same torso as a bitmap
	 * for the flying game. defaultWing and defaultWingSets are what BattleCreature gives the body
	 * when no custom appearance is set.
	 */
	public enum Body
	{
		DEFAULT(0, R.drawable.dragon_torso_1, Wing.DEFAULT, 1),
		DARK(18, R.drawable.dragon_torso_2, Wing.DARK, 1),
		FIRE(19, R.drawable.dragon_torso_7, Wing.FIRE, 1),
		WIND(20, R.drawable.dragon_torso_3, Wing.WIND, 1),
		LIGHT(21, R.drawable.dragon_torso_9, Wing.LIGHT, 1),
		ICE(22, R.drawable.dragon_torso_6, Wing.ICE, 1),
		EARTH(23, R.drawable.dragon_torso_8, Wing.EARTH, 1),
		DARK_ELDER(24, R.drawable.dragon_torso_5, Wing.DARK, 2),
		FIRE_ELDER(25, R.drawable.dragon_torso_11, Wing.FIRE, 2),
		WIND_ELDER(26, R.drawable.dragon_torso_4, Wing.WIND, 2),
		LIGHT_ELDER(27, R.drawable.dragon_torso_14, Wing.LIGHT, 3),
		ICE_ELDER(28, R.drawable.dragon_torso_12, Wing.ICE, 2),
		EARTH_ELDER(29, R.drawable.dragon_torso_13, Wing.EARTH, 2),
		METAL(88, R.drawable.dragon_torso_15, Wing.METAL, 1),
		METAL_DAMAGED(34, R.drawable.dragon_torso_16, Wing.METAL_DAMAGED, 2),
		PSYCHIC(5, R.drawable.dragon_torso_17, Wing.PSYCHIC, 1),
		ILLUSION(127, R.drawable.dragon_torso_18, Wing.ILLUSION, 1),
		LOCUST(141, R.drawable.locust_torso, Wing.LOCUST, 1),
		ILLUSION_BOSS(150, R.drawable.dragon_torso_19, Wing.ILLUSION, 2),
		ASTRA(151, R.drawable.dragon_torso_astra, Wing.ASTRA, 1),
		WATER(184, R.drawable.dragon_torso_water, Wing.WATER, 1),
		FEATHERED(156, R.drawable.dragon_torso_feathered, Wing.FEATHERED, 1),
		BONE(159, R.drawable.dragon_torso_bone, Wing.BONE, 1),
		MENSAVORE(160, R.drawable.mensavore_torso, Wing.MENSAVORE, 1),
		SHARK(170, R.drawable.shark_torso, Wing.SHARK, 1),
		FISH(173, R.drawable.fish_torso, Wing.FISH, 1),
		SQUID(176, R.drawable.squid_torso, Wing.SQUID, 1),
		MANTA(182, R.drawable.manta_torso, Wing.MANTA, 1),
		MERMAID(187, R.drawable.mermaid_torso, Wing.MERMAID, 1),
		MERMAN(189, R.drawable.merman_torso, Wing.MERMAN, 1),
		MARIANA(191, R.drawable.mariana_torso, Wing.MERMAID, 1),
		MERMAN_CHIEF(195, R.drawable.merman_chief_torso, Wing.MERMAN, 1),
		MERMAN_GUARD(196, R.drawable.merman_guard_torso, Wing.MERMAN, 1);

		public final int textureNumber;
		public final int drawableId;
		public final Wing defaultWing;
		public final int defaultWingSets;
		/**
		 * Added to the wing positions of the chosen Wing. Row r is used for r+1 wing sets; columns
		 * are [attach offset, z rotation in degrees, separation]. drawableWingAdjustments holds the
		 * same for the flying game's bitmap, with [0] and [2] as fractions of the wing width.
		 * Every body shares the base placement.
		 */
		public final float[][] wingAdjustments = new float[3][3];
		public final float[][] drawableWingAdjustments = new float[3][3];

		Body(int textureNumber, int drawableId, Wing defaultWing, int defaultWingSets) {
			this.textureNumber = textureNumber;
			this.drawableId = drawableId;
			this.defaultWing = defaultWing;
			this.defaultWingSets = defaultWingSets;
		}
	}

	/**
	 * Battle wings: textureNumbers and drawableIds are {base, tip}. The positions are
	 * [attach offset, z rotation in degrees, separation] per wing set, in battle units for the
	 * battle and as fractions of the wing width for the flying game. With more sets, the front set
	 * sweeps forward and the back set backward.
	 */
	public enum Wing
	{
		DEFAULT(104, R.drawable.dragon_wing_1_seg_1, R.drawable.dragon_wing_1_seg_2),
		DARK(92, R.drawable.dragon_wing_2_seg_1, R.drawable.dragon_wing_2_seg_2),
		FIRE(94, R.drawable.dragon_wing_7_seg_1, R.drawable.dragon_wing_7_seg_2),
		WIND(96, R.drawable.dragon_wing_3_seg_1, R.drawable.dragon_wing_3_seg_2),
		LIGHT(98, R.drawable.dragon_wing_9_seg_1, R.drawable.dragon_wing_9_seg_2),
		ICE(100, R.drawable.dragon_wing_6_seg_1, R.drawable.dragon_wing_6_seg_2),
		EARTH(102, R.drawable.dragon_wing_8_seg_1, R.drawable.dragon_wing_8_seg_2),
		METAL(106, R.drawable.dragon_wing_10_seg_1, R.drawable.dragon_wing_10_seg_2),
		METAL_DAMAGED(116, R.drawable.dragon_wing_11_seg_1, R.drawable.dragon_wing_11_seg_2),
		PSYCHIC(120, R.drawable.dragon_wing_12_seg_1, R.drawable.dragon_wing_12_seg_2),
		ILLUSION(128, R.drawable.dragon_wing_13_seg_1, R.drawable.dragon_wing_13_seg_2),
		LOCUST(142, R.drawable.locust_wing_base, R.drawable.locust_wing_tip),
		ASTRA(152, R.drawable.dragon_wing_astra_base, R.drawable.dragon_wing_astra_tip),
		WATER(185, R.drawable.dragon_wing_water_base, R.drawable.dragon_wing_water_tip),
		FEATHERED(154, R.drawable.dragon_wing_feathered_base, R.drawable.dragon_wing_feathered_tip),
		BONE(157, R.drawable.dragon_wing_bone_base, R.drawable.dragon_wing_bone_tip),
		MENSAVORE(161, R.drawable.mensavore_wing_base, R.drawable.mensavore_wing_tip),
		SHARK(171, R.drawable.shark_fin, R.drawable.shark_tail),
		FISH(174, R.drawable.fish_fin, R.drawable.fish_tail),
		SQUID(177, R.drawable.squid_leg_short, R.drawable.squid_leg_long),
		MANTA(183, R.drawable.manta_wing, R.drawable.manta_wing),
		MERMAID(188, R.drawable.mermaid_tail, R.drawable.mermaid_tail),
		MERMAN(190, R.drawable.merman_tail, R.drawable.merman_tail);

		public final int[] textureNumbers;
		public final int[] drawableIds;
		public final float[] singleWingPosition = {0f, 0f, 0f};
		public final float[][] doubleWingPosition = {{0.3f, -10f, 0f}, {-0.3f, 15f, 0f}};
		public final float[][] tripleWingPosition = {{0.5f, -15f, 0f}, {0f, 0f, 0f}, {-0.5f, 15f, 0f}};
		public final float[] drawableSingleWingPosition = {0f, 0f, 0f};
		public final float[][] drawableDoubleWingPosition = {{0.15f, -10f, 0f}, {-0.15f, 15f, 0f}};
		public final float[][] drawableTripleWingPosition = {{0.25f, -15f, 0f}, {0f, 0f, 0f}, {-0.25f, 15f, 0f}};

		/** The tip texture follows the base texture, unless base and tip share one image. */
		Wing(int baseTexture, int baseDrawable, int tipDrawable) {
			textureNumbers = new int[] {baseTexture, tipDrawable == baseDrawable ? baseTexture : baseTexture + 1};
			drawableIds = new int[] {baseDrawable, tipDrawable};
		}
	}

	/** Default looks per element, in element order dark, fire, wind, light, ice, earth. */
	private static final Body[] ELEMENT_BODIES = {Body.DARK, Body.FIRE, Body.WIND, Body.LIGHT, Body.ICE, Body.EARTH};
	private static final AppearanceItem[] ELEMENT_HEADS = {AppearanceItem.HEAD_DARK, AppearanceItem.HEAD_FIRE, AppearanceItem.HEAD_WIND,
		AppearanceItem.HEAD_LIGHT, AppearanceItem.HEAD_ICE, AppearanceItem.HEAD_EARTH};

	/**
	 * Affinity for each element from a position on the element crystal: the position projected
	 * onto the element's direction, divided by 100 squared. The start position (0.4 times an
	 * element) gives 0.4 for that element, a position on an element gives 1 for it, and the
	 * origin gives 0 everywhere. Positions stay within radius 100, so values stay within -1..1.
	 */
	public static double[] calculateElementalAffinity(double x, double y)
	{
		double[] affinity = new double[7];
		for (int e = Element.DARK; e <= Element.EARTH; e++)
			affinity[e] = (x * Element.getX(e) + y * Element.getY(e)) / 10000.0;
		return affinity;
	}

	/**
	 * RGB (0..255) of the dragon: the element colours weighted by each positive affinity, with
	 * the neutral colour making up any weight below 1. Only indices 0..5 are read.
	 */
	public static int[] calculateDragonColors(double[] affinity)
	{
		double[] rgb = new double[3];
		double total = 0;
		for (int e = Element.DARK; e <= Element.EARTH; e++) {
			if (affinity[e] > 0) {
				for (int i = 0; i < 3; i++)
					rgb[i] += affinity[e] * Element.COLORS[e][i];
				total += affinity[e];
			}
		}
		if (total < 1) {
			for (int i = 0; i < 3; i++)
				rgb[i] += (1 - total) * Element.COLORS[Element.NONE][i];
			total = 1;
		}
		return new int[] {(int) (rgb[0] / total), (int) (rgb[1] / total), (int) (rgb[2] / total)};
	}

	/**
	 * Moves the position step units toward the element's point on the crystal without passing
	 * it; elements without a point (none, psychic, water...) pull toward the centre. Returns
	 * {x, y} as strings, the form stored in the database.
	 */
	public static String[] moveTowardElement(double x, double y, int element, int step)
	{
		double dx = Element.getX(element) - x;
		double dy = Element.getY(element) - y;
		double distance = Math.sqrt(dx * dx + dy * dy);
		if (distance > step) {
			x += dx * step / distance;
			y += dy * step / distance;
		}
		else {
			x = Element.getX(element);
			y = Element.getY(element);
		}
		return new String[] {String.valueOf(x), String.valueOf(y)};
	}

	/**
	 * {index, value} of the highest affinity among the six main elements; the first one wins a
	 * tie.
	 */
	public static double[] calculateBestElementAndAffinity(double[] affinity)
	{
		int best = Element.DARK;
		for (int e = Element.FIRE; e <= Element.EARTH; e++)
			if (affinity[e] > affinity[best])
				best = e;
		return new double[] {best, affinity[best]};
	}

	/** The default look for every slot, in AppearanceSlot order. */
	public static AppearanceItem[] getDefaultAppearanceItems(double[] affinity, int[] passiveAbilities)
	{
		AppearanceSlot[] slots = AppearanceSlot.values();
		AppearanceItem[] items = new AppearanceItem[slots.length];
		for (int i = 0; i < slots.length; i++)
			items[i] = getDefaultAppearanceItem(slots[i], affinity, passiveAbilities);
		return items;
	}

	/**
	 * The look a dragon has without a custom appearance. An element's look needs an affinity of at
	 * least 0.5 with it; for the battle look the passive abilities (elder, psychic, water) override
	 * it, the later entry winning, as in BattleCreature_Player. The head follows the element only,
	 * as the food bank sets it; eyes and accessory are the plain ones.
	 */
	public static AppearanceItem getDefaultAppearanceItem(AppearanceSlot slot, double[] affinity, int[] passiveAbilities)
	{
		double[] best = calculateBestElementAndAffinity(affinity);
		int element = best[1] >= 0.5 ? (int) best[0] : -1;

		switch (slot) {
		case PORTRAIT_HEAD:
			return element == -1 ? AppearanceItem.HEAD_DEFAULT : ELEMENT_HEADS[element];
		case PORTRAIT_EYES:
			return AppearanceItem.EYES_DEFAULT;
		case PORTRAIT_ACCESSORY:
			return AppearanceItem.ACCESSORY_NONE;
		default:
			break;
		}

		Body body = element == -1 ? Body.DEFAULT : ELEMENT_BODIES[element];
		for (int ability : passiveAbilities) {
			switch (ability) {
			case 13: body = Body.DARK_ELDER; break;
			case 27: body = Body.FIRE_ELDER; break;
			case 41: body = Body.WIND_ELDER; break;
			case 55: body = Body.LIGHT_ELDER; break;
			case 69: body = Body.ICE_ELDER; break;
			case 83: body = Body.EARTH_ELDER; break;
			case 99: body = Body.PSYCHIC; break;
			case 113: body = Body.WATER; break;
			}
		}

		// Every body a dragon can have by default has an item for its body, wings and wing sets.
		for (AppearanceItem item : AppearanceItem.values())
			if (item.slot == slot && (item.bodyType() == body || item.wingType() == body.defaultWing
					|| item.wingSets() == body.defaultWingSets))
				return item;
		return CustomizeAppearanceActivity.getAppearanceItem("", slot);
	}
}
