/*
 * Backs a RecyclerView list of Bluetooth devices, each row holding a name, an address and an
 * optional BluetoothDevice. The two-argument add appends a row and redraws at once, while the
 * three-argument add only appends, so a batch ends with addComplete to decide whether delete
 * buttons show and to refresh the list. Row taps and delete-button taps both land in onClick,
 * which tells them apart by view type and reads the row position from the tag set in
 * onBindViewHolder. Deleting a row also unbonds its device by reflection and reports the remaining
 * count to the listener.
 */
package bluetooth;

import app.Ids;
import app.LayoutIds;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> implements View.OnClickListener
{
    public interface DeviceListener
    {
        void onBluetoothDeviceListAdapterConnectDevice(DeviceListAdapter adapter, int position);
        /**
         * Receives the number of rows left after a delete.
         */
        void onBluetoothDeviceListAdapterDeletePairedDevice(int count);
    }

    private static class DeviceItem
    {
        private String name = null;
        private String address = null;
        private BluetoothDevice device = null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView nameView;
        private final ImageView deleteView;

        private ViewHolder(View view)
        {
            super(view);
            nameView = view.findViewById(Ids.deviceName);
            deleteView = view.findViewById(Ids.deleteButton);
        }
    }

    private final DeviceListener listener;
    private final ArrayList<DeviceItem> items = new ArrayList<>();
    /**
     * Set only by addComplete; when true, onBindViewHolder shows a delete button on every bound
     * row.
     */
    private boolean showDelete = false;

    public DeviceListAdapter(DeviceListener listener)
    {
        this.listener = listener;
    }

    /**
     * Looks up the public removeBond method by reflection; a failed lookup throws and is caught,
     * giving false.
     */
    private boolean hasRemoveBond(final BluetoothDevice device)
    {
        try
        {
            Method m = device.getClass().getMethod("removeBond");
            return (m != null);
        }
        catch (Exception e)
        {
            // Ignore
        }

        return false;
    }

    /**
     * Invokes removeBond on the device reflectively; exceptions from lookup or invocation are
     * swallowed, so a failed unpair goes unreported.
     */
    private void unpairDevice(final BluetoothDevice device)
    {
        try
        {
            Method m = device.getClass().getMethod("removeBond");
            if (m != null)
            {
                m.invoke(device);
            }
        }
        catch (Exception e)
        {
            // Ignore
        }
    }

    /**
     * Adds a row without a device, so deleting that row removes it from the list but unpairs
     * nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void add(final String name, final String address)
    {
        DeviceItem item = new DeviceItem();
        item.name = name;
        item.address = address;

        items.add(item);
        super.notifyDataSetChanged();
    }

    /**
     * Only the first row decides: if it has a device whose class exposes removeBond, delete
     * buttons show on all rows; an empty list or a first row without a device hides them.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void addComplete()
    {
        showDelete = false;
        if (items.size() > 0)
        {
            DeviceItem item = items.get(0);
            if (item != null && item.device != null)
            {
                showDelete = hasRemoveBond(item.device);
            }
        }

        super.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear()
    {
        items.clear();
        super.notifyDataSetChanged();
    }

    /**
     * An index outside 0..size-1 throws from ArrayList.get instead of returning null.
     */
    public String getAddress(final int index)
    {
        DeviceItem item = items.get(index);
        if (item != null)
            return item.address;

        return null;
    }

    public BluetoothDevice getDevice(final int index)
    {
        DeviceItem item = items.get(index);
        if (item != null)
            return item.device;

        return null;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public String getName(final int index)
    {
        DeviceItem item = items.get(index);
        if (item != null)
            return item.name;

        return null;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View view)
    {
        // Row views and delete buttons carry their position as an Integer tag; a null tag, as set
        // on hidden delete buttons, makes the click do nothing.
        final Integer num = (Integer)view.getTag();
        if (num != null)
        {
            // An ImageView is taken as the delete button; any other view is treated as the row
            // itself and asks the listener to connect.
            if (view instanceof ImageView)
            {
                // intValue picks remove(int) over remove(Object); with rows A, B, C a tap on
                // position 1 drops B and C shifts to position 1.
                DeviceItem item = items.remove(num.intValue());
                if (item != null && item.device != null)
                {
                    unpairDevice(item.device);
                }

                super.notifyDataSetChanged();

                if (listener != null)
                {
                    listener.onBluetoothDeviceListAdapterDeletePairedDevice(items.size());
                }
            }
            else
            {
                if (listener != null)
                {
                    listener.onBluetoothDeviceListAdapterConnectDevice(this, num);
                }
            }
        }
    }

    /**
     * Doesn't notify; callers follow a batch of these with addComplete to redraw.
     */
    public void add(final String name, final String address, final BluetoothDevice device)
    {
        DeviceItem item = new DeviceItem();
        item.name = name;
        item.address = address;
        item.device = device;

        items.add(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        DeviceItem item = items.get(position);
        if (item != null)
        {
            // Tag is the position at bind time; the full notify after each delete rebinds every
            // row so tags match the list again.
            holder.itemView.setTag(position);
            holder.nameView.setText(item.name);
            if (showDelete)
            {
                holder.deleteView.setTag(position);
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(this);
                return;
            }
        }
        else
        {
            holder.nameView.setText("");
        }

        // Reached when delete buttons are off: clearing tag and listener keeps a recycled holder
        // from acting on a stale position.
        holder.deleteView.setTag(null);
        holder.deleteView.setVisibility(View.GONE);
        holder.deleteView.setOnClickListener(null);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.deviceListItem, parent, false);
        // The adapter listens to every row view, so row taps reach onClick.
        view.setOnClickListener(this);

        return new ViewHolder(view);
    }
}
