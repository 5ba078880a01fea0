/*
 * A machine NPC that can carry an elemental shield, held in shielded as an element index or -1 for
 * none. damage blocks hits of the shield's element, and a hit of the opposite element drops the
 * shield. A source with Gaia's power strips the shield before either check. draw adds a pulsing,
 * element-tinted shield overlay on top of the base drawing, but only when the base draw actually
 * rendered.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleCreature_NPC_Mechanical extends BattleCreature_NPC {

	public BattleCreature_NPC_Mechanical(int team, float width,
			double starting_x, double starting_y, float starting_rotation,
			float maxHealth, float max_speed, double[] affinities, int[] stats,
			int[] elemental_resistance, int[] status_resistance,
			int[] passive_abilities, int[] passive_ability_levels,
			int whichTexture, int[] attack_style, int cunning) {
		super(team, width, (float)starting_x, (float)starting_y, starting_rotation, maxHealth, max_speed, affinities, stats,
				elemental_resistance, status_resistance, passive_abilities,
				passive_ability_levels, whichTexture, attack_style, cunning);
		
		// Shield texture
		necessaryTextures.add(Integer.valueOf(70));
	}
	
	/**
	 * -1 means unshielded; any other value is used as a row index into Element.COLORS.
	 */
	private int shielded = -1;
	
	protected void setColors(){
		colors[0] = 1;
		colors[1] = 1;
		colors[2] = 1;
	}
	
	@Override
	public void move(){
		super.move();
		
		submoveFlapWings();
	}
	

	private float fade;
	
	public boolean draw(GL10 gl){
		if(super.draw(gl) == true){
			if(shielded != -1){
				// fade is |framecounter-60|/60. For example, frame 30 gives 0.5, for a scale of
				// 0.925 and an alpha of 0.525, and frames 0 and 120 give 1.
				fade = Math.abs(BattleRenderer.framecounter - 60)/60.0f;
				// The overlay is drawn in whatever matrix super.draw leaves current, shrunk
				// further toward 0.85 as fade falls.
				gl.glScalef(0.85f+fade*0.15f, 0.85f+fade*0.15f, 1);
				// The element's 0-255 RGB is brought to 0-1 and dimmed to between half and full
				// brightness, with alpha from 0.35 to 0.7.
				gl.glColor4f(Element.COLORS[shielded][0]/255.0f*(fade*0.5f+0.5f), Element.COLORS[shielded][1]/255.0f*(fade*0.5f+0.5f), Element.COLORS[shielded][2]/255.0f*(fade*0.5f+0.5f), fade*0.35f+0.35f);
				
				// Texture 70 is the one the constructor adds to necessaryTextures.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(70).texture[0]);
				quad.draw(gl);
			}
			return true;
		}
		return false;
	}
	
	public double damage(BattleCreature source, double amount, int element,int type){
		// Stripping the shield first means a same-element hit from a source with Gaia's power is
		// not blocked.
		if(source.getGaiasPower() > 0){
			setShielded(-1);
		}
		
		// If the creature is already shielded with the same element: 
		if(shielded == element){
			// The attack is reduced to 0
			BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Text(4, x_coord, y_coord, width*0.8f, 20));
			
			// Returns before super.damage, so a blocked hit applies no damage at all and only
			// shows the text effect.
			return 0;
			
		}else{
			// If the creature is shielded the opposite element, shield is destroyed
			if(shielded == Element.getOpposite(element)){
				if(source.equals(BattleRenderer.player)){
				}
				
				// Disable Shields
				setShielded(-1);
			}
			
			//Return Normal Behavior
			return super.damage(source, amount, element, type);
			
		}
		
	}
	
	public void setShielded(int shield){
		shielded = shield;
	}
	
}
