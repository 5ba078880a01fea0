package com.sollerex.dragon;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * One GL texture name, generated on construction, and the upload of a Bitmap into it. Must be
 * used on the GL thread of the context that created it.
 */
public class Texture {

	/**
	 * texture[0] is the GL texture name to bind. A texture that is never loaded binds as an
	 * empty texture.
	 */
	public int[] texture = new int[1];

	public Texture(GL10 gl) {
		gl.glGenTextures(1, texture, 0);
	}

	/**
	 * Uploads the bitmap with repeat wrapping.
	 */
	public void Load(Bitmap bitmap, GL10 gl) {
		Load(bitmap, gl, false);
	}

	/**
	 * Uploads the bitmap. clamp true clamps to the edge (sprites), false repeats (scrolling
	 * backgrounds).
	 */
	public void Load(Bitmap bitmap, GL10 gl, boolean clamp) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		int wrap = clamp ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The whole bitmap, upright, for glDrawTexfOES: its bottom-left corner is texel row
		// height, and rows run downwards.
		int[] crop = { 0, bitmap.getHeight(), bitmap.getWidth(), -bitmap.getHeight() };
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
	}

	/**
	 * Uploads battle texture textureId with repeat wrapping, and adds any GL error to
	 * BattleRenderer.glErrorString.
	 */
	public void Load(Bitmap bitmap, GL10 gl, int textureId) {
		Load(bitmap, gl, false, textureId);
	}

	/**
	 * Uploads battle texture textureId, and adds any GL error to BattleRenderer.glErrorString.
	 */
	public void Load(Bitmap bitmap, GL10 gl, boolean clamp, int textureId) {
		Load(bitmap, gl, clamp);
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR)
			BattleRenderer.glErrorString += "texture " + textureId + " error " + error + "\n";
	}
}
