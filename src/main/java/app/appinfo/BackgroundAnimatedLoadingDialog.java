/*
 * Shows a loading dialog like the foreground variant, but assigns the frame-animation drawable to
 * the image view in code rather than relying on the layout. The animation starts when the window
 * gains focus and stops in onStop.
 */
package app.appinfo;

import app.DrawableIds;
import app.Ids;
import app.LayoutIds;
import app.Styles;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

public class BackgroundAnimatedLoadingDialog extends AppCompatDialog 
{
	/**
	 * Stays null when the layout lacks the image view; every later use checks for that.
	 */
	private AnimationDrawable   animationDrawable=null;
	public BackgroundAnimatedLoadingDialog(Context context) 
	{
		super(context,Styles.loadingDialog);
 		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
@Override
   public void onCreate(Bundle savedInstanceState)
{
   super.onCreate(savedInstanceState);
   super.setContentView(LayoutIds.backgroundAnimatedLoadingDialog);
   ImageView animationImage=findViewById(Ids.animationImage);
   if(animationImage!=null)
   {
      // Setting the resource here means the layout need not supply it. The cast on the next line
      // requires this resource to be a frame animation.
      animationImage.setBackgroundResource(DrawableIds.loadingAnimation);
      animationDrawable=(AnimationDrawable)animationImage.getBackground();
    }
  }
@Override
    public void onStop()
 {
   super.onStop();
   if(animationDrawable!=null)
   {
      // The animation stops once the dialog stops, so it is not left running while the dialog is
      // hidden.
      animationDrawable.stop();
   }
}
@Override
    public void onWindowFocusChanged(boolean hasFocus)
{   
   // Losing focus does nothing here, so the animation keeps running until onStop.
   if(hasFocus)
   {   
      if(animationDrawable!=null && !animationDrawable.isRunning())
      {
         animationDrawable.start();
      }
   }
}
}
