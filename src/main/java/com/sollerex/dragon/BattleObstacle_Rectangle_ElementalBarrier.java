package com.sollerex.dragon;

/**
 * This class is used for dragon barriers.
 */
public class BattleObstacle_Rectangle_ElementalBarrier extends BattleObstacle_Rectangle {
	
	/**
	 * The texture of the sparks that appear when dragon collides.
	 */
	protected int sparkTexture;
	
	/**
	 * The colors of the barrier when it is created.
	 */
	protected float[] initialColors;
	
	/**
	 * The element of this barrier. Only dragons of this element will be able to pass through.
	 */
	protected int element;
	
	/**
	 * Counts how much the barrier has faded once the correct dragon collides with it. 
	 */
	protected int fading = 0;
	
	/**
	 * Constructor
	 * @param x - X coordinate.
	 * @param y - Y coordinate.
	 * @param width - width.
	 * @param height - height.
	 * @param rotationDegrees - rotation.
	 * @param element - element.
	 * @param whichObstacleTexture - the texture of the actual barrier.
	 */
	public BattleObstacle_Rectangle_ElementalBarrier(double x, double y,
			double width, double height, double rotationDegrees, int element, int whichObstacleTexture) {
		super(x, y, width, height, rotationDegrees, 
				new float[]{1, 1, 1, 1}, //colors
				whichObstacleTexture);
		this.element = element;
		necessaryTextures.add(13);
	}
	
	public void move() {
		super.move();
		// 0 means not fading; onCollide starts the fade by setting 1.
		if (fading > 0) { //Only executes as long as the fading variable is set.
			fading++;
			for (int i = 0; i < colors.length; i++) {
				// Linear fade from the colors at contact, e.g. at frame 30 each channel is half
				// its initial value.
				colors[i] = initialColors[i] - fading/60f*initialColors[i]; //Gradually fade out.
			}
			// At 60 every channel is 0, so the barrier is removed from the obstacle list.
			if (fading >= 60) { //Finishes fading after 60 frames.
				BattleRenderer.battleObstaclesList.remove(this);
			}
		}
	}
	
	public void onCollide(BattleCreature creature) {
		// A creature of the matching element passes through with sparks and is not pushed back.
		if (creature.getBestElement() == element) {
			BattleEffect_Minor_Spark sparks = new BattleEffect_Minor_Spark(creature.getWidth()/4f, 0d, 3);
			// A random offset of 0 to 59 degrees turns all six sparks, which are spaced 60 degrees
			// apart.
			int angle = randomgenerator.nextInt(60);
			sparks.addToMinorList();
			for (int i = 0; i < 6; i++) {
				sparks.addSpark((float)x_coord, (float)y_coord, i*60+angle, 
						(float)(0.025f*Math.abs(Math.cos(Math.toRadians(i*60+angle)))+0.025f));
			}
			this.setCollideable(false);
			fading = 1;
			// Copied so move() fades from these values while writing into colors.
			initialColors = colors.clone();
		} else {
			super.onCollide(creature);
		}
	}
}
