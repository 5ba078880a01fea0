/*
 * A sprite with a texture, size, map position and screen position. Type 1 obstacles get a random
 * tint, and on each move call they drift down and bounce sideways. Other types stay still and
 * untinted.
 */
package com.sollerex.dragon;

import java.util.Random;

public class FlyingObstacle {
	   
	private Random randomgenerator;
	// Instance variables
	private Texture texture;
	private int imageId;
	private int width, height, mapx, mapy,screenx,screeny;
	private float x_velocity = 0, y_velocity = 0;
	private int motionType = 0, changeVelocity=0;
	private float[] colors = {1.0f, 1.0f, 1.0f, 1.0f};
	private boolean collidable = true;

	public FlyingObstacle(Texture texture, int width, int height, int x, int y, int type) {
		this.texture = texture;

		randomgenerator = new Random();
		this.width = width;
		this.height = height;
		mapx = x;
		screenx = x;
		mapy = y;
		motionType = type;
		// type 1: moving obstacle that drifts down and sideways
		if(type == 1) {
			y_velocity = 2;
			// Copied at creation, so later changes to FlyingRenderer.difficulty leave this
			// obstacle alone. It is the percent chance of the faster sideways speed, e.g.
			// difficulty 30 gives speed 2 to about 30 of 100 obstacles.
			changeVelocity = FlyingRenderer.difficulty;
			if(randomgenerator.nextInt(100) < changeVelocity) {
				x_velocity = 2;
			}
			else {
				x_velocity = 1;
			}
			colors = new float[] {randomgenerator.nextFloat(), randomgenerator.nextFloat(), randomgenerator.nextFloat(), 1};
		}
	}

	public void move() {
		if(motionType == 1) {
			mapx += x_velocity;
			screenx = mapx;
			// Bounds are checked after moving, so mapx can pass mViewWidth - width by up to one
			// step before the velocity turns negative.
			if(mapx > FlyingRenderer.mViewWidth - width) {
				x_velocity = -Math.abs(x_velocity);
			}
			else if(mapx < 0) {
				x_velocity = Math.abs(x_velocity);
			}
			else if(randomgenerator.nextInt(100) < changeVelocity) {
				if(randomgenerator.nextInt(100) < 1) {
					x_velocity = -x_velocity;
				}
			}
			mapy += y_velocity;
		}
	}

	public Texture getTexture() { return texture; }
	public float[] getColors() { return colors; }
	public int getImageId() { return imageId; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getMapX() { return mapx; }
	public int getMapY() { return mapy; }
	public int getScreenX() { return screenx; }
	public int getScreenY() { return screeny; }

	public void setMapX(int i) { mapx = i; }
	public void setMapY(int i) { mapy = i; }
	
	public void setScreenX(int i) { screenx = i; }
	public void setScreenY(int i) { screeny = i; }
	public boolean isCollidable() { return collidable; }
	public void setCollidable(boolean b) { collidable = b; }
}
