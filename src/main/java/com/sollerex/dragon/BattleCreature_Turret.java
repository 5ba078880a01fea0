/*
 * Adds a fixed turret that cannot move, be pushed, spin or take statuses. Each frame it turns
 * toward its target and, once its action timer has run out, fires a random fully charged ability
 * when aimed and within 5 units. It then waits for that ability's cooldown. It picks a new target
 * every 100 to 139 frames. specialDeathBehavior is the hook that subclasses replace to change how
 * it dies.
 */
package com.sollerex.dragon;

import java.util.ArrayList;

public class BattleCreature_Turret extends BattleCreature
{
	
	protected double distanceFromPlayer;

	/**
	 * Starts at 120, so no ability fires in the first 120 frames.
	 */
	protected int actionTimer = 120;
	protected int deathTimer = 120;
	
	protected double rotationRate = 1.0;
	protected double accuracy = 3.0;
	
	/**
	 * A random start from 0 to 119 staggers the first target choice between turrets.
	 */
	protected int targetTimer = randomgenerator.nextInt(120);
	
	/**
	 * Reused scratch list; useAbility clears it before filling it.
	 */
	protected ArrayList<BattleAbility> abilityChoiceList = new ArrayList<BattleAbility>();

	
	public BattleCreature_Turret(int team, double x, double y, double width, float rotation, int maxHealth, int textureNumber)
	{
		super(team, width, x, y, rotation, maxHealth, 0.0f, new double[] {0, 0, 0, 0, 0, 0, 0}, new int[3], new int[7], new int[6], new int[] {-1, -1, -1, -1}, new int[4], null, textureNumber);
		necessaryTextures.add(122);
		attack_range = 5;
	}
	
	protected void submoveHandleHealthAndDying()
	{
		super.submoveHandleHealthAndDying();
		
		// Blow up on death:
		specialDeathBehavior();
	}
	
	protected void specialDeathBehavior()
	{
		if (dying)
		{
			// The timer counts down from 120: small explosions every 20 frames, large ones every
			// 30, and the turret finishes after 122 dying frames.
			if (deathTimer % 20 == 0)
			{
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(this.x_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.y_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.width, new float[] {1.0f, 1.0f, 1.0f, 1.0f}));
			}
			if (deathTimer % 30 == 0)
			{
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(this.x_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.y_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.width*1.5f, new float[] {1.0f, 1.0f, 1.0f, 1.0f}));
			}
			if (deathTimer < 0)
			{
				finished = true;
			}
			deathTimer--;
		}
	}
	
	protected void submoveHandleCollisions() {}
	
	protected void submoveHandleStatuses(){}
	
	protected void submoveHandleMomentum() {}

	public void applyMomentum(float magnitude, float angle) {}
	
	@Override
	public boolean applyStatus(BattleCreature creature, BattleStatus status)
	{
		// Statuses are never stored; the caller is told false.
		return false;
	}
	
	public void submoveSpinAndIncap(){}

	protected void setColors()
    {
		colors[0] = 1; colors[1] = 1; colors[2] = 1;
    }
	
	
	public void setCoordsByEffect(float x, float y) {}
	
	public void changeCoordsByEffect(float x_amount, float y_amount) {}
	
	public void setRotationRate(double r)
	{
		rotationRate = r;
	}
	
	public void move()
	{
		
		super.move();
		
		this.distanceFromPlayer = BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), this.x_coord, BattleRenderer.player.getYCoord(), this.y_coord);
		 
		 if (this.distanceFromPlayer <= 5.0)
		 {
			 this.onScreen = true;
		 }
		 else
		 {
			 this.onScreen = false;
		 }
		 
		 targetTimer--;
		 
		 // After a choice, the next comes 100 to 139 frames later.
		 if (targetTimer <= 0)
		 {
			 this.chooseTarget();
			 targetTimer = randomgenerator.nextInt(40) + 100;
		 }
		
		// Try to align with target, and use an ability once aimed and in range:
		if (actionTimer <= 0)
		{
			// The && order means turnToward runs only when a target exists, so the turret keeps
			// turning every frame while it waits; it fires only if the result is no more than
			// accuracy and the target is under 5 units away.
			if (this.target_enemy != null && (this.turnToward(this.target_enemy, rotationRate) <= this.accuracy) && BattleRenderer.calculateDistance(x_coord, target_enemy.getXCoord(), y_coord, target_enemy.getYCoord()) < 5.0)
			{
				// The timer stays at or below 0 until a shot is taken, then it becomes the chosen
				// ability's cooldown, or 30 if nothing was charged.
				actionTimer = useAbility(new ArrayList<Integer>(), new ArrayList<Integer>(), -1, abilityChoiceList);
			}
		}
		else
		{
			actionTimer--;
		}
		
	}
	
	protected int useAbility(ArrayList<Integer> allowedTypes, ArrayList<Integer> allowedPurposes, int counterMeasure, ArrayList<BattleAbility> abilityChoices) // Activates a random fully charged ability matching the filters and returns its cooldown
	{
		abilityChoices.clear();
		
		for (BattleAbility ability : this.abilityList)
		{
			// An empty filter list allows anything; counterMeasure -1 allows all abilities, 1 only
			// countermeasures, and 0 only non-countermeasures. Only fully charged abilities
			// qualify.
			if ((allowedTypes.size() == 0 || allowedTypes.contains(ability.getType())) &&
				(allowedPurposes.size() == 0 || allowedPurposes.contains(ability.getPurpose())) &&
				(counterMeasure == -1 || (counterMeasure == 1 && ability.isCountermeasure()) || (counterMeasure == 0 && !ability.isCountermeasure())) &&
				ability.getCurrentCharge() >= ability.getMaxCharge())
			{
				abilityChoices.add(ability);
			}
		}
		
		int npcCooldown;
		
		if (abilityChoices.size() > 0)
		{
			// Uniform pick: with three charged abilities, nextInt(3) picks one of them.
			int choice = randomgenerator.nextInt(abilityChoices.size());
			abilityChoices.get(choice).activate();
			npcCooldown = abilityChoices.get(choice).getNPCCooldown();
		}
		else
		{
			// With no charged ability, retry after 30 frames.
			npcCooldown = 30;
		}
		
		return npcCooldown;
	}
	
	
}
