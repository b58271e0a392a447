/*
 * A GL surface view that registers its hosting Activity with GameDirector and records its size on
 * each layout. It hands every touch event to the shared TouchDispatcher queue, then briefly pauses
 * the UI thread.
 */
package app.view;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import app.engine.GameDirector;
import app.engine.geom.Size;
import input.TouchDispatcher;

public class GameView extends GLSurfaceView
{
    public  Size sceneSize;

    private TouchDispatcher dispatcher;

    public GameView(Context context) 
    {
        super(context);

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        GameDirector.activity = (Activity) context;
        dispatcher = TouchDispatcher.sharedDispatcher();

        setFocusable(true);             // 포커스 등록
        setFocusableInTouchMode(true);  // 터치 모드에서 포커스 허용
        setId(4661);
    }

    /**
 * @see android.view.View#onLayout(boolean, int, int, int, int)
 */ 
 @Override
 protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  super.onLayout(changed, left, top, right, bottom);

  // sceneSize stays null until the first layout pass.
  sceneSize = Size.make((right - left), (bottom - top));
  }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        dispatcher.queueMotionEvent(event);

        // 입력 처리를 위해 잠시 대기
        synchronized (GameDirector.sharedDirector())
        {
            try
            {
                // Waits at most 20 ms on the director's monitor and returns sooner if notified. An
                // interrupt is ignored, and the event is always reported as consumed.
                GameDirector.sharedDirector().wait(20);
            }
            catch (InterruptedException e)
            {
            }
        }

        return (true);
    }
}
