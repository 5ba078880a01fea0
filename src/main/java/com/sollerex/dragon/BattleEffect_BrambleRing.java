/*
 * Draws a bramble ring around its creator. It plays its sheet once, then spins faster, then
 * spirals outward. Every frequency frames, it damages overlapping enemies that fail a dodge check.
 */
package com.sollerex.dragon;

public class BattleEffect_BrambleRing extends BattleEffect{

	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[]{59});
	private float orbit_angle;
	/**
	 * Rises by 1 on each odd frame from 47 to 103, which is 29 steps. The final spin of 29 degrees
	 * per frame is then kept.
	 */
	private int rotation_increment = 0;
	private float orbit_distance;
	private float x_mod;
	private float y_mod;
	public BattleEffect_BrambleRing(BattleCreature creator, BattleAbility ability){
			super(creator.getXCoord(), creator.getYCoord(), creator.getWidth() * 2, NECESSARY_TEXTURES);
			this.creator = creator;
			source_ability = ability;
			lifetime = source_ability.getDuration();
			animation_frame = 0;
			animation_rows = 4;
			animation_columns = 4;
			animation_total_frames = 16;
			rotation_degrees = (float) creator.getRotation();
	}

	@Override
	protected void animate() {
		// The offsets stay zero until frame 105, so the ring sits on the creator until then.
		x_coord = creator.getXCoord() + x_mod;
		y_coord = creator.getYCoord() + y_mod;
		rotation_degrees += rotation_increment;
		// Grow in, spin up, then spiral outward around the creator
		if(frames_existed < animation_total_frames){
			animation_frame += 1;
		}else if(frames_existed > 45 && frames_existed < 105){
			rotation_increment += (frames_existed % 2);
		}else if(frames_existed >= 105){
			// Moving 8 degrees a frame makes one full orbit every 45 frames, while the radius
			// grows 0.02 a frame.
			orbit_angle += 8.0;
			orbit_distance += 0.02;
			x_mod = (float) (Math.cos(Math.toRadians(orbit_angle)) * orbit_distance);
			y_mod = (float) (Math.sin(Math.toRadians(orbit_angle)) * orbit_distance);
		}
	}

	@Override
	protected void doEffect() {
		if(frames_existed % source_ability.getFrequency() == 0){
			for(BattleCreature c : BattleRenderer.battleCreaturesList){
				// A hit needs centres closer than the two half widths combined, and a failed
				// dodge.
				if(c.isOnScreen() && c.getTeam() != creator.getTeam() && BattleRenderer.calculateDistance(c.getXCoord(), x_coord, c.getYCoord(), y_coord) < (c.getWidth() / 2) + (width / 2) && !c.checkDodge(source_ability.getAccuracy())){
					onHit(c);
					c.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
				}
			}
		}
	}
	@Override
	public String createUpdateCommandString(){
		return "9;" + identifier + ";";
	}
	
	@Override
	public int interpretUpdateCommandString(String communiques, int startLine, int lineOfSplit){
		
		sIndex[0] = startLine;
		sIndex[1] = lineOfSplit;
		
		return sIndex[1];
	}

}
