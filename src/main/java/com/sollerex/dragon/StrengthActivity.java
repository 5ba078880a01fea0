/*
 * Runs strength training on a full-screen GLSurfaceView whose StrengthRenderer draws the scene and
 * receives every touch event. onResume starts music when sound is enabled, then resumes the
 * activity and the view. onPause pauses the music unless continueMusic is set, then pauses the
 * view.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

public class StrengthActivity extends Activity
{
	private Resources resources;
	private StrengthSurfaceView view;
	private StrengthRenderer strengthrenderer;
	private boolean continueMusic;
	
	public void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);  
		resources = this.getResources();
		view = new StrengthSurfaceView(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(view);
	}
	
	public void onPause()
	{
		if (!continueMusic)
		{
			MusicPlayer.pause();
		}
		super.onPause();
		view.onPause();
		// Because it is applied in onPause, this exit transition plays on every pause.
		overridePendingTransition(R.anim.training_activity_exit_incoming, R.anim.training_activity_exit_outgoing);
	}
	
	//start the music if enabled and resume rendering
	public void onResume()
	{
		DragonDBAdapter dragondb = new DragonDBAdapter(this);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if (c.moveToFirst())
		{
			continueMusic = false;
			if (dragondb.getSoundEnabled(c) == 1)
			{
				MusicPlayer.start(this, 3, true);
			}
		}
		c.close();
		dragondb.close();
		super.onResume();
		view.onResume();
	}
   
	private class StrengthSurfaceView extends GLSurfaceView 
	{
     
        public StrengthSurfaceView(Context context) 
        {
            super(context);
            this.setEGLConfigChooser(false);
            // The renderer is created here and stored in the outer field so onTouchEvent can reach
            // it. setEGLConfigChooser(false) asks for a config with no depth buffer.
            strengthrenderer = new StrengthRenderer(resources, StrengthActivity.this);
            setRenderer(strengthrenderer);
        }

        @Override
        public void onPause() 
        {
            super.onPause();
        }

        @Override
        public void onResume() 
        {
            super.onResume();
        }

        public boolean onTouchEvent(MotionEvent e) 
        {
        	strengthrenderer.onTouch(e);
            // Returning true consumes every touch.
            return true;
        }
		
	}
}
