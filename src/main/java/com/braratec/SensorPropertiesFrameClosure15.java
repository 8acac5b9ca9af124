package com.braratec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SensorPropertiesFrameClosure15 implements ActionListener {
	final SensorPropertiesFrame frame;
	
	SensorPropertiesFrameClosure15(SensorPropertiesFrame frame){
		this.frame = frame;
	}
	
	public void actionPerformed(ActionEvent ae){
		SensorPropertiesFrame.access$1200(frame);
	}
}
