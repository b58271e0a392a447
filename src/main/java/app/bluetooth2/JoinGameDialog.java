/*
 * Joins a Bluetooth game: the dialog lists bonded devices and, on request, devices found by
 * discovery, and connects to the one the user taps while an animated status panel shows. onCreate
 * gets the shared BluetoothConnection, attaches a JoinGameHandler when its state is 0, builds the
 * two DeviceListAdapter lists and fills the paired one. A scan registers a DeviceFoundReceiver
 * whose broadcasts add found devices; when discovery finishes they reset the scan controls and
 * unregister the receiver. The handler runs on the main looper and turns service messages into
 * listener callbacks or error toasts. onStop cancels discovery, drops the receiver and, unless
 * dismiss(true) was used, stops the service.
 */
package app.bluetooth2;

import app.DrawableIds;
import app.Ids;
import app.LayoutIds;
import app.StringIds;

import bluetooth.BluetoothConnection;
import bluetooth.DeviceListAdapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Set;

public class JoinGameDialog extends AppCompatDialog implements View.OnClickListener,DeviceListAdapter.DeviceListener
{
	/**
	 * Comes from BluetoothManager on API 31 and later, or from getDefaultAdapter before that. It
	 * stays null when onCreate dismisses early, which is why onStop checks it.
	 */
	private BluetoothAdapter bluetoothAdapter=null;
	/**
	 * Non-null exactly while a receiver is registered. unregisterDiscoveryReceiver depends on this
	 * so it never unregisters twice.
	 */
	private DeviceFoundReceiver receiver=null;
	private DeviceListAdapter pairedAdapter=null;
	private DeviceListAdapter foundAdapter=null;
	private RecyclerView pairedList=null;
	private RecyclerView foundList=null;
	private BluetoothConnection bluetoothService=null;
	/**
	 * Read only by onStop. dismiss(boolean) sets it to the opposite of close; plain dismiss()
	 * leaves it true.
	 */
	private boolean     stopOnStop=true;
	private Button   scanButton=null;
	private ProgressBar progressBar=null;
	private TextView statusText=null;
	private View      statusView=null;
	private ImageView animImage=null;
	private AnimationDrawable animation=null;
	/**
	 * getParamMap returns this instance and the callbacks receive it, so listeners see its live
	 * contents.
	 */
	private final HashMap<String,Object> params=new HashMap<String,Object>();
	public interface    JoinGameListener
   {
	   void    onBluetoothJoinGameDialogDeviceConnected(JoinGameDialog dialog,HashMap<String,Object> paramMap);
	   void    onBluetoothJoinGameDialogMessageReceived(JoinGameDialog dialog,byte []rbuf);
	   void    onBluetoothJoinGameDialogMessageSent(JoinGameDialog dialog,HashMap<String,Object> paramMap);
   }
   private final JoinGameListener listener;
	/**
	 * Static nested class that relays service messages to the dialog and listener through explicit
	 * references.
	 */
	private static class JoinGameHandler extends Handler
	{
	   private final JoinGameListener listener;
	   private final JoinGameDialog   dialog;
	   private JoinGameHandler(JoinGameDialog dialog,JoinGameListener listener)
	 {
	      // The main looper lets the callbacks update views whatever thread posts the message.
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
	            switch(msg.arg1)
	            {
	               // Only arg1 3 triggers notifyDeviceConnected; other states are ignored.
	               case 3:
	                  dialog.notifyDeviceConnected();
	               break;
	            }
	            break;
	         case 3:
				// Either error hides the status panel, which lets taps and clicks through again,
				// and then shows a toast.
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
	               listener.onBluetoothJoinGameDialogMessageReceived(dialog,(byte []) msg.obj);
	            }
	         break;
	         case 5:
	            if(listener!=null)
	            {
                   // The listener gets the shared parameter map instead of the written bytes.
                   listener.onBluetoothJoinGameDialogMessageSent(dialog,dialog.getParamMap());
	           }
	         break;
	            default:
	         break;
	     }
	 }
}
	public JoinGameDialog(Context context,int themeId,JoinGameListener listener)
	{
      super(context,themeId);
      // Touching outside does not dismiss the dialog.
      super.setCanceledOnTouchOutside(false);
      this.listener=listener;
 	}
	private void addFoundDevice(BluetoothDevice device)
	{
	   if(device!=null)
	   {
	      String address=device.getAddress();
	      // Devices with a null or empty address are skipped, so every found row has a usable
	      // address.
	      if(address!=null && address.length()>0)
	      {
	         String name=device.getName();
	         if(name==null || name.length()==0)
	         {
	            // A blank or missing name is replaced by the unnamed-device text, so the row is
	            // never empty.
	            name=getContext().getString(StringIds.unnamedDevice);
	         }
	         foundAdapter.add(name,address);
	     }
	   }
	}
	private void  addPairedDevice(BluetoothDevice device)
	{
	   if(device!=null)
	   {
	    String address=device.getAddress();
	      if(address!=null && address.length()>0)
	      {
	         String name=device.getName();
	         if(name==null || name.length()==0)
	         {
	            name=getContext().getString(StringIds.unnamedDevice);
	         }
	         // Unlike found devices, paired rows also keep the BluetoothDevice object.
	         pairedAdapter.add(name,address,device);
          }
	   }
	}
	public void   addParameter(String key,Object value)
	{
   	   params.put(key,value);
	}
	private void startScan()
	{
		// Clearing removes earlier results, including the no-devices placeholder left by the
		// previous scan.
		foundAdapter.clear();
		// The receiver is registered before discovery starts, so early ACTION_FOUND broadcasts are
		// not missed.
		registerDiscoveryReceiver();
        showScanning();
		if(bluetoothAdapter.isDiscovering())
		{
			// A discovery still running is cancelled and then started again, so each scan begins
			// fresh.
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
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
	private void  handleBroadcast(Intent intent)
	{
		String action=intent.getAction();
		if(BluetoothDevice.ACTION_FOUND.equals(action))
		{
			BluetoothDevice device;
			// On API 33 and later the typed getParcelableExtra is used; older versions use the
			// untyped form.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
			{
				device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
			}
			else
			{
				device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			}
			addFoundDevice(device);
		}
		else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
		{
            showScanStopped();
			// With no results the list is disabled and a placeholder row with a null address is
			// added. The connect callback ignores null addresses, and the next startScan clears
			// the row.
			if(foundAdapter.getItemCount()==0)
			{
               foundList.setEnabled(false);
               String noDevices=getContext().getText(StringIds.noDevicesFound).toString();
               foundAdapter.add(noDevices,null);
 			}
			// The receiver is dropped after each finished scan, so it lives across one scan only.
			unregisterDiscoveryReceiver();
		}
	}
	// with close set, onStop leaves the connection running
	public void   dismiss(boolean close)
	{
		// Requires onCreate to have set bluetoothService. The handler is cleared whatever close
		// is.
		bluetoothService.setHandler(null);
		stopOnStop=!close;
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
		   this.listener.onBluetoothJoinGameDialogDeviceConnected(this, params);
	   }
	}
	@Override
	public void onBluetoothDeviceListAdapterConnectDevice(DeviceListAdapter adapter,int position)
	{
        // Taps are ignored while a connection attempt shows the status panel.
        if(!isStatusVisible())
		{
			// Discovery is cancelled before connecting, whether or not a row is then accepted.
			bluetoothAdapter.cancelDiscovery();
			if(position<adapter.getItemCount())
		    {
				String address=adapter.getAddress(position);
				// Placeholder rows carry a null address, so tapping them does nothing.
				if(address!=null)
			    {
   				   showStatus();
   				   bluetoothService.connect(address);
				}
			}
		}
	}
	@Override
	public void onBluetoothDeviceListAdapterDeletePairedDevice(int count)
	{
		// When the last paired device is removed, the placeholder row is shown instead.
		if(count<=0)
		{
			showNoPairedDevices();
		}
	}
	@Override
	public void onClick(View view)
	{
		// Both buttons are ignored while the status panel is visible.
		if(!isStatusVisible())
		{
			int id=view.getId();
			if(id==Ids.closeButton)
			{
				if(bluetoothAdapter.isDiscovering())
				{
					bluetoothAdapter.cancelDiscovery();
				}
   				// Plain dismiss() keeps stopOnStop true, so onStop stops the service.
   				dismiss();
			}
			else if(id==Ids.scanButton)
			{
			// The scan button toggles: it cancels a running discovery or starts a new scan.
			if(bluetoothAdapter.isDiscovering())
			{
   				bluetoothAdapter.cancelDiscovery();
				// The button text resets at once. The receiver stays registered until
				// DISCOVERY_FINISHED arrives, the next scan replaces it or onStop runs.
				scanButton.setText(StringIds.startScan);
			}
			else
			{
   				startScan();
			}
			}
		}
	}
	@Override
	    protected void onCreate(Bundle savedInstanceState)
	   {
	      super.onCreate(savedInstanceState);
	      setContentView(LayoutIds.joinGameDialog);
	      setVolumeControlStream(AudioManager.STREAM_MUSIC);
		  bluetoothService=BluetoothConnection.getInstance(getContext());
		  if(!bluetoothService.isBluetoothAvailable())
		  {
			  showToast(StringIds.bluetoothNotAvailable,Toast.LENGTH_LONG);
			  // The remaining setup is skipped, so the views, adapters and bluetoothAdapter stay
			  // null.
			  dismiss();
		  }
		  else
		  {
    	      if(!bluetoothService.isBluetoothEnabled())
	          {
		          showToast(StringIds.bluetoothNotEnabled,Toast.LENGTH_SHORT);
		          dismiss();
			  }
		      else
		      {
		          // The handler is attached only in state 0, and unlike the host dialog the
		          // service is not started here. connect is called later with the chosen address.
		          if(bluetoothService.getState()==0)
	   		      {
	   		         bluetoothService.setHandler(new JoinGameHandler(this,listener));
	   		      }
				  ImageButton closeButton=findViewById(Ids.closeButton);
	              if(closeButton!=null)
	              {
					  closeButton.setOnClickListener(this);
					  closeButton.setSoundEffectsEnabled(false);
   				  }
				  statusText=findViewById(Ids.statusText);
				  progressBar=findViewById(Ids.progressBar);
				  statusView=findViewById(Ids.statusView);
	              animImage=findViewById(Ids.animationImage);
	              if(animImage!=null)
	              {
					  animImage.setBackgroundResource(DrawableIds.bluetoothStatusAnimation);
		          }
  				  scanButton=findViewById(Ids.scanButton);
	              if(scanButton!=null)
	              {
					  scanButton.setPaintFlags(scanButton.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
					  scanButton.setOnClickListener(this);
					  scanButton.setSoundEffectsEnabled(false);
   				  }
	              // Both adapters report taps and deletions back to this dialog as their
	              // DeviceListener.
	              pairedAdapter=new DeviceListAdapter(this);
	              foundAdapter=new DeviceListAdapter(this);
	              pairedList=findViewById(Ids.pairedList);
  	              if(pairedList!=null)
	              {
					  pairedList.setLayoutManager(new LinearLayoutManager(super.getContext()));
					  pairedList.setHasFixedSize(true);
					  pairedList.setAdapter(pairedAdapter);
  	              }
	              foundList=findViewById(Ids.foundList);
 	              if(foundList!=null)
	              {
					  foundList.setLayoutManager(new LinearLayoutManager(super.getContext()));
					  foundList.setHasFixedSize(true);
					  foundList.setAdapter(foundAdapter);
 	              }
  				  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
				  {
					  BluetoothManager manager=(BluetoothManager)super.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
					  bluetoothAdapter=manager.getAdapter();
			      }
  				  else
 				  {
					  bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
 				  }
	              // Every bonded device is added before addComplete is called once. An empty set
	              // shows the placeholder row instead.
	              Set<BluetoothDevice> pairedDevices=bluetoothAdapter.getBondedDevices();
			      if(pairedDevices.size()>0)
			      {
			          pairedList.setEnabled(true);
			      	  for(BluetoothDevice device: pairedDevices)
				      {
			      		this.addPairedDevice(device);
				      }
				      pairedAdapter.addComplete();
			      }
			      else
				  {
				      showNoPairedDevices();
				  }
		      }
		  }
	   }
	@Override
	    protected void onStop()
	   {
	      super.onStop();
		  // Discovery is cancelled and the receiver dropped on every stop, whatever stopOnStop is,
		  // so no scan or registration outlives the dialog.
		  if(bluetoothAdapter!=null)
		  {
			  bluetoothAdapter.cancelDiscovery();
		  }
		  unregisterDiscoveryReceiver();
		  if(stopOnStop)
	      {
	         if(bluetoothService!=null)
	         {
	            bluetoothService.setHandler(null);
	            bluetoothService.stop();
	         }
	      }
	   }
	   public void  sendMessage(byte[] sbuf)
	   {
	      if(bluetoothService!=null)
	      {
	         // Does nothing until onCreate has obtained the service.
	         bluetoothService.write(sbuf);
	      }
	   }
	   private void   showNoPairedDevices()
	   {
		   pairedList.setEnabled(false);
		   String info=getContext().getString(StringIds.noPairedDevices);
		   // The placeholder has a null address and device, so connect taps on it are ignored.
		   pairedAdapter.add(info,null,null);
		   pairedAdapter.addComplete();
   	   }
	   private void   showScanning()
	   {
		   // Re-enables the found list, which the no-devices case disabled.
		   foundList.setEnabled(true);
		   statusText.setText(StringIds.scanning);
		   progressBar.setVisibility(View.VISIBLE);
		   scanButton.setText(StringIds.stopScan);
	   }
	   private void   showScanStopped()
	   {
		   statusText.setText(StringIds.scanFinished);
		   progressBar.setVisibility(View.GONE);
		   scanButton.setText(StringIds.startScan);
	   }
	private void   registerDiscoveryReceiver()
	{
		// One filter covers both actions; handleBroadcast tells them apart by the intent action.
		IntentFilter filter=new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// A receiver still registered from a stopped scan is removed before it is replaced.
		unregisterDiscoveryReceiver();
		receiver=new DeviceFoundReceiver();
		getContext().registerReceiver(receiver,filter);
	}
	private void   unregisterDiscoveryReceiver()
	{
		if(receiver!=null)
		{
			// Clearing the field afterwards makes repeated calls from onStop and handleBroadcast
			// do nothing.
			getContext().unregisterReceiver(receiver);
			receiver=null;
   		}
	}
	   private void   showStatus()
	   {
		   statusView.setVisibility(View.VISIBLE);
		   // The background set in onCreate must be a frame animation for this cast. The field
		   // lets hideStatus stop the same instance.
		   animation=(AnimationDrawable)animImage.getBackground();
		   animation.start();
	   }
	   private void   showToast(int strId,int duration)
	   {
		   Toast.makeText(getContext(),strId,duration).show();
	   }
	/**
	 * Inner (non-static) class so onReceive can pass each broadcast to the owning dialog's
	 * handleBroadcast.
	 */
	private class DeviceFoundReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(							Context context,Intent intent)
		{
			handleBroadcast(intent);
		}
	}
}
