/*
 * Robolectric tests for SimKeyCmd, where a shadow socket lets each test queue the key's reply
 * bytes and read back what was sent. Replies carry a two-byte length that counts the data plus the
 * status word, then the data, then the status word itself. simkey_command_api returns that status
 * word, copies the data to out and puts its count in outlen.
 */
package com.zf.simkeycmdapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class SimKeyCmdTest {
    private final SimKeyCmd key = new SimKeyCmd();
    private final byte[] handle = new byte[24];
    private final byte[] out = new byte[4];
    private final int[] outlen = new int[1];

    private static byte[] bytes(int... v)
    {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++)
            b[i] = (byte)v[i];
        return b;
    }

    private ShadowBluetoothSocket open()
    {
        assertEquals(0, key.opendevice("00:11:22:33:44:55".getBytes(), handle));
        return shadowOf(key.hSocket);
    }

    // Checks that sent went out for apdu, and returns the result of the key's reply.
    private int send(byte[] apdu, byte[] sent, byte[] reply) throws Exception
    {
        ShadowBluetoothSocket device = open();
        // The reply is queued before the command is sent, so the key's read finds it already
        // waiting.
        device.getInputStreamFeeder().write(reply);
        // outlen goes in as the capacity of out and comes back as the number of data bytes copied.
        outlen[0] = out.length;
        int ret = key.simkey_command_api(handle, apdu, apdu.length, out, outlen);
        byte[] got = new byte[device.getOutputStreamSink().available()];
        device.getOutputStreamSink().read(got);
        assertArrayEquals(sent, got);
        return ret;
    }

    @Test
    public void opensKeyByAddress()
    {
        open();
        assertTrue(key.hSocket.isConnected());
        assertEquals("00:11:22:33:44:55", new String(handle).trim());
    }

    @Test
    public void sendsApduAndReturnsDataAndStatusWord() throws Exception
    {
        byte[] apdu = bytes(0x00, 0xA4, 0x04, 0x00);
        // 0x05 counts the three data bytes plus 90 00, and the status word becomes the result; the
        // fourth byte of out is never written, so it stays zero.
        assertEquals(0x9000, send(apdu, apdu, bytes(0x05, 0, 0xAA, 0xBB, 0xCC, 0x90, 0x00)));
        assertEquals(3, outlen[0]);
        assertArrayEquals(bytes(0xAA, 0xBB, 0xCC, 0), out);
    }

    @Test
    public void closesKey()
    {
        open();
        assertEquals(0, key.closedevice(handle));
        assertFalse(key.hSocket.isConnected());
    }

    @Test
    public void c6AndC8GetZeroAtIndexSixAndALeadingReplyByte() throws Exception
    {
        for (int ins : new int[] {0xC6, 0xC8})
        {
            // A zero is expected to be inserted before the last data byte, at index 6, and the
            // reply's leading 0x55 is expected to be skipped before the 6, 0 length.
            assertEquals(0x9000, send(bytes(0x80, ins, 0, 0, 2, 1, 2), bytes(0x80, ins, 0, 0, 2, 1, 0, 2),
                    bytes(0x55, 6, 0, 1, 2, 3, 4, 0x90, 0x00)));
            assertEquals(4, outlen[0]);
            assertArrayEquals(bytes(1, 2, 3, 4), out);
        }
    }

    @Test
    public void badRepliesAndAddressesFail() throws Exception
    {
        byte[] apdu = bytes(0x00, 0xB0, 0, 0);
        assertEquals(0x6A82, send(apdu, apdu, bytes(0x02, 0, 0x6A, 0x82)));
        // The length says five, but only three bytes follow, so the call is expected to return 1
        // rather than a status word.
        assertEquals(1, send(apdu, apdu, bytes(0x05, 0, 0xAA, 0x90, 0x00)));
        assertNotEquals(0, key.opendevice("00:11:22".getBytes(), handle));
    }

    @Test
    public void nativesOpenCommandAndClose() throws Exception
    {
        assertEquals(0, key.callopendevice("00:11:22:33:44:55".getBytes(), handle));
        shadowOf(key.hSocket).getInputStreamFeeder().write(bytes(0x03, 0, 0x07, 0x90, 0x00));
        outlen[0] = out.length;
        assertEquals(0x9000, key.callsimkeycommandapi(handle, bytes(0x00, 0xC0, 0, 0), 4, out, outlen));
        assertEquals(0x07, out[0]);
        assertEquals(0, key.callclosedevice(handle));
    }
}
