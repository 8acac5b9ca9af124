/*
 * Starts a bump test on a background thread, using the serial port held in
 * SensorPropertiesFrame.commPort. It sends one start command, waits 200 ms, then polls the sensor
 * status about once a second. Each poll discards stale input and sends a status request addressed
 * to sensorID. It then waits up to about two seconds for a reply and reads a fixed 15-byte
 * response. The result goes back to the frame through bumpTestStarted or startBumptestFailed.
 */
package com.braratec;

import com.braratec.rs232.CommPortCreator;
import com.braratec.util.Command;
import com.braratec.util.SensorCommand;

import java.io.InputStream;
import java.io.OutputStream;

class StartBumpTestThread extends Thread {
	private SensorPropertiesFrame parent;
	private byte sensorID = 0x01;
	private CommPortCreator commPort;

	public StartBumpTestThread(SensorPropertiesFrame parent, byte sensorID) {
		this.parent = parent;
		this.sensorID = sensorID;
		// The port is read once from the frame's static field, so this thread keeps using that
		// instance even if the field is later reassigned.
		this.commPort = SensorPropertiesFrame.commPort;
	}

	public void run() {
		try {
			InputStream in = commPort.getInputStream();
			OutputStream out = commPort.getOutputStream();

			// Index 3 is never assigned, so it keeps the array default of zero in both the start
			// command and the status request.
			byte[] cmd = new byte[5];
			cmd[0] = Command.BASE;
			cmd[1] = 0x14;
			cmd[2] = 0x00;
			cmd[4] = SensorCommand.getCheckSum(cmd);

			// send command to start bump test
			System.out.println(SensorCommand.convertToHexString(cmd, cmd.length));
			out.write(cmd);
			out.flush();

			// waitting the bump test starting
			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}

			byte[] mess = new byte[15];

			// waitting the sensor to send response
			int availableCount = 0;
			while (true) {
				int count = 0;
				// Drops bytes left over from earlier traffic, so the 15 bytes read below come from
				// this poll's reply.
				in.skip(in.available());
				// send sensor status check command
				cmd[0] = Command.BASE;
				cmd[1] = 0x1A;
				cmd[2] = sensorID;
				cmd[4] = SensorCommand.getCheckSum(cmd);
				// send command
				System.out.println(SensorCommand.convertToHexString(cmd,
					cmd.length));
				out.write(cmd);
				out.flush();
				
				// waiting the command response
				while ((in.available() == 0) && (count ++ < 20)) {
					try {
						Thread.sleep(100);
					} catch (Exception ex) {}
				}
				if (in.available() == 0) {
					this.parent.startBumptestFailed();
					break;
				}
				availableCount = 0;
				// A single read may return fewer bytes than asked, so this loops until all 15
				// response bytes are in.
				while (availableCount < mess.length) {
					availableCount += in.read(mess, availableCount,
						mess.length - availableCount);
				}
				// print response
				System.out.println(SensorCommand.convertToHexString(mess, mess.length));
				
				// check the bump test started flag
				if ( (mess[12] & 0x20) == 0x20) {
					this.parent.bumpTestStarted();
					break;
			    }
				try { Thread.sleep(1000); } catch (Exception e) {}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			this.parent.startBumptestFailed();
		}
	}
}
