/*
 * Hosts a full-screen OpenGL view whose FlyingRenderer is built with the display size, resources,
 * context and a Handler. Keeps the screen on and forwards pause, resume and destroy to the
 * renderer. Music follows the sound setting of the first stored dragon row.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class FlyingGame extends Activity {
	private FlyingRenderer renderer;
	private GLSurfaceView view;
	private Handler endHandler;
	private boolean continueMusic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before the view so it exists when passed to the renderer's constructor.
		endHandler = new Handler();
		
		view = new FlyingSurfaceView(this);
		
		setContentView(view);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	protected void onPause() {
		if(!continueMusic) {
			MusicPlayer.pause();
		}
		super.onPause();
		view.onPause();
		
	
		 overridePendingTransition(R.anim.training_activity_exit_incoming, R.anim.training_activity_exit_outgoing);
	}

	protected void onResume() {
		super.onResume();
		view.onResume();
		DragonDBAdapter dragondb = new DragonDBAdapter(this);
		dragondb.open();
		// Only the first row is read; with no rows, music is not started.
		Cursor c = dragondb.getAllDragons();
		if(c.moveToFirst()) {
			continueMusic = false;
			if(dragondb.getSoundEnabled(c) == 1) {
				MusicPlayer.start(this, 0, true);
			}
		}
		c.close();
		dragondb.close();
	}
	
	protected void onDestroy() {
		// renderer is assigned in FlyingSurfaceView's constructor during onCreate.
		renderer.onDestroy();
		super.onDestroy();
	}
	class FlyingSurfaceView extends GLSurfaceView {
		public FlyingSurfaceView(Context context) {
			super(context);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			renderer = new FlyingRenderer(dm.widthPixels,dm.heightPixels,getResources(),context,endHandler);
			setRenderer(renderer);
		}
		public void onPause () {
			super.onPause();
			renderer.onPause();
		}
		
		public void onResume () {
			// The renderer resumes before the GL thread restarts, and in onPause it pauses after
			// that thread stops.
			renderer.onResume();
			super.onResume();
		}
	}
}
