/*
 * Runs on its own thread to read a sensor's stored settings over the shared serial port and pass
 * them to the owning panel. It checks that the port is open, discards pending input, and sends a
 * download request through SensorCommand. It then waits for a 25-byte reply that begins with
 * Command.SENSOR. A reply that passes the checksum is unpacked into a new SensorProperties and
 * handed to parent.setSensorProperties. If no reply arrives, an error dialog names the sensor id
 * instead.
 */
package com.braratec;

import com.braratec.rs232.CommPortCreator;
import com.braratec.util.Command;
import com.braratec.util.SensorCommand;
import com.braratec.util.SensorProperties;

import java.io.InputStream;

import javax.swing.JOptionPane;

class ParaDownloadThread extends Thread{
    private SensorPropertiesPanel parent;
    private CommPortCreator commPort;
    private SensorProperties sensor;
    private boolean stop = false;

    public ParaDownloadThread(SensorPropertiesPanel parent, SensorProperties sensor){
        this.parent = parent;
        // The port object is read from the static field once, at construction, so this thread
        // keeps using that object even if the field is set to another one later.
        commPort = SensorPropertiesFrame.commPort;
        this.sensor = sensor;
    }

    public void run(){
        try{
            if(!commPort.isPortOpenned()){
                JOptionPane.showMessageDialog(parent,"COMM port used by other application!\n"+
                    "Reset COMM port then try again.");
                return;
            }

            try{
                // The 200 ms pause comes before the input is flushed, so anything still arriving
                // from earlier traffic is discarded along with it.
                Thread.sleep(200);
            }catch(Exception e){}

            InputStream inputStream = commPort.getInputStream();

            // Drops bytes that are already buffered, so that the reply search below does not start
            // on a stale frame.
            inputStream.skip(inputStream.available());

            SensorCommand.sendCommand(
                    new SensorCommand(Command.PARAMETERS_DOWNLOAD, sensor));

            byte[] readBuffer = new byte[25];
            int offset = 0;
            boolean downLoaded = false;

            // Runs up to ten rounds. Each round drains what has arrived and then sleeps 50 ms, so
            // the sensor gets roughly half a second before it is reported as not found.
            for(int i=0; i<10; i++){
                while(inputStream.available()>0){
                    offset= inputStream.read(readBuffer, 0, 1);

                    // A byte other than the start marker is dropped and the next one is read,
                    // which lets the loop realign on the first Command.SENSOR byte.
                    if(readBuffer[0]!= Command.SENSOR){
                        System.out.println("Communication not synchronised...");
                        continue;
                    }
                    // Blocks until the other 24 bytes arrive; read may return fewer bytes than
                    // requested, so offset keeps accumulating.
                    while(offset<readBuffer.length)
                        offset += inputStream.read(readBuffer, offset, readBuffer.length-offset);
                    System.out.println("para download reply: "+SensorCommand.convertToHexString(readBuffer, offset)+
                        " The data length got:" +offset+" bytes");
                    if(offset==readBuffer.length){
                        downLoaded = true;
                        break;
                    }
                }
                try{
                    sleep(50);
                }catch(Exception e){}
                System.out.println("downloading waiting for reply..."+i);
                if(downLoaded) break;
            }

            if(!downLoaded) {
                JOptionPane.showMessageDialog(parent, "Port ID: " + sensor.getSensorId() + " not found!!");
                return;
            }

            if(readBuffer[0]==Command.SENSOR && SensorCommand.checkSumCorrect(readBuffer)){
                float upLimit = SensorCommand.convertToValue(readBuffer, 2, 6);
                float bottomLimit = SensorCommand.convertToValue(readBuffer, 6, 10);

                float definedValue = SensorCommand.convertToValue(readBuffer, 10, 14);
                float controlHigh = SensorCommand.convertToValue(readBuffer, 14, 18);
                float controlLow = SensorCommand.convertToValue(readBuffer, 18, 22);

                // Byte 23 holds the flags: bit 0 set means the alarm is off, bit 1 set means A2
                // does not trigger high, and bit 2 set means user defined. For example, 0x05 gives
                // alarmOn false, a2TrigerHigh true and userDefined true.
                byte dataType = readBuffer[23];
                boolean alarmOn = true;
                boolean a2TrigerHigh = true;
                boolean userDefined = false;

                if((dataType&0x01)==1)  // bit 0 = 1
                    alarmOn = false;

                if((dataType&0x02)==2) // bit 1 = 1
                    a2TrigerHigh = false;

                if((dataType&0x04)==4)
                    userDefined = true;

                // The sensor id is taken from the request object, not from the reply.
                SensorProperties property = new SensorProperties(sensor.getSensorId(),
                    upLimit, bottomLimit, alarmOn, a2TrigerHigh);
                property.setUserDefined(userDefined);

                property.setDefinedValue(definedValue);
                property.setControlHigh(controlHigh);
                property.setControlLow(controlLow);

                parent.setSensorProperties(property);

                JOptionPane.showMessageDialog(parent, "Port settings download successful.");

            }else{
                // corrupted reply: retry the whole download
                run();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
