/*
 * Launches a projectile a little ahead of the creator that flies straight for 60 frames and can
 * leave a spark trail. Each frame it looks for the nearest enemy within 5 units to home toward. It
 * damages the first enemy it reaches that fails to dodge, then stops. An explosion is spawned
 * where it ends.
 */
package com.sollerex.dragon;

public class BattleEffect_Fireball extends BattleEffect
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{3}, BattleEffect_Minor_Spark.NECESSARY_TEXTURES, BattleEffect_Minor_Explosion.NECESSARY_TEXTURES);
	
	private int sparkcounter = 0;
	
	private BattleEffect_Minor_Spark sparkTrail;
	private float closest_distance;
	private BattleCreature closest_target;
	
	public BattleEffect_Fireball(BattleCreature creator, BattleAbility source, float rotation, boolean sparks)
	{
		// Starts 2/5 of the creator's width ahead along the facing direction, at half the
		// creator's width.
		super((float)(creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2 / 5), 
						(float)(creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2 / 5), 
							creator.getWidth() / 2, NECESSARY_TEXTURES);
		source_ability = source;
		this.creator = creator;
		rotation_degrees = rotation;
		lifetime = 60;
		projectile = true;
		type = 14;
		
		// For example, creator speed 0.1 with a multiplier of 1 gives 0.15 units per frame.
		speed = (float)creator.getSpeed() + (float)0.05 * BattleRenderer.scenario.getProjectileSpeedMultiplier();
		
		if (sparks)
		{
			// The trail is only created when sparks is true, which is why animate checks it for
			// null.
			sparkTrail = new BattleEffect_Minor_Spark((float)0.06, rotation_degrees, 0);
			BattleRenderer.battleEffectsMinorList.add(sparkTrail);
		}
	}
	
	protected void animate()
	{
		if (sparkTrail != null)
		{
			sparkcounter++;
			// Every sixth frame adds a spark aimed up to 179 degrees off the heading. At speed
			// 0.15, the spark's speed is 0.05 minus 0.15/(6..11), so between 0.025 and about
			// 0.036.
			if (sparkcounter == 6)
			{
				sparkTrail.addSpark(x_coord, y_coord, rotation_degrees - randomgenerator.nextInt(180), (float)(speed / 3.0 - speed / (randomgenerator.nextInt(6) + 6)));
				sparkcounter = 0;
			}
		}
		
		x_coord += Math.cos(Math.toRadians(rotation_degrees + 90)) * speed;
		y_coord += Math.sin(Math.toRadians(rotation_degrees + 90)) * speed;
	}
	
	protected void doEffect()
	{
		// The homing search radius is reset to 5 each frame, so targets farther away are ignored.
		closest_distance = 5;
		closest_target = null;
		
		for (BattleCreature target : BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()))
		{
			if (target.isOnScreen())
			if (!hitlist.contains(target))
			{
				distance = BattleRenderer.calculateDistance(target.getXCoord(), x_coord, target.getYCoord(), y_coord);
				if (distance < closest_distance)
				{
					closest_distance = (float)distance;
					closest_target = target;
				}
				
				// Hit distance is ((target half-width + own width) / 2) * 0.75; for a target of
				// width 2 and a fireball of width 1, that is 0.75.
				if (distance < ((target.getWidth() / 2 + width) / 2) * 0.75)
				{
					if (!target.checkDodge(source_ability.getAccuracy()))
					{
						target.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						onHit(target);
						finished = true;
						return;
					}
					else
					{
						hitlist.add(target);
					}
				}
				// Turning happens inside the loop, so it can steer toward a closer candidate
				// before later targets are checked.
				if (closest_target != null && creator.getPyrokinesis() > 0)
				{
					turnToward(closest_target, creator.getPyrokinesis());
				}
			}
		}
	}
	
	public void onFinished()
	{
		BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord, y_coord, width, new float[]{1, 1, 1, 1}));
	}
}
