/*
 * A manta NPC whose fins lie beneath its body rather than standing out as wings on top. Its
 * constructor sets a tall body quad and a fixed-size fin quad and gives the flap cycle a random
 * start. The flap cycle advanced in move supplies wingsZRotation for the fins. drawWings is
 * emptied, and the mirrored fin pair for each enabled wing set is drawn in preDraw2 instead.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleCreature_NPC_Manta extends BattleCreature_NPC{
	
	private Quad finQuad;
	
	public BattleCreature_NPC_Manta(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, float max_speed, double[] affinities, int[] stats, int[] elemental_resistance, int[] status_resistance, int[] passive_abilities, int[] passive_ability_levels, int whichTexture, int[] attack_style, int cunning, Dragon.Wing wing, Dragon.Body body, int wingsets) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, max_speed, affinities, stats, elemental_resistance, status_resistance, passive_abilities, passive_ability_levels, whichTexture, attack_style, cunning, wing, body, wingsets);
		quad = new Quad(0.5f, 1.0f);
		// Unlike the fish, the fin quad here does not depend on wingScaleFactor.
		finQuad = new Quad(0.75f);
		scale_factor = width;
		
		// A random phase keeps mantas spawned together out of step.
		flapCounter = randomgenerator.nextInt(flapPeriod);
	}
	
	public void move(){
		super.move();
		
		submoveFlapWings();
	}
	
	protected void setColors(){
		colors[0] = 1;
		colors[1] = 1;
		colors[2] = 1;
	}
	
	/**
	 * Left empty so no wings are drawn over the body; the fins come only from preDraw2.
	 */
	@Override
	public void drawWings(GL10 gl){
		//Do nothing
	}
	
	// Fins are drawn beneath the body, before it
	@Override
	protected void preDraw2(GL10 gl){
		// The whole fin loop sits inside a push and pop, so the body drawn after preDraw2 still
		// uses the matrix that was current before the fins.
		gl.glPushMatrix(); {
			
			for(i=0;i<drawWingSet.length;i++){
				if(drawWingSet[i]!=true){
					continue;
				}
				//Draw the given Wingset
				
				gl.glPushMatrix(); {
					
					gl.glTranslatef(-wingSeparation[i], wingAttachOffset[i], 0);
				
					gl.glRotatef(wingsZRotation[i], 0, 0, 1);
					gl.glRotatef(wingAngle, 0, 1, 0);
					// Moves the left fin half its width outward after the roll and yaw, matching
					// the fish fin placement.
					gl.glTranslatef(-finQuad.getWidth()/2, 0, 0);
					// Body Elements - wing[0]
					gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[0]).texture[0]);
					
				    finQuad.draw(gl);
				    // -- End wing[0]
				    
			    } gl.glPopMatrix();
			    
			    gl.glPushMatrix(); {
					
					gl.glTranslatef(wingSeparation[i], wingAttachOffset[i], 0);
				
					gl.glRotatef(-wingsZRotation[i], 0, 0, 1);
					gl.glRotatef(-wingAngle, 0, 1, 0);
					gl.glTranslatef(finQuad.getWidth()/2, 0, 0);
					// The mirrored right fin negates the offset and rotations and flips x, drawing
					// with the texture still bound from the left fin.
					gl.glScalef(-1, 1, 1);
					// Mirrored fin reuses the bound texture
					
				    finQuad.draw(gl, true);
				    
			    } gl.glPopMatrix();
				
			}
			
	    }gl.glPopMatrix();
	}
}
