/*
 * A fish-shaped NPC that swaps in a tall body quad and a separate fin quad, then animates both
 * from one flap cycle. Each move runs the base movement and then advances flapCounter, which sets
 * wingsZRotation[0] and cosmeticYOffset. drawWings reads those values to draw a mirrored pair of
 * side fins for each enabled wing set. It then draws a tail below the body that swings back and
 * forth once per flapPeriod.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleCreature_NPC_Fish extends BattleCreature_NPC{
	
	private Quad finQuad;
	
	public BattleCreature_NPC_Fish(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, float max_speed, double[] affinities, int[] stats, int[] elemental_resistance, int[] status_resistance, int[] passive_abilities, int[] passive_ability_levels, int whichTexture, int[] attack_style, int cunning, Dragon.Wing wing, Dragon.Body body, int wingsets) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, max_speed, affinities, stats, elemental_resistance, status_resistance, passive_abilities, passive_ability_levels, whichTexture, attack_style, cunning, wing, body, wingsets);
		quad = new Quad(0.5f, 1.0f);
		// The fin size comes from the body quad's width and height times wingScaleFactor[0], so
		// quad must be replaced on the line above first; otherwise the base quad's size would be
		// used.
		finQuad = new Quad(quad.getWidth()*wingScaleFactor[0], quad.getHeight()*wingScaleFactor[0]);
		scale_factor = width;
		
		// Gives each fish a random starting phase so fish spawned together do not flap in step.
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
	
	public void submoveFlapWings(){
		// Advances one step per move and wraps to 0 at flapPeriod, so the counter stays below
		// flapPeriod.
		flapCounter++;
		flapCounter%=flapPeriod;
		
		if(flapCounter < wingsDownDuration){
			// In the down phase t = flapCounter/wingsDownDuration runs from 0 toward 1, and
			// log10(9t+1) maps it to 0..1 with a fast early rise. For example t = 0.5 gives about
			// 0.74, so the fin sits at about -7.8 degrees.
			log = (float)Math.log10(((float)flapCounter/wingsDownDuration)*9+1);
			wingsZRotation[0] = -30+(log*30);
			cosmeticYOffset = log*maxCosmeticYOffset;
		}else{
			// In the return phase the fin moves linearly from 0 back to -30 degrees, ending where
			// the down phase starts after the wrap, while the Y offset falls linearly from its
			// maximum to 0.
			wingsZRotation[0] = (float)(flapCounter-wingsDownDuration)/(float)(flapPeriod-wingsDownDuration) * -30;
			cosmeticYOffset = maxCosmeticYOffset - maxCosmeticYOffset*(((float)flapCounter-wingsDownDuration)/(float)(flapPeriod-wingsDownDuration));
		}
	}
	
	@Override
	protected void drawWings(GL10 gl){
		gl.glPushMatrix(); {
			
			// This loop uses the shared field i as its counter, and only wing sets flagged in
			// drawWingSet are drawn.
			for(i=0;i<drawWingSet.length;i++){
				if(drawWingSet[i]!=true){
					continue;
				}
				//Draw the given Wingset
				
				gl.glPushMatrix(); {
					
					// The left fin is placed at the set's attach point, rolled by the flap angle,
					// yawed by wingAngle, and then moved half a fin width outward along the
					// rotated x axis.
					gl.glTranslatef(-wingSeparation[i], wingAttachOffset[i], 0);
				
					gl.glRotatef(wingsZRotation[i], 0, 0, 1);
					gl.glRotatef(wingAngle, 0, 1, 0);
					gl.glTranslatef(-finQuad.getWidth()/2, 0, 0);
					// Body Elements - wing[0]
					gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[0]).texture[0]);
					
				    finQuad.draw(gl);
				    // -- End wing[0]
				    
			    } gl.glPopMatrix();
			    
			    gl.glPushMatrix(); {
					
					// The right fin negates the offset and both rotations, and then scales x by -1
					// so it renders as the mirror image of the left fin.
					gl.glTranslatef(wingSeparation[i], wingAttachOffset[i], 0);
				
					gl.glRotatef(-wingsZRotation[i], 0, 0, 1);
					gl.glRotatef(-wingAngle, 0, 1, 0);
					gl.glTranslatef(finQuad.getWidth()/2, 0, 0);
					gl.glScalef(-1, 1, 1);
					// Mirrored fin reuses the bound texture
					
				    finQuad.draw(gl, true);
				    
			    } gl.glPopMatrix();
				
			}
			
	    }gl.glPopMatrix();
	    
	    // Draws the tail from a pivot below the body centre, with the transform pushed so it does
	    // not affect later drawing.
	    gl.glPushMatrix(); {
	    	gl.glTranslatef(0, -quad.getHeight()/2.5f, 0);
	    	if(flapCounter<flapPeriod/2.0f){
		    	// The tail angle is a triangle wave, from -30 at counter 0 to +30 at flapPeriod/2
		    	// and back. For example, with flapPeriod 60 and counter 15 the angle is -30+60*0.5
		    	// = 0.
		    	gl.glRotatef(-30+60*(flapCounter/(flapPeriod/2.0f)), 0, 0, 1);
		    }else{
		    	gl.glRotatef(30-60*((flapCounter-flapPeriod/2.0f)/(flapPeriod/2.0f)), 0, 0, 1);
		    }
	    	
	    	//tail
	    	gl.glScalef(0.75f, 0.75f, 1);
	    	
	    	// This translate runs after the 0.75 scale, so the tail hangs below its pivot by half
	    	// the scaled fin height instead of being centred on it.
	    	gl.glTranslatef(0, -finQuad.getHeight()/2, 0);
	    
	    	// The tail takes its texture from wingTextureNumber[1], while the side fins use
	    	// wingTextureNumber[0].
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[1]).texture[0]);
	    	finQuad.draw(gl);
	    }gl.glPopMatrix();	   
	    
	}
}
