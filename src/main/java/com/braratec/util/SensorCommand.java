package com.braratec.util;

import com.braratec.SensorPropertiesFrame;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Builds and sends the 5-byte command frames, and holds the byte, float and date conversions used
 * with the firmware.
 */
public class SensorCommand implements Command{
	private byte command;
	private SensorProperties sensor;
	public SensorCommand(byte command, SensorProperties sensor){
		this.command = command;
		this.sensor = sensor;
	}
	public byte getCommand(){
		return command;
	}
	public SensorProperties getOzoneSensor(){
		return sensor;
	}
	/**
     * To send sensor commands
     * @param command the command and its target sensor
     * @throws IOException
     */
    public static void sendCommand(SensorCommand command) throws IOException{
    	int idInt = command.getOzoneSensor().getSensorId();
    	// The frame is BASE, command, id, 0, checksum. cmd[3] stays zero, and ids above 255 keep
    	// only their low byte (256 gives 0).
    	byte[] cmd = new byte[Command.CMD_LENGTH];
    	cmd[0] = Command.BASE;
    	cmd[1] = command.getCommand();//setting
    	cmd[2] = (byte)idInt;
    	// This must come last, because getCheckSum sums every byte except the final slot. With
    	// BASE 0x55, VERSION_NUMBER 0xFB and id 1, the sum is 0x151, the low byte is 0x51 and the
    	// checksum is 0xAF.
    	cmd[4] = SensorCommand.getCheckSum(cmd);
    	System.out.println("Send Sensor Command: "+SensorCommand.convertToHexString(cmd, cmd.length));
    	OutputStream os = SensorPropertiesFrame.commPort.getOutputStream();
        os.flush();
        os.write(cmd);
        os.flush();
    }
    /**
     * To send sensor commands
     * @param command the command byte
     * @param sensorID the target sensor id
     * @throws IOException
     */
    public static void sendCommand(byte command, int sensorID) throws IOException{
    	byte[] cmd = new byte[Command.CMD_LENGTH];
    	cmd[0] = Command.BASE;
    	cmd[1] = command;//setting
    	cmd[2] = (byte)sensorID;
    	cmd[4] = SensorCommand.getCheckSum(cmd);
    	System.out.println("Send Sensor Command: "+SensorCommand.convertToHexString(cmd, cmd.length));
    	OutputStream os = SensorPropertiesFrame.commPort.getOutputStream();
        os.flush();
        os.write(cmd);
        os.flush();
    }
    /**
     * Convert a 32 bits value to a byte array
     * @param id the value to be converted
     * @return a byte array to contain the 32 bits value
     */
    public static byte[] convertUIDToByte(int id){
    	// The result is big-endian: 0x1234 pads to "00001234" and gives {00,00,12,34}. A negative
    	// id already has 8 hex digits.
    	String hex = Integer.toHexString(id);
    	if (hex.length()<8){
    		int n = 8-hex.length();
    		for (int i=0;i<n;i++){
    			hex = "0"+hex;
    		}
    	}
    	byte[] result = new byte[4];
    	for (int i=0;i<4;i++){
    		result[i] = (byte)Integer.valueOf(hex.substring(i*2,(i*2)+2),16).intValue();
    	}
    	return result;
    }
    /**
     * Convert a byte array to a 32 bits value
     * @param id32 the 4 bytes to be converted, most significant first
     * @return the 32 bits value
     */
    public static int convertUIDToInt(byte[] id32){
    	// Inverse of convertUIDToByte: {12,34,56,78} gives 0x12345678. At least 4 bytes are
    	// required.
    	int id = 0;
    	for (int i=0;i<4;i++){
    		id = (id|(0xFF&id32[i]));
    		if (i<3){
    			id = id&(int)(Math.pow(2, (i+1)*8)-1);
    			id = id<<8;
    		}
    	}
    	return id;
    }
    /**
     * This method calculates the check sum of the byte array.
     * The reason for this is to make sure if the input stream
     * has the correct address, the check sum must be correct.
     * @param data byte[] the data on which the check sum is based
     * @return check sum value
     */
    public static byte getCheckSum(byte[] data){
        // Adds all bytes but the last and negates the sum, so the whole frame then sums to zero
        // modulo 256. An empty array returns 0.
        byte total = 0;
        for(int i=0; i<data.length-1; i++){
            total+=data[i];
        }
        //get the opposite of the total values
        total = (byte)(total*(-1));
        return total;
    }
    /**
     * This method verifies the check sum of the byte array.
     * @param data byte[] the data including its check sum
     * @return true if all bytes add up to zero
     */
    public static boolean checkSumCorrect(byte[] data){
        // An empty array passes.
        byte total = 0;
        for(int i=0; i<data.length; i++){
            total+=data[i];
        }
        if (total==(byte)0) return true;
        else return false;
    }
    /**
     * Get the byte array for the float value
     * @param value
     * @return byte array[4], least significant byte first
     */
    public static byte[] toByteArray(float value)
    {
      // IEEE bits, least significant byte first: 1.0f gives 00 00 80 3F.
      final byte[] ret  =new byte[4];
      int i =Float.floatToIntBits(value);
      for (int j=0;j<4;j++){
        ret[j]=(byte)(i &0x000000FF);
        i>>=8;
      }
      return ret;
    }
    /**
     * To convert an integer value to byte array as input parameter of the firmware
     * @param value an 32 bit integer
     * @return byte array[4]
     */
    public static byte[] toByteArray(int value){
    	byte[] ret  =new byte[4];
    	for (int j=0;j<4;j++){
            ret[j] = (byte)(value&0x000000FF);
            value>>=8;
        }
    	SensorCommand.convertToHexString(ret,4);
    	return ret;
    }
    public static byte[] toByteArray(short value){
    	byte[] ret  =new byte[2];
    	for (int j=0;j<2;j++){
            ret[j] = (byte)(value&0x000000FF);
            value>>=8;
        }
    	SensorCommand.convertToHexString(ret,2);
    	return ret;
    }
    /**
     * To convert a Calendar into a byte array of 32 bits value
     * @param calendar
     * @return byte[] that packs year, month, date, hour, minute and second
     */
    public static byte[] toByteArray(Calendar calendar){
    	byte[] value = new byte[4];//32 bits
    	int values = 0;
    	// The fields are packed as second bits 0-5, minute 6-11, hour 12-16, date 17-21, month
    	// 22-25 and year-2000 26-31, so years run 2000 to 2063. For example, 10:30:45 fills the
    	// low bits with 45 + 1920 + 40960 = 42925.
    	int year = calendar.get(Calendar.YEAR)-2000;
    	// Calendar months start at 0, so 1 is added to store January as 1.
    	int month = calendar.get(Calendar.MONTH)+1;
    	int date = calendar.get(Calendar.DATE);
    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
    	int minute = calendar.get(Calendar.MINUTE);
    	int second = calendar.get(Calendar.SECOND);
    	values+=second;
    	values+=minute<<6;
    	values+=hour<<12;
    	values+=date<<17;
    	values+=month<<22;
    	values+=year<<26;
    	// The packed int is sent least significant byte first.
    	value = toByteArray(values);
    	return value;
    }
    /**
     * Builds a float from the bytes s[start+1] to s[end],
     * with s[end] as the most significant byte.
     */
    public static float convertToValue(byte[] s, int start, int end) throws NumberFormatException{
    	int l = 0;
    	// s[start] is skipped, and s[end] becomes the top byte. A float needs end = start+4: bytes
    	// 00 00 80 3F give 1.0f. Taking more than four bytes shifts the earliest ones out.
    	for(int i=end;i>start;i--){
    		l = l<<8;
    		l = l|(0xff&s[i]);
    	}
    	float f = Float.intBitsToFloat(l);
		System.out.println("The value :"+f);
		return f;
    }
    /**
     * To convert a 32 bits value to a date/time related value
     * if field = 0: value = second
     * if field = 1: value = minute
     * if field = 2: value = hour
     * if field = 3: value = date
     * if field = 4: value = month
     * if field = 5: value = year
     * @param value 32 bits integer value
     * @param field 32 bits integer, values are 0 to 5
     * @return integer as the date/time related value 
     */
    public static int getFieldValue(int value, int field){
    	int fieldV=0;
    	// The fields match the bit layout of toByteArray(Calendar). Any field outside 0 to 5
    	// returns 0.
    	switch (field){
    	case 0:
    		fieldV = SensorCommand.getValue(value,0,6);
    		break;
    	case 1:
    		fieldV = SensorCommand.getValue(value,6,12);
    		break;
    	case 2:
    		fieldV = SensorCommand.getValue(value,12,17);
    		break;
    	case 3:
    		fieldV = SensorCommand.getValue(value,17,22);
    		break;
    	case 4:
    		fieldV = SensorCommand.getValue(value,22,26);
    		break;
    	case 5:
    		fieldV = SensorCommand.getValue(value,26,32);
    		break;
    	}
    	return fieldV;
    }
    /**
     * Extracts the bits from start up to end of the value
     */
    private static int getValue(int value, int start, int end){
    	// The arithmetic shift keeps sign bits for the year field, but the 6-bit mask drops them.
    	return ((value>>start)&SensorCommand.getMaskValue(start,end));
    }
    
    private static int getMaskValue(int start, int end){
    	int m = 0;
    	// Only widths 4, 5 and 6 are needed. Any other width gives mask 0, so the extracted value
    	// is 0.
    	switch (end-start){
    	case 4:
    		m = 0xF;
    		break;
    	case 5:
    		m = 0x1F;
    		break;
    	case 6:
    		m = 0x3F;
    		break;
    	}
    	return m;
    }
    /**
     * Unsigned conversion byte to integer value
     * @param b byte
     * @return integer from 0 to 255
     */
    public static int byteToIntValue(byte b){
    	int i = 0;
    	// The OR sign-extends the byte, and the mask below undoes it: (byte)0xAA gives 170.
    	i = i|b;
    	i = 0xFF & i;
	 	return i;
    }
    /**
     * To convert a long value into a byte array
     * @param value an 64 bit long
     * @return byte array[8]
     */
    public static byte[] toByteArray(long value){
    	byte[] ret  =new byte[8];
    	for (int j=0;j<8;j++){
            ret[j] = (byte)(value&0x00000000000000FFL);
            value>>=8;
        }
    	SensorCommand.convertToHexString(ret,8);
    	return ret;
    }
	 /**
	  * length must not exceed bytes.length. The output looks like "0x 55 FB 01 00 AF".
	  */
	 public static String convertToHexString(byte[] bytes, int length){
	 	String returnStr = "0x";
	 	for (int i=0; i<length;i++){
	 		returnStr+=" "+SensorCommand.convertToHexString(bytes[i]);
	 	}
	 	return returnStr ;
	 }
	 public static String convertToHexStringNoBlank(byte[] bytes, int length){
		 	String returnStr = "";
		 	for (int i=0; i<length;i++){
		 		returnStr+=SensorCommand.convertToHexString(bytes[i]);
		 	}
		 	return returnStr ;
		 }
	 public static String convertToHexString(byte b){
		 int i = 0;
	 	 i=i|b;
	 	 i = 0xFF & i;
	 	 String s1 = Integer.toHexString(i).toUpperCase();
	 	 if(s1.length()==1){
	 		s1= "0"+s1;//add a front zero to make it 2 digits
	 	 }
	 	return s1;
	 }
}
