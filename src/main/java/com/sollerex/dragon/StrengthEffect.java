package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad that moves, spins and may animate, advanced once per frame by move() and drawn
 * by draw(). Subclasses set the velocity, lifetime and animation.
 */
public class StrengthEffect {
	//Parameters
	protected float x_coord;			//Where the effect is
	protected float y_coord;
	protected float x_velocity;	//How fast the effect moves
	protected float y_velocity;
	protected float x_acceleration = 0f;
	protected float y_acceleration = 0f;
	protected float rotation_degrees = 0f;	//Rotation
	protected float rate_of_spin = 0f;		
	protected float width;
	protected float[] colors ={1, 1, 1, 1}; //RGBA
	protected boolean finished = false;		//When this becomes true, it is destroyed
	protected boolean touchable = false;    //When true, a green glow is drawn behind it
	protected int touchableDelay = 0;		//How long the effect lasts before being touchable
	/**
	 * Since frames_existed starts at 0 and only goes up, -1 is never matched and the effect never
	 * expires by age.
	 */
	protected int lifetime = -1; 	//How long (in frames) the effect lasts. Unspecified means it is forever
	protected int frames_existed = 0;
	protected int animation_frame = -1; //What specific frame of the animation we're currently on
	protected int animation_total_frames = -1; //How many frames the animation has
	protected int animation_rows = -1;
	protected int animation_columns = -1;
	
	//Scale factors for growing or shrinking (changable)
	protected float scale_factor_x;
	protected float scale_factor_y;
	
	//Related objects
	protected Texture texture;
	protected Quad quad;
	
	public StrengthEffect(Texture texture, float width, float initial_x, float initial_y)
	{
		quad = new Quad(2.0f);
		this.width = width;
		// Scale is half the width, matching the 2.0f given to Quad. For example, width 1.0 gives
		// scale 0.5.
		scale_factor_x = width/2;
		scale_factor_y = width/2;
		x_coord = initial_x;
		y_coord = initial_y;
		this.texture = texture;
	}
	
	public void move()
	{
		frames_existed++;
		// The count is raised before the check, so lifetime 60 sets finished on the 60th call to
		// move().
		if(frames_existed == lifetime)
			finished = true;
		
		// Velocity is updated before position, so this frame's acceleration already affects this
		// frame's step.
		x_velocity+=x_acceleration;
		y_velocity+=y_acceleration;
		x_coord+=x_velocity;
		y_coord+=y_velocity;
		rotation_degrees+=rate_of_spin;
		
		//If we're below our defined bound
		if(y_coord < StrengthRenderer.screenBounds[3]-width/2)
		{
			finished = true;
		}
		
		// abs() forces the velocity inward instead of flipping it, so an effect still past the
		// edge next frame keeps heading back in.
		if(x_coord < StrengthRenderer.screenBounds[0] + width/2)	//left side bound
		{
			//Bounce off
			x_velocity = Math.abs(x_velocity);
			x_acceleration = Math.abs(x_acceleration);
			rate_of_spin=-rate_of_spin;
		}
		else if(x_coord > StrengthRenderer.screenBounds[2]-width/2) //right side bound
		{
			//Bounce off
			x_velocity = -Math.abs(x_velocity);
			x_acceleration = -Math.abs(x_acceleration);
			rate_of_spin=-rate_of_spin;
		}
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	public void setFinished(boolean is_finished)
	{
		finished = is_finished;
	}	
	public float getXCoord()
	{
		return x_coord;
	}
	public void setXCoord(float x)
	{
		x_coord = x;
	}
	public float getYCoord()
	{
		return y_coord;
	}
	public void setYCoord(float y)
	{
		y_coord = y;
	}
	public float getWidth()
	{
		return width;
	}
	public float getYVelocity()
	{
		return y_velocity;
	}
	public void setYVelocity(float velocity)
	{
		y_velocity = velocity;
	}
	public float getXVelocity()
	{
		return x_velocity;
	}
	public void setXVelocity(float velocity)
	{
		x_velocity = velocity;
	}
	public float getTotalVelocity()
	{
		return (float)(Math.sqrt((Math.pow(x_velocity, 2) + Math.pow(y_velocity, 2))));
	}
	public boolean isTouchable()
	{
		return touchable;
	}
	public void setTouchable(boolean is_touchable)
	{
		touchable = is_touchable;
	}
	/**
	 * The base class never reads this. StrengthEffect_Boulder counts it down.
	 */
	public void setTouchableDelay(int delay)
	{
		touchableDelay = delay;
	}
	
	
	public void draw(GL10 gl)
	{
		//If this is a touchable projectile, draw a green circle behind it
		if (touchable)
		{
			// The glow is drawn first, unrotated and at double scale, so the effect drawn
			// afterwards sits on top of it.
			gl.glLoadIdentity();
			
			gl.glTranslatef(x_coord, y_coord, -4.0f);
			gl.glScalef(scale_factor_x*2, scale_factor_y*2, 1);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, StrengthRenderer.boulder_glow_texture.texture[0]);
			  
			gl.glColor4f(0, 1, 0, 1);  // RGBA
			
			quad.draw(gl);
		}
		
		// Resets the matrix so the glow's transforms don't carry over.
		gl.glLoadIdentity();
		
		gl.glTranslatef(x_coord, y_coord, -4.0f);
		gl.glRotatef(rotation_degrees, 0, 0, 1);
		gl.glScalef(scale_factor_x, scale_factor_y, 1);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.texture[0]);
		  
		gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);  // RGBA
		
		// -1 means not animated, so the whole texture is drawn.
		if(animation_frame == -1)
		{
			quad.draw(gl);
		}
		else
		{
			quad.draw(gl, animation_frame, animation_rows, animation_columns);
		}
	}
}
