/*
 * Adapts a list of Bluetooth devices to RecyclerView rows. Each row shows an icon chosen from a
 * bracketed prefix in the device name, then the rest of the name and the address. A tap on a row
 * passes that row's device to the listener set through setOnClickBtDeviceListener. add removes
 * duplicates by address, while addAll and clear change the list directly.
 */
package com.welrelio.stonexbluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Keep
public class BrataniaBtDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BluetoothDevice> mDevices;
    private OnDeviceClickListener onClickBtDeviceListener;
    private Context mContext;

    @Keep
    public BrataniaBtDeviceAdapter(Context context) {
        mContext = context;
        mDevices = new ArrayList<BluetoothDevice>();
        onClickBtDeviceListener = null;
    }

    @Keep
    public synchronized void add(BluetoothDevice device) {
        // Devices without an address are skipped, because the duplicate check below compares
        // addresses.
        if (device != null && device.getAddress() != null) {
            boolean isDeviceInList = false;

            //Add first device
            if (mDevices.isEmpty()) {
                mDevices.add(device);
                notifyDataSetChanged();
            }

            // Holds at most the one incoming device; it is appended only if no entry shares its
            // address.
            ArrayList<BluetoothDevice> itemToAdd = new ArrayList<>();
            for (BluetoothDevice currentDevice : mDevices) {
                // Matching is exact string equality on the address. A device with a known address
                // but a new name keeps the first entry.
                if (currentDevice.getAddress().equals(device.getAddress())) {
                    isDeviceInList = true;
                }
            }

            if (!isDeviceInList) {
                itemToAdd.add(device);
                mDevices.addAll(itemToAdd);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Appends every device in the set without the address check that add performs. A null set only
     * triggers a refresh.
     */
    public void addAll(Set<BluetoothDevice> b) {
        if (b != null) {
            mDevices.addAll(b);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the rows on screen stay until the next notify from add or
     * addAll.
     */
    public void clear() {
        mDevices.clear();
    }


    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int _position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder instances.
        BrataniaBtDeviceAdapter.DeviceViewHolder vh = (BrataniaBtDeviceAdapter.DeviceViewHolder) holder;
        BluetoothDevice device = mDevices.get(_position);
        vh.bind(device);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int type) {
        // Passing the parent with attach set to false keeps the item's layout params while leaving
        // attachment to RecyclerView.
        View v = LayoutInflater.from(mContext).inflate(R.layout.bratania_bluetooth_p2p_item, viewGroup, false);
        return new BrataniaBtDeviceAdapter.DeviceViewHolder(v);
    }

    public void setOnClickBtDeviceListener(OnDeviceClickListener listener) {
        onClickBtDeviceListener = listener;
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(BluetoothDevice device);
    }

    /**
     * Non-static, so the click handler reads the adapter's listener at tap time, including one set
     * after binding.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView iconView;
        private TextView nameView;
        private TextView detailView;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.bratania_bt_p2p_rl);
            iconView = itemView.findViewById(R.id.bratania_bt_p2p_icon_iv);
            nameView = itemView.findViewById(R.id.bratania_bt_p2p_name_tv);
            detailView = itemView.findViewById(R.id.bratania_bt_p2p_detail_tv);
        }

        public void bind(BluetoothDevice device) {
            //Save the tag
            rootLayout.setTag(device);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickBtDeviceListener != null) {
                        onClickBtDeviceListener.onDeviceClick((BluetoothDevice) v.getTag());
                    }
                }
            });

            String deviceName = device.getName();
            if (deviceName != null) {
                int separatorIndex;
                //Read icon
                if (deviceName.startsWith("[") && (separatorIndex = deviceName.indexOf("]")) > 0) {
                    String type = deviceName.substring(1, separatorIndex).toLowerCase();

                    switch (type) {
                        case "phone":
                            iconView.setImageResource(R.drawable.ic_bratania_smartphone);
                            break;
                        case "tv":
                            iconView.setImageResource(R.drawable.ic_bratania_tv);
                            break;
                        default:
                            iconView.setImageResource(R.drawable.ic_bratania_device_unknown);
                            break;
                    }

                    // trim drops the space usually left after the closing bracket.
                    String nameWithoutTipe = deviceName.substring(separatorIndex + 1).trim();
                    nameView.setText(nameWithoutTipe);
                } else {
                    nameView.setText(deviceName);
                    iconView.setImageResource(R.drawable.ic_bratania_device_unknown);
                }
                //Add address detail
                if (device.getAddress() != null) {
                    detailView.setText(device.getAddress());
                } else {
                    //INFO: No address? Do nothing
                }
            } else if (device.getAddress() != null) {
                nameView.setText(device.getAddress());
                iconView.setImageResource(R.drawable.ic_bratania_device_unknown);
                detailView.setText("");
            } else {
                //INFO: No address, do nothing
            }
        }
    }
}
