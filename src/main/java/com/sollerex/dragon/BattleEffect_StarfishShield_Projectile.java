/*
 * A star fragment that flies straight along a fixed direction at 0.065 units per frame while
 * spinning 10 degrees per frame, and stops at the first enemy it strikes. It deals the damage
 * value given by the firing shield rather than the ability's damage, and lives a quarter of the
 * ability's duration.
 */
package com.sollerex.dragon;

public class BattleEffect_StarfishShield_Projectile extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{180, 73}});
	
	private int damage;
	private float direction;

	public BattleEffect_StarfishShield_Projectile(BattleCreature creature, BattleAbility source, float x, float y, float width, float direction, int damage){
		
		super(x, y, width, NECESSARY_TEXTURES);
		
		creator = creature;
		source_ability = source;
		
		this.damage = damage;
		
		speed = 0.065f;
		
		lifetime = source_ability.getDuration()/4;

		// Each projectile also resets the creator's shield damage counter when created.
		creator.resetStarfishShieldDamage();
		
		this.direction = direction;
		
	}

	protected void animate() {
		
		rotation_degrees += 10f;
		
		// direction is used as is, without the +90 offset other effects add, so 0 degrees moves
		// along +x.
		x_coord += speed * Math.cos(Math.toRadians(direction));
		y_coord += speed * Math.sin(Math.toRadians(direction));
		
	}

	protected void doEffect() {
		
		for(BattleCreature creature: BattleRenderer.teamCreaturesList.get(creator.getOtherTeam())){
			
			if(creature.isOnScreen() && !hitlist.contains(creature)){
				
				distance = BattleRenderer.calculateDistance(creature.getXCoord(), x_coord, creature.getYCoord(), y_coord);
				
				if(distance < ((creature.getWidth()/2f + width)/2f)*0.75){
					
					// Dodged targets go on hitlist and are skipped afterward; a hit deals the
					// stored damage, leaves an impact effect and ends the projectile.
					if(creature.checkDodge(source_ability.getAccuracy())){
						
						hitlist.add(creature);
						
						
					}
					else{//if got hit
						
						creature.damage(creator, damage, source_ability.getElement(), source_ability.getType());
						onHit(creature);
						
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Impact(creature.getXCoord(), creature.getYCoord(), width));
						
						finished = true;
						break;
						
					}
				
				}
			
			}
			
		}
		
	}
	
	@Override
	public String createInsertCommandString(){
		
		return super.createInsertCommandString() + 1 + ";" + direction + ";";
		
	}

}
