/*
 * Sends a sensor's edited settings over the shared serial port and waits for the sensor to
 * acknowledge them. It discards pending input and announces the upload through SensorCommand. It
 * then writes a 25-byte frame that packs five float settings and a flag byte, closed by a
 * checksum. A 15-byte acknowledgement that starts with the sensor marker and passes the checksum
 * counts as success. No reply within the polling window shows a failure dialog.
 */
package com.braratec;

import com.braratec.rs232.CommPortCreator;
import com.braratec.util.Command;
import com.braratec.util.SensorCommand;
import com.braratec.util.SensorProperties;

import java.io.InputStream;

import javax.swing.JOptionPane;

class ParaUploadThread extends Thread{
    private SensorPropertiesPanel parent;
    private CommPortCreator commPort;
    private SensorProperties sensor;
    private boolean stop = false;

    public ParaUploadThread(SensorPropertiesPanel parent, SensorProperties sensor){
        this.parent = parent;
        commPort = SensorPropertiesFrame.commPort;
        this.sensor = sensor;
    }

    public void run(){
        System.out.println("start upload para...");
        try{

            try{
                Thread.sleep(200);
            }catch(Exception e){}

            InputStream inputStream = commPort.getInputStream();
            // Clears stale input before sending, so the acknowledgement search only sees bytes
            // that arrive after this upload.
            inputStream.skip(inputStream.available());

            SensorCommand.sendCommand(
                new SensorCommand(Command.PARAMETERS_UPLOAD, sensor));

            // Frame layout: byte 0 is BASE, 1 the command, 2 the sensor id, 3-6 the upper limit,
            // 7-10 the bottom limit, 11-14 the defined value, 15-18 control high, 19-22 control
            // low, 23 the flags and 24 the checksum. Index ends at 25, which matches the array
            // length.
            byte[] writeBuffer = new byte[25];
            int index = 0;
            writeBuffer[index++] = Command.BASE;
            writeBuffer[index++] = Command.PARAMETERS_UPLOAD;
            writeBuffer[index++] = (byte)sensor.getSensorId();

            // Each setting is copied as the first four bytes returned by toByteArray, in the order
            // they are returned.
            byte[] tmpData = SensorCommand.toByteArray(sensor.getUpLimited());
            for(int i=0; i<4; i++)
                writeBuffer[index++] = tmpData[i];

            tmpData = SensorCommand.toByteArray(sensor.getBottomLimited());
            for(int i=0; i<4; i++)
                writeBuffer[index++] = tmpData[i];

            tmpData = SensorCommand.toByteArray(sensor.getDefinedValue());
            for(int i = 0; i<4; i++)
                writeBuffer[index++] = tmpData[i];

            tmpData = SensorCommand.toByteArray(sensor.getControlHigh());
            for(int i=0; i<4; i++)
                writeBuffer[index++] = tmpData[i];

            tmpData = SensorCommand.toByteArray(sensor.getControlLow());
            for(int i=0; i<4; i++)
                writeBuffer[index++] = tmpData[i];

            // The flags use the same bits the download thread decodes: alarm off sets 0x01, A2 not
            // triggering high sets 0x02, and user defined sets 0x04.
            byte para = 0;

            if(!sensor.getAlarmOn())
                para = (byte)(para|0x01);
            if(!sensor.getA2TrigerHigh())
                para = (byte)(para|0x02);
            if(sensor.isUserDefined())
                para = (byte)(para|0x04);

            writeBuffer[index++] = para;

            // The checksum is computed while byte 24 is still zero, and the result is then stored
            // in byte 24.
            writeBuffer[index++] = SensorCommand.getCheckSum(writeBuffer);

            System.out.println("The para upload: "+SensorCommand.convertToHexString(writeBuffer, writeBuffer.length));
            commPort.getOutputStream().write(writeBuffer);
            commPort.getOutputStream().flush();

            // The acknowledgement is 15 bytes. It is read with the same loop as the download: skip
            // bytes until the start marker, then block for the rest.
            byte[] readBuffer = new byte[15];
            int offset = 0;
            boolean downLoaded = false;

            // Ten rounds with a 50 ms sleep each give the sensor roughly half a second to answer
            // before the upload is reported as failed.
            for(int i=0; i<10; i++){
                while(inputStream.available()>0){
                    offset= inputStream.read(readBuffer, 0, 1);

                    if(readBuffer[0]!= Command.SENSOR){
                        System.out.println("Communication not synchronised...");
                        continue;
                    }
                    while(offset<readBuffer.length)
                        offset += inputStream.read(readBuffer, offset, readBuffer.length-offset);
                    System.out.println("para upload reply: "+SensorCommand.convertToHexString(readBuffer, offset)+
                        " The data length got:" +offset+" bytes");

                    if(offset==readBuffer.length){
                        downLoaded = true;
                        break;
                    }
                }
                try{
                    sleep(50);
                }catch(Exception e){}
                System.out.println("uploading waiting for reply..."+i);
                if(downLoaded) break;
            }

            if(!downLoaded) {
                JOptionPane.showMessageDialog(parent, "Port settings upload for port ID: " + sensor.getSensorId() + " failed!!");
                return;
            }

            // This check uses SensorCommand.SENSOR, while the sync test in the loop above uses
            // Command.SENSOR.
            if(readBuffer[0]==SensorCommand.SENSOR && SensorCommand.checkSumCorrect(readBuffer)){
                JOptionPane.showMessageDialog(parent, "Port settings upload successful.");
            }else{
                // corrupted reply: retry the whole upload
                run();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
