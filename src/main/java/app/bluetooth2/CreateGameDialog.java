/*
 * Hosts a Bluetooth game: the user edits the local device name, the device is made discoverable,
 * and an animated status panel shows while the dialog waits for a peer. onCreate gets the shared
 * BluetoothConnection and, when its state is 0, attaches a CreateGameHandler and starts the
 * service. That handler runs on the main looper and turns service messages into listener callbacks
 * or error toasts. Values stored with addParameter reach the listener with the connected and sent
 * callbacks. After dismiss(true) onStop leaves the service running; otherwise onStop stops it.
 */
package app.bluetooth2;

import app.DrawableIds;
import app.Ids;
import app.LayoutIds;
import app.StringIds;

import app.bluetooth.BluetoothBaseActivity;
import bluetooth.BluetoothConnection;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import java.util.HashMap;

public class CreateGameDialog extends AppCompatDialog implements View.OnClickListener
{
	/**
	 * Set in onCreate and null before it. dismiss(boolean) and applyDeviceNameAndDiscover use it
	 * without a check, so they need onCreate to have run.
	 */
	private BluetoothConnection service=null;
	private EditText  nameField=null;
	private String    deviceName=null;
	/**
	 * Read only by onStop. dismiss(boolean) sets it to the opposite of its close argument, and
	 * plain dismiss() leaves it true.
	 */
	private boolean   stopOnExit=true;
	/**
	 * Found in onCreate only when Bluetooth is available and enabled. The status helpers
	 * dereference it without a check.
	 */
	private View      statusView=null;
	private ImageView animImage=null;
	private AnimationDrawable animation=null;
	/**
	 * -1 means no extra layout. onCreate inflates only ids above 0, so setAdditionalLayout must be
	 * called before the dialog is first created.
	 */
	private int       additionalLayoutId=-1;
	/**
	 * getParamMap returns this same instance and the callbacks receive it, so listeners see its
	 * live contents rather than a copy.
	 */
	private final HashMap<String,Object> params=new HashMap<String,Object>();
	public interface    CreateGameListener
   {
	   void    onBluetoothCreateGameDialogDeviceConnected(CreateGameDialog dialog,HashMap<String,Object> paramMap);
	   void    onBluetoothCreateGameDialogMessageReceived(CreateGameDialog dialog,byte []rbuf);
	   void    onBluetoothCreateGameDialogMessageSent(CreateGameDialog dialog,HashMap<String,Object> paramMap);
   }
   private final AppCompatActivity activity;
   private final CreateGameListener listener;
	/**
	 * Static nested class that holds explicit references to the dialog and the listener instead of
	 * an implicit outer reference.
	 */
	private static class CreateGameHandler extends Handler
	{
	   private final CreateGameListener listener;
	   private final CreateGameDialog   dialog;
	  private CreateGameHandler(CreateGameDialog dialog,CreateGameListener listener)
	 {
	      // Binding to the main looper lets the callbacks touch the dialog's views, whichever
	      // thread posts the messages.
	      super(Looper.getMainLooper());
	      this.dialog=dialog;
	      this.listener=listener;
	   }
	   @Override
	   public void  handleMessage(Message msg)
	   {
	      // what: 1 state change, 3 error, 4 message read, 5 message written
	      switch(msg.what)
	      {
	            case 1:
	            // Only arg1 3 leads to notifyDeviceConnected; every other state value is ignored.
	            switch(msg.arg1)
	            {
	               case 3:
	                  dialog.notifyDeviceConnected();
	               break;
	            }
	            break;
			case 3:
				// Both error codes hide the status and show a toast. Other arg1 values are ignored.
				switch(msg.arg1)
				{
				case 2:
					dialog.hideStatus();
					dialog.showToast(StringIds.connectionError,Toast.LENGTH_SHORT);
					break;
				case 1:
					dialog.hideStatus();
					dialog.showToast(StringIds.noSocketError,Toast.LENGTH_SHORT);
					break;
				}
				break;
	         case 4:
	            if(listener!=null)
	            {
	               // msg.obj must be a byte array, or the cast throws.
	               listener.onBluetoothCreateGameDialogMessageReceived(dialog,(byte []) msg.obj);
	            }
	         break;
	         case 5:
	            if(listener!=null)
	            {
                   // The written bytes are not passed on; the listener gets the shared parameter
                   // map instead.
                   listener.onBluetoothCreateGameDialogMessageSent(dialog,dialog.getParamMap());
	            }
	         break;
	            default:
	         break;
	     }
	 }
}
	public CreateGameDialog(AppCompatActivity context,int themeId,final CreateGameListener listener)
	{
      super(context,themeId);
      // Touching outside the dialog does not close it, so it closes only through the close button
      // or code.
      super.setCanceledOnTouchOutside(false);
      this.listener=listener;
      activity=context;
	}
	private void hideStatus()
	{
		statusView.setVisibility(View.GONE);
		if(animation!=null)
		{
			animation.stop();
		}
	}
	private boolean isStatusVisible()
	{
		return(statusView.getVisibility()==View.VISIBLE);
	}
	private void onNameFocusChanged(View view,boolean hasFocus)
	{
		if(hasFocus)
		{
			// Each time the name field gains focus the cursor moves to the end of its text.
			nameField.setSelection(nameField.length());
   		}
	}
	private void applyDeviceNameAndDiscover()
	{
		// Surrounding spaces are dropped before the checks. For example, "  Table 1 " while
		// deviceName is "Table 1" compares equal, so no rename is attempted.
		String name=nameField.getText().toString().trim();
		if(name.length()>0)
		{
			if(!name.equals(deviceName))
			{
				// When the rename fails, a toast is shown and the method returns without asking
				// for discoverability.
				if(service.setDeviceName(name))
				{
					deviceName=name;
				}
				else
				{
					showToast(StringIds.setDeviceNameFailed,Toast.LENGTH_SHORT);
					return;
				}
			}
			if(service.isDiscoverable())
			{
				// Already discoverable, so the waiting panel shows at once. Otherwise the panel
				// appears only when startDiscoverable is called.
				showStatus();
			}
			else
			{
				// A BluetoothBaseActivity host makes the request itself; any other activity gets
				// the service's discoverable screen.
				if(activity instanceof BluetoothBaseActivity)
				{
					((BluetoothBaseActivity)activity).requestDiscoverable();
				}
				else
				{
					service.startDiscoverableActivity(activity);
				}
   			}
		}
		else
		{
				showToast(StringIds.emptyDeviceName,Toast.LENGTH_SHORT);
		}
	}
	public void   addParameter(String key,Object value)
	{
		// A repeated key replaces the earlier value.
		params.put(key,value);
	}
	// with close set, onStop leaves the connection running
	public void   dismiss(boolean close)
	{
		service.setHandler(null);
		// close false restores the default, so the onStop that follows dismissal stops the
		// service.
		stopOnExit=!close;
		super.dismiss();
	}
	public HashMap<String,Object> getParamMap()
	{
		return(params);
	}
	@SuppressLint("Unused")
	public Object getParameter(String key)
	{
		return(params.get(key));
	}
	protected void notifyDeviceConnected()
   {
	   if (listener!=null)
	   {
		   this.listener.onBluetoothCreateGameDialogDeviceConnected(this, params);
	   }
	}
	@Override
	public void onClick(View view)
	{
		// While the waiting panel is visible both buttons are ignored, so neither a rename nor
		// closing is possible until hideStatus runs.
		if(!isStatusVisible())
		{
			int id=view.getId();
			if(id==Ids.goButton)
			{
				applyDeviceNameAndDiscover();
			}
			else if(id==Ids.closeButton)
			{
				// Plain dismiss() leaves stopOnExit unchanged, so onStop stops the service.
				dismiss();
      		}
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
	      super.onCreate(savedInstanceState);
	      setContentView(LayoutIds.createGameDialog);
	      setVolumeControlStream(AudioManager.STREAM_MUSIC);
	      if(additionalLayoutId>0)
	      {
	   	    LinearLayout layout=findViewById(Ids.additionalLayoutContainer);
	   	    if(layout!=null)
	   	    {
	 		   // Inflating with a null root ignores the layout params of the inflated root, so the
	 		   // next lines set full width and wrapped height explicitly.
	 		   View view=LayoutInflater.from(super.getContext()).inflate(additionalLayoutId,null);
	   		   LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	   		   view.setLayoutParams(params);
	   		   layout.addView(view);
		       layout.setVisibility(View.VISIBLE);
	   	    }
	       }
	      service=BluetoothConnection.getInstance(getContext());
		   if(!service.isBluetoothAvailable())
		   {
               showToast(StringIds.bluetoothNotAvailable,Toast.LENGTH_LONG);
               // Dismissing here skips the rest of setup, leaving nameField, statusView and the
               // buttons unset.
               dismiss();
		   }
		   else
		   {
			   nameField=findViewById(Ids.nameField);
			   if(nameField!=null)
			   {
				   nameField.setOnFocusChangeListener((view,hasFocus) -> CreateGameDialog.this.onNameFocusChanged(view,hasFocus));
			   }
			   if(!service.isBluetoothEnabled())
			   {
			      showToast(StringIds.bluetoothNotEnabled,Toast.LENGTH_SHORT);
			      dismiss();
			   }
			   else
			   {
			      deviceName=service.getDeviceName();
			      nameField.setText(deviceName);
				  // The handler is attached and the service started only in state 0. In any other
				  // state no handler is attached here.
				  if(service.getState()==0)
	   		      {
	   		         service.setHandler(new CreateGameHandler(this,listener));
	   		         service.start();
		          }
		          TextView titleView=findViewById(Ids.titleText);
		          if(titleView!=null)
		          {
			          titleView.setPaintFlags(titleView.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
		          }
				  ImageButton closeButton=findViewById(Ids.closeButton);
	              if(closeButton!=null)
	              {
					  closeButton.setOnClickListener(this);
					  // Click sounds are turned off for this button, and for the go button below.
					  closeButton.setSoundEffectsEnabled(false);
   				  }
				  statusView=findViewById(Ids.statusView);
	              animImage=findViewById(Ids.animationImage);
	              if(animImage!=null)
	              {
					  // showStatus casts this background to AnimationDrawable, so the resource
					  // must be a frame animation.
					  animImage.setBackgroundResource(DrawableIds.bluetoothStatusAnimation);
		          }
	              Button goButton=findViewById(Ids.goButton);
	              if(goButton!=null)
	              {
					  goButton.setPaintFlags(goButton.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
					  goButton.setOnClickListener(this);
					  goButton.setSoundEffectsEnabled(false);
   				  }
   		       }
    	   }
   }
	   @Override
	    protected void onStop()
	   {
	      super.onStop();
	      // Runs on every stop, including the one caused by dismissal.
	      if(stopOnExit)
	      {
	         if(service!=null)
	         {
	            service.setHandler(null);
	            service.stop();
	         }
	      }
	   }
	   public void  sendMessage(byte[] sbuf)
	   {
	      if(service!=null)
	      {
	         // Does nothing until onCreate has obtained the service.
	         service.write(sbuf);
	      }
	   }
	   public void  setAdditionalLayout(int id)
	   {
		   additionalLayoutId=id;
	   }
	   public void startDiscoverable()
	   {
		   // Only shows the waiting panel and starts its animation; it does not request
		   // discoverability itself.
		   showStatus();
	   }
	   private void   showStatus()
	   {
		   statusView.setVisibility(View.VISIBLE);
		   // The drawable is read again on each call. Keeping it in the field lets hideStatus stop
		   // the same instance.
		   animation=(AnimationDrawable)animImage.getBackground();
		   animation.start();
	   }
	   private void   showToast(int strId,int duration)
	   {
		   Toast.makeText(getContext(),strId,duration).show();
	   }
}
