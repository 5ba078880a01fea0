/*
 * Draws a single 16-frame blade slash that sweeps across a spawn point at a random angle, and
 * damages the enemies it crosses once, on its first update. The constructor starts the blade half
 * a width out along the angle. animate then pulls it back by width/16 per call while its length
 * grows and then shrinks. Hits are resolved only from the spawn point, the angle and the scale at
 * that moment. The network strings carry the spawn point but no per-frame state.
 */
package com.sollerex.dragon;

public class BattleEffect_PsychicBlades extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[]{17}, BattleEffect_Minor_Spark.NECESSARY_TEXTURES);
	
	private boolean first = true;
	private float initialx;
	private float initialy;
	private int blade_angle_degrees;
	private double blade_angle;
	
	public BattleEffect_PsychicBlades(BattleCreature creator, BattleAbility source_ability, float x, float y) { //CONSTRUCTOR FOR USE WITH CREATURES AND ABILITIES
		super(x, y, 2.25f, NECESSARY_TEXTURES);
		this.initialx = x;
		this.initialy = y;
		this.creator = creator;
		this.source_ability = source_ability;
		this.lifetime = 16;
		// Over the full lifetime this moves exactly one width, so the blade starts half a width on
		// one side of the spawn point and ends half a width on the other.
		this.speed = this.width/this.lifetime;
		this.blade_angle_degrees = randomgenerator.nextInt(360);
		this.blade_angle = Math.toRadians(this.blade_angle_degrees);
		this.rotation_degrees = this.blade_angle_degrees;
		this.scale_factor_x = 0.0f;
		this.scale_factor_y = 0.0375f;
		this.x_coord = this.x_coord + (float)(Math.cos(this.blade_angle)*(this.width/2));
		this.y_coord = this.y_coord + (float)(Math.sin(this.blade_angle)*(this.width/2));
	}
	
	@Override
	protected void animate() {
		// A triangle ramp that peaks at the midpoint, as a multiple of half the width. With
		// lifetime 16: frame 4 gives 0.5, frame 8 gives 1.0, frame 12 gives 1.5 - 1*0.5*2 = 0.5,
		// and frame 16 gives 0.
		this.scale_factor_x = (float) (((this.frames_existed / (this.lifetime/2.0)) - (int)((this.frames_existed-1) / (this.lifetime/2)) * ((this.frames_existed - this.lifetime/2.0) / (this.lifetime/2.0)) * 2.0) * (this.width/2));
		this.x_coord = this.x_coord + (float)-Math.cos(this.blade_angle)*this.speed;
		this.y_coord = this.y_coord + (float)-Math.sin(this.blade_angle)*this.speed;
	}

	@Override
	protected void initialEffect() {
		for(BattleCreature creature : BattleRenderer.teamCreaturesList.get(this.creator.getOtherTeam())) {
			// The blade is tested as a rotated rectangle centred on the spawn point, sized from
			// the current scale factors, against a circle of half the creature's width.
			if(creature.isOnScreen() && !hitlist.contains(creature) && BattleRenderer.pointIntersectsRect(creature.getXCoord(), creature.getYCoord(), creature.getWidth()/2, this.initialx, this.initialy, this.scale_factor_x * (this.width/2), this.scale_factor_y * (this.width/2), blade_angle_degrees)) {
				if(!creature.checkDodge(source_ability.getAccuracy())) {
					hitlist.add(creature);
					creature.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
					onHit(creature);
				} else {
					// Dodged creatures go into hitlist too, so each creature is rolled at most
					// once.
					hitlist.add(creature);
				}
			}
		}
	}

	@Override
	protected void doEffect() {
		// The first flag makes the hit check run once; later frames only animate.
		if(this.first) {
			this.first = false;
			this.initialEffect();
		}
	}
	
	@Override
	public void onHit(BattleCreature creature) {
		super.onHit(creature);
		BattleEffect_Minor_Spark spark = new BattleEffect_Minor_Spark(creature.getWidth()/4f, creature.getRotation(), 3);
		// Three sparks 120 degrees apart, from a random base angle of 0–119, each with a speed
		// from 0.075 up to 0.15.
		int angle = randomgenerator.nextInt(120);
		spark.addSpark(creature.getXCoord(), creature.getYCoord(), angle, randomgenerator.nextFloat()*0.075f + 0.075f);
		spark.addSpark(creature.getXCoord(), creature.getYCoord(), angle + 120, randomgenerator.nextFloat()*0.075f + 0.075f);
		spark.addSpark(creature.getXCoord(), creature.getYCoord(), angle + 240, randomgenerator.nextFloat()*0.075f + 0.075f);
		spark.addToMinorList();
	}
	
	@Override
	public String createUpdateCommandString() {
		String output = "9;";
		output += this.identifier + ";";
		return output;
	}

	@Override
	public int interpretUpdateCommandString(String commandString, int sIndex1, int sIndex2) {
		// Reads no fields: it stores the indices and returns the end index unchanged, matching an
		// update string that carries only the identifier.
		sIndex[0] = sIndex1;
		sIndex[1] = sIndex2;
		return sIndex[1];
	}
	
	@Override
	public String createInsertCommandString() {
		String output = super.createInsertCommandString();
		// Sends the spawn point rather than the moved coordinates, since both hit testing and the
		// blade path are defined from it.
		output += this.initialx + ";";
		output += this.initialy + ";";
		return output;
	}
	
}
