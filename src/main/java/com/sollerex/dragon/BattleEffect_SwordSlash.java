package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 *	An effect that represents a slash with a sword.
 */
public class BattleEffect_SwordSlash extends BattleEffect
{
	/** The textures needed for this effect. */
	public static final int[] NECESSARY_TEXTURES = 
		asOneArray(
				new int[]{197, 198},
				BattleEffect_Minor_Spark.NECESSARY_TEXTURES
		);
	
	/** The scale of the slash. Increases over time*/
	private float slashScale = 0.f;
	
	/** How much to offset the slash by to create rotation. Increases over time*/
	private float slashOffset = 0.f;
	
	/** Texture coordinates of the slash quad; the values at indices 3 and 5 grow with the slash */
	private float[] textureCoords = 
		new float[]
				{
					0.0f, 0.0f, 
					0.0f, 0.0f,
					1.f, 0.0f,
					1.f, 0.0f,
				};
	
	/** The Quad for the slash. */
	private Quad slashQuad;
	
	/** The rotation of the sword blade */
	private float bladeRotation = (float) -60.0f;
	
	/** The width of the slash. */
	private float slashWidth;
	
	/**
	 *	Initializes this effect.
	 *	@param creator The BattleCreature that has this attached.
	 *	@param source_ability The BattleAbility the spawned this.
	 */
	public BattleEffect_SwordSlash(BattleCreature creator, BattleAbility source_ability)
	{
		// The blade is 0.75 of the creator's width. The slash quad below uses the full width.
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth() * 0.75f, NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source_ability;
		
		this.rotation_degrees = (float) creator.getRotation();
		
		lifetime = this.source_ability.getDuration();
		
		quad = new Quad(this.width/2, this.width);
		
		// The slash matches the creator's width
		
		slashWidth = this.creator.getWidth();
		
		slashQuad = new Quad(slashWidth/2, slashWidth);
		
		scale_factor_x = 1.f;
		scale_factor_y = 1.f;
		
		// Damage is resolved once, here, using the creator's position and facing at creation.
		// Later frames only animate.
		initialEffect();
	}
	
	@Override
	protected void animate()
	{	
		// The effect follows the creator every frame, so the slash stays attached while it moves
		// or turns.
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		
		rotation_degrees = (float) creator.getRotation();
		
		// The blade sweeps a total of 90 degrees over the lifetime, from -60 to +30. With lifetime
		// 20 that is 4.5 degrees per frame.
		bladeRotation += 90.f/lifetime;
		
		slashScale = frames_existed/lifetime;
		
		// Indices 3 and 5 are the v coordinates of the second and third vertices. Setting them to
		// the same factor used in glScalef reveals that fraction of the texture instead of
		// squashing the whole image.
		textureCoords[3] = slashScale;
		textureCoords[5] = slashScale;
		
		// Applied as a translation before the scale in draw, so this offset itself is not scaled.
		slashOffset = (slashWidth/2)*(frames_existed/lifetime);
	}
	
	@Override
	protected void initialEffect()
	{
		for(BattleCreature creature : BattleRenderer.battleCreaturesList)
		{
			// hitlist keeps a creature from being resolved twice. Dodgers are added too, so they
			// never get a second roll.
			if(creature.isOnScreen() && creature.getTeam() != creator.getTeam() && !hitlist.contains(creature))
			{
				// The hit point is half the creator's width ahead along its facing (rotation +
				// 90). A creature is hit when its centre lies within its own width of that point.
				if(BattleRenderer.calculateDistance(
						creature.getXCoord(), (x_coord+(Math.cos(Math.toRadians(creator.getRotation()+90)) * ((creator.getWidth() * 1.0) / 2.0))),
						creature.getYCoord(), (y_coord+(Math.sin(Math.toRadians(creator.getRotation()+90)) * ((creator.getWidth() * 1.0) / 2.0)))) 
						<= creature.getWidth())
				{
					if(!creature.checkDodge(source_ability.getAccuracy()))
					{
						hitlist.add(creature);
						creature.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						
						// Create impact effect for each monster hit
						this.onHit(creature);
					}
					else
					{
						hitlist.add(creature);
					}
				}
			}
		}
		
	}
	
	@Override
	public void onHit(BattleCreature victim)
	{
		super.onHit(victim);
		
		// Three sparks are spaced 120 degrees apart from a random start in [0, 120), each with a
		// speed in [0.075, 0.15).
		BattleEffect_Minor_Spark sparks = new BattleEffect_Minor_Spark((float) victim.getWidth()/4.0f, victim.getRotation(), 3);
		int startAngle = randomgenerator.nextInt(120);
		sparks.addSpark(victim.getXCoord(), victim.getYCoord(), startAngle, (float) (randomgenerator.nextFloat()*(0.075f)+0.075f));
		sparks.addSpark(victim.getXCoord(), victim.getYCoord(), startAngle+120, (float) (randomgenerator.nextFloat()*(0.075f)+0.075f));
		sparks.addSpark(victim.getXCoord(), victim.getYCoord(), startAngle+240, (float) (randomgenerator.nextFloat()*(0.075f)+0.075f));
		
		sparks.addToMinorList();
	}
	
	/**
	 *	Allows the effect to be seen on-screen.
	 */
	@Override
	public void draw(GL10 gl) 
	{
		// Store the current player location for this draw
		player_x_coord = BattleRenderer.player.getXCoord();
		player_y_coord = BattleRenderer.player.getYCoord();
		
		// Determine if on screen, draw if on screen
		if(BattleRenderer.calculateDistance(player_x_coord, x_coord, player_y_coord, y_coord) < 5.0)
		{
			// Set the current matrix to the identity matrix so its location reflects that of the player's location
			gl.glLoadIdentity();
			
			// Color calculation
			gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
			
			// Move the camera BACK to see player character
			gl.glTranslatef(0.0f, BattleRenderer.PLAYER_Y_OFFSET, 0.0f); 
			
			// Rotate camera to match the player's rotation
			gl.glRotatef((float) (360.0 - BattleRenderer.player.getRotation()), 0.0f, 0.0f, 1.0f);

			// Determines shortest direction from character to effect when wrapped around edge of map
			x_distance = Math.abs(player_x_coord - x_coord);
			y_distance = Math.abs(player_y_coord - y_coord);
			player_x_sign = Math.signum(player_x_coord);
			cross_wrap_x_translate = player_x_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(player_x_coord)) + player_x_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(x_coord));
			// If effect is determined to be very far away, check for where it will be if on other side of screen
			cross_wrap_x_determiner = (int) (x_distance / (BattleRenderer.MAP_SIZE - 5.0f));
			// Chooses which direction to go in
			final_x_translate = (x_coord - player_x_coord) + cross_wrap_x_determiner * ((player_x_coord - x_coord) + cross_wrap_x_translate);
			player_y_sign = Math.signum(player_y_coord);
			
			cross_wrap_y_translate = player_y_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(player_y_coord)) + player_y_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(y_coord));
			// If effect is determined to be very far away, check for where it will be if on other side of screen
			cross_wrap_y_determiner = (int) (y_distance / (BattleRenderer.MAP_SIZE - 5.0f));
			// Chooses which direction to go in
			final_y_translate = (y_coord - player_y_coord) + cross_wrap_y_determiner * ((player_y_coord - y_coord) + cross_wrap_y_translate);
			
			// Draw & rotate effect
			gl.glTranslatef((float) final_x_translate, (float) final_y_translate, -4.0f);
			gl.glRotatef(rotation_degrees, 0.0f, 0.0f, 1.0f);
			
			// Render the sword blade
			gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(this.textureNumber).texture[0]);
			gl.glScalef(scale_factor_x, scale_factor_y, 1.0f); // Scale of effect
			// Show sword tip
			gl.glTranslatef(-(this.width*0.3f), (this.width*0.25f), 0.0f);
			gl.glRotatef(bladeRotation , 0.0f, 0.0f, 1.0f);
			gl.glTranslatef(0.0f, this.width/2.5f, 0.0f);
			quad.draw(gl);
			
			// Second slash
			// Rotate slash to correct pos
			gl.glTranslatef(0.0f, -this.width/2.5f, 0.0f);
			gl.glRotatef(-bladeRotation , 0.0f, 0.0f, 1.0f);
			gl.glTranslatef(this.width*0.8f, this.width*0.7f, 0.0f);
			gl.glRotatef(-90.0f , 0.0f, 0.0f, 1.0f);
			// Show actual slash effect
			gl.glTranslatef(0.0f, -slashOffset, 0.0f);
			// Scaling after the offset translation means only the quad's height grows, not the
			// offset.
			gl.glScalef(1.f, slashScale, 1.f);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(198).texture[0]);
			slashQuad.draw(gl, textureCoords);
		}
	}
	
	@Override
	public String createUpdateCommandString()
	{
		String commandString = "";
		
		return commandString;
	}
}
