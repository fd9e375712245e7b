/*
 * Holds one process-wide Bluetooth adapter and RFCOMM socket in static fields and passes raw
 * command and reply bytes over that socket. initialize must run before SMK_Connect, and the socket
 * SMK_Connect opens is then shared by CommandApi and SMK_Disconnect; each of these three returns 0
 * on success and 1 on any exception.
 */
package com.zf.simkey.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

// Serial Port Profile link to one SIM key at a time; the name is not used to key anything.
public class zfBluetoothApi1 {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothAdapter adapter;
    private static BluetoothSocket socket;

    public static boolean initialize()
    {
        adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null;
    }

    public static int SMK_Connect(String name)
    {
        try
        {
            // name must be a Bluetooth hardware address; a malformed one, or an adapter left null
            // because initialize was not called, throws here and yields 1.
            socket = adapter.getRemoteDevice(name).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return 0;
        }
        catch (Exception e)
        {
            socket = null;
            return 1;
        }
    }

    public static BluetoothSocket getSocket()
    {
        return socket;
    }

    public static int SMK_Disconnect(String name)
    {
        try
        {
            socket.close();
            socket = null;
            return 0;
        }
        catch (Exception e)
        {
            return 1;
        }
    }

    public static int CommandApi(String name, byte[] cmd, int cmdlen, byte[] response, int[] ulresponse)
    {
        try
        {
            socket.getOutputStream().write(cmd, 0, cmdlen);
            // Only one read is made: ulresponse[0] goes in as the capacity of response and comes
            // back as the number of bytes that read delivered, while -1 means the stream ended.
            int n = socket.getInputStream().read(response, 0, ulresponse[0]);
            if (n < 0)
                return 1;
            ulresponse[0] = n;
            return 0;
        }
        catch (Exception e)
        {
            return 1;
        }
    }
}
