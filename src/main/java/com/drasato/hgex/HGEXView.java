/*
 * A GLSurfaceView whose renderer hands surface creation, size changes and each frame to HGEXLib on
 * the GL render thread. Its touch handler turns MotionEvents into native began, moved and ended
 * calls keyed by pointer id. It also keeps the screen on while shown.
 */
package com.drasato.hgex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class HGEXView extends GLSurfaceView {
	private Renderer mRenderer;
	
	public HGEXView(Context context) {
		super(context);
		mRenderer = new Renderer(context);
		// setRenderer starts the render thread in the default continuous mode, so onDrawFrame is
		// called repeatedly.
		this.setRenderer(mRenderer);
		this.setKeepScreenOn(true);
	}
	
	private static class Renderer implements GLSurfaceView.Renderer {
		public Renderer(Context context) {
			m_context = context;
		}
		private Context m_context;
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// GLSurfaceView calls this again whenever the EGL context is recreated, so native GL
			// resources must be rebuilt here.
			HGEXLib.onSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			HGEXLib.onSurfaceChanged(width , height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			HGEXLib.onDrawFrame();
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// ACTION_MOVE carries every pointer that is down, so each one's move is reported below.
		int index = event.getActionIndex();
	    // For down and up events, the action index picks the pointer that changed. A second finger
	    // touching down gives ACTION_POINTER_DOWN with index 1.
	    int pointerid = event.getPointerId(index);
	    float x = event.getX(index);
	    float y = event.getY(index);
	    int action = event.getActionMasked();
	    switch (action) {
	    case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_POINTER_DOWN:
	        HGEXLib.onTouchBegan(pointerid, x, y);
        break;

	    case MotionEvent.ACTION_UP:
	    // A cancel is reported to native code as an ordinary end for that one pointer.
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_POINTER_UP:
	    	HGEXLib.onTouchEnded(pointerid, x, y);
	    break;
	    case MotionEvent.ACTION_MOVE: 
	    	for (int i = 0; i < event.getPointerCount(); i++) {
	    		HGEXLib.onTouchMoved(event.getPointerId(i), event.getX(i), event.getY(i));
	    	}
		break;
	    default: 
	    break;
	    }
	    // Returning true for every event keeps the rest of each gesture coming to this view.
	    return true;
	}
}
