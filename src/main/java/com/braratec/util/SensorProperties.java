/*
 * Serializable holder of one sensor's settings: its ID, upper and lower alarm limits, alarm and A2
 * trigger flags, a user-defined model flag with its calibration value, and high and low control
 * values. The ID is what SensorCommand.sendCommand casts to a byte and puts into the command
 * frame.
 */
package com.braratec.util;

import java.io.Serializable;

public class SensorProperties implements Serializable{
	private int sensorId = 1;
	private float upLimited = 0.3f;
	private float bottomLimited = 0.1f;
	private boolean alarmOn = true;
	/**
	 * Has no setter, so only the five-argument constructor can set it.
	 */
	private boolean a2TrigerHigh = true;
	private boolean isDefined = false;  //Is user defined model ?
	private float definedValue = 0.5f;  //Model defined calibration value
	private float controlHi = 0.3f;
	private float controlLo = 0.1f;
	public SensorProperties(){
	}
	/**
	 * Leaves the model flag, defined value and control limits at their field defaults.
	 */
	public SensorProperties(int sensorId, float upLimited, float bottomLimited, boolean alarmOn, boolean a2TrigerHigh){
		this.sensorId = sensorId;
		this.upLimited = upLimited;
		this.bottomLimited = bottomLimited;
		this.alarmOn = alarmOn;
		this.a2TrigerHigh = a2TrigerHigh;
	}
	public void setSensorId(int sensorId){
		this.sensorId = sensorId;
	}
	public int getSensorId(){
		return this.sensorId;
	}
	public float getUpLimited(){
		return upLimited;
	}
	public void setUpLimited(float upLimited){
		this.upLimited = upLimited;
	}
	public float getBottomLimited(){
		return bottomLimited;
	}
	public void setBottomLimited(float bottomLimited){
		this.bottomLimited = bottomLimited;
	}
	public void setAlarmOn(boolean alarmOn){
		this.alarmOn = alarmOn;
	}
	public boolean getAlarmOn(){
		return alarmOn;
	}
	public boolean getA2TrigerHigh(){
		return a2TrigerHigh;
	}
	public void setUserDefined(boolean defined){
		this.isDefined = defined;
	}
	public boolean isUserDefined(){
		return isDefined;
	}
	public void setDefinedValue(float definedValue){
		this.definedValue = definedValue;
	}
	public float getDefinedValue(){
		return this.definedValue;
	}
	public void setControlHigh(float l){
		controlHi = l;
	}
	public float getControlHigh(){
		return controlHi;
	}
	public void setControlLow(float l){
		controlLo = l;
	}
	public float getControlLow(){
		return controlLo;
	}
	/**
	 * Copies the five constructor fields and then sets the four the constructor skips; a new field
	 * must be added here too, or copies will fall back to its default.
	 */
	public SensorProperties myClone(){
		SensorProperties clone = new SensorProperties(this.sensorId,this.upLimited,this.bottomLimited,this.alarmOn,this.a2TrigerHigh);
		clone.setUserDefined(isDefined);
		clone.setDefinedValue(definedValue);
		clone.setControlHigh(controlHi);
		clone.setControlLow(controlLo);
		return clone;
	}
}
