/*
 * Shows a loading dialog whose image view already has a frame-animation background from the
 * layout. The animation starts once the dialog window gains focus and stops when the dialog stops.
 */
package app.appinfo;

import app.Ids;
import app.LayoutIds;
import app.Styles;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

public class AnimatedLoadingDialog extends AppCompatDialog 
{
	/**
	 * Null until onCreate finds the image view. The start and stop calls below check for null, so
	 * a layout without that view shows no animation.
	 */
	private AnimationDrawable   animationDrawable=null;
	public AnimatedLoadingDialog(Context context) 
	{
		super(context,Styles.loadingDialog);
 		// Volume keys pressed while the dialog is shown adjust the music stream.
 		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
@Override
   public void onCreate(Bundle savedInstanceState)
{
   super.onCreate(savedInstanceState);
   super.setContentView(LayoutIds.animatedLoadingDialog);
   ImageView animationImage=findViewById(Ids.animationImage);
   if(animationImage!=null)
   {
      // The cast requires the layout to give this view an AnimationDrawable background; any other
      // drawable throws ClassCastException here.
      animationDrawable=(AnimationDrawable)animationImage.getBackground();
   }
  }
@Override
    public void onStop()
 {
   super.onStop();
   if(animationDrawable!=null)
   {
      animationDrawable.stop();
   }
}
@Override
    public void onWindowFocusChanged(boolean hasFocus)
{   
   if(hasFocus)
   {   
      // Refocusing while the animation runs does not restart it.
      if(animationDrawable!=null && !animationDrawable.isRunning())
      {
         animationDrawable.start();
      }
   }
}
}
