/*
 * A short projectile that flies from its creator toward a point ahead. It grows and then shrinks,
 * strikes nearby enemies on its last frame, and leaves an explosion behind when it finishes.
 */
package com.sollerex.dragon;

public class BattleEffect_Barrage extends BattleEffect {
	
	public final static int NECESSARY_TEXTURES[] = asOneArray(new int[] {62}, BattleEffect_Minor_Explosion.NECESSARY_TEXTURES);
	private double initial_creator_direction;
	private double angle;
	private double distance_to_target;
	
	
	public BattleEffect_Barrage(BattleCreature creator, BattleAbility source_ability, double distance_to_target, double angle) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth() / 2f, NECESSARY_TEXTURES);
		this.creator = creator;
		this.source_ability = source_ability;
		// Adds a random -5 to +5 degrees to the given aim. The rotation that follows is derived
		// from this angle.
		this.angle = Math.toRadians(randomgenerator.nextInt(11)-5)+angle;
		rotation_degrees = (float) (Math.toDegrees(this.angle) - 90);
		// The range varies by up to half a unit either way.
		this.distance_to_target = randomgenerator.nextFloat() - 0.5f + distance_to_target;
		// Start invisible; animate() sizes it every frame
		scale_factor_x = 0f;
		scale_factor_y = 0f;
		
		// A multiplier of 1.5 gives a flight of 20 frames.
		lifetime = (int)(30/BattleRenderer.scenario.getProjectileSpeedMultiplier());
		
		speed = (float)(creator.getSpeed());
		
		// Captured once, so the creator's later turns do not bend the flight path.
		initial_creator_direction = Math.toRadians(creator.getRotation() + 90);
		projectile = true;
		
	}
	
	/**
	 * Over the lifetime, the distance term adds up to exactly distance_to_target.
	 */
	protected void animate(){
		// Travel toward the target, carried along by the creator's movement
		x_coord += (Math.cos(angle)*(distance_to_target/lifetime) + Math.cos(initial_creator_direction)*speed);
		y_coord += (Math.sin(angle)*(distance_to_target/lifetime) + Math.sin(initial_creator_direction)*speed);
		// Largest at lifetime/2 frames, a quarter of that size at the start and the end
		scale_factor_x = 0.12f*(1f-(Math.abs(lifetime/2-frames_existed)/(float)(lifetime/2))*0.75f);
		scale_factor_y = 0.18f*(1f-(Math.abs(lifetime/2-frames_existed)/(float)(lifetime/2))*0.75f);
		
	}
	
	protected void doEffect() {
		
		
		// This is the same frame in which move() marks the effect finished. Each enemy on screen
		// within half its width plus a third of this effect's width is hit once, unless it dodges.
		if (frames_existed == lifetime){
			for (BattleCreature b : BattleRenderer.battleCreaturesList){
				if (b.isOnScreen() && b.getTeam() != creator.getTeam() && BattleRenderer.calculateDistance(b.getXCoord(), x_coord, b.getYCoord(), y_coord) 
						< b.getWidth()/2 + width/3f && !b.checkDodge(source_ability.getAccuracy())){
					onHit(b);
					b.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
				}
			}
		}

	}
	
	public void onFinished(){
		super.onFinished();
		BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord, y_coord, (float)(width), new float[] {1,1,1,1}));
		
	}
	
	public String createInsertCommandString(){
		String val = super.createInsertCommandString();
		val += distance_to_target+";";
		val += angle+";";
		return val;
	}
	
	public int interpretInsertCommandStringExtras(String s, int index0, int index1){
		super.interpretInsertCommandStringExtras(s, index0, index1);
		distance_to_target = Double.valueOf(parseNextValue(s));
		angle = Double.valueOf(parseNextValue(s));
		// The rotation is recalculated because only the angle is sent.
		rotation_degrees = (float)(Math.toDegrees(angle) - 90);
		return sIndex[1];
	}
	
}
