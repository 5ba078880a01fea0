package com.sollerex.dragon;

/**
 * An obstacle that is just a tree.
 */
public class BattleObstacle_Tree extends BattleObstacle {

	/**
	 * Constructor
	 * @param x_coord - x
	 * @param y_coord - y
	 * @param width - width/height
	 * @param texture - texture
	 */
	public BattleObstacle_Tree(double x_coord, double y_coord, double width, int texture) {
		super(x_coord, y_coord, width, texture);
		rotation_increment = 0;
		// Only the middle of the tree blocks, e.g. width 4 gives radius 1.
		collisionRadius = width/4;
	}
}
