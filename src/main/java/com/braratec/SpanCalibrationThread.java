/*
 * Requests a parameter block from one sensor over the shared serial port and hands the decoded
 * values to the frame. It discards stale input, sends a 5-byte checksummed request, then polls for
 * a 52-byte reply. A reply is accepted only if it is complete, starts with Command.SENSOR and
 * passes the checksum. Twelve 4-byte values starting at byte 2 are then converted to floats and
 * passed to setSensorParams. The frame is called back with calibrationFailed, or with
 * closeProgress plus either setSensorParams or an error dialog.
 */
package com.braratec;

import com.braratec.rs232.CommPortCreator;
import com.braratec.util.Command;
import com.braratec.util.SensorCommand;
import com.braratec.util.SensorParameters;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

class SpanCalibrationThread
    extends Thread
{

    private SensorPropertiesFrame parent;
    private byte sensorID = 1;
    private CommPortCreator commPort;

    public SpanCalibrationThread(SensorPropertiesFrame frame, byte id)
    {
        parent = frame;
        sensorID = id;
        // The port comes from the static field on SensorPropertiesFrame, so this thread shares it
        // with the rest of the application.
        commPort = SensorPropertiesFrame.commPort;
    }

    public void run()
    {
        try {
            InputStream in = commPort.getInputStream();
            OutputStream os = commPort.getOutputStream();
            // Drops bytes already waiting so that leftovers from an earlier exchange are not read
            // as this reply.
            in.skip(in.available());

            byte[] buffer = new byte[5];
            buffer[0] = Command.BASE;
            buffer[1] = Command.SENSOR_PARAM_DOWNLOAD;
            buffer[2] = sensorID;
            // The checksum is computed while byte 4 is still 0, then stored there. Byte 3 is left
            // at 0.
            buffer[4] = SensorCommand.getCheckSum(buffer);
            System.out.println(SensorCommand.convertToHexString(buffer, 5));

            os.write(buffer);
            os.flush();

            byte[] rbuffer = new byte[52];
            // count is shared by both polling loops. Because of the && short-circuit, the first
            // loop increments it only while no data has arrived. If nothing comes it sleeps 5
            // times for 300 ms (1.5 s) and leaves count at 6. If data arrives after one sleep,
            // count is 1 and the read loop gets up to 9 passes.
            int len = 0, count = 0;
            int total = rbuffer.length;

            // wait for the first reply bytes
            while (in.available() == 0 && count++ < 5) {
                try {
                    Thread.sleep(300);
                }
                catch (Exception e1) {}
            }

            System.out.println("buffer data:" + in.available());
            if (in.available() == 0) {

                parent.calibrationFailed();
                return;
            }

            // Reads in pieces until 52 bytes are collected or the shared counter reaches 10,
            // sleeping 100 ms between partial reads.
            while (len < rbuffer.length && count++ < 10) {
                len += in.read(rbuffer, len, rbuffer.length - len);

                if (len == total) {
                    break;
                }
                try {
                    Thread.sleep(100);
                }
                catch (Exception e) {}

            }
            System.out.println("received data:" + len);
            System.out.println(SensorCommand.convertToHexString(rbuffer, 52));

            // The progress display is closed before validation, so it closes for both a good and a
            // corrupted reply.
            parent.closeProgress();
            if ( (len == rbuffer.length) &&
                (rbuffer[0] == Command.SENSOR) &&
                (SensorCommand.checkSumCorrect(rbuffer))) { //OK
                System.out.println("Param download success." +
                                   SensorCommand.convertToHexString(rbuffer,
                    rbuffer.length));

                SensorParameters para = new SensorParameters(toParamValue(
                    rbuffer));
                parent.setSensorParams(para);

            }
            else {
                System.out.println("Param download failed, replied data corrupted.");
                JOptionPane.showMessageDialog(parent,
                                              "Get sensor gain failed, please try later.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            parent.calibrationFailed();
        }

    }

    /**
     * Value i is converted from bytes 2+4i to 2+4i+4. For example, i=0 covers bytes 2..5 and i=11
     * covers bytes 46..49, so all twelve fit in the 52-byte reply. A value whose conversion throws
     * stays at the array default 0.0f.
     */
    private float[] toParamValue(byte[] buf)
    {
        float para[] = new float[12];

        for (int i = 0; i < 12; i++)
            try {
            para[i] = SensorCommand.convertToValue(buf, 2 + i * 4, 2 + i * 4 +
                                                   4);
        }
        catch (Exception e) {
            e.printStackTrace();

        }

        return para;
    }
}
