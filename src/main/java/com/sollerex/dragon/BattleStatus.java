package com.sollerex.dragon;

/**
 * Represents a status effect on a BattleCreature.
 */
public class BattleStatus {
	
	/**
	 * These values index NECESSARY_TEXTURES, so the order of both must match.
	 */
	public static final int POISON = 0, SLOW = 1, DAZE = 2, STUN = 3, BLIND = 4, BURNING = 5, CONFUSION = 6;
	
	/**
	 * Number of possible statuses.
	 */
	public static final int NUMBER_OF_STATUSES = 7;
	
	/**
	 * Necessary textures for the particular special effect.
	 */
	public static final int[][] NECESSARY_TEXTURES = new int[][]{
		BattleEffect.asOneArray(BattleEffect_Minor_Poisonstatus.NECESSARY_TEXTURES),
		BattleEffect.asOneArray(BattleEffect_Minor_Slow.NECESSARY_TEXTURES),
		BattleEffect.asOneArray(BattleEffect_Minor_Daze.NECESSARY_TEXTURES),
		BattleEffect.asOneArray(BattleEffect_Minor_Shock.NECESSARY_TEXTURES),
		BattleEffect.asOneArray(BattleEffect_Minor_Poisonstatus.NECESSARY_TEXTURES),
		BattleEffect.asOneArray(BattleEffect_Minor_Burning.NECESSARY_TEXTURES),
		BattleEffect.asOneArray(BattleEffect_Minor_Confuse.NECESSARY_TEXTURES)};
	
	/**
	 * The reduction in max speed if SLOW.
	 */
	private float reduced_speed;
	
	/**
	 * The reduction in ability recharge rate if DAZE.
	 */
	private float recharge_reduction;
	
	/**
	 * The creature affected by this status effect.
	 */
	private BattleCreature victim;
	
	/**
	 * Whether the status effect is over.
	 */
	private boolean finished = false;
	
	/**
	 * Whether the status effect ended prematurely because it was superceded by another status effect.
	 */
	private boolean superceded = false;
	
	/**
	 * Visual effect.
	 */
	private BattleEffect status_animation;
	
	/**
	 * The type of status.
	 */
	private int type;
	
	/**
	 * The chance of this status going into effect, on a scale of 0 to 100.
	 */
	private int chance;
	
	/**
	 * The creature who created this status effect.
	 */
	private BattleCreature creator;
	
	/**
	 * AKA strength.
	 * Or else how much damage it does every step.
	 */
	private int damage;
	
	/**
	 * The affinity adjusted damage of this status effect for that particular creature.
	 */
	private int altered_damage;
	
	/**
	 * The duration before it wears off.
	 */
	private int duration;
	
	/**
	 * Number of ticks between each application.
	 * If it is a -1, then status doesn't have its own effects (like DAZE).
	 */
	private int frequency;
	
	/**
	 * The element of this status effect.
	 */
	private int element;
	
	/**
	 * Constructor
	 * @param whichType - status type.
	 * @param creator
	 * @param chance - chance of occuring.
	 * @param damage
	 * @param duration
	 * @param frequency
	 * @param element 
	 */
	public BattleStatus(int whichType, BattleCreature creator, int chance, int damage, int duration, int frequency, int element) {
		type = whichType;
		this.chance = chance;
		this.damage = damage;
		this.duration = duration;
		this.frequency = frequency;
		this.element = element;
		this.creator = creator;
		if (type == SLOW) {
			// Compound assignment truncates to int, e.g. duration 240 with getWintersHold 2 gives
			// 288; damage 2 with getCrystalize 1 gives 2.4, stored as 2.
			this.duration += this.duration*0.1*creator.getWintersHold();
			this.damage += this.damage*0.2*creator.getCrystalize();
		}
	}
	
	/**
	 * Sets some initial stuff for the particular creature.
	 * @param creature
	 * @param animation - visual effect
	 */
	public void onSet(BattleCreature creature, BattleEffect animation) {
		victim = creature;
		status_animation = animation;
		switch (type) {
		case POISON:
		case BURNING:
			// Affinity halved cuts the damage, e.g. damage 10 and affinity 0.5 give 7. Affinity 2
			// gives 0 and a negative affinity raises it.
			altered_damage = (int)(damage - (victim.getAffinities()[element]/2.0)*damage);
			break;
		case SLOW:
			// Stored so onFinished gives back exactly this amount, e.g. damage 2 cuts max speed by
			// 0.02.
			reduced_speed = damage/(float)100;
			victim.changeMaxSpeed(-reduced_speed);
			break;
		case DAZE:
			recharge_reduction = damage;
			for (BattleAbility a: victim.getAbilityList()) {
				a.changeRechargeRate(-recharge_reduction);
			}
			break;
		case STUN:
			// STUN applies once here and has nothing to undo in onFinished.
			creature.setIncapacitated(duration);
			break;
		case BLIND:
			for (BattleAbility a : victim.getAbilityList()) {
				// onFinished adds back the current damage, so changing damage between onSet and
				// onFinished leaves accuracy changed.
				a.changeAccuracy(-damage);
			}
			break;
		case CONFUSION:
			// Only NPCs change sides; onFinished restores team and bravery unless superceded or
			// the victim is a dummy.
			if (victim instanceof BattleCreature_NPC) {
				victim.setTeam(creator.getTeam()); //Fight for the other team!
				((BattleCreature_NPC)victim).forceAIReevaluate();
				victim.setBravery(1000); //Makes it more likely to do something.
			}
			break;
		}
	}
	
	/**
	 * Applies its status effect.
	 */
	public void apply() {
		duration--;
		// Frequency must not be 0, because the modulo runs for every type. Ticks fall after the
		// decrement, e.g. duration 240 and frequency 30 hit at 210, 180, down to 0: 8 times.
		if (duration%frequency == 0 && (type == POISON || type == BURNING)) {
			victim.setCurrentHealth((int)(victim.getCurrentHealth() - altered_damage));
		}
		// A duration of 0 or less finishes on the first apply.
		if (duration <= 0) {
			finished = true;
		}
	}
	
	/**
	 * Called when the status effect is over.
	 */
	public void onFinished() {
		switch (type) {
			case BLIND:
				for (BattleAbility a : victim.getAbilityList()) {
					a.changeAccuracy(damage);
				}
				break;
			case DAZE:
				for (BattleAbility a: victim.getAbilityList()) {
					a.changeRechargeRate(recharge_reduction);
				}
				break;
			case SLOW:
				victim.changeMaxSpeed(reduced_speed);
				break;
		}
		// A superceded status still undoes its stat changes, but its animation, team and bravery
		// are left as they are.
		if (!superceded) {
			status_animation.setFinished(true);
			if (type == CONFUSION && !(victim instanceof BattleCreature_Dummy)) {
				victim.setTeam(victim.getOriginalTeam());
				victim.setBravery(victim.getOriginalBravery());
				if (victim instanceof BattleCreature_NPC) {
					((BattleCreature_NPC)victim).forceAIReevaluate();
				}
			}
		}
	}
	
	/**
	 * Set the type of this status effect.
	 * @param t
	 */
	public void setType(int t) {
		type = t;
	}
	
	/**
	 * Returns the type of this status effect.
	 * @return the type.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the chance of this status effect occuring.
	 * @param c - the chance.
	 */
	public void setChance(int c) {
		chance = c;
	}
	
	/**
	 * Gets the chance of this status effect occuring.
	 * @return the chance.
	 */
	public int getChance() {
		return chance;
	}
	
	/**
	 * Gets the current duration of this status effect.
	 * @return the duration.
	 */
	public int getDuration() {
		return duration;
	}
	
	/**
	 * Sets the current duration of this status effect.
	 * @param d - the duration.
	 */
	public void setDuration(int d) {
		duration = d;
	}
	
	/**
	 * Get the damage of this status effect.
	 * @return the damage.
	 */
	public int getDamage() {
		return damage;
	}
	
	/**
	 * Sets the damage.
	 * @param d - the damage.
	 */
	public void setDamage(int d) {
		damage = d;
	}
	
	/**
	 * Gets the frequency.
	 * @return the frequency.
	 */
	public int getFrequency() {
		return frequency;
	}
	
	/**
	 * Returns whether the status effect is finished.
	 * @return the boolean
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Whether the status effect was superceded by another status effect
	 * This is used because it does a couple things differently if it is superceded.
	 * @return the boolean
	 */
	public boolean isSuperceded() {
		return superceded;
	}
	
	/**
	 * Returns a copy of this status effect.
	 * @return the new status effect.
	 */
	public BattleStatus copy() {
		// Copies the remaining duration. For SLOW the constructor adds the creator's bonuses
		// again.
		return new BattleStatus(type, creator, chance, damage, duration, frequency, element);
	}
	
	/**
	 * Sets whether or not this is finished and if it was superceded.
	 * @param b - whether or not this is finished.
	 * @param superceded - whether it was superceded
	 */
	public void setFinished(boolean b, boolean superceded) {
		finished = b; this.superceded = superceded;
	}
	
	/**
	 * Gets the status effect animation for this.
	 * @return the status effect animation.
	 */
	public BattleEffect getStatusAnimation() {
		return status_animation;
	}
	
	/**
	 * Get who made this status effect.
	 * @return the creator
	 */
	public BattleCreature getCreator() {
		return creator;
	}
	
	/**
	 * Creates an apply status string.
	 * @return the apply string
	 */
	public String createApplyString() {
		// Semicolon-separated fields after the leading 21, ending with a semicolon. The field
		// order must stay the same wherever the string is parsed, and duration is the remaining
		// value.
		return "21;" + type + ";" + creator.getSharedCreaturesListIndex() + ";" + chance + ";" + damage + ";" + duration + ";" + frequency + ";" + element + ";";
	}
}
