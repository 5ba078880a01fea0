/*
 * Throws a spinning boulder straight out from the creator's facing. Every frame it hits each
 * overlapping enemy at most once. On a hit it bounces off in the opposite direction and loses a
 * third of its speed, so it can hit several creatures in a row. Dodged creatures are also put on
 * the hitlist, so they are not tried again. Its heading is sent in update strings after the
 * superclass fields.
 */
package com.sollerex.dragon;

public class BattleEffect_HurlBoulder extends BattleEffect
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{51}});	//	51			
	
	/**
	 * Heading is held in this class's own field, and the update strings send and read that field.
	 */
	private float angle_of_movement;
	
	public BattleEffect_HurlBoulder(BattleCreature creator, BattleAbility source)
	{
		super(
			(float)(creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2.0d/5.0d), 
			(float)(creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2.0d/5.0d),
			creator.getWidth()/2.0f, NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source;
		
		this.rotation_degrees = (float) creator.getRotation();
		angle_of_movement = rotation_degrees + 90;
		
		// Only the 0.03 base is scaled by the multiplier; the creator's speed is added as is, e.g.
		// 0.05 + 0.03 × 1 = 0.08.
		this.speed = (float) creator.getSpeed() + 0.03F * BattleRenderer.scenario.getProjectileSpeedMultiplier();
		
		lifetime = source_ability.getDuration();
		
		projectile = true;
	}
	
	@Override
	protected void animate()
	{
		x_coord += (Math.cos(Math.toRadians(angle_of_movement)) * speed);
		y_coord += (Math.sin(Math.toRadians(angle_of_movement)) * speed);
		
		// Spin is for looks only and does not change the heading.
		rotation_degrees += 5;
	}

	@Override
	protected void doEffect()
	{			
		for (BattleCreature berstk: BattleRenderer.battleCreaturesList)
	    {
			if (berstk.isOnScreen() && berstk.getTeam() != creator.getTeam()
					&& !hitlist.contains(berstk) && 
					   BattleRenderer.calculateDistance(berstk.getXCoord(), x_coord, berstk.getYCoord(), y_coord)
							  < (berstk.getWidth()/2F + width/2F))
			{
				if (!berstk.checkDodge(source_ability.getAccuracy()))
				{
					onHit(berstk);
					berstk.damage(creator, source_ability.getDamage(), source_ability.getElement(), 
							source_ability.getType());
					
					//Bounces away from the creature that was hit
					angle_of_movement = (float)((Math.toDegrees(BattleRenderer.calculateAngle(
							berstk.getYCoord(), y_coord, berstk.getXCoord(), x_coord)) + 180) % 360);
					
					// Each bounce keeps 66% of the speed, so 0.08 drops to about 0.053.
					speed *= 0.66d;
					
					// Adding the hit creature stops it from being hit again on the next frames
					// while the boulder still overlaps it.
					hitlist.add(berstk);
				}
				else
				{
					hitlist.add(berstk);
				}
			}
	    }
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
		
		angle_of_movement = Float.valueOf(parseNextValue(updateCommand));
		
		return sIndex[1];
	}
}
