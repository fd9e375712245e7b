/*
 * Carries commands over a Bluetooth link. opendevice connects by name and copies that name into
 * the caller's handle buffer. closedevice and simkey_command_api turn the handle back into a
 * string to reach the same link. simkey_command_api sends one command, checks the two-byte status
 * word that ends the reply, and copies the length-prefixed payload to the caller.
 */
package com.zf.simkeycmdapi;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.zf.simkey.spp.zfBluetoothApi1;

public class SimKeyCmd {
    BluetoothSocket hSocket;
    private static final String TAG = "SimKeyCmd";
    private zfBluetoothApi1 bluetooth;
    public native int callopendevice(byte [] portname,byte[] pdevicehandle);
    public native int callclosedevice(byte[] devicehandle);
    public native int callsimkeycommandapi(byte[] devicehandle, byte[] inbuf, int inbuflen, byte[] Outbuf, int[] outbuflen);


    public int opendevice(byte [] portname,byte[] pdevicehandle)
    {
        int ret = 0;
        // The handle is just the port name bytes, so pdevicehandle must be at least as long as
        // portname or the copy below throws.
        String strName = new String(portname);
        Log.e(TAG, "opendevice begins");
        Log.e(TAG, strName);

        if (!zfBluetoothApi1.initialize())
        {
            Log.e(TAG, "Unable to initialize Bluetooth");
        }

        // A failed initialize is only logged; the connect attempt still runs.
        ret = zfBluetoothApi1.SMK_Connect(strName);

        Log.e(TAG, "SMK_Connect ends");

        if (ret == 0)
            hSocket = zfBluetoothApi1.getSocket();
        else
            Log.e(TAG, "SMK_Connect err");

        // The handle is filled whether or not the connect succeeded.
        System.arraycopy(portname, 0, pdevicehandle, 0, portname.length);

        Log.e(TAG, "opendevice ends");
        return ret;
    }
    //关闭设备
    public int closedevice(byte[] pdevicehandle)
    {
        int ret = 0;
        Log.e(TAG, "closedevice begins");
        String strName = new String(pdevicehandle);
        ret = zfBluetoothApi1.SMK_Disconnect(strName);

        Log.e(TAG, "closedevice ends");
        return ret;
    }

    public int simkey_command_api(byte[] pdevicehandle, byte[] inbuf, int inbuflen, byte[] Outbuf, int[] outbuflen)
    {
        int ret = 0;
        // One byte larger than the input so the extra zero inserted for C6/C8 commands fits.
        byte cmd[] = new byte[inbuflen + 1];
        // On entry outbuflen[0] is the capacity of Outbuf; on success it is overwritten with the
        // payload length.
        byte response[] = new byte[outbuflen[0] + 16];
        int[] ulresponse = new int[2];
        int len = 0, outpos = 0;

        // The reply may fill response: C6/C8 replies take a byte more than outbuflen+4.
        ulresponse[0] = response.length;

        String strName = new String(pdevicehandle);
        if (inbuf[0] == (byte)0x80 && (inbuf[1] == (byte)0xC6 || inbuf[1] == (byte)0xC8))
        {
            // 在第 7 个字节处插入 0，其余数据后移一位
            System.arraycopy(inbuf, 0, cmd, 0, 7);
            cmd[6] = 0;
            System.arraycopy(inbuf, 6, cmd, 7, inbuflen - 6);

            ret = zfBluetoothApi1.CommandApi(strName, cmd, inbuflen + 1, response, ulresponse);
        }
        else
            ret = zfBluetoothApi1.CommandApi(strName, inbuf, inbuflen, response, ulresponse);
        if (ret == 0 && (ulresponse[0] < 2 || ulresponse[0] > response.length))
        {
            Log.e(TAG, "ulresponse[0] = " + ulresponse[0]);
            ret = 1;
        }
        else if (ret == 0)
        {
            // Status word is the last two reply bytes, big-endian: a reply ending 0x90 0x00 gives
            // 0x9000.
            ret = (response[ulresponse[0] - 2] & 0x000000FF) << 8 | (response[ulresponse[0] - 1] & 0x000000FF);
            if (ret != 0x9000)
            {
                Log.e(TAG, "commandapi");
                Log.e(TAG, "ret = " + ret);
            }
            else
            {
                if (inbuf[0] == (byte)0x80 && (inbuf[1] == (byte)0xC6 || inbuf[1] == (byte)0xC8))
                {
                    // Length is little-endian and counts the payload plus the two status bytes.
                    // With response[1]=0x05 and response[2]=0x00, len is 5 and three bytes are
                    // copied from offset 3. The decrement drops the extra leading byte, so len
                    // must equal the remaining count minus two.
                    len = (response[2] & 0x000000FF) << 8 | (response[1] & 0x000000FF);
                    ulresponse[0]--;
                    outpos = 3;
                }
                else
                {
                    len = (response[1] & 0x000000FF) << 8 | (response[0] & 0x000000FF);
                    outpos = 2;
                }
                if (len != ulresponse[0] - 2 || len < 2 || outpos + len - 2 > response.length || len - 2 > Outbuf.length)
                {
                    Log.e(TAG, "len = " + len);
                    Log.e(TAG, "ulresponse[0] = " + ulresponse[0]);
                    ret = 1;
                }
                else
                {
                    System.arraycopy(response, outpos, Outbuf, 0, len - 2);
                    outbuflen[0] = len - 2;
                }
            }
        }
        else
        {
            Log.e(TAG, "commandapi");
            Log.e(TAG, "ret = " + ret);
        }
        // Success therefore returns 0x9000. Other status words and link errors pass through, and
        // length errors give 1.
        if (ret == 0)
            ret = 1;

        return ret;
    }
    static {
        System.loadLibrary("SimKeyCmdApi"); // 库文件名称，注意没有前缀“lib”和后缀“.so”
    }
}
