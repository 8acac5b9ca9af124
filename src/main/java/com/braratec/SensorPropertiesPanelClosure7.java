package com.braratec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SensorPropertiesPanelClosure7
    implements ActionListener
{

    private final SensorPropertiesPanel owner;

    SensorPropertiesPanelClosure7(SensorPropertiesPanel sensorpropertiespanel)
    {
        owner = sensorpropertiespanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        com.braratec.SensorPropertiesPanel.access$800(owner);
    }
}
