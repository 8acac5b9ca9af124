package com.braratec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SensorPropertiesPanelClosure6
    implements ActionListener
{
    private final SensorPropertiesPanel owner;

    SensorPropertiesPanelClosure6(SensorPropertiesPanel sensorpropertiespanel)
    {
        owner = sensorpropertiespanel;
    }

    public void actionPerformed(ActionEvent e)
    {
        SensorPropertiesPanel.access$200(owner);
    }
}
