/*
 * Shows a full-screen OpenGL view whose drawing and touch handling go to a BookRenderer. onCreate
 * builds the view, whose constructor creates the renderer and attaches it. Pause and resume reach
 * the view, and pausing also dismisses a dialog and sets the exit transition.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

public class BookActivity extends Activity {
	
	private BookSurfaceView view;
	private Resources resources;
	/**
	 * Set inside BookSurfaceView's constructor, so it stays null until onCreate has built the
	 * view.
	 */
	private BookRenderer bookrenderer;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must be set before the view is built, since the view's constructor passes it to the
	        // renderer.
	        resources = this.getResources();
	        view = new BookSurfaceView(this);
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //needed to keep the screen from turning off during game
	        setContentView(view);
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        // GLSurfaceView needs these calls so its render thread pauses and resumes with the
	        // activity.
	        view.onPause();
	        MyMightyDragon.dismissDragonDialog();
	        this.overridePendingTransition(R.anim.training_activity_exit_incoming, R.anim.training_activity_exit_outgoing); //makes the animation transit out
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        view.onResume();
	    }
	    
	    private class BookSurfaceView extends GLSurfaceView {

	        public BookSurfaceView(Context context) {
	            super(context);
	            // False asks for a config without a depth buffer.
	            setEGLConfigChooser(false);
	            bookrenderer = new BookRenderer(resources, BookActivity.this);
				setRenderer(bookrenderer); //connects it to a renderer
	        }
	        
	        public void onPause() {
				super.onPause();
			}
	        
	        public void onResume() {
				super.onResume();
			}
	        
	        public boolean onTouchEvent(MotionEvent e) {
	        	bookrenderer.onTouch(e);
	        	// Returning true consumes each event, so later moves and releases keep arriving.
	        	return true;
	        }
	    }
	}
