package com.sollerex.dragon;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a COLUMNS x ROWS grid of square tiles centred on the origin. Each tile is its own quad
 * with the full 0..1 texture range, so the image repeats once per tile instead of stretching
 * across the grid.
 */
public class BattleBackground { 
	
	public static final int COLUMNS = 3;
	public static final int ROWS = 3;
	private int textureIndex;
	private float[] vertices;
	private short[] indices;	
	private float[] texture;	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;	
	private ShortBuffer indexBuffer;
	private float[] dimensions = new float[2];
	private float tileWidth;
	
	
	/** The initializer for the battle background.
	 * @param tileW			The width of one tile of the background.
	 * @param textureI		The index of the battle background texture to use.
	 */
	public BattleBackground (float tileW, int textureI){
		this.tileWidth = tileW;
		this.textureIndex = textureI;
		
		// Each tile has 4 corners of 3 floats, so 12 floats per tile; the 3x3 grid needs 108
		// floats.
		vertices = new float[ ((COLUMNS*ROWS)*(3+3+3+3)) ]; // the 3 is representing that there are x, y, z coords. these will probably always be 0.
		// Two triangles of 3 indices per tile gives 54 indices. They are shorts, so the grid must
		// keep 4 * COLUMNS * ROWS under 32768 vertices.
		indices = new short[ (COLUMNS*ROWS)*(3+3) ];
		texture = new float[ (COLUMNS*ROWS)*(2+2+2+2) ];
		
		int vCounter = 0;
		int iCounter = 0;
		short index = 0;
		int tCounter = 0;
		
		// The grid's left edge is at -(COLUMNS/2) * tileWidth. With tileWidth 2, x runs from -3 to
		// 3 and y from 3 down to -3.
		for (int i = 0; i < ROWS; i++){
			
			for (int j = 0; j < COLUMNS; j++){
				
				// 	ASSIGN THE 3D COORDINATES TO THE PROPER VERTICES	
				
				//top left x coord
				vertices[vCounter] = (-(COLUMNS/2.0f)*tileWidth + (j*tileWidth));
				//top left y coord
				vertices[vCounter+1] = ((ROWS/2.0f)*tileWidth - (i*tileWidth));
				//top left z coord
				vertices[vCounter+2] = 0.0f;
				
				//bottom left x coord
				vertices[vCounter+3] = (-(COLUMNS/2.0f)*tileWidth + (j*tileWidth));
				//bottom left y coord
				vertices[vCounter+4] = ((ROWS/2.0f)*tileWidth) - ((i+1)*tileWidth);
				//bottom left z coord
				vertices[vCounter+5] = 0.0f;
				
				//bottom right x coord
				vertices[vCounter+6] = (-(COLUMNS/2.0f)*tileWidth + ((j+1)*tileWidth));
				//bottom right y coord
				vertices[vCounter+7] = ((ROWS/2.0f)*tileWidth) - ((i+1)*tileWidth);
				//bottom right z coord
				vertices[vCounter+8] = 0.0f;
				
				//top right x coord
				vertices[vCounter+9] = (-(COLUMNS/2.0f)*tileWidth + ((j+1)*tileWidth));				
				//top right y coord
				vertices[vCounter+10] = ((ROWS/2.0f)*tileWidth) - (i*tileWidth);
				//top right z coord
				vertices[vCounter+11] = 0.0f;
				
				vCounter+=12;
				
				//	MAP THE VERTICES TO THE 2 TRIANGLES
				
				indices[iCounter] = index;
				// The corners are stored in the order top-left, bottom-left, bottom-right,
				// top-right, so (0,1,3) and (1,2,3) cover the quad with the same winding.
				indices[iCounter+1] = (short) (index+1);
				indices[iCounter+2] = (short) (index+3);
				indices[iCounter+3] = (short) (index+1);
				indices[iCounter+4] = (short) (index+2);
				indices[iCounter+5] = (short) (index+3);
				
				index+=4; 
				iCounter+=6;
				
				//FACING FORWARDS - TEXTURE COORDINATES
				
				//top left
				texture[tCounter] = 0.0f; 
				texture[tCounter+1] = 0.0f; 						
				//bottom left
				texture[tCounter+2] = 0.0f; 
				texture[tCounter+3] = 1.0f; 
				//bottom right
				texture[tCounter+4] = 1.0f; 
				texture[tCounter+5] = 1.0f; 
				//top right
				texture[tCounter+6] = 1.0f; 
				texture[tCounter+7] = 0.0f;
				
				tCounter+=8; 
				
			}		
			
		}	
		
		//	*POINTERS* TIME
		
		//float buffer (MEANING 4 * enough bytes to hold all the vertices we have)
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
		// GL reads the direct buffer as raw memory, so it must use the platform's byte order.
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices); // put the vertices in to the floatbuffer
		((Buffer) vertexBuffer).position(0); // reposition the pointer to the beginning of the buffer
		
		//float buffer 
		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbb.asFloatBuffer();
		textureBuffer.put(texture);
		((Buffer) textureBuffer).position(0);
		
		//short buffer
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2); 
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
		
	}
	
	
	public void draw(GL10 gl) {
		
		// The texture is looked up by index on every draw, so it must already be loaded in
		// BattleRenderer.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureIndex).texture[0]);
		
		// enable vertex buffer
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// enable texture buffer
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // rather than glEnable. it's a client-side openGL feature!	
		
		//	ALLOW THE VERTICES AND TEXTURE COORDINATES TO BE DRAWN
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); // 3 qty, float, stride of 0, whichBuffer
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer); // 2 qty, float, stride of 0, whichBuffer 
		// The count is the number of indices (54), not the number of tiles.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer); // triangles, indices qty, ushort indices, whichBuffer
	
		// Both client states are turned off again so that later draws that set no
		// texture-coordinate pointer don't read this buffer.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
	}
	
}
