package com.sollerex.dragon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rectangle centred on the origin, drawn as two indexed triangles with its own texture
 * coordinates.
 */
public class Quad {
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private FloatBuffer textureBuffer2;
	private FloatBuffer textureBuffer3;
	private ShortBuffer indexBuffer;
	private ByteBuffer tbb2, tbb, tbb3;
	private float vertices[] = { -1.0f, 1.0f, 0.0f, // Top Left 0
			-1.0f, -1.0f, 0.0f, // Bottom Left 1
			1.0f, -1.0f, 0.0f, // Bottom Right 2
			1.0f, 1.0f, 0.0f }; // Top Right 3

	private float texture[] = {
			// Mapping coordinates for the vertices
			0.0f, 0.0f, // top left
			0.0f, 1.0f, // bottom left
			1.0f, 1.0f, // bottom right
			1.0f, 0.0f // top right
	};
	
	private float texture2[] = new float[8];
	
	private float texture3[] = {
			// Mapping coordinates for the vertices
			0.0f, 0.0f, // top left
			0.0f, 1.0f, // bottom left
			1.0f, 1.0f, // bottom right
			1.0f, 0.0f // top right
	};
	
	private float texture4[] = {
			// Mapping coordinates for the vertices
			0.0f, 0.0f, // top left
			0.0f, 1.0f, // bottom left
			1.0f, 1.0f, // bottom right
			1.0f, 0.0f // top right
	};
	
	/**
	 * Triangles 0-1-2 and 0-2-3 cover the rectangle. Both wind counter-clockwise, the GL default
	 * front face.
	 */
	private short[] indices = { 0, 1, 2, 0, 2, 3 };

	private float width, height;

	public Quad(float w) {
		this(w, w);
	}

	public Quad(float w, float h) {
		width = w;
		height = h;

		// Vertex order is top-left, bottom-left, bottom-right, top-right, matching the texture
		// arrays. With w 2 and h 1, x spans -1 to 1 and y spans -0.5 to 0.5.
		vertices = new float[] { -w / 2, h / 2, 0.0f, -w / 2, -h / 2, 0.0f, w / 2, -h / 2, 0.0f, w / 2, h / 2, 0.0f };

		// GL reads from direct buffers in native byte order. A float takes 4 bytes here, and a
		// short takes 2 bytes in the index buffer below.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		// Rewinds after put so GL reads from the first vertex.
		vertexBuffer.position(0);

		tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		
		tbb2 = ByteBuffer.allocateDirect(texture3.length * 4);
		tbb2.order(ByteOrder.nativeOrder());
		
		tbb3 = ByteBuffer.allocateDirect(texture4.length * 4);
		tbb3.order(ByteOrder.nativeOrder());

		textureBuffer = tbb.asFloatBuffer();
		textureBuffer2 = tbb2.asFloatBuffer();
		textureBuffer3 = tbb3.asFloatBuffer();
		
		textureBuffer.put(texture);
		textureBuffer.position(0);
		
		textureBuffer2.put(texture3);
		textureBuffer2.position(0);
		
		textureBuffer3.put(texture4);
		textureBuffer3.position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	public void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public void draw(GL10 gl, boolean face) {
		// Sets the front face to clockwise for this draw only, so the quad's triangles count as
		// back faces. The default is restored at the end.
		gl.glFrontFace(GL10.GL_CW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CCW);
	}

	public void draw(GL10 gl, int index, float divY, float divX) {

		// Picks one frame from a sheet. The row is index / 4 in integer division, so each row
		// holds four frames. With divX = divY = 4 and index 5, u and v both run from 0.25 to 0.5.
		texture2[0] = index / divX - index/4;
		texture2[1] = index / 4 / divY;
		texture2[2] = index / divX - index/4;
		texture2[3] = (index/4 + 1) / divY;
		texture2[4] = (index+1) / divX - index/4;
		texture2[5] = (index/4 + 1) / divY;
		texture2[6] = (index+1) / divX - index/4;
		texture2[7] = index / 4 / divY;
		
		// textureBuffer2 is shared with the two-texture draw, so each call overwrites the
		// coordinates the other one left.
		textureBuffer2.put(texture2);
		textureBuffer2.position(0);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer2);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public void draw(GL10 gl, float[] t) {		

		// t may hold at most 8 floats, or put overflows. It replaces the default mapping, so later
		// draw(gl) calls reuse the last t.
		textureBuffer.put(t);
		textureBuffer.position(0);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	/**
	 * Inside this method texture2 is the int parameter, not the float array field. texture1 with
	 * t1 goes on unit 0 and texture2 with t2 on unit 1, and one glDrawElements samples both.
	 */
	public void draw(GL10 gl, int texture1, float[] t1, int texture2, float[] t2) {
		
		textureBuffer2.put(t1);
		textureBuffer2.position(0);
		
		textureBuffer3.put(t2);
		textureBuffer3.position(0);
		
		// activate second texture, which will go behind first texture
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		// Coordinate-array state belongs to the client-active unit, so this must come before
		// enabling and pointing the unit-1 coordinates.
		gl.glClientActiveTexture(GL10.GL_TEXTURE1);
		// bind the second texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D,
				BattleRenderer.getTexture(texture2).texture[0]);
		
		// enable second texture layer
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// enable the texture state
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// define the tex coords of the second texture
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer3);
		// set paramters to second texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		// Wrap modes are stored in the bound texture, so they stay set on texture2 after this
		// call.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);
		
		// point to our vertex buffer
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		/////// end of second texture code
		
		// activate and bind the first texture which will be placed in front
		// of the second texture by setting it to unit zero
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D,
				BattleRenderer.getTexture(texture1).texture[0]);
		
		
		// enable texture0, which in this case is our default texture
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer2);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);
		
		// disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		

		// Switches unit 1 off so later single-texture draws stop sampling texture2.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glClientActiveTexture(GL10.GL_TEXTURE1);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// disable the client state before leaving
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		// switch back to texture unit zero
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
