/*
 * Polls one sensor once a second over the shared serial port and shows the live reading in Swing
 * fields until stopPolling is called. It first sends a version request. From the reply it takes
 * the sensor name for the label and a precision code that sets the number of decimal places. It
 * then sends the same five-byte request on every cycle and blocks for a 15-byte reply. When that
 * reply carries the data-report header, it fills the reading field and, if given, the temperature
 * and humidity fields.
 */
package com.braratec;

import com.braratec.rs232.CommPortCreator;
import com.braratec.util.Command;
import com.braratec.util.SensorCommand;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTextField;

class PollReadingThread extends Thread{
    private boolean stopPolling = false;
    private byte sensorID = 1;
    private CommPortCreator commPort;
    private JLabel label;
    private JTextField readingField;
    private JTextField tempField;
    private JTextField rhField;
    private NumberFormat formater = NumberFormat.getInstance();

    /**
     * This short form leaves the temperature and humidity fields null, so only the main reading is
     * shown.
     */
    public PollReadingThread(byte sensorID, JLabel label, JTextField readingField){
        this(sensorID, label, readingField, null, null);
    }

    public PollReadingThread(byte sensorID, JLabel label,
        JTextField readingField, JTextField tempField, JTextField rhField){
        this.sensorID = sensorID;
        this.label = label;
        this.readingField = readingField;
        this.tempField = tempField;
        this.rhField = rhField;
        commPort = SensorPropertiesFrame.commPort;
        // Three decimal places are the starting format; the precision code in the version reply
        // may replace it.
        formater.setMinimumFractionDigits(3);
        formater.setMaximumFractionDigits(3);
    }

    public void run(){
        try{
            InputStream inputStream = commPort.getInputStream();
            OutputStream outputStream = commPort.getOutputStream();
            byte[] requestData = new byte[5];
            byte[] readData = new byte[15];

            inputStream.skip(inputStream.available());

            // get the sensor name and precision
            requestData[0] = Command.BASE;
            requestData[1] = Command.VERSION_NUMBER;
            requestData[2] = sensorID;
            // Byte 3 is left zero. The checksum is computed after bytes 0-2 are set and is stored
            // in byte 4.
            requestData[4] = SensorCommand.getCheckSum(requestData);
            System.out.println(SensorCommand.convertToHexString(requestData, 5));
            outputStream.write(requestData);
            outputStream.flush();

            try{
                sleep(500);
            }catch(Exception e){}

            // A single read after a fixed 500 ms wait. The reply is used as it stands, without the
            // start-byte search or the full-length loop used for polling.
            inputStream.read(readData);
            System.out.println(SensorCommand.convertToHexString(readData, 15));
            // Byte 5 gives the name length and the text starts at byte 6; for example, a length of
            // 5 takes bytes 6 to 10, decoded with the platform default charset.
            String name = new String(readData, 6, readData[5]);
            label.setText(name+":");

            // Precision code 1 gives 3 decimals, 2 gives 2, 3 gives 1 and 4 gives none; any other
            // code falls back to 3. For example, with code 2, a reading of 12.3456 shows as 12.35.
            switch (readData[4]){
                case 1:
                    formater.setMinimumFractionDigits(3);
                    formater.setMaximumFractionDigits(3);
                    break;

                case 2:
                    formater.setMinimumFractionDigits(2);
                    formater.setMaximumFractionDigits(2);
                    break;

                case 3:
                    formater.setMinimumFractionDigits(1);
                    formater.setMaximumFractionDigits(1);
                    break;

                case 4:
                    formater.setMinimumFractionDigits(0);
                    formater.setMaximumFractionDigits(0);
                    break;

                default:
                    formater.setMinimumFractionDigits(3);
                    formater.setMaximumFractionDigits(3);
            }

            int offset = 0;

            // The version request array is reused, changing only the command byte and recomputing
            // the checksum. It is built once, before the loop, so each cycle sends identical
            // bytes.
            requestData[0] = Command.BASE;
            requestData[1] = 26;
            requestData[2] = sensorID;
            requestData[4] = SensorCommand.getCheckSum(requestData);

            while(!stopPolling){
                offset = 0;
                // Unread input is discarded at the start of every cycle, so each reply is matched
                // to the request just sent.
                inputStream.skip(inputStream.available());

                System.out.println(SensorCommand.convertToHexString(requestData, 5));
                outputStream.write(requestData);
                outputStream.flush();

                // Blocks until all 15 reply bytes have arrived; there is no timeout in this loop.
                while(offset<readData.length){
                    offset += inputStream.read(readData, offset, readData.length-offset);
                }

                System.out.println(SensorCommand.convertToHexString(readData, 15));
                if(readData[0]==Command.SENSOR && readData[1]==Command.DATA_REPORT){
                    float reading = SensorCommand.convertToValue(readData, 2, 6);
                    readingField.setText(formater.format(reading));

                    if(tempField!=null){
                        // Temperature is little-endian in bytes 7-8, and the high byte is not
                        // masked, so its sign carries through. For example, 0x38 with 0xFF gives
                        // -200, shown as -20.0; 0xE6 with 0x00 gives 230, shown as 23.0.
                        int tmp = (readData[8]<<8)|(readData[7]&0xff);
                        tempField.setText(""+tmp/10.0F);

                        // Humidity in bytes 9-10 is masked on both bytes, so it is read as
                        // unsigned, 0 to 65535, then divided by ten. It is only set when tempField
                        // is present.
                        tmp = ((readData[10]&0xff)<<8|(readData[9])&0xff);
                        rhField.setText(""+tmp/10.0F);
                    }
                }

                try{
                    sleep(1000);
                }catch(Exception e){}
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The flag is checked at the top of each cycle, so polling ends once the current request, read
     * and one-second sleep have finished.
     */
    public void stopPolling(){
        stopPolling = true;
    }
}
