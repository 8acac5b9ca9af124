package com.braratec.util;

/**
 * Class SensorParamemters define the parameters that are commonly 
 * used by sensors.
 *
 */
public class SensorParameters{
	/**
	 * Twelve floats. All are 0 by default except indices 0, 9, 10 and 11.
	 */
	private float[] parameters = new float[12];
	public SensorParameters(){
		parameters[0] = 16f;
		parameters[9] =  160f;
		parameters[10] = 160f;
		parameters[11] = 1f;
	}
	/**
	 * The array is kept by reference. toByteArray needs at least 12 elements and ignores any
	 * extra.
	 */
	public SensorParameters(float[] parameters){
		this.parameters = parameters;
	}
	/**
	 * Obtain the parameters that store in the array
	 * @return float[], each element represents a parameter value
	 */
	public float[] getParameters(){
		return parameters;
	}
	public void setFieldValue(int position, float value){
		// Positions past the end are ignored without error, but a negative position throws.
		if (position<parameters.length){
			parameters[position] = value;
		}
		
	}
	/**
	 * To convert the data into a byte array
	 * @return byte[]
	 */
	public byte[] toByteArray(){
		// The result is 48 bytes, with float i at offset i*4, least significant byte first.
		byte[] result = new byte[12*4];//12 values are used for Ozone sensor
		for (int i=0;i<12;i++){
			byte[] ret = SensorCommand.toByteArray(parameters[i]);
			for (int j=0;j<4;j++){
				result[i*4+j] = ret[j];
			}
		}
		return result;
	}
}
