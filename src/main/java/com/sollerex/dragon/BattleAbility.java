package com.sollerex.dragon;

import android.content.Context;

import java.util.ArrayList;

/**
 * One of a BattleCreature's abilities in battle, ids 0 to 114: 0-83 the six elements (14 each,
 * the first 7 active), 84, 85 and 114 basic, 86-99 psychic, 100-113 water. It holds the numbers
 * that the effects read (damage, duration, frequency, accuracy...), the charge meter, and
 * activate() creates the ability's effect for its owner. Levels 1 to 3 raise its strength.
 */
public class BattleAbility {

	/**
	 * Learn cost of one ability: (level + 1) * learnCost, taken from each of learnCostElements.
	 */
	public static class Info {
		public final int learnCost;
		public final int[] learnCostElements;

		Info(int learnCost, int[] learnCostElements) {
			this.learnCost = learnCost;
			this.learnCostElements = learnCostElements;
		}
	}

	/** Learn costs of every ability, by id. */
	public static final Info[] List = new Info[115];

	/** Textures each ability needs, by id, built from the effect classes it creates. */
	public static final int[][] NECESSARY_TEXTURES = new int[115][];

	private static final int N = -1, P = BattleStatus.POISON, S = BattleStatus.SLOW, D = BattleStatus.DAZE,
			T = BattleStatus.STUN, B = BattleStatus.BLIND, F = BattleStatus.BURNING, C = BattleStatus.CONFUSION;

	/**
	 * The active abilities at level 1: id, type (0 self, 1 melee, 2 ranged, 3 area), purpose (0
	 * defence or escape, 1 attack), countermeasure (1 = used when an enemy stays close), damage,
	 * duration, frequency, frames to recharge, status applied on hit, and for held abilities the
	 * number of ticks a full charge lasts.
	 */
	private static final int[][] ACTIVE = {
		{0, 2,1,0, 35, 0, 1, 120, P, 0},		// venom spit
		{1, 3,0,0, 0, 300, 6, 600, P, 30},		// poison trail
		{2, 3,1,0, 8, 0, 10, 420, B, 18},		// gloom breath
		{3, 0,0,1, 0, 360, 1, 900, N, 0},		// shadow cloak
		{4, 0,0,0, 0, 240, 1, 900, N, 0},		// vanish
		{5, 3,1,0, 6, 300, 10, 1200, N, 0},		// black hole
		{6, 1,1,0, 50, 0, 1, 480, N, 0},		// drain
		{14, 2,1,0, 45, 0, 1, 150, F, 0},		// fireball
		{15, 3,1,0, 80, 120, 1, 360, F, 0},		// explosive egg
		{16, 3,1,0, 30, 0, 8, 600, N, 8},		// barrage
		{17, 3,1,0, 10, 0, 10, 420, F, 18},		// fire breath
		{18, 3,1,1, 8, 300, 15, 720, F, 0},		// flame cloak
		{19, 3,1,1, 50, 0, 1, 600, N, 0},		// detonation
		{20, 3,1,0, 70, 0, 1, 480, F, 0},		// flare
		{28, 2,1,0, 45, 0, 1, 180, T, 0},		// lightning bolt
		{29, 3,1,0, 9, 0, 8, 420, T, 22},		// lightning breath
		{30, 3,1,0, 40, 480, 60, 900, T, 0},	// stormcloud
		{31, 3,0,1, 10, 0, 1, 600, D, 0},		// sonic cry
		{32, 3,1,1, 12, 240, 20, 720, T, 0},	// electrify
		{33, 2,1,0, 25, 180, 15, 360, N, 0},	// whirlwinds
		{34, 3,0,1, 10, 0, 1, 480, N, 0},		// gust
		{42, 2,1,0, 40, 120, 1, 150, N, 0},		// photon
		{43, 2,1,0, 10, 0, 6, 600, N, 180},		// charged ray
		{44, 3,1,0, 25, 4, 15, 720, N, 0},		// starfall (duration = repetitions)
		{45, 3,0,1, 0, 0, 1, 600, B, 0},		// flash
		{46, 0,0,1, 0, 300, 1, 900, N, 0},		// shield of light
		{47, 0,0,0, 150, 0, 1, 900, N, 0},		// healing
		{48, 3,1,1, 6, 300, 30, 900, N, 0},		// divine radiance
		{56, 3,1,0, 8, 0, 10, 420, S, 18},		// frost breath
		{57, 2,1,0, 20, 240, 1, 360, S, 0},		// homing shards
		{58, 3,1,0, 60, 0, 1, 480, S, 0},		// shatter
		{59, 3,1,1, 5, 360, 20, 720, S, 0},		// chilling aura
		{60, 0,0,1, 0, 180, 1, 900, N, 0},		// frozen shell
		{61, 0,0,0, 0, 480, 4, 720, N, 16},		// ice wall
		{62, 3,1,1, 6, 360, 20, 900, S, 0},		// blizzard
		{70, 2,1,0, 60, 120, 1, 240, D, 0},		// hurl boulder
		{71, 1,1,0, 25, 0, 1, 240, N, 0},		// claws
		{72, 1,1,0, 60, 60, 1, 480, T, 0},		// meteor rush
		{73, 0,0,1, 0, 120, 1, 360, N, 0},		// block
		{74, 2,1,0, 30, 180, 1, 360, S, 0},		// snake vines
		{75, 3,1,1, 8, 300, 20, 720, N, 0},		// bramble ring
		{76, 3,1,0, 90, 0, 1, 720, T, 0},		// meteor call
		{84, 1,1,0, 25, 0, 1, 90, N, 0},		// claw
		{85, 1,1,0, 40, 40, 1, 240, N, 0},		// charge
		{86, 1,1,0, 25, 0, 1, 120, N, 0},		// empathic claw
		{87, 3,1,0, 8, 0, 10, 480, D, 18},		// compel
		{88, 3,1,0, 35, 0, 1, 600, N, 0},		// psychic blades
		{89, 0,0,1, 0, 30, 1, 300, N, 0},		// retreat
		{90, 0,0,0, 0, 0, 1, 600, N, 0},		// mimic
		{91, 3,1,0, 0, 0, 1, 900, C, 0},		// dominate
		{92, 3,1,0, 30, 0, 10, 900, N, 30},		// telekinesis
		{100, 2,1,0, 20, 0, 1, 300, N, 0},		// splash shooter
		{101, 3,1,0, 5, 360, 20, 900, P, 0},	// acid rain
		{102, 0,0,1, 30, 300, 1, 900, N, 0},	// starfish shield
		{103, 3,1,1, 40, 120, 1, 720, F, 0},	// steam vent
		{104, 3,1,0, 0, 240, 1, 720, N, 0},		// bubble trap
		{105, 0,0,0, 0, 300, 1, 720, N, 0},		// jets
		{106, 2,1,0, 15, 600, 1, 900, N, 0},	// piranha
		{114, 1,1,0, 50, 20, 1, 90, N, 0}		// sword slash
	};

	/** Base chance, damage, duration and frequency of each BattleStatus type. */
	private static final int[][] STATUS = {
		{60, 5, 600, 60}, {60, 1, 240, 60}, {50, 3, 240, 60}, {25, 0, 60, 60}, {50, 20, 300, 60}, {50, 4, 300, 30}, {80, 0, 600, 60}};

	/**
	 * What the passives without handling in BattleCreature.setPassiveEffects do, per level: raise
	 * the duration, strength or chance of the statuses of abilities of their own element, their
	 * damage or recharge by 10%, or give every ability of the owner absorb, knockback, pull,
	 * disorient, storm harbinger or lord of the deep.
	 */
	private static final int DUR = 1, STR = 2, CHANCE = 3, DMG = 4, RECH = 5, ABSORB = 6, KNOCK = 7, PULL = 8, DISOR = 9,
			STORM = 10, DEEP = 11;
	private static final int[][] PASSIVE = {
		{7, DUR}, {8, STR}, {9, CHANCE}, {12, ABSORB}, {21, CHANCE}, {22, RECH}, {23, KNOCK}, {24, DMG}, {25, STR}, {26, DUR},
		{35, RECH}, {38, PULL}, {39, DISOR}, {41, STORM}, {50, CHANCE}, {51, DMG}, {54, RECH}, {55, DUR}, {68, RECH},
		{77, DMG}, {78, KNOCK}, {79, RECH}, {93, RECH}, {94, DISOR}, {95, PULL}, {96, DMG}, {97, CHANCE}, {107, DMG}, {113, DEEP}};

	/** Rows of ACTIVE by id; passives get a row with no numbers. */
	private static final int[][] DATA = new int[115][];
	private static final int[] ROLE = new int[115];

	/** The element each water ability takes its learn cost from besides ice, for ids 100-113. */
	private static final int[] WATER_COST_ELEMENT = {2, 0, 5, 1, 2, 1, 0, 5, 5, 3, 0, 3, 1, 0};

	static {
		for (int[] row : ACTIVE)
			DATA[row[0]] = row;
		for (int[] row : PASSIVE)
			ROLE[row[0]] = row[1];
		for (int id = 0; id < 115; id++) {
			if (DATA[id] == null)
				DATA[id] = new int[] {id, 0,0,0, 0, 0, 1, 600, N, 0};
			NECESSARY_TEXTURES[id] = DATA[id][8] == N ? effectTextures(id)
					: BattleEffect.asOneArray(effectTextures(id), BattleStatus.NECESSARY_TEXTURES[DATA[id][8]]);

			// Cost 20 to 80 by position within the group of 7; the basic abilities are free.
			int element = element(id);
			int cost = (id == 84 || id == 85 || id == 114) ? 0 : 10 * (2 + (id < 84 ? id % 14 : id - (id < 100 ? 86 : 100)) % 7);
			if (element == Element.WATER)
				List[id] = new Info(cost, new int[] {Element.ICE, WATER_COST_ELEMENT[id - 100]});
			else if (element == Element.PSYCHIC)
				List[id] = new Info(cost, new int[] {Element.ALLSIX, Element.ALLSIX});
			else
				List[id] = new Info(cost, new int[] {element, element});
		}
	}

	/** The element of an ability id. */
	private static int element(int id) {
		if (id < 84)
			return id / 14;
		else if (id == 84 || id == 85 || id == 114)
			return Element.NONE;
		else if (id < 100)
			return Element.PSYCHIC;
		return Element.WATER;
	}

	/** Textures of the effects an ability creates, or that a passive shows. */
	private static int[] effectTextures(int id) {
		switch (id) {
			case 0: return BattleEffect_VenomSpit.NECESSARY_TEXTURES;
			case 1: return BattleEffect_Poisontrail.NECESSARY_TEXTURES;
			case 2: return BattleEffect_GloomBreath.NECESSARY_TEXTURES;
			case 3: case 13: return BattleEffect_ShadowCloak.NECESSARY_TEXTURES;
			case 5: return BattleEffect_BlackHole.NECESSARY_TEXTURES;
			case 6: case 12: case 47: case 98: case 111: return BattleEffect_Minor_Healing.NECESSARY_TEXTURES;
			case 11: return BattleStatus.NECESSARY_TEXTURES[P];
			case 14: return BattleEffect_Fireball.NECESSARY_TEXTURES;
			case 15: return BattleEffect_ExplosiveEgg.NECESSARY_TEXTURES;
			case 16: return BattleEffect_Barrage.NECESSARY_TEXTURES;
			case 17: return BattleEffect_Firebreath.NECESSARY_TEXTURES;
			case 18: return BattleEffect_FlameCloak.NECESSARY_TEXTURES;
			case 19: return BattleEffect_Detonation.NECESSARY_TEXTURES;
			case 20: return BattleEffect_Flare.NECESSARY_TEXTURES;
			case 28: return BattleEffect_Lightningbolt.NECESSARY_TEXTURES;
			case 29: return BattleEffect_LightningBreath.NECESSARY_TEXTURES;
			case 30: case 41: return BattleEffect_Stormcloud.NECESSARY_TEXTURES;
			case 31: return BattleEffect_Minor_SonicCry.NECESSARY_TEXTURES;
			case 32: return BattleEffect_Electrify.NECESSARY_TEXTURES;
			case 33: return BattleEffect_Whirlwinds.NECESSARY_TEXTURES;
			case 34: case 40: return BattleEffect_Minor_GuardianWinds.NECESSARY_TEXTURES;
			case 42: return BattleEffect_Photon.NECESSARY_TEXTURES;
			case 43: return BattleEffect_Minor_ChargedRing.NECESSARY_TEXTURES;
			case 44: return BattleEffect_Starfall.NECESSARY_TEXTURES;
			case 45: return BattleEffect_Minor_Explosion.NECESSARY_TEXTURES;
			case 46: return BattleEffect_ShieldOfLight.NECESSARY_TEXTURES;
			case 48: return BattleEffect.asOneArray(BattleEffect_DivineRadiance.NECESSARY_TEXTURES, BattleEffect_Minor_Healing.NECESSARY_TEXTURES);
			case 56: return BattleEffect_FrostBreath.NECESSARY_TEXTURES;
			case 57: return BattleEffect_HomingShards.NECESSARY_TEXTURES;
			case 58: return BattleEffect_Shatter.NECESSARY_TEXTURES;
			case 59: return BattleEffect_ChillingAura.NECESSARY_TEXTURES;
			case 60: return BattleEffect_FrozenShell.NECESSARY_TEXTURES;
			case 61: return BattleEffect_IceWall.NECESSARY_TEXTURES;
			case 62: return BattleEffect_Blizzard.NECESSARY_TEXTURES;
			case 67: return BattleStatus.NECESSARY_TEXTURES[S];
			case 70: return BattleEffect_HurlBoulder.NECESSARY_TEXTURES;
			case 71: case 84: case 86: return BattleEffect_Claw.NECESSARY_TEXTURES;
			case 72: return BattleEffect_MeteorRush.NECESSARY_TEXTURES;
			case 73: return BattleEffect_Block.NECESSARY_TEXTURES;
			case 74: return BattleEffect_SnakeVines.NECESSARY_TEXTURES;
			case 75: return BattleEffect_BrambleRing.NECESSARY_TEXTURES;
			case 76: return BattleEffect_MeteorCall.NECESSARY_TEXTURES;
			case 85: return BattleEffect_Charge.NECESSARY_TEXTURES;
			case 87: return BattleEffect_Compel.NECESSARY_TEXTURES;
			case 88: return BattleEffect_PsychicBlades.NECESSARY_TEXTURES;
			case 89: return BattleEffect_Retreat.NECESSARY_TEXTURES;
			case 91: return BattleEffect_Dominate.NECESSARY_TEXTURES;
			case 92: return BattleEffect_Telekinesis.NECESSARY_TEXTURES;
			case 100: return BattleEffect_Splash.NECESSARY_TEXTURES;
			case 101: return BattleEffect_AcidRain.NECESSARY_TEXTURES;
			case 102: return BattleEffect.asOneArray(BattleEffect_StarfishShield.NECESSARY_TEXTURES, BattleEffect_StarfishShield_Projectile.NECESSARY_TEXTURES);
			case 103: return BattleEffect_SteamVent.NECESSARY_TEXTURES;
			case 104: return BattleEffect_BubbleTrap.NECESSARY_TEXTURES;
			case 105: return BattleEffect_Jets.NECESSARY_TEXTURES;
			case 106: case 113: return BattleEffect_Piranha.NECESSARY_TEXTURES;
			case 110: return BattleStatus.NECESSARY_TEXTURES[B];
			case 112: return BattleEffect.asOneArray(BattleEffect_Minor_Splash.NECESSARY_TEXTURES, BattleEffect_Minor_Healing.NECESSARY_TEXTURES);
			case 114: return BattleEffect_SwordSlash.NECESSARY_TEXTURES;
			default: return new int[0];
		}
	}

	private BattleCreature owner;
	private int index, abilityNumber, level;
	private int element, type, purpose, duration, frequency, accuracy, npcCooldown, buttonImageId;
	private boolean countermeasure, psychic;
	private double damage, currentCharge, maxCharge, rechargeRate, chargeCost;
	private float magnitude, disorient;
	private int stormHarbinger, lordOfTheDeep, absorb, knockback, pull;
	private ArrayList<BattleStatus> statuses = new ArrayList<BattleStatus>();

	/**
	 * @param abilityNumber the ability's position in owner's ability list (99 for one made by a
	 *        passive); held abilities pass it to the owner's flags.
	 * @param context non-null only for the local player, whose button image is looked up.
	 */
	public BattleAbility(BattleCreature owner, int index, int abilityNumber, int level, Context context) {
		this.owner = owner;
		this.index = index;
		this.abilityNumber = abilityNumber;
		this.level = level;
		int[] data = DATA[index];
		// Levels 1, 2 and 3 give 1, 1.25 and 1.5 times damage, duration, status strength and
		// status duration.
		float m = 0.75f + 0.25f * level;

		element = element(index);
		type = data[1];
		purpose = data[2];
		countermeasure = data[3] == 1;
		psychic = element == Element.PSYCHIC;
		accuracy = type == 1 ? 100 : 95;
		npcCooldown = type == 1 ? 30 : 60;
		duration = Math.round(data[5] * m);
		frequency = data[6];

		int damageBonus = 0, rechargeBonus = 0, statusDuration = 0, statusStrength = 0, statusChance = 0;
		for (int p : owner.getPassiveAbilities()) {
			if (p < 0)
				continue;
			int l = owner.getLearnedAbilities()[p];
			boolean ownElement = element(p) == element;
			switch (ROLE[p]) {
				case DUR: if (ownElement) statusDuration += l; break;
				case STR: if (ownElement) statusStrength += l; break;
				case CHANCE: if (ownElement) statusChance += l; break;
				case DMG: if (ownElement) damageBonus += 10 * l; break;
				case RECH: if (ownElement) rechargeBonus += 10 * l; break;
				case ABSORB: absorb += l; break;
				case KNOCK: knockback += l; break;
				case PULL: pull += 2 * l; break;
				case DISOR: disorient += 4 * l; break;
				case STORM: stormHarbinger += l; break;
				case DEEP: lordOfTheDeep += l; break;
			}
		}

		// Strength boosts damage, intelligence boosts psychic damage; items add their percentage
		// for melee, ranged or area abilities of their elements.
		int stat = owner.getStats()[psychic ? 2 : 0];
		int itemBonus = type > 0 ? owner.getElementDamageBonus()[type - 1][element] : 0;
		damage = data[4] * m * (1 + stat / 100.0) * (1 + (itemBonus + damageBonus) / 100.0);

		// Charge counts 10 a frame before item and passive bonuses, so a daze of 3 takes 30%.
		maxCharge = 10 * data[7];
		currentCharge = maxCharge;
		rechargeRate = 10 * (1 + (owner.getElementRechargeBonus()[element] + rechargeBonus) / 100.0);
		chargeCost = data[9] > 0 ? maxCharge / (data[9] * m) : maxCharge;

		switch (index) {
			case 3: magnitude = 40 * m; break;		// dodge
			case 73: magnitude = 40 * m; break;		// percent blocked
			case 85: magnitude = 0.08f * m; break;	// speed boost
			case 89: magnitude = 0.1f * m; break;	// speed boost
			case 31: magnitude = 300 * m; break;	// intimidation
			case 34: magnitude = 0.15f * m; break;	// push
		}
		if (index == 33)
			disorient += 6;
		if (index == 70)
			knockback += 3;

		if (data[8] != N) {
			int[] s = STATUS[data[8]];
			int statusDamage = Math.round(s[1] * m);
			statuses.add(new BattleStatus(data[8], owner, s[0] + 10 * (level - 1) + 5 * statusChance,
					statusDamage + statusDamage * statusStrength / 3, Math.round(s[2] * m) + 60 * statusDuration, s[3], element));
		}

		if (context != null)
			buttonImageId = context.getResources().getIdentifier("button_" + index, "drawable", "com.sollerex.dragon");
	}

	/**
	 * A copy of another device's ability at level 1, only for effect copies that read its numbers.
	 */
	public BattleAbility(int index, BattleCreature owner) {
		this(owner, index, -1, 1, null);
	}

	/** Ids whose effect is placed where the player taps next (BattleRenderer.onTouch). */
	private boolean isTargeting() {
		switch (index) {
			case 5: case 16: case 20: case 30: case 44: case 58: case 61: case 76: case 88: case 92: case 101: case 104:
				return true;
		}
		return false;
	}

	/**
	 * Creates the ability's effect for its owner and spends the charge. Held abilities (breaths,
	 * compel, charged ray, poison trail) only raise the owner's flag and spend charge while held.
	 * For the player, targeting abilities wait for the next tap; computer-run owners aim them at
	 * their current target, and do nothing without one.
	 */
	public void activate() {
		if (isTargeting() && owner == BattleRenderer.player) {
			owner.setTargeting(index);
			if (index == 88)
				owner.setPsychicBlades(2 + level);
			else if (index == 92) {
				owner.setUsingTelekinesis(abilityNumber);
				new BattleEffect_Minor_UsingTelekinesis(owner).addToMinorList();
			}
			return;
		}
		BattleCreature target = owner.getTarget();
		if (isTargeting() && target == null)
			return;
		float x = target != null ? target.getXCoord() : owner.getXCoord();
		float y = target != null ? target.getYCoord() : owner.getYCoord();
		int i;

		switch (index) {
			case 0: add(new BattleEffect_VenomSpit(owner, this)); break;
			case 1: owner.setPoisonTrail(abilityNumber); return;
			case 2: owner.setGloomBreathing(abilityNumber); add(new BattleEffect_GloomBreath(owner, this)); return;
			case 3: add(new BattleEffect_ShadowCloak(owner, this)); break;
			case 4: owner.setInvisibility(true, duration); break;
			case 5: add(new BattleEffect_BlackHole(owner, this, x, y, 4)); break;
			case 6:
				// Drain: heals what it deals to the enemies in reach
				double dealt = strikeNearby(owner.getWidth());
				if (dealt > 0)
					owner.heal(dealt, new float[] {1, 0, 0, 1});
				break;
			case 14: add(new BattleEffect_Fireball(owner, this, (float) owner.getRotation(), true)); break;
			case 15: add(new BattleEffect_ExplosiveEgg(owner, this)); break;
			case 16:
				for (i = 0; i < 2 + level; i++)
					add(new BattleEffect_Barrage(owner, this, BattleRenderer.calculateDistance(x, owner.getXCoord(), y, owner.getYCoord()),
							BattleRenderer.calculateAngle(y, owner.getYCoord(), x, owner.getXCoord())));
				break;
			case 17: owner.setFireBreathing(abilityNumber); add(new BattleEffect_Firebreath(owner, this)); return;
			case 18: add(new BattleEffect_FlameCloak(owner, this)); break;
			case 19: add(new BattleEffect_Detonation(owner, this, level)); break;
			case 20: add(new BattleEffect_Flare(owner, this, x, y)); break;
			case 28: add(new BattleEffect_Lightningbolt(owner, this, owner.getXCoord(), owner.getYCoord(), 0, level, new ArrayList<BattleCreature>())); break;
			case 29: owner.setLightningBreathing(abilityNumber); add(new BattleEffect_LightningBreath(owner, this)); return;
			case 30: add(new BattleEffect_Stormcloud(owner, this, x, y, false)); break;
			case 31:
				new BattleEffect_Minor_SonicCry(owner, level + 1).addToMinorList();
				owner.increaseIntimidation((int) magnitude);
				strikeNearby(owner.getWidth() * 3);
				break;
			case 32: add(new BattleEffect_Electrify(owner, this)); break;
			case 33:
				for (i = 0; i < level; i++)
					add(new BattleEffect_Whirlwinds(owner, this, (2 * i - level + 1) * 15));
				break;
			case 34:
				new BattleEffect_Minor_GuardianWinds(owner, owner.getWidth() * 6).addToMinorList();
				strikeNearby(owner.getWidth() * 3);
				break;
			case 42: add(new BattleEffect_Photon(owner, this)); break;
			case 43: owner.setChargingRay(true); new BattleEffect_Minor_ChargedRing(owner, this).addToMinorList(); return;
			case 44: add(new BattleEffect_Starfall(owner, this, (float) owner.getRotation(), x, y, duration)); break;
			case 45:
				new BattleEffect_Minor_Explosion(owner.getXCoord(), owner.getYCoord(), owner.getWidth() * 6, new float[] {1, 1, 1, 1}).addToMinorList();
				strikeNearby(owner.getWidth() * 3);
				break;
			case 46: add(new BattleEffect_ShieldOfLight(owner, this)); break;
			case 47: owner.heal(damage, new float[] {1, 1, 0.6f, 1}); break;
			case 48: add(new BattleEffect_DivineRadiance(owner, this)); break;
			case 56: owner.setFrostBreathing(abilityNumber); add(new BattleEffect_FrostBreath(owner, this)); return;
			case 57:
				for (i = 0; i < 3 + level; i++)
					add(new BattleEffect_HomingShards(owner, this, (int) owner.getRotation() + 90 + i * 360 / (3 + level)));
				break;
			case 58: add(new BattleEffect_Shatter(owner, this, x, y)); break;
			case 59: add(new BattleEffect_ChillingAura(owner, this)); break;
			case 60: add(new BattleEffect_FrozenShell(owner, this)); break;
			case 61: add(new BattleEffect_IceWall(owner, this, x, y)); break;
			case 62: add(new BattleEffect_Blizzard(owner, this, owner.getXCoord(), owner.getYCoord())); break;
			case 70: add(new BattleEffect_HurlBoulder(owner, this)); break;
			case 71: add(new BattleEffect_Claw(owner, this, 2 + level)); break;
			case 72: add(new BattleEffect_MeteorRush(owner, this)); break;
			case 73: add(new BattleEffect_Block(owner, this)); break;
			case 74: add(new BattleEffect_SnakeVines(owner, this, (float) owner.getRotation())); break;
			case 75: add(new BattleEffect_BrambleRing(owner, this)); break;
			case 76: add(new BattleEffect_MeteorCall(owner, this, x, y)); break;
			case 84: add(new BattleEffect_Claw(owner, this, 2)); break;
			case 85: add(new BattleEffect_Charge(owner, this)); break;
			case 86: add(new BattleEffect_Claw(owner, this, 2, true)); break;
			case 87: owner.setCompelling(abilityNumber); add(new BattleEffect_Compel(owner, this)); return;
			case 88:
				for (i = 0; i < 2 + level; i++)
					add(new BattleEffect_PsychicBlades(owner, this, x, y));
				break;
			case 89: add(new BattleEffect_Retreat(owner, this)); break;
			case 91: add(new BattleEffect_Dominate(owner, this)); break;
			case 92: add(new BattleEffect_Telekinesis(owner, this, target)); break;
			case 100: add(new BattleEffect_SplashShooter(owner, this, 3 + level)); break;
			case 101: add(new BattleEffect_AcidRain(owner, this, x, y)); break;
			case 102: add(new BattleEffect_StarfishShield(owner, this)); break;
			case 103: add(new BattleEffect_SteamVent(owner, this)); break;
			case 104: add(new BattleEffect_BubbleTrap(owner, this, target)); break;
			case 105: add(new BattleEffect_Jets(owner, this)); break;
			case 106:
				for (i = 0; i < level; i++)
					add(new BattleEffect_Piranha(owner, this, owner.getXCoord(), owner.getYCoord(), (float) owner.getRotation() + 360f * i / level, false));
				break;
			case 114: add(new BattleEffect_SwordSlash(owner, this)); break;
			// Mimic (90) waits for the next ability that hits its owner (BattleEffect.onHit);
			// passives have nothing to activate.
			default: return;
		}
		currentCharge = 0;
	}

	private void add(BattleEffect effect) {
		BattleRenderer.battleEffectsList.add(effect);
	}

	/**
	 * For the abilities with no effect class of their own: every enemy on screen within range of
	 * the owner that does not dodge takes the damage and the statuses, and gust (34) pushes it
	 * away by the magnitude. Returns the damage dealt.
	 */
	private double strikeNearby(float range) {
		double dealt = 0;
		for (BattleCreature c : BattleRenderer.teamCreaturesList.get(owner.getOtherTeam())) {
			if (c.isOnScreen() && BattleRenderer.calculateDistance(c.getXCoord(), owner.getXCoord(), c.getYCoord(), owner.getYCoord()) < range + c.getWidth() / 2
					&& !c.checkDodge(accuracy)) {
				if (damage > 0)
					dealt += c.damage(owner, damage, element, type);
				for (BattleStatus s : statuses)
					c.applyStatus(owner, s);
				if (index == 34)
					c.applyMomentum(magnitude, (float) Math.toDegrees(BattleRenderer.calculateAngle(c.getYCoord(), owner.getYCoord(), c.getXCoord(), owner.getXCoord())));
			}
		}
		return dealt;
	}

	public int getIndex() {
		return index;
	}
	public int getAbilityNumber() {
		return abilityNumber;
	}
	public int getLevel() {
		return level;
	}
	public BattleCreature getAbilityOwner() {
		return owner;
	}
	public int[] getNecessaryTextures() {
		return NECESSARY_TEXTURES[index];
	}
	public int getButtonImageId() {
		return buttonImageId;
	}
	public double getCurrentCharge() {
		return currentCharge;
	}
	public void setCurrentCharge(double charge) {
		currentCharge = charge;
	}
	public double getMaxCharge() {
		return maxCharge;
	}
	public double getRechargeRate() {
		return rechargeRate;
	}
	public void changeRechargeRate(float change) {
		rechargeRate += change;
	}
	public double getChargeCost() {
		return chargeCost;
	}
	public int getFrequency() {
		return frequency;
	}
	public int getDuration() {
		return duration;
	}
	public double getDamage() {
		return damage;
	}
	public int getElement() {
		return element;
	}
	public int getType() {
		return type;
	}
	public int getPurpose() {
		return purpose;
	}
	public boolean isCountermeasure() {
		return countermeasure;
	}
	public int getNPCCooldown() {
		return npcCooldown;
	}
	public int getAccuracy() {
		return accuracy;
	}
	public void changeAccuracy(int change) {
		accuracy += change;
	}
	public float getMagnitude() {
		return magnitude;
	}
	public ArrayList<BattleStatus> getStatuses() {
		return statuses;
	}
	public int getStormHarbinger() {
		return stormHarbinger;
	}
	public int getLordOfTheDeep() {
		return lordOfTheDeep;
	}
	public int getAbsorb() {
		return absorb;
	}
	public int getKnockback() {
		return knockback;
	}
	public int getPull() {
		return pull;
	}
	public float getDisorient() {
		return disorient;
	}
	public boolean isPsychic() {
		return psychic;
	}
	public void setPsychic(boolean p) {
		psychic = p;
	}
}
