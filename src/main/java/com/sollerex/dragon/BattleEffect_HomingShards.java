/*
 * Fires a shard that drifts outward from its creator and spins for its first 60 frames. At frame
 * 60 it locks onto the nearest enemy within 4 units, if one exists, and then flies straight. It
 * hits at most one creature. Dodging creatures go on the hitlist and the shard passes through
 * them. When it finishes, it leaves a shard explosion one step ahead. For this reason its texture
 * list also includes the explosion's textures.
 */
package com.sollerex.dragon;

public class BattleEffect_HomingShards extends BattleEffect
{	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[] {53}, BattleEffect_Minor_ShardExplosion.NECESSARY_TEXTURES);
	// 53
	
	private BattleCreature closest_target;
	/**
	 * Search radius for the lock-on; it starts at 4 and shrinks to each closer enemy found.
	 */
	private double closest_distance;
	
	private float x_coord_adjust, y_coord_adjust;
	
	public BattleEffect_HomingShards(BattleCreature creator, BattleAbility source, int emission_angle)
	{
		super((float)(creator.getXCoord() + Math.cos(Math.toRadians(emission_angle)) * creator.getWidth() * 2.0d/5.0d), 
				(float)(creator.getYCoord() + Math.sin(Math.toRadians(emission_angle)) * creator.getWidth() * 2.0d/5.0d),
					creator.getWidth()/2F, NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source;
		this.angle_of_movement = emission_angle;
		
		// Slow starting speed for the drift phase; the real flight speed is set at frame 60.
		this.speed = 0.01F;
		
		rotation_degrees = randomgenerator.nextInt(360);
		
		lifetime = source_ability.getDuration();
		
		// Offset from the creator, kept apart from the position so the shard follows the creator
		// while it drifts.
		x_coord_adjust = (float)(Math.cos(Math.toRadians(angle_of_movement)) * creator.getWidth() * 2.0d/5.0d);
		y_coord_adjust = (float)(Math.sin(Math.toRadians(angle_of_movement)) * creator.getWidth() * 2.0d/5.0d);
		
		projectile = true;
	}

	@Override
	protected void animate()
	{
		if (frames_existed < 60)
		{
			x_coord_adjust += Math.cos(Math.toRadians(angle_of_movement)) * speed;
			y_coord_adjust += Math.sin(Math.toRadians(angle_of_movement)) * speed;
			
			x_coord = creator.getXCoord() + x_coord_adjust;
			y_coord = creator.getYCoord() + y_coord_adjust;
			
			// Speed decays 5% per frame, so the drift slows to a stop; the spin slows as well, 60
			// degrees at frame 0 and 30 at frame 1.
			speed *= 0.95d;
			rotation_degrees += 60.0F / (1 + frames_existed);
	    }
		else
		{
			x_coord += Math.cos(Math.toRadians(angle_of_movement)) * speed;
			y_coord += Math.sin(Math.toRadians(angle_of_movement)) * speed;
		}
	}

	@Override
	protected void doEffect()
	{
		if (frames_existed == 60)
		{
			// Lock-on happens only on this one frame; enemies farther than 4 units are ignored,
			// and if none is found the shard keeps its emission angle.
			closest_distance = 4;
			
			for (BattleCreature berstk: BattleRenderer.battleCreaturesList)
			{
				if (berstk.isOnScreen() && berstk.getTeam() != creator.getTeam() && 
						BattleRenderer.calculateDistance(berstk.getXCoord(), x_coord, berstk.getYCoord(), y_coord) < closest_distance)
				{
					closest_target = berstk;
					closest_distance = BattleRenderer.calculateDistance(berstk.getXCoord(), x_coord, berstk.getYCoord(), y_coord);
				}
			}
			
			if (closest_target != null)
				angle_of_movement = (float) Math.toDegrees(BattleRenderer.calculateAngle(
							closest_target.getYCoord(), y_coord, closest_target.getXCoord(), x_coord));
			
			// The sprite's forward axis is rotation + 90, so subtracting 90 lines the sprite up
			// with the flight path.
			rotation_degrees = angle_of_movement - 90;
			
			speed = 0.15f * BattleRenderer.scenario.getProjectileSpeedMultiplier();
	    }
		if(frames_existed > 60)
		{
			for (BattleCreature berstk: BattleRenderer.battleCreaturesList)
			{
				if (berstk.isOnScreen() && berstk.getTeam() != creator.getTeam() && !hitlist.contains(berstk) && 
						BattleRenderer.calculateDistance(berstk.getXCoord(), x_coord, berstk.getYCoord(), y_coord) < (berstk.getWidth()/2F + width/2F)*0.8d)
				{
					if (!berstk.checkDodge(source_ability.getAccuracy()))
					{
						onHit(berstk);
						berstk.damage(creator, source_ability.getDamage(), 
								source_ability.getElement(), source_ability.getType());
						finished = true;
						// Returns at once, so a single shard damages only one creature even if
						// several overlap it.
						return;
					}
					else
					{
						// A dodging creature is recorded so it is not tested again and the shard
						// flies on.
						hitlist.add(berstk);
					}
				}
			}
		}
	}
	
	@Override
	public void onFinished()
	{
		super.onFinished();
		
		//Leaves behind a shard explosion
		BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_ShardExplosion(
				(float)(x_coord + (Math.cos(Math.toRadians(angle_of_movement)) * speed)), 
					(float)(y_coord + (Math.sin(Math.toRadians(angle_of_movement)) * speed)), 
						(width * 3.0f/2.0f)));
	}
	
	@Override
	public String createInsertCommandString()
	{
		// Appends the angle as a truncated int, for example 37.9 becomes 37.
		return (super.createInsertCommandString() + Float.valueOf(angle_of_movement).intValue() + ";");
	}
	
	@Override
	public String createUpdateCommandString()
	{
		return (super.createUpdateCommandString() + angle_of_movement + ";");
	}
	
	@Override
	public int interpretUpdateCommandString(String updateCommand, int index_zero, int index_one)
	{
		super.interpretUpdateCommandString(updateCommand, index_zero, index_one);
		
		// Read after the superclass fields, in the same order createUpdateCommandString wrote
		// them.
		angle_of_movement = Float.valueOf(parseNextValue(updateCommand));
		
		return sIndex[1];
	}
}
