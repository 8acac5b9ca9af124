/*
 * Uploads a SensorParameters block to the sensor at networkID on a background thread, using the
 * streams of SensorPropertiesFrame.commPort. It writes a 5-byte command header, then a 52-byte
 * frame holding the same header bytes, the parameter bytes and a trailing checksum. It then waits
 * for an acknowledgement. The frame's progress display is closed when the wait ends or an
 * exception occurs, and the result is shown as a dialog about sensor gain calibration.
 */
package com.braratec.rs232;

import com.braratec.SensorPropertiesFrame;
import com.braratec.util.Command;
import com.braratec.util.SensorCommand;
import com.braratec.util.SensorParameters;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class SensorParameterUploadThread extends Thread {
   private SensorPropertiesFrame parent;
   private SensorParameters param;
   private byte networkID;

   public SensorParameterUploadThread(SensorPropertiesFrame parent, byte networkID, SensorParameters param) {
      this.parent = parent;
      this.networkID = networkID;
      this.param = param;
   }

   public void run() {
      try {
         InputStream in = SensorPropertiesFrame.commPort.getInputStream();
         OutputStream out = SensorPropertiesFrame.commPort.getOutputStream();
         byte[] temp = new byte[5];

         //first send command
         temp[0] = Command.BASE;
         temp[1] = Command.SENSOR_PARAMETERS_UPLOAD;
         temp[2] = networkID;
         temp[4] = SensorCommand.getCheckSum(temp);
         System.out.println("Send Command: " + SensorCommand. convertToHexString(temp, 5));
         out.flush();
         out.write(temp);
         out.flush();

         int buffer_len = 52;
         byte[] buffer = new byte[buffer_len];
         buffer[0] = Command.BASE;
         buffer[1] = Command.SENSOR_PARAMETERS_UPLOAD;
         buffer[2] = networkID;
         byte[] param_buffer = param.toByteArray();
         // Parameter bytes start at index 3; up to 48 fit before the checksum at index 51, and 50
         // or more overrun the array and end in the failure dialog from the outer catch.
         for (int i = 0; i < param_buffer.length; i++)
            buffer[3 + i] = param_buffer[i];
         buffer[buffer_len - 1] = SensorCommand.getCheckSum(buffer);

         out.write(buffer);
         out.flush();
         System.out.println("upload params: " + SensorCommand.convertToHexString(buffer, buffer.length));

         int timeout = 0;
         // Waits up to 10 polls of 200 ms, about two seconds, for the first reply byte.
         while ((in.available() == 0) && (timeout ++ < 10)) {
            try { Thread.sleep(200); } catch (Exception e) {}
         }
         parent.closeProgress();

         if (in.available() > 0) {
            // The reply goes into the 5-byte temp array in a single read, and only its first two
            // bytes are checked, against Command.SENSOR and the upload command code.
            int len = in.read(temp);
            if ((len > 1) && (temp[0] == Command.SENSOR) && (temp[1] == Command.SENSOR_PARAMETERS_UPLOAD)) {
               System.out.println("Param upload success." + SensorCommand.convertToHexString(temp, 4));
               JOptionPane.showMessageDialog(parent, "Calibrate sensor gain success.");
            } else {
               JOptionPane.showMessageDialog(parent, "Calibrate sensor gain failed, please try later.");
            }
         } else {
            System.out.println("Upload failed, please try later.");
            JOptionPane.showMessageDialog(parent, "Calibarte sensor gain failed, please try later.");
         }

      }
      catch (Exception e) {
         e.printStackTrace();
         parent.closeProgress();
         JOptionPane.showMessageDialog(parent, "Calibrate sensor gain failed, please try later.");
      }
   }
}
