/*
 * Models one cell of a grid puzzle in which charges spread from source tiles through neighbours
 * whose open sides face each other. reset() builds a tile's state from its type code: types 0–5
 * are sources carrying charge 0–5, 6 and 14 are closed empty cells, 7–12 are touchable straight
 * and corner pieces, and 13 is an obstacle. Neighbours are wired with setAdjacentTile, then
 * transmitCharge recursively pushes a source's charge outward. move() then tints every charged
 * non-source tile. Charge 6 stands for "no charge".
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class PuzzleTile {
	private int tileType, rotation_degrees, textureNumber;
	/**
	 * Starts neutral (charge 6, magnitude 0); reset() replaces this array, and a tile fed by
	 * transmitCharge gets a new array.
	 */
	private int[] currentChargeAndMagnitude = {6, 0}; // {charge, magnitude}
	private PuzzleTile[] adjacentTile = new PuzzleTile[4];
	private PuzzleTile chargeSourceTile;
	private int[] gridLocation;
	/**
	 * Entry c turns true once the charge arrived through side c, so transmitCharge never sends it
	 * back out of that side.
	 */
	private boolean[] receivingFrom; // corresponds with adjacentTile
	private boolean[] connectedDirections; // indexed by direction, (d + 2) % 4 is the opposite side
	private float[] colors = {1, 1, 1, 1};
	private boolean touchable, isSource = false;
	
	public PuzzleTile(int tileType, int[] gridLocation) {
		this.tileType = tileType;
		this.gridLocation = gridLocation;
		reset();
	}

	public void move() 
	{
		// Sources keep their own colour; a fed tile takes the row of Element.COLORS for its
		// charge, e.g. charge 2 reads row 2, scaled from 0–255 down to 0–1.
		if(currentChargeAndMagnitude[1] > 0 && !isSource)
		{
			colors[0] = Element.COLORS[currentChargeAndMagnitude[0]][0]/255f;
			colors[1] = Element.COLORS[currentChargeAndMagnitude[0]][1]/255f;
			colors[2] = Element.COLORS[currentChargeAndMagnitude[0]][2]/255f;
		}
		colors[3] = 1;
	}
	
	public void reset()
	{
		// Rebuilds per-tile state so propagation can be run again from scratch; chargeSourceTile
		// defaults to the tile itself.
		colors = new float[] {1, 1, 1, 1};
		currentChargeAndMagnitude = new int[]{6, 0};
		receivingFrom = new boolean[4];
		chargeSourceTile = this;
		switch(tileType)
		{
		// charge sources
		case 0: {
			touchable = false;
			connectedDirections = new boolean[] {true, true, true, true};
			textureNumber = 0;
			// Source type n carries charge n with magnitude 1, which is what lets transmitCharge
			// start from it.
			currentChargeAndMagnitude = new int[] {0, 1};
			chargeSourceTile = this;
			isSource = true;
		} break;
		case 1: {
			touchable = false;
			connectedDirections = new boolean[] {true, true, true, true};
			textureNumber = 1;
			currentChargeAndMagnitude = new int[] {1, 1};
			chargeSourceTile = this;
			isSource = true;
		} break;
		case 2: {
			touchable = false;
			connectedDirections = new boolean[] {true, true, true, true};
			textureNumber = 2;
			currentChargeAndMagnitude = new int[] {2, 1};
			chargeSourceTile = this;
			isSource = true;
		} break;
		case 3: {
			touchable = false;
			connectedDirections = new boolean[] {true, true, true, true};
			textureNumber = 3;
			currentChargeAndMagnitude = new int[] {3, 1};
			chargeSourceTile = this;
			isSource = true;
		} break;
		case 4: {
			touchable = false;
			connectedDirections = new boolean[] {true, true, true, true};
			textureNumber = 4;
			currentChargeAndMagnitude = new int[] {4, 1};
			chargeSourceTile = this;
			isSource = true;
		} break;
		case 5: {
			touchable = false;
			connectedDirections = new boolean[] {true, true, true, true};
			textureNumber = 5;
			currentChargeAndMagnitude = new int[] {5, 1};
			chargeSourceTile = this;
			isSource = true;
		} break;
		case 6: {
			touchable = false;
			connectedDirections = new boolean[4];
			textureNumber = 6;
		} break;
		// straight pieces
		case 7: {
			// Touchable pieces begin with a pale yellow tint until a charge recolours them in
			// move().
			colors = new float[]{1, 1, 0.75f, 1};
			touchable = true;
			connectedDirections = new boolean[4];
			// Sides 1 and 3 open with texture 8 unrotated; case 8 reuses texture 8 turned 90
			// degrees for sides 0 and 2.
			connectedDirections[1] = true;
			connectedDirections[3] = true;
			textureNumber = 8;
		} break;
		case 8: {
			colors = new float[]{1, 1, 0.75f, 1};
			touchable = true;
			connectedDirections = new boolean[4];
			connectedDirections[0] = true;
			connectedDirections[2] = true;
			textureNumber = 8;
			rotation_degrees = 90;
		} break;
		// corner pieces
		case 9: {
			colors = new float[]{1, 1, 0.75f, 1};
			touchable = true;
			connectedDirections = new boolean[4];
			connectedDirections[0] = true;
			connectedDirections[1] = true;
			textureNumber = 9;
		} break;
		case 10: {
			colors = new float[]{1, 1, 0.75f, 1};
			touchable = true;
			connectedDirections = new boolean[4];
			connectedDirections[0] = true;
			connectedDirections[3] = true;
			textureNumber = 9;
			rotation_degrees = 90;
		} break;
		case 11: {
			colors = new float[]{1, 1, 0.75f, 1};
			touchable = true;
			connectedDirections = new boolean[4];
			connectedDirections[1] = true;
			connectedDirections[2] = true;
			textureNumber = 9;
			rotation_degrees = 270;
		} break;
		case 12: {
			colors = new float[]{1, 1, 0.75f, 1};
			touchable = true;
			connectedDirections = new boolean[4];
			connectedDirections[2] = true;
			connectedDirections[3] = true;
			textureNumber = 9;
			rotation_degrees = 180;
		} break;
		// obstacle
		case 13: {
			touchable = false;
			connectedDirections = new boolean[] {true, true, true, true};
			// Open on all sides so neighbours pass the facing-side check and reach it, but it
			// never accepts a charge.
			receivingFrom = new boolean[] {true, true, true, true}; 
			textureNumber = 11;
		} break;
		case 14: {
			touchable = false;
			connectedDirections = new boolean[4];
			textureNumber = 6;
		} break;
		}
	}
	
	public void startSlideAnimation(int diffX, int diffY)
	{
		
	}
	
	public boolean transmitCharge()
	{
		// An obstacle returns true; any other tile returns true only if some neighbour's recursive
		// call did. So success only comes back along paths that end at an obstacle, e.g. source →
		// straight → obstacle gives true at each step.
		boolean transmit = true;
		boolean successful = false;
		if(tileType != 13) // obstacles don't transmit the charge further
		{
			// Neutral or zero-magnitude tiles have nothing to pass on.
			if(currentChargeAndMagnitude[0] != 6 && currentChargeAndMagnitude[1] > 0)
			{
				for(int c = 0; c < connectedDirections.length; c++)
				{
					if(connectedDirections[c] && !receivingFrom[c])
					{						
						PuzzleTile tile = adjacentTile[c]; 
						if(tile != null)
						{
							// The neighbour must be open on the facing side (c + 2) % 4, be
							// neutral or already hold the same charge, and not already belong to
							// this source; the last test stops the recursion from looping back
							// along its own path.
							if(tile.getConnectedDirections()[(c + 2)%4] && 
									(tile.getCurrentChargeAndMagnitude()[0] == 6 || 
									tile.getCurrentChargeAndMagnitude()[0] == currentChargeAndMagnitude[0]) 
									&& !chargeSourceTile.equals(tile.getChargeSourceTile()))
							{
								// Obstacles do not receive charges
								if(tile.getTileType() != 13)
								{
									// increment the magnitude of the receiving tile and set its
									// charge to the same charge as the transmitting tile
									tile.setCurrentChargeAndMagnitude(new int[]
											{currentChargeAndMagnitude[0], tile.getCurrentChargeAndMagnitude()[1] + 1});
									// Marks the side it came in on, which is the opposite of side
									// c, so the receiver won't send it back.
									tile.setReceiving((c + 2)%4, true);
									tile.setChargeSourceTile(chargeSourceTile);
								}
								if(tile.transmitCharge())
									successful = true;
							}
						}
					}
				}
			}
			if(!successful)
				transmit = false;
		}
		return transmit;
	}
	
	/**
	 * Sets up the model-view matrix at scene depth, scaled by widthHeight / 2 per unit, for the
	 * caller to draw the tile geometry into.
	 */
	public void draw(GL10 gl, float widthHeight)
	{
		// move to origin
		gl.glLoadIdentity();
		// move relative to camera
		gl.glTranslatef(0f, 0f, PuzzleRenderer.SCENE_DISTANCE_FROM_VIEWPORT);
		// half size
		gl.glScalef(0.5f, 0.5f, 1f);
		// scale
		gl.glScalef(widthHeight, widthHeight, 1f);
	}
	
	public int getTextureNumber() {
		return textureNumber;
	}
	public int getRotationDegrees() {
		return rotation_degrees;
	}

	public int getTileType() {
		return tileType;
	}

	public boolean isTouchable() {
		return touchable;
	}

	/**
	 * A touch only succeeds on touchable piece types (7–12).
	 */
	public boolean touch()
	{
		return isTouchable();
	}
	
	public int getX() {
		return gridLocation[0];
	}
	public int getY() {
		return gridLocation[1];
	}

	public void setGridLocation(int[] grid) {
		gridLocation = grid;
	}
	
	/**
	 * Direction is 0–3; side d faces side (d + 2) % 4 on the neighbour.
	 */
	public void setAdjacentTile(int direction, PuzzleTile tile)
	{
		adjacentTile[direction] = tile;
	}
	
	public PuzzleTile getAdjacentTile(int direction)
	{
		return adjacentTile[direction];
	}

	/**
	 * Returns the live array, so callers share its state with this tile.
	 */
	public int[] getCurrentChargeAndMagnitude() {
		return currentChargeAndMagnitude;
	}
	
	public void setCurrentChargeAndMagnitude(int[] chargeAndMagnitude) {
		currentChargeAndMagnitude = chargeAndMagnitude;
	}

	public void setChargeSourceTile(PuzzleTile chargeSourceTile) {
		this.chargeSourceTile = chargeSourceTile;
	}

	public PuzzleTile getChargeSourceTile() {
		return chargeSourceTile;
	}

	public void setReceiving(int direction, boolean set) {
		receivingFrom[direction] = set;
	}

	public float[] getColors() {
		return colors;
	}

	public void setColor(int i, float f) {
		colors[i] = f;
	}

	public boolean isSource() {
		return isSource;
	}

	public boolean[] getConnectedDirections() {
		return connectedDirections;
	}
}
