package com.sollerex.dragon;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the GL thread and the GPU under Robolectric, whose GLSurfaceView never calls its
 * Renderer. Once the view is attached and laid out, it calls onSurfaceCreated and onSurfaceChanged
 * (the view's size, or 800x480 if it has none) on the main looper, then onDrawFrame every 33 ms of
 * looper time while the view is resumed. The GL draws nothing: it hands out increasing texture names, keeps the viewport
 * and the matrices set by glLoadIdentity, glFrustumf and glOrthof (so GLU.gluUnProject maps
 * touches), and answers every other call with 0, false or null.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewDriver extends ShadowGLSurfaceView {

	@RealObject
	private GLSurfaceView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GL10 gl = newGL();
	private GLSurfaceView.Renderer renderer;
	private boolean created, paused;

	private final Runnable frame = new Runnable() {
		public void run() {
			renderer.onDrawFrame(gl);
			handler.postDelayed(this, 33);
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
		// Like the surface, this comes once the view is attached and laid out.
		view.post(() -> {
			int w = view.getWidth(), h = view.getHeight();
			if (w == 0 || h == 0) {
				w = 800;
				h = 480;
			}
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, w, h);
			created = true;
			if (!paused)
				handler.post(frame);
		});
	}

	@Implementation
	protected void onPause() {
		paused = true;
		handler.removeCallbacks(frame);
	}

	@Implementation
	protected void onResume() {
		paused = false;
		handler.removeCallbacks(frame);
		if (created)
			handler.post(frame);
	}

	private static GL10 newGL() {
		final int[] names = { 0 }, viewport = new int[4], mode = { 0 };
		final float[][] matrix = new float[2][16]; // modelview, projection
		Matrix.setIdentityM(matrix[0], 0);
		Matrix.setIdentityM(matrix[1], 0);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL10Ext.class, GL11.class, GL11Ext.class }, (proxy, m, a) -> {
			switch (m.getName()) {
			case "glGenTextures":
				for (int i = 0; i < (Integer) a[0]; i++)
					((int[]) a[1])[(Integer) a[2] + i] = ++names[0];
				break;
			case "glViewport":
				for (int i = 0; i < 4; i++)
					viewport[i] = (Integer) a[i];
				break;
			case "glMatrixMode":
				mode[0] = (Integer) a[0] == GL10.GL_PROJECTION ? 1 : 0;
				break;
			case "glLoadIdentity":
				Matrix.setIdentityM(matrix[mode[0]], 0);
				break;
			case "glFrustumf":
			case "glOrthof":
				float[] f = new float[16];
				if (m.getName().equals("glFrustumf"))
					Matrix.frustumM(f, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
				else
					Matrix.orthoM(f, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
				Matrix.multiplyMM(matrix[mode[0]], 0, matrix[mode[0]].clone(), 0, f, 0);
				break;
			case "glGetIntegerv":
				if ((Integer) a[0] == GL11.GL_VIEWPORT)
					System.arraycopy(viewport, 0, a[1], (Integer) a[2], 4);
				break;
			case "glGetFloatv":
				if ((Integer) a[0] == GL11.GL_MODELVIEW_MATRIX || (Integer) a[0] == GL11.GL_PROJECTION_MATRIX)
					System.arraycopy(matrix[(Integer) a[0] == GL11.GL_PROJECTION_MATRIX ? 1 : 0], 0, a[1], (Integer) a[2], 16);
				break;
			}
			Class<?> t = m.getReturnType();
			return t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : null;
		});
	}
}
