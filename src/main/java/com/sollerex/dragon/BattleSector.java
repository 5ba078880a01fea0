package com.sollerex.dragon;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class represents a portion of the map. It is used to calculate collision detection.
 */
public class BattleSector {
	
	/**
	 * The center coordinates of this sector.
	 */
	private double[] centerCoords = new double[2];
	
	/**
	 * The position of this sector on the grid.
	 */
	private int[] gridPosition = new int[2];
	
	/**
	 * Bounding sectors of this sector.
	 */
	private BattleSector[] boundingSector = new BattleSector[9];
	
	/**
	 * an ArrayList of obstacles in this sector.
	 */
	private CopyOnWriteArrayList<BattleObstacle> obstaclesList = new CopyOnWriteArrayList<BattleObstacle>();
	
	/**
	 * A list of all obstacles including those in bounding sectors.
	 */
	private CopyOnWriteArrayList<BattleObstacle> combinedObstaclesList = new CopyOnWriteArrayList<BattleObstacle>();
	
	/**
	 * Constructor
	 */
	public BattleSector() {
		obstaclesList = new CopyOnWriteArrayList<BattleObstacle>();
		combinedObstaclesList = new CopyOnWriteArrayList<BattleObstacle>();
		// Slot 0 is always this sector; slots 1 to 8 hold neighbours.
		boundingSector[0] = this;
	}
	
	/**
	 * Populates combinedObstaclesList with obstaclesList and all obstacles from bounding sectors.
	 */
	public void createCombinedObstacleList() {
		// The list is not cleared first, so calling this twice adds this sector's obstacles again.
		// Every neighbour slot must be set before the call.
		combinedObstaclesList.addAll(obstaclesList);
		for (int i = 1; i < boundingSector.length; i++) {
			for (BattleObstacle obstacle : boundingSector[i].getObstacles()) {
				// Skips obstacles already present, so one that spans several neighbouring sectors
				// is listed once.
				if (!combinedObstaclesList.contains(obstacle)) {
					combinedObstaclesList.add(obstacle);
				}
			}
		}
	}
	
	/**
	 * Sets the bounding sector at this position.
	 * 0 is this.
	 * @param position - position of bounding sector.
	 * @param sector - the sector
	 */
	public void setBoundingSector(int position, BattleSector sector) {
		boundingSector[position] = sector;
	}
	
	/**
	 * Gets the bounding sector at this position.
	 * @param position
	 * @return sector
	 */
	public BattleSector getBoundingSector(int position) {
		return boundingSector[position];
	}
	
	/**
	 * Gets a grid of all the sectors around the current sector.
	 * @param radius - the radius to consider.
	 * @return the grid
	 */
	public BattleSector[][] getBoundingSectors(int radius) {
		// A square of side 2*radius+1, e.g. radius 1 gives 3 by 3 with this sector in the middle.
		int[] dimensions = {radius*2 + 1, radius*2 + 1};
		BattleSector[][] sectors = new BattleSector[dimensions[0]][dimensions[1]];
		for (int i = 0; i < sectors.length; i++) {
			for (int j = 0; j < sectors[i].length; j++) {
				// Wraps across map edges. Adding the column count first keeps the index
				// non-negative, e.g. column 0, radius 1, 10 columns: (0-1+10+0)%10 = 9. Needs
				// setGridPosition first and a radius no larger than the grid.
				sectors[i][j] = BattleRenderer.sector[(gridPosition[0] - radius + BattleRenderer.SECTOR_COLUMNS + i)%BattleRenderer.SECTOR_COLUMNS][(gridPosition[1] - radius + BattleRenderer.SECTOR_ROWS + j)%BattleRenderer.SECTOR_ROWS];
			}
		}
		return sectors;
	}
	
	/**
	 * Adds an obstacle to this sector.
	 * @param obstacle - obstacle to add
	 */
	public void addObstacle(BattleObstacle obstacle) {
		obstaclesList.add(obstacle);
	}
	
	/**
	 * Returns the list of obstacles in this sector.
	 * @return the list
	 */
	public CopyOnWriteArrayList<BattleObstacle> getObstacles() {
		// Returns the live list, not a copy. Iterating it sees a snapshot even while obstacles are
		// added.
		return obstaclesList;
	}
	
	/**
	 * Returns the combined list of obstacles in this sector and all bounding sectors.
	 * @return the list
	 */
	public CopyOnWriteArrayList<BattleObstacle> getCombinedObstacles() {
		return combinedObstaclesList;
	}
	
	/**
	 * Adds an obstacle to combinedObstaclesList.
	 * @param obstacle - obstacle to add
	 */
	public void addCombinedObstacle(BattleObstacle obstacle) {
		combinedObstaclesList.add(obstacle);
	}
	
	/**
	 * Sets the center coordinates of this sector.
	 * @param c - center coordinates
	 */
	public void setCenterCoords(double[] c) {
		// The array is stored by reference, not copied.
		centerCoords = c;
	}
	
	/**
	 * Gets the center coordinates of this sector.
	 * @return the center coordinates
	 */
	public double[] getCenterCoords() {
		return centerCoords;
	}
	
	/**
	 * Sets the position of this sector on the grid.
	 * @param x - x
	 * @param y - y
	 */
	public void setGridPosition(int x, int y) {
		gridPosition = new int[]{x, y};
	}
}
