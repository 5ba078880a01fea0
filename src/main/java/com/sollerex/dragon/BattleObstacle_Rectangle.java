/*
 * Builds and draws a tiled, textured border around a rotatable rectangular obstacle, pushes
 * overlapping creatures back out of it, and offers corner waypoints for steering around it. The
 * main constructor marks which border tiles exist on each side, clears tiles under drawn corners
 * and any caller-given gaps, counts what is left, and fills vertex, index and texture arrays in
 * one clockwise pass: left, top-left, top, top-right, right, bottom-right, bottom, bottom-left.
 * These arrays are copied once into direct buffers that additionalDraw hands to GL10. The other
 * constructors only fill in defaults and delegate. collisionDetect reports overlap, onCollide
 * resolves it, and both read the shared position, size and rotation.
 */
package com.sollerex.dragon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class BattleObstacle_Rectangle extends BattleObstacle {

	/**
	 * RGBA tint set with glColor4f before the border mesh is drawn; defaults to opaque white.
	 * Constructors that take border colors copy four entries into this array instead of keeping
	 * the caller's array.
	 */
	protected float[] borderColors = {1.0f, 1.0f, 1.0f, 1.0f};

	/**
	 * Scratch values for onCollide, overwritten on every call and carrying no meaning between
	 * calls.
	 */
	private double angle1, angle2, focus_x, focus_y, focus_x2, focus_y2;

	/**
	 * Size of one border tile in obstacle units. Each side quad and corner quad is one tile,
	 * centred on the rectangle's edge, and a side has (int)(length / tile) + 1 tiles.
	 */
	private float borderTileWidth = 1f;
	private float borderTileHeight = 1f;

	/**
	 * More onCollide scratch: centre-to-creature distance, its angle in degrees, and the creature
	 * radius used for pushing.
	 */
	private double distance, collision_angle, creature_collision_radius;

	/**
	 * Per-side flags indexed 0 left, 1 right, 2 top, 3 bottom; at least four entries are read. The
	 * caller's array is kept as is.
	 */
	protected final boolean[] drawBorders;
	/**
	 * Per-corner codes indexed 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. 0 draws
	 * nothing, 1 and 2 pick a texture strip, and 2 also offsets the quad. Any other nonzero code
	 * still adds a quad but leaves its texture coordinates at zero.
	 */
	protected final int[] drawCorners;

	/**
	 * One row per side in the same order as drawBorders; 1 means draw that tile and 0 means skip
	 * it. Each row has (int) max(width, height) + 1 slots.
	 */
	private final int[][] drawBorderPiece;

	/**
	 * onCollide scratch: the creature's offset projected on one axis, and how far it is then
	 * moved.
	 */
	private double height_distance, width_distance, width_adjustment, height_adjustment;

	//used counters
	private int i;

	//vertices used to draw
	private float vertices[];

	//order to draw the vertices
	private short indices[];

	//texture coords for drawHitbox
	private float texture[];

	/**
	 * Filled once in the constructor and read by additionalDraw; each is rewound to position 0 so
	 * GL reads from the first element.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ShortBuffer indexBuffer;

	//main constructor, with optional border gaps included
	public BattleObstacle_Rectangle(double x, double y, double width, double height, double rotation_degrees,
			float[] colors, int whichTexture, boolean[] borders, int whichBorderTexture, int[] corners,
			int whichCornerTexture, int whichCornerTexture2, int[][] borderGaps) {

		// The fill texture goes to the superclass. The border and corner indices below are looked
		// up in BattleRenderer.OBSTACLE even when nothing is drawn, so they must be valid there;
		// the delegating constructors pass 0.
		super(x, y, width, height, whichTexture);

		drawBorders = borders;

		drawCorners = corners;

		borderTextureNumber = BattleRenderer.OBSTACLE[whichBorderTexture];

		cornerTextureNumber[0] = BattleRenderer.OBSTACLE[whichCornerTexture];

		cornerTextureNumber[1] = BattleRenderer.OBSTACLE[whichCornerTexture2];

		// Copied element by element, so colors needs at least four entries.
		this.colors[0] = colors[0];
		this.colors[1] = colors[1];
		this.colors[2] = colors[2];
		this.colors[3] = colors[3];

		// Set after super, so the collision and waypoint code sees the caller's rotation.
		this.rotation_degrees = rotation_degrees;

		//temporary border piece draw array
		int[][] tempdrawBorderPiece = new int[4][(int) Math.max(width, height) + 1]; //0 = left, 1 = right, 2 = top, 3 = bottom

		// This local i shadows the field i, so the loops in this constructor leave the field
		// unchanged.
		int i;

		//set all border pieces to exist
		for(i = 0; i < 4; i++) {
			// Start with every tile present; corners and gaps then clear entries.
			for(int j = 0; j < tempdrawBorderPiece[i].length; j++) {
				tempdrawBorderPiece[i][j] = 1;
			}
		}

		//remove drawing border pieces where corners are drawn
		if(drawCorners[0] != 0) { //top left
			// The sides run clockwise: left goes bottom to top, top goes left to right, right goes
			// top to bottom, and bottom goes right to left. A corner therefore clears the last
			// tile of the side before it and tile 0 of the side after it. For example, with height
			// 2 and tile 1, left has tiles 0 to 2, and top-left clears left[2] and top[0].
			tempdrawBorderPiece[0][(int) height] = 0;
			tempdrawBorderPiece[2][0] = 0;
		}
		if(drawCorners[1] != 0) { //top right
			tempdrawBorderPiece[2][(int) width] = 0;
			tempdrawBorderPiece[1][0] = 0;
		}
		if(drawCorners[2] != 0) { //bottom right
			tempdrawBorderPiece[1][(int) height] = 0;
			tempdrawBorderPiece[3][0] = 0;
		}
		if(drawCorners[3] != 0) { //bottom left
			tempdrawBorderPiece[3][(int) width] = 0;
			tempdrawBorderPiece[0][0] = 0;
		}

		//remove drawing pieces specified in borderGaps
		int start = 0;
		// Row i of borderGaps applies to side i. Its entries are read as inclusive start/end
		// pairs, so {{}, {}, {1, 2}} removes top tiles 1 and 2. A trailing unpaired entry only
		// sets start, and rows may be shorter than four.
		for(i = 0; i < borderGaps.length; i++) {
			for(int j = 0; j < borderGaps[i].length; j++) {
				if(j % 2 == 0) {
					start = borderGaps[i][j];
				} else {
					int end = borderGaps[i][j];
					for(int k = start; k <= end; k++) {
						// A negative start is clamped to tile 0.
						if(k < 0) { k = 0; };
						// An end past the row stops the gap at the last slot instead of throwing.
						if(k >= tempdrawBorderPiece[i].length) { break; };
						tempdrawBorderPiece[i][k] = 0;
					}
				}
			}
		}

		// From here on only drawBorderPiece is used.
		drawBorderPiece = tempdrawBorderPiece;

		/*
		 * counts how many border pieces to draw
		 * 
		 * so that when it comes to drawing those pieces,
		 * their position can be hard coded and the vertices
		 * don't need to be dynamically generated again
		 */
		int totalBorderPiecesToDraw = 0;

		// This count sizes the arrays below. It must match exactly the number of quads the drawing
		// passes write, so it uses the same flags and the same loop bounds as those passes.
		for(int b = 0; b < 4; b++) {
			if(drawBorders[b] == true) { //side bordering
				int length = 0;

				if(b == 0 || b == 1) {
					// With the default tile size of 1 this is (int) height + 1, which is never
					// more than the row length of (int) max(width, height) + 1.
					length = (int) ((height / borderTileHeight) + 1);
				} else if(b == 2 || b == 3) {
					length = (int) ((width / borderTileWidth) + 1);
				}

				for(i = 0; i < length; i++) {
					if(drawBorderPiece[b][i] != 0) {
						totalBorderPiecesToDraw++;
					}
				}
			}
			if(drawCorners[b] != 0) { //corner
				totalBorderPiecesToDraw++;
			}
		}

		// Each quad takes 4 vertices × 3 floats, 2 triangles × 3 indices and 4 × 2 texture
		// coordinates.
		vertices = new float[totalBorderPiecesToDraw * 12];
		indices = new short[totalBorderPiecesToDraw * 6];
		texture = new float[totalBorderPiecesToDraw * 8];

		// vertexCounter, iCounter and tCounter are write positions in the three arrays. index is
		// the first vertex number of the current quad; it is a short, matching the
		// GL_UNSIGNED_SHORT draw.
		int vertexCounter = 0;
		int iCounter = 0;
		short index = 0;
		int tCounter = 0;

		//************left side drawHitbox************************************
		if(drawBorders[0] == true) { //left
			// Left tiles run bottom to top: tile i is centred at y = -height/2 + i × tile, on the
			// line x = -width/2.
			for(i = 0; i < (int) ((height / borderTileHeight) + 1); i++) { 
				if(drawBorderPiece[0][i] != 0) { //left
					// Corners are written top-left, bottom-left, bottom-right, top-right. For
					// width 4, height 2 and i = 0, x spans -2.5 to -1.5 and y spans -1.5 to -0.5.
					// The texture coordinates below use the strip u 0 to 0.25 and put v = 1 on the
					// outer edge; every side keeps that orientation.
					vertices[vertexCounter] = (float) (-width / 2 - borderTileWidth / 2);
					vertices[vertexCounter + 1] = (float) (-height / 2 + i * borderTileHeight + borderTileHeight / 2);
					vertices[vertexCounter + 2] = 0;
					vertices[vertexCounter + 3] = (float) (-width / 2 - borderTileWidth / 2);
					vertices[vertexCounter + 4] = (float) (-height / 2 + i * borderTileHeight - borderTileHeight / 2);
					vertices[vertexCounter + 5] = 0;
					vertices[vertexCounter + 6] = (float) (-width / 2 + borderTileWidth / 2);
					vertices[vertexCounter + 7] = (float) (-height / 2 + i * borderTileHeight - borderTileHeight / 2);
					vertices[vertexCounter + 8] = 0;
					vertices[vertexCounter + 9] = (float) (-width / 2 + borderTileWidth / 2);
					vertices[vertexCounter + 10] = (float) (-height / 2 + i * borderTileHeight + borderTileHeight / 2);
					vertices[vertexCounter + 11] = 0;
					vertexCounter += 12;

					// Two triangles, (0, 1, 3) and (1, 2, 3), share the diagonal from bottom-left
					// to top-right and cover the quad.
					indices[iCounter] = index;
					indices[iCounter + 1] = (short) (index + 1);
					indices[iCounter + 2] = (short) (index + 3);
					indices[iCounter + 3] = (short) (index + 1);
					indices[iCounter + 4] = (short) (index + 2);
					indices[iCounter + 5] = (short) (index + 3);
					// The next quad's vertices start four further on, because each quad owns four
					// unshared vertices.
					index += 4;
					iCounter += 6;

					//tex coords needed to create the texture
					texture[tCounter] = 0;
					texture[tCounter + 1] = 1;
					texture[tCounter + 2] = 0.25f;
					texture[tCounter + 3] = 1;
					texture[tCounter + 4] = 0.25f;
					texture[tCounter + 5] = 0;
					texture[tCounter + 6] = 0;
					texture[tCounter + 7] = 0;
					tCounter += 8;
				}
			}
		}

		//***************top left corner drawHitbox*********************************
		if(drawCorners[0] != 0) { //top left
			// Code 1 samples u 0.25 to 0.5, code 2 samples u 0.5 to 0.75 and also shifts the quad.
			float cornerAdjust = 0;
			if(drawCorners[0] == 1) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.5f;
				texture[tCounter + 1] = 1;
				texture[tCounter + 2] = 0.5f;
				texture[tCounter + 3] = 0;
				texture[tCounter + 4] = 0.25f;
				texture[tCounter + 5] = 0;
				texture[tCounter + 6] = 0.25f;
				texture[tCounter + 7] = 1;
			} else if(drawCorners[0] == 2) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.75f;
				texture[tCounter + 1] = 1;
				texture[tCounter + 2] = 0.75f;
				texture[tCounter + 3] = 0;
				texture[tCounter + 4] = 0.5f;
				texture[tCounter + 5] = 0;
				texture[tCounter + 6] = 0.5f;
				texture[tCounter + 7] = 1;
				// For code 2 the top-left quad moves a quarter tile left and a quarter tile down
				// (0.25 with the default tile). The other corners apply their own sign pairs
				// below.
				cornerAdjust = borderTileWidth/4F;
			}
			// Texture data is written before the vertices here, but the three arrays have separate
			// counters, so the order does not matter.
			tCounter += 8;

			// Centred on the corner point (-width/2, height/2), minus the code-2 offset.
			vertices[vertexCounter] = (float) (-width / 2 - borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 1] = (float) (height / 2 + borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 2] = 0;
			vertices[vertexCounter + 3] = (float) (-width / 2 - borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 4] = (float) (height / 2 - borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 5] = 0;
			vertices[vertexCounter + 6] = (float) (-width / 2 + borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 7] = (float) (height / 2 - borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 8] = 0;
			vertices[vertexCounter + 9] = (float) (-width / 2 + borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 10] = (float) (height / 2 + borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 11] = 0;
			vertexCounter += 12;

			indices[iCounter] = index;
			indices[iCounter + 1] = (short) (index + 1);
			indices[iCounter + 2] = (short) (index + 3);
			indices[iCounter + 3] = (short) (index + 1);
			indices[iCounter + 4] = (short) (index + 2);
			indices[iCounter + 5] = (short) (index + 3);
			index += 4;
			iCounter += 6;
		}

		//***************top side drawHitbox*******************************
		if(drawBorders[2] == true) {
			// Top tiles run left to right: tile i is centred at x = -width/2 + i × tile, on y =
			// height/2.
			for(i = 0; i < (int) ((width / borderTileWidth) + 1); i++) {
				if(drawBorderPiece[2][i] != 0) {
					vertices[vertexCounter] = (float) (-width / 2 + i * borderTileWidth - borderTileWidth / 2);
					vertices[vertexCounter + 1] = (float) (height / 2 + borderTileHeight / 2);
					vertices[vertexCounter + 2] = 0;
					vertices[vertexCounter + 3] = (float) (-width / 2 + i * borderTileWidth - borderTileWidth / 2);
					vertices[vertexCounter + 4] = (float) (height / 2 - borderTileHeight / 2);
					vertices[vertexCounter + 5] = 0;
					vertices[vertexCounter + 6] = (float) (-width / 2 + i * borderTileWidth + borderTileWidth / 2);
					vertices[vertexCounter + 7] = (float) (height / 2 - borderTileHeight / 2);
					vertices[vertexCounter + 8] = 0;
					vertices[vertexCounter + 9] = (float) (-width / 2 + i * borderTileWidth + borderTileWidth / 2);
					vertices[vertexCounter + 10] = (float) (height / 2 + borderTileHeight / 2);
					vertices[vertexCounter + 11] = 0;
					vertexCounter += 12;

					indices[iCounter] = index;
					indices[iCounter + 1] = (short) (index + 1);
					indices[iCounter + 2] = (short) (index + 3);
					indices[iCounter + 3] = (short) (index + 1);
					indices[iCounter + 4] = (short) (index + 2);
					indices[iCounter + 5] = (short) (index + 3);
					index += 4;
					iCounter += 6;

					//tex coords needed to create the texture
					texture[tCounter] = 0.25f;
					texture[tCounter + 1] = 1;
					texture[tCounter + 2] = 0.25f;
					texture[tCounter + 3] = 0;
					texture[tCounter + 4] = 0;
					texture[tCounter + 5] = 0;
					texture[tCounter + 6] = 0;
					texture[tCounter + 7] = 1;
					tCounter += 8;
				}
			}
		}

		//***************top right corner drawHitbox**************************************************
		if(drawCorners[1] != 0) { //top right
			// For code 2 this corner moves right and down by a quarter tile.
			float cornerAdjust = 0;
			if(drawCorners[1] == 1) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.5f;
				texture[tCounter + 1] = 0;
				texture[tCounter + 2] = 0.25f;
				texture[tCounter + 3] = 0;
				texture[tCounter + 4] = 0.25f;
				texture[tCounter + 5] = 1;
				texture[tCounter + 6] = 0.5f;
				texture[tCounter + 7] = 1;
			} else if(drawCorners[1] == 2) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.5f;
				texture[tCounter + 1] = 1;
				texture[tCounter + 2] = 0.75f;
				texture[tCounter + 3] = 1;
				texture[tCounter + 4] = 0.75f;
				texture[tCounter + 5] = 0;
				texture[tCounter + 6] = 0.5f;
				texture[tCounter + 7] = 0;
				cornerAdjust = borderTileWidth/4F;
			}
			tCounter += 8;

			// Centred on (width/2, height/2).
			vertices[vertexCounter] = (float) (width / 2 - borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 1] = (float) (height / 2 + borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 2] = 0;
			vertices[vertexCounter + 3] = (float) (width / 2 - borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 4] = (float) (height / 2 - borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 5] = 0;
			vertices[vertexCounter + 6] = (float) (width / 2 + borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 7] = (float) (height / 2 - borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 8] = 0;
			vertices[vertexCounter + 9] = (float) (width / 2 + borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 10] = (float) (height / 2 + borderTileHeight / 2) - cornerAdjust;
			vertices[vertexCounter + 11] = 0;
			vertexCounter += 12;

			indices[iCounter] = index;
			indices[iCounter + 1] = (short) (index + 1);
			indices[iCounter + 2] = (short) (index + 3);
			indices[iCounter + 3] = (short) (index + 1);
			indices[iCounter + 4] = (short) (index + 2);
			indices[iCounter + 5] = (short) (index + 3);
			index += 4;
			iCounter += 6;
		}

		//***************right side drawHitbox***************************
		if(drawBorders[1] == true) { //right
			// Right tiles run top to bottom: tile i is centred at y = height/2 - i × tile, on x =
			// width/2.
			for(i = 0; i < (int) ((height / borderTileHeight) + 1); i++) {
				if(drawBorderPiece[1][i] != 0) { //right
					vertices[vertexCounter] = (float) (width / 2 - borderTileWidth / 2);
					vertices[vertexCounter + 1] = (float) (height / 2 - i * borderTileHeight + borderTileHeight / 2);
					vertices[vertexCounter + 2] = 0;
					vertices[vertexCounter + 3] = (float) (width / 2 - borderTileWidth / 2);
					vertices[vertexCounter + 4] = (float) (height / 2 - i * borderTileHeight - borderTileHeight / 2);
					vertices[vertexCounter + 5] = 0;
					vertices[vertexCounter + 6] = (float) (width / 2 + borderTileWidth / 2);
					vertices[vertexCounter + 7] = (float) (height / 2 - i * borderTileHeight - borderTileHeight / 2);
					vertices[vertexCounter + 8] = 0;
					vertices[vertexCounter + 9] = (float) (width / 2 + borderTileWidth / 2);
					vertices[vertexCounter + 10] = (float) (height / 2 - i * borderTileHeight + borderTileHeight / 2);
					vertices[vertexCounter + 11] = 0;
					vertexCounter += 12;

					indices[iCounter] = index;
					indices[iCounter + 1] = (short) (index + 1);
					indices[iCounter + 2] = (short) (index + 3);
					indices[iCounter + 3] = (short) (index + 1);
					indices[iCounter + 4] = (short) (index + 2);
					indices[iCounter + 5] = (short) (index + 3);
					index += 4;
					iCounter += 6;

					//tex coords needed to create the texture
					texture[tCounter] = 0.25f;
					texture[tCounter + 1] = 0;
					texture[tCounter + 2] = 0;
					texture[tCounter + 3] = 0;
					texture[tCounter + 4] = 0;
					texture[tCounter + 5] = 1;
					texture[tCounter + 6] = 0.25f;
					texture[tCounter + 7] = 1;
					tCounter += 8;
				}
			}
		}

		//********************bottom right corner drawHitbox******************************
		if(drawCorners[2] != 0) { //bottom right
			// For code 2 this corner moves right and up by a quarter tile; it is centred on
			// (width/2, -height/2).
			float cornerAdjust = 0;
			if(drawCorners[2] == 1) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.25f;
				texture[tCounter + 1] = 0;
				texture[tCounter + 2] = 0.25f;
				texture[tCounter + 3] = 1;
				texture[tCounter + 4] = 0.5f;
				texture[tCounter + 5] = 1;
				texture[tCounter + 6] = 0.5f;
				texture[tCounter + 7] = 0;
			} else if(drawCorners[2] == 2) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.5f;
				texture[tCounter + 1] = 0;
				texture[tCounter + 2] = 0.5f;
				texture[tCounter + 3] = 1;
				texture[tCounter + 4] = 0.75f;
				texture[tCounter + 5] = 1;
				texture[tCounter + 6] = 0.75f;
				texture[tCounter + 7] = 0;
				cornerAdjust = borderTileWidth/4F;
			}
			tCounter += 8;

			vertices[vertexCounter] = (float) (width / 2 - borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 1] = (float) (-height / 2 + borderTileHeight / 2) + cornerAdjust;
			vertices[vertexCounter + 2] = 0;
			vertices[vertexCounter + 3] = (float) (width / 2 - borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 4] = (float) (-height / 2 - borderTileHeight / 2) + cornerAdjust;
			vertices[vertexCounter + 5] = 0;
			vertices[vertexCounter + 6] = (float) (width / 2 + borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 7] = (float) (-height / 2 - borderTileHeight / 2) + cornerAdjust;
			vertices[vertexCounter + 8] = 0;
			vertices[vertexCounter + 9] = (float) (width / 2 + borderTileWidth / 2) + cornerAdjust;
			vertices[vertexCounter + 10] = (float) (-height / 2 + borderTileHeight / 2) + cornerAdjust;
			vertices[vertexCounter + 11] = 0;
			vertexCounter += 12;

			indices[iCounter] = index;
			indices[iCounter + 1] = (short) (index + 1);
			indices[iCounter + 2] = (short) (index + 3);
			indices[iCounter + 3] = (short) (index + 1);
			indices[iCounter + 4] = (short) (index + 2);
			indices[iCounter + 5] = (short) (index + 3);
			index += 4;
			iCounter += 6;
		}

		//**********bottom side drawHitbox******************************
		if(drawBorders[3] == true) { //bottom
			// Bottom tiles run right to left: tile i is centred at x = width/2 - i × tile, on y =
			// -height/2.
			for(i = 0; i < (int) ((width / borderTileWidth) + 1); i++) { 
				if(drawBorderPiece[3][i] != 0) { //bottom
					vertices[vertexCounter] = (float) (width / 2 - i * borderTileWidth - borderTileWidth / 2);
					vertices[vertexCounter + 1] = (float) (-height / 2 + borderTileHeight / 2);
					vertices[vertexCounter + 2] = 0;
					vertices[vertexCounter + 3] = (float) (width / 2 - i * borderTileWidth - borderTileWidth / 2);
					vertices[vertexCounter + 4] = (float) (-height / 2 - borderTileHeight / 2);
					vertices[vertexCounter + 5] = 0;
					vertices[vertexCounter + 6] = (float) (width / 2 - i * borderTileWidth + borderTileWidth / 2);
					vertices[vertexCounter + 7] = (float) (-height / 2 - borderTileHeight / 2);
					vertices[vertexCounter + 8] = 0;
					vertices[vertexCounter + 9] = (float) (width / 2 - i * borderTileWidth + borderTileWidth / 2);
					vertices[vertexCounter + 10] = (float) (-height / 2 + borderTileHeight / 2);
					vertices[vertexCounter + 11] = 0;
					vertexCounter += 12;

					indices[iCounter] = index;
					indices[iCounter + 1] = (short) (index + 1);
					indices[iCounter + 2] = (short) (index + 3);
					indices[iCounter + 3] = (short) (index + 1);
					indices[iCounter + 4] = (short) (index + 2);
					indices[iCounter + 5] = (short) (index + 3);
					index += 4;
					iCounter += 6;

					//tex coords needed to create the texture
					texture[tCounter] = 0;
					texture[tCounter + 1] = 0;
					texture[tCounter + 2] = 0;
					texture[tCounter + 3] = 1;
					texture[tCounter + 4] = 0.25f;
					texture[tCounter + 5] = 1;
					texture[tCounter + 6] = 0.25f;
					texture[tCounter + 7] = 0;
					tCounter += 8;
				}
			}
		}

		//************bottom left corner drawHitbox************************
		if(drawCorners[3] != 0) { //bottom left
			// For code 2 this corner moves left and up by a quarter tile; it is centred on
			// (-width/2, -height/2).
			float cornerAdjust = 0;
			if(drawCorners[3] == 1) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.25f;
				texture[tCounter + 1] = 1;
				texture[tCounter + 2] = 0.5f;
				texture[tCounter + 3] = 1;
				texture[tCounter + 4] = 0.5f;
				texture[tCounter + 5] = 0;
				texture[tCounter + 6] = 0.25f;
				texture[tCounter + 7] = 0;
			} else if(drawCorners[3] == 2) {
				//tex coords needed to create the texture
				texture[tCounter] = 0.75f;
				texture[tCounter + 1] = 0;
				texture[tCounter + 2] = 0.5f;
				texture[tCounter + 3] = 0;
				texture[tCounter + 4] = 0.5f;
				texture[tCounter + 5] = 1;
				texture[tCounter + 6] = 0.75f;
				texture[tCounter + 7] = 1;
				cornerAdjust = borderTileWidth/4F;
			}
			tCounter += 8;

			vertices[vertexCounter] = (float) (-width / 2 - borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 1] = (float) (-height / 2 + borderTileHeight / 2) + cornerAdjust;
			vertices[vertexCounter + 2] = 0;
			vertices[vertexCounter + 3] = (float) (-width / 2 - borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 4] = (float) (-height / 2 - borderTileHeight / 2) + cornerAdjust;
			vertices[vertexCounter + 5] = 0;
			vertices[vertexCounter + 6] = (float) (-width / 2 + borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 7] = (float) (-height / 2 - borderTileHeight / 2) + cornerAdjust;
			vertices[vertexCounter + 8] = 0;
			vertices[vertexCounter + 9] = (float) (-width / 2 + borderTileWidth / 2) - cornerAdjust;
			vertices[vertexCounter + 10] = (float) (-height / 2 + borderTileHeight / 2) + cornerAdjust ;
			vertices[vertexCounter + 11] = 0;
			vertexCounter += 12;

			indices[iCounter] = index;
			indices[iCounter + 1] = (short) (index + 1);
			indices[iCounter + 2] = (short) (index + 3);
			indices[iCounter + 3] = (short) (index + 1);
			indices[iCounter + 4] = (short) (index + 2);
			indices[iCounter + 5] = (short) (index + 3);
			index += 4;
			iCounter += 6;
		}

		//******************************************************************************
		//******************************************************************************

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		// GL reads client arrays in the platform's byte order, so direct buffers get native order.
		// Floats take 4 bytes and shorts 2.
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// a float buffer for the texture info
		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbb.asFloatBuffer();
		textureBuffer.put(texture);
		textureBuffer.position(0);

		// a short buffer for the indices
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	//rectangle with no borders or corners
	public BattleObstacle_Rectangle(double x, double y, double width, double height, double rotation_degrees,
			float[] colors, int whichTexture) {
		// No sides and no corner codes, so the mesh has zero quads and additionalDraw draws
		// nothing. Texture index 0 is still looked up for the border and both corners.
		this(x, y, width, height, rotation_degrees, colors, whichTexture,
				new boolean[4], 0, new int[4], 0, 0);
	}

	/**
	 * The same as the main constructor with no gaps; empty gaps leave the corner-cleared tile rows
	 * unchanged.
	 */
	public BattleObstacle_Rectangle(double x, double y, double width, double height, double rotation_degrees,
			float[] colors, int whichTexture, boolean[] borders, int whichBorderTexture, int[] corners,
			int whichCornerTexture, int whichCornerTexture2) {
		this(x, y, width, height, rotation_degrees, colors, whichTexture, borders, whichBorderTexture, corners,
				whichCornerTexture, whichCornerTexture2, new int[0][]);
	}

	//doesn't require rotation degrees
	public BattleObstacle_Rectangle(double x, double y, double width, double height, float[] colors, 
			int whichTexture, boolean[] borders, int whichBorderTexture, int[] corners, float[] borderColors) {
		// Delegates to the rotation-free, gap-taking form, then overwrites the default border
		// tint. borderColors needs four entries.
		this(x, y, width, height, colors, whichTexture, borders, whichBorderTexture, 
				corners, new int[0][]);
		this.borderColors[0] = borderColors[0];
		this.borderColors[1] = borderColors[1];
		this.borderColors[2] = borderColors[2];
		this.borderColors[3] = borderColors[3];
	}

	public BattleObstacle_Rectangle(double x, double y, double width, double height, float[] colors,
			int whichTexture, boolean[] borders, int whichBorderTexture, int[] corners) {
		this(x, y, width, height, colors, whichTexture, borders, whichBorderTexture,
				corners, new int[0][]);
	}

	/**
	 * Rotation 0 and corner texture index 0 for both corner codes.
	 */
	public BattleObstacle_Rectangle(double x, double y, double width, double height, float[] colors,
			int whichTexture, boolean[] borders, int whichBorderTexture, int[] corners, int[][] borderGaps) {
		this(x, y, width, height, 0, colors, whichTexture, borders, whichBorderTexture, corners,
				0, 0, borderGaps);
	}

	//with border color
	public BattleObstacle_Rectangle(double x, double y, double width, double height, double rotation_degrees,
			float[] colors, int whichTexture, boolean[] borders, int whichBorderTexture, int[] corners,
			int whichCornerTexture, int whichCornerTexture2, int[][] borderGaps, float[] borderColors) {
		// The main constructor plus a border tint copied after the mesh is built.
		this(x, y, width, height, rotation_degrees, colors, whichTexture, borders, whichBorderTexture, corners,
				whichCornerTexture, whichCornerTexture2, borderGaps);
		this.borderColors[0] = borderColors[0];
		this.borderColors[1] = borderColors[1];
		this.borderColors[2] = borderColors[2];
		this.borderColors[3] = borderColors[3];
	}

	//returns true if the creature is inside the obstacle
	public boolean collisionDetect(BattleCreature creature) {
		// Only collideable obstacles report hits. The creature is passed as a circle with 90% of
		// its half width (width 20 gives radius 9), and the rectangle is passed as half extents
		// with its rotation.
		if(collideable && BattleRenderer.pointIntersectsRect(creature.getXCoord(), creature.getYCoord(), (creature.getWidth() / 2.0F) * 0.9, x_coord, y_coord, width / 2.0F, height / 2.0F, rotation_degrees)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Moves a creature that collisionDetect flagged out of the rectangle along one of its four
	 * face normals. Cone tests pick the face, then the creature is moved by the gap between its
	 * projected offset and half the rectangle's extent plus its own radius. NPCs are also told to
	 * flee from the centre.
	 */
	public void onCollide(BattleCreature creature) {
		// The centre-to-creature distance and its angle are projected onto the rectangle's axes
		// below.
		distance = BattleRenderer.calculateDistance(creature.getXCoord(), x_coord, creature.getYCoord(), y_coord);
		collision_angle = Math.toDegrees(BattleRenderer.calculateAngle(creature.getYCoord(), y_coord, 
				creature.getXCoord(), x_coord));
		// The 0.91 factor is a little larger than the 0.9 used in collisionDetect, so a full push
		// leaves the creature's centre just beyond that tested radius.
		creature_collision_radius = (creature.getWidth() / 2.0F) * 0.91;
		//rect is wide
		if(width > height || width == height) {
			//left side of rectangle
			angle1 = rotation_degrees;
			//right side of rectangle
			angle2 = rotation_degrees + 180;
			//side shifted from the center
			focus_x = x_coord + Math.cos(Math.toRadians(angle1)) * ((0.5 * width) - (0.5 * height));
			// The two foci sit on the long axis, (width - height)/2 from the centre, at the
			// middles of the square ends. For width 10 and height 4 at rotation 0 they are at x ±
			// 3. Equal sides put both foci on the centre.
			focus_y = y_coord + Math.sin(Math.toRadians(angle1)) * ((0.5 * width) - (0.5 * height));
			//side on other side shifted from the center
			focus_x2 = x_coord + Math.cos(Math.toRadians(angle2)) * ((0.5 * width) - (0.5 * height));
			focus_y2 = y_coord + Math.sin(Math.toRadians(angle2)) * ((0.5 * width) - (0.5 * height));
			//check if the creature is inside left side cone
			if(BattleRenderer.pointIntersectsCone(creature.getXCoord(), creature.getYCoord(), 
					0, focus_x, focus_y, angle1, 90, height)) {
				//send creature away by 90 percent of its own radius, plus rectangle radius
				width_distance = Math.cos(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				// The offset is projected onto the long axis and moved by the absolute gap to the
				// face plus radius. For width 10, radius 9 and an 8-unit projection, |8 - 14| = 6
				// units along angle1.
				width_adjustment = Math.abs(Math.abs(width_distance) - ((width / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees)) * width_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees)) * width_adjustment));
				//check if the creature is inside right side cone
			} else if(BattleRenderer.pointIntersectsCone(creature.getXCoord(), creature.getYCoord(), 
					0, focus_x2, focus_y2, angle2, 90, height)) {
				//send creature away by 90 percent of its own radius, plus rectangle radius
				width_distance = Math.cos(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				// The same push as above, pointed along angle2, the opposite end.
				width_adjustment = Math.abs(Math.abs(width_distance) - ((width / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees + 180)) * width_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees + 180)) * width_adjustment));
				// check if inside top cone
			} else if(BattleRenderer.pointIntersectsCone(creature.getXCoord(), creature.getYCoord(), 
					0, x_coord, y_coord, rotation_degrees + 90, 180, width)) {
				//send creature away by 90 percent of its own radius, plus rectangle radius
				height_distance = Math.sin(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				// Neither end cone matched, so the push uses the short axis. The projection is the
				// sine part of the same offset, and the creature moves by its gap to height/2 +
				// radius along rotation + 90.
				height_adjustment = Math.abs(Math.abs(height_distance) - ((height / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees + 90)) * height_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees + 90)) * height_adjustment));
			} else { //inside bottom cone
				//send creature away by 90 percent of its own radius, plus rectangle radius
				height_distance = Math.sin(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				// Fallback when no cone matched: the push goes toward rotation + 270, opposite the
				// previous branch.
				height_adjustment = Math.abs(Math.abs(height_distance) - ((height / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees + 90 + 180)) * height_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees + 90 + 180)) * height_adjustment));
			}
			//rect is tall
		} else {
			// For a tall rectangle the roles swap: the end cones lie along rotation + 90 and
			// rotation + 270, and the foci are (height - width)/2 from the centre.
			angle1 = rotation_degrees + 90;
			angle2 = rotation_degrees + 270;
			focus_x = x_coord + Math.cos(Math.toRadians(angle1)) * ((0.5 * height) - (0.5 * width));
			focus_y = y_coord + Math.sin(Math.toRadians(angle1)) * ((0.5 * height) - (0.5 * width));
			focus_x2 = x_coord + Math.cos(Math.toRadians(angle2)) * ((0.5 * height) - (0.5 * width));
			focus_y2 = y_coord + Math.sin(Math.toRadians(angle2)) * ((0.5 * height) - (0.5 * width));         
			if(BattleRenderer.pointIntersectsCone(creature.getXCoord(), creature.getYCoord(), 
					0, focus_x, focus_y, angle1, 90, width)) {
				// An end-cone hit moves the creature along the long, vertical axis by its gap to
				// height/2 + radius.
				height_distance = Math.sin(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				height_adjustment = Math.abs(Math.abs(height_distance) - ((height / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees + 90)) * height_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees + 90)) * height_adjustment));
			} else if(BattleRenderer.pointIntersectsCone(creature.getXCoord(), creature.getYCoord(), 
					0, focus_x2, focus_y2, angle2, 90, width)) {
				height_distance = Math.sin(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				height_adjustment = Math.abs(Math.abs(height_distance) - ((height / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees + 90 + 180)) * height_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees + 90 + 180)) * height_adjustment));
			} else if(BattleRenderer.pointIntersectsCone(creature.getXCoord(), creature.getYCoord(), 
					0, x_coord, y_coord, rotation_degrees, 180, height)) {
				// Side hits move the creature along rotation or rotation + 180 by its gap to
				// width/2 + radius.
				width_distance = Math.cos(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				width_adjustment = Math.abs(Math.abs(width_distance) - ((width / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees)) * width_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees)) * width_adjustment));
			} else {
				width_distance = Math.cos(Math.toRadians(rotation_degrees - collision_angle)) * distance;
				width_adjustment = Math.abs(Math.abs(width_distance) - ((width / 2.0) + creature_collision_radius));
				creature.changeCoordsByAmount((float) (Math.cos(Math.toRadians(rotation_degrees + 180)) * width_adjustment),
						(float) (Math.sin(Math.toRadians(rotation_degrees + 180)) * width_adjustment));
			}   	  
		}

		//flee from obstacle if creature is an NPC
		if(creature instanceof BattleCreature_NPC) {
			((BattleCreature_NPC) creature).setFleeFromPoint(new float[] {(float) x_coord, (float) y_coord}, 120);
		}
	}

	/*
	 * returns two corner waypoints around the obstacle:
	 * the one closest to the target, then one close to the creature
	 */
	public List<double[]> getWaypointPath(BattleCreature creature, BattleCreature target) {
		// angle is the corner direction from the centre relative to the rotation, and dist is the
		// half diagonal. Each waypoint lies on a corner ray, dist + creature width from the
		// centre. For an unrotated 6 × 8 rectangle and creature width 2: about 53.13°, distance 7,
		// so waypoint 1 is offset (4.2, 5.6), 0 is (-4.2, 5.6), 2 is (4.2, -5.6) and 3 is (-4.2,
		// -5.6).
		double angle = Math.atan((height/2.0)/(width/2.0));
		double dist = Math.hypot(width/2.0, height/2.0);
		double[][] waypoints = new double[4][2];
		double distance;
		// The nearest waypoint to the target is always chosen; only waypoints closer than 100 to
		// the creature are considered.
		double closestDistance = Double.MAX_VALUE;
		// Always set by the first loop, since any finite distance beats Double.MAX_VALUE.
		int closestWaypointToTarget = -1;
		// Both slots start at 0. If no waypoint is near enough, or only one is, the unfilled slot
		// falls back to waypoint 0.
		int[] closestWaypointsToStart = new int[2];
		List<double[]> result = new ArrayList<double[]>();

		//set up the four corner waypoints, pushed out by the creature's width
		waypoints[0][0] = x_coord + Math.cos(Math.toRadians(rotation_degrees + 180) - angle) * (creature.getWidth() + dist);
		waypoints[0][1] = y_coord + Math.sin(Math.toRadians(rotation_degrees + 180) - angle) * (creature.getWidth() + dist);
		waypoints[0] = BattleRenderer.normalizeMapCoordinates(waypoints[0]);
		waypoints[1][0] = x_coord + Math.cos(Math.toRadians(rotation_degrees) + angle) * (creature.getWidth() + dist);
		waypoints[1][1] = y_coord + Math.sin(Math.toRadians(rotation_degrees) + angle) * (creature.getWidth() + dist);
		waypoints[1] = BattleRenderer.normalizeMapCoordinates(waypoints[1]);
		waypoints[2][0] = x_coord + Math.cos(Math.toRadians(rotation_degrees) - angle) * (creature.getWidth() + dist);
		waypoints[2][1] = y_coord + Math.sin(Math.toRadians(rotation_degrees) - angle) * (creature.getWidth() + dist);
		waypoints[2] = BattleRenderer.normalizeMapCoordinates(waypoints[2]);
		waypoints[3][0] = x_coord + Math.cos(Math.toRadians(rotation_degrees + 180) + angle) * (creature.getWidth() + dist);
		waypoints[3][1] = y_coord + Math.sin(Math.toRadians(rotation_degrees + 180) + angle) * (creature.getWidth() + dist);
		waypoints[3] = BattleRenderer.normalizeMapCoordinates(waypoints[3]);

		//pick waypoint closest to target
		for(int i = 0; i < waypoints.length; i++) {
			// Nearest corner to the target; on equal distances the lower index wins.
			distance = BattleRenderer.calculateDistance(target.getXCoord(), waypoints[i][0], target.getYCoord(), waypoints[i][1]);
			if(distance < closestDistance) {
				closestDistance = distance;
				closestWaypointToTarget = i;
			}
		}
		// Reused as a running minimum for the creature search.
		closestDistance = 100;
		//pick 2 best waypoints closest to creature
		for(int i = 0; i < waypoints.length; i++) {
			distance = BattleRenderer.calculateDistance(creature.getXCoord(), waypoints[i][0], creature.getYCoord(), waypoints[i][1]);
			if(distance < closestDistance) {
				closestDistance = distance;
				// A strictly closer waypoint moves the current best into slot 1. Slot 1 is
				// therefore the previous best at that moment, not always the second closest
				// overall.
				closestWaypointsToStart[1] = closestWaypointsToStart[0];
				closestWaypointsToStart[0] = i;
			}
		}
		//determine which among the 2 closest waypoints to the creature gets it closer to the closest waypoint to target
		//add that one to result
		if(BattleRenderer.calculateDistance(waypoints[closestWaypointsToStart[0]][0],
				waypoints[closestWaypointToTarget][0], waypoints[closestWaypointsToStart[0]][1],
				waypoints[closestWaypointToTarget][1])
				< BattleRenderer.calculateDistance(waypoints[closestWaypointsToStart[1]][0],
						waypoints[closestWaypointToTarget][0], waypoints[closestWaypointsToStart[1]][1],
						waypoints[closestWaypointToTarget][1])) {
			//add closest waypoint to the target
			result.add(waypoints[closestWaypointToTarget]);
			//add closest waypoint to the creature
			result.add(waypoints[closestWaypointsToStart[0]]);
		} else {
			//add closest waypoint to the target
			result.add(waypoints[closestWaypointToTarget]);
			//add closest waypoint to the creature
			result.add(waypoints[closestWaypointsToStart[1]]);
		}

		// The list holds the target-side waypoint first, then whichever creature-side candidate
		// lies nearer to it; on a tie the slot 1 candidate is used.
		return result;
	}

	/**
	 * Draws the border mesh built in the constructor, using the border tint and border texture.
	 */
	protected void additionalDraw(GL10 gl) {
		gl.glColor4f(borderColors[0],borderColors[1], borderColors[2], borderColors[3]);

		// The mesh uses one bound texture, so each tile and corner picks its look only through its
		// u strip.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(borderTextureNumber).texture[0]);
		//enable the necessary client state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		//point to our buffers
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// Three floats per vertex and two per texture coordinate, tightly packed (stride 0),
		// matching how the arrays were filled.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		//draw the vertices as triangles
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		//disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Both arrays are switched off again, so later draws do not read these buffers.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Returns the live array, so changes to it alter the tint used on the next draw.
	 */
	public float[] getBorderColors(){
		return borderColors;
	}

	/**
	 * Copies c.length entries: fewer than four keeps the remaining values, and more than four
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setBorderColors(float[] c){
		for(int i = 0; i < c.length; i++)
			borderColors[i] = c[i];
	}

}
