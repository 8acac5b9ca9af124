package com.braratec.util;

/**
 * Protocol bytes shared by the sensor and base frames. Values above 0x7F are cast to byte and
 * become negative (SENSOR 0xAA is -86), so compare them only against byte values, never against an
 * int such as 0xAA. YEAR to SECONDS are the field indices 0 to 5 used by
 * SensorCommand.getFieldValue.
 */
public interface Command {
	  /**
	   * indicate starting address of command.
	   */
	  byte SENSOR = (byte)Integer.valueOf("AA", 16).intValue();
	  /**
	   * indicate starting address of Base.
	   */
	  byte BASE = 0x55;
	  
	  byte START_DATA_LOGGING = 0x1B;
	  
	  byte UPDATE_OUTPUT_SCALE = 0x1C;
	 
	  /**
	   * Data Report Byte From instruments 
	   */
	  byte DATA_REPORT = 0x10;
	  /**
	   * Data Download from instruments to PC upon user's promotion
	   */
	  byte DATA_DOWNLOAD = 0x11;
	  
	  /**
	   * Dowload parameters to download parameters From PC to instruments
	   */
	  byte PARAMETERS_DOWNLOAD = 0x18;
	  /**
	   * Parameters for instrument 
	   */
	  byte PARAMETERS_STRING = 0x30;
	  /**
	   * Dowload parameters to upload parameters From instruments to PC
	   */
	  byte PARAMETERS_UPLOAD = 0x19;
	  
	  /**
	   * Same value as BASE_OZONE_R_REPORT (0x0D), so this byte alone cannot tell the two apart.
	   */
	  byte DATA_RECEIVE_ACK = 0x0D;
	  /**
	   * Dowload parameters to download parameters From PC to instruments
	   */
	  byte SENSOR_PARAM_DOWNLOAD = 0x28;
	  /**
	   * Dowload parameters to upload parameters From instruments to PC
	   */
	  byte SENSOR_PARAMETERS_UPLOAD = 0x29;
	  /**
	   * Data Base R report Byte From Base 
	   */
	  byte BASE_R_REPORT = 0x0E;
	  /**
	   * Data Ozone R report Byte From Ozone sensor to Base
	   */
	  byte OZONE_R_REPORT = 0x0F;
	  
	  byte HEATER_VOLT_CURRENT = 0x1A;
	  /**
	   * Data Report for Base and Ozone Sensor 
	   */
	  byte BASE_OZONE_R_REPORT = 0x0D;
	  /**
	   * Sensor return its version number
	   */
	  byte VERSION_NUMBER=(byte)0xFB;
	  
	  byte PWM_CALIBRATION=(byte)0xFA;
	  
	  byte CALIBRATION_IN_0PPB=0x12;
	  byte CALIBRATION_IN_100PPB=0x13;
	  
	  /**
	   * Auto power on command sent from the ozone sensor to the base unit
	   * due to the power input.
	   */
	  byte POWER_ON = 0x07;
	  /**
	   * Reports the year.
	   */
	  int YEAR = 5;
	  /**
	   * Reports the month.
	   */
	  int MONTH = 4;
	  /**
	   * Reports the date.
	   */
	  int DAY = 3;
	  /**
	   * Reports the hours.
	   */
	  int HOURS = 2;
	  /**
	   * Reports the minute.
	   */
	  int MINUTES = 1;
	  /**
	   * Reports the second.
	   */
	  int SECONDS = 0;
	  
	  /**
	   * Casting these from hex strings gives the same bytes as (byte)0xFC and the others.
	   */
	  byte SLEEP_MODE = (byte)Integer.valueOf("FC", 16).intValue();
	  byte IDLE = (byte)Integer.valueOf("FD", 16).intValue();
	  
	  byte SET_NETWORK_ID = (byte)Integer.valueOf("F8", 16).intValue();
	  byte S900_INFO = (byte)Integer.valueOf("F9", 16).intValue();
	  
	  /**
	   * SINGLE_MODE is -1 as a byte and NETWORK_MODE is 0.
	   */
	  byte SINGLE_MODE = (byte)Integer.valueOf("FF", 16).intValue();
	  byte NETWORK_MODE = (byte)Integer.valueOf("00", 16).intValue();
	  
	  byte SENSOR_FACTOR_REQUEST = (byte)Integer.valueOf("2A", 16).intValue();
  /**
	 * used to indicate length of package.
	 */
  int CMD_LENGTH = 5;
}
