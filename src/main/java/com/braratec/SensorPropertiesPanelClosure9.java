package com.braratec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SensorPropertiesPanelClosure9
    implements ActionListener
{

    private final SensorPropertiesPanel owner;

    SensorPropertiesPanelClosure9(SensorPropertiesPanel sensorpropertiespanel)
    {
        owner = sensorpropertiespanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        com.braratec.SensorPropertiesPanel.access$1000(owner);
    }
}
