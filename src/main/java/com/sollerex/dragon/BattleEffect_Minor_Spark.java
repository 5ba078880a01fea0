/*
 * Simulates and draws a burst of up to 35 sparks that share one texture, scale and rotation.
 * addSpark fills the next slot of the parallel per-spark arrays and picks its colour from the
 * spark type. Each move() call pushes every live spark along its angle and decays its speed and
 * RGBA. The effect is marked finished once at least one spark exists and all have faded out.
 * draw() places each live spark relative to the player's view, shifting it across the map edge
 * when the player and spark sit near opposite edges.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_Minor_Spark extends BattleEffect {
	/**
	 * Lists texture 13, the same texture the constructor assigns to textureNumber.
	 */
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{13}});
	/**
	 * Count of slots in use; slots 0 to number_of_sparks-1 hold live or faded sparks, and the
	 * arrays below are sized for at most 35 of them.
	 */
	private int number_of_sparks = 0;
	private float spark_x[] = new float[35];
	private float spark_y[] = new float[35];
	private float spark_speed[] = new float[35];
	/**
	 * Angles are in degrees and are converted with Math.toRadians when used.
	 */
	private double spark_angle[] = new double[35];
	/** Spark colors is in the [spark][component] form for the drawing of red, green, blue, and alpha components (each represented 
	 * by a float from 1 <--> 0). */
	private float[][] spark_colors = new float[35][4];
	private boolean toDraw[] = new boolean[35];		// Any spark which has an alpha less than 0.01 is not drawn and is to be "deleted."
	// Each value corresponds to the spark's current x-and-y coordinates, velocity, angle, RGBA, and whether the spark has been deleted.
	private int spark_type;
	/**
	 * Rebuilt on every move() call; it stays true only if no spark was still drawn during that
	 * pass.
	 */
	private boolean finished_check;

	public BattleEffect_Minor_Spark(float coordinate_width, double rotation_angle, int spark_color_type) {
		super();
		width = coordinate_width;
		rotation_degrees = (float) rotation_angle;
		// Every spark uses half the effect width as its x and y scale, so the quad keeps its
		// aspect ratio.
		scale_factor_x = width / 2;
		scale_factor_y = scale_factor_x;
		spark_type = spark_color_type;
		textureNumber = 13;
	}
	
	@Override
	public void move() {
		finished_check = true;
		for (int n = 0; n < number_of_sparks; n++) {
			if (toDraw[n]) {
				finished_check = false;
				// Speed shrinks by 8% per move, so a spark travels at most about 12.5 times its
				// starting speed in total (1 / (1 - 0.92)).
				spark_x[n] += Math.cos(Math.toRadians(spark_angle[n])) * spark_speed[n];
				spark_y[n] += Math.sin(Math.toRadians(spark_angle[n])) * spark_speed[n];
				spark_speed[n] *= 0.92;
				// All four channels decay together, so a spark darkens as it turns transparent.
				// Starting from alpha 1, 0.95^90 is about 0.0099, so a spark stops being drawn
				// after about 90 moves.
				spark_colors[n][0] *= 0.95;
				spark_colors[n][1] *= 0.95;
				spark_colors[n][2] *= 0.95;
				spark_colors[n][3] *= 0.95;
				if (spark_colors[n][3] <= 0.01) toDraw[n] = false;
			}
		}
		// The count check keeps a burst with no sparks yet from finishing on its first move.
		if (number_of_sparks > 0 && finished_check) finished = true;
	}
	
	@Override
	public void draw(GL10 gl) {
		for (int n = 0; n < number_of_sparks; n++) {
			if (toDraw[n]) {
				// Each spark starts from identity and then applies the player's screen offset and
				// inverse rotation, so sparks are drawn in view space.
				gl.glLoadIdentity();
				gl.glColor4f(spark_colors[n][0], spark_colors[n][1], spark_colors[n][2], spark_colors[n][3]);
				gl.glTranslatef(0, BattleRenderer.PLAYER_Y_OFFSET, 0);
				gl.glRotatef((float) (360 - BattleRenderer.player.getRotation()), 0, 0, 1);
				x_distance = Math.abs(BattleRenderer.player.getXCoord() - spark_x[n]);
				y_distance = Math.abs(BattleRenderer.player.getYCoord() - spark_y[n]);
				player_x_sign = Math.signum(BattleRenderer.player.getXCoord());
				cross_wrap_x_translate = player_x_sign * (BattleRenderer.MAP_SIZE / 2f - Math.abs(BattleRenderer.player.getXCoord())) + player_x_sign * (BattleRenderer.MAP_SIZE / 2f - Math.abs(spark_x[n]));
				// This is 1 when the spark and player are at least MAP_SIZE - 5 apart on this
				// axis, and 0 otherwise.
				cross_wrap_x_determiner = (int) (x_distance / (BattleRenderer.MAP_SIZE - 5f));
				// With determiner 0 this is just spark minus player. With 1, that difference
				// cancels and only the wrap translate remains. For example, if MAP_SIZE were 100,
				// player x 48 and spark x -49, the distance 97 gives determiner 1 and a translate
				// of 2 + 1 = 3 across the edge.
				final_x_translate = spark_x[n] - BattleRenderer.player.getXCoord() + cross_wrap_x_determiner * (BattleRenderer.player.getXCoord() - spark_x[n] + cross_wrap_x_translate);
				player_y_sign = Math.signum(BattleRenderer.player.getYCoord());
				cross_wrap_y_translate = player_y_sign * (BattleRenderer.MAP_SIZE / 2f - Math.abs(BattleRenderer.player.getYCoord())) + player_y_sign * (BattleRenderer.MAP_SIZE / 2f - Math.abs(spark_y[n]));
				cross_wrap_y_determiner = (int) (y_distance / (BattleRenderer.MAP_SIZE - 5f));
				final_y_translate = spark_y[n] - BattleRenderer.player.getYCoord() + cross_wrap_y_determiner * (BattleRenderer.player.getYCoord() - spark_y[n] + cross_wrap_y_translate);
				gl.glTranslatef((float) final_x_translate, (float) final_y_translate, -4);
				gl.glRotatef(rotation_degrees, 0, 0, 1);
			    gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
			    gl.glScalef(scale_factor_x, scale_factor_y, 1f);
				quad.draw(gl);
			}
		}
	}
	
	/** Adds a new spark to be drawn */
	public void addSpark(float sparkX, float sparkY, float sparkAngle, float sparkSpeed) {
		x_coord = sparkX; y_coord = sparkY;
		number_of_sparks++;
		// Calling this more than 35 times indexes past the fixed arrays.
		toDraw[number_of_sparks - 1] = true;
		spark_x[number_of_sparks - 1] = sparkX;
		spark_y[number_of_sparks - 1] = sparkY;
		spark_angle[number_of_sparks - 1] = sparkAngle;
		spark_speed[number_of_sparks - 1] = sparkSpeed;
		if (spark_type == 0) {			// Reddish-to-yellowish sparks. 
			spark_colors[number_of_sparks - 1][0] = 1;
			// nextInt(101) / 100 gives green from 0.00 to 1.00 in steps of 0.01, so with full red
			// the hue runs from red to yellow.
			spark_colors[number_of_sparks - 1][1] = (float) (randomgenerator.nextInt(101) / 100d);
			spark_colors[number_of_sparks - 1][2] = 0;
			spark_colors[number_of_sparks - 1][3] = 1;
		}
		else if (spark_type == 1) {		// Pure yellow sparks. 
			spark_colors[number_of_sparks - 1][0] = 1;
			spark_colors[number_of_sparks - 1][1] = 1;
			spark_colors[number_of_sparks - 1][2] = 0;
			spark_colors[number_of_sparks - 1][3] = 1;
		}
		else if (spark_type == 2) {		// Greenish sparks.
			spark_colors[number_of_sparks - 1][0] = 0;
			// nextInt(50) / 100 yields 0.00 to 0.49, so green lies from 0.50 to 0.99.
			spark_colors[number_of_sparks - 1][1] = 0.5f + (float) (randomgenerator.nextInt(50) / 100d);
			spark_colors[number_of_sparks - 1][2] = 0;
			spark_colors[number_of_sparks - 1][3] = 1;
		}
		else if (spark_type == 3) {		// Greenish-to-cyan sparks.
			spark_colors[number_of_sparks - 1][0] = 0;
			spark_colors[number_of_sparks - 1][1] = 0.5f + (float) (randomgenerator.nextInt(50) / 100d);
			spark_colors[number_of_sparks - 1][2] = 0.5f + (float) (randomgenerator.nextInt(50) / 100d);
			spark_colors[number_of_sparks - 1][3] = 1;
		}
		else {
			// Any type other than 0 to 3 falls through to white.
			spark_colors[number_of_sparks - 1][0] = 1;			// White sparks.
			spark_colors[number_of_sparks - 1][1] = 1;
			spark_colors[number_of_sparks - 1][2] = 1;
			spark_colors[number_of_sparks - 1][3] = 1;
		}
	}
}
