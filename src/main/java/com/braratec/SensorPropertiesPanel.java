/*
 * Builds a Swing form for one sensor port's ID, alarm limits, alarm trigger, control limits and
 * 4-20 mA output scale, and converts between that form and a SensorProperties object.
 * makeWarnPanel lays out the rows and nests outputPanel and makeButtonPanel. Radio listeners and
 * the two enable helpers keep only the chosen output-scale row active. getSensorProperties reads
 * the widgets, replacing a bad ID with 1 first, and setSensorProperties writes a SensorProperties
 * back, redoing the enable states itself. The buttons pass a freshly read SensorProperties to
 * ParaDownloadThread or ParaUploadThread. Upload first checks the port held statically by
 * SensorPropertiesFrame.
 */
package com.braratec;

import com.braratec.util.SensorProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class SensorPropertiesPanel
    extends JPanel
{



    private ResourceBundle resources;

    private JComboBox unitFieldBox;

    private JSpinner rateField;
    /**
     * High alarm limit in ppm. Its model holds Doubles, which getSensorProperties casts and
     * narrows to float.
     */
    private JSpinner ozoneMaxField;
    /**
     * Low alarm limit in ppm. Unlike the high limit, its minimum is 0, so zero is accepted.
     */
    private JSpinner ozoneMinField;
    /**
     * User-defined full-scale value for the 4-20 mA output. It is read only when definedRB is
     * selected.
     */
    private JSpinner outputField;
    private JSpinner controlHiField;
    private JSpinner controlLoField;
    private JCheckBox defineOutputCheckBox;

    private JTextField idField, idField2;


    /**
     * When selected, getSensorProperties passes true as the last SensorProperties constructor
     * argument. It is paired with lowRB in a ButtonGroup, so exactly one of the two is on.
     */
    private JRadioButton highRB;

    private JRadioButton lowRB;

    /**
     * Selected state becomes the alarmOn flag. It is grouped with disableRB.
     */
    private JRadioButton enableRB;

    private JRadioButton disableRB;

    /**
     * Chooses the sensor's own output scale, shown read-only in defaultField. It is grouped with
     * definedRB; clicking either one swaps which scale row is enabled.
     */
    private JRadioButton defaultRB;

    private JRadioButton definedRB;

    private JTextField currentIdField;

    /**
     * Read-only text that shows the default scale value. getSensorProperties parses it with
     * Float.parseFloat, so it must always hold a number such as the initial "0.5".
     */
    private JTextField defaultField;

    /**
     * The scale labels are enabled or disabled together with their value widget by
     * setDefaultEnabled and setDefineEnabled.
     */
    private JLabel ppmLabel;

    private JLabel scaleLabel;

    private JLabel ppmLabel2;

    private JLabel scaleLabel2;

    private SensorProperties sensor;

    /**
     * Keeps the given properties and builds the widgets. Any exception from building is only
     * printed, and construction still completes.
     */
    public SensorPropertiesPanel(SensorProperties pro)
    {
        sensor = pro;

        try {
            initComp();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    private void initComp()
        throws Exception
    {
        int y = 0;

        this.setLayout(new GridBagLayout());


        // The settings panel is the only child of this panel. Horizontal fill with weightx 1.0
        // lets it stretch to the panel width, with 15-pixel side insets.
        add(makeWarnPanel(),
            new GridBagConstraints(0, 2, 1, 1, 1.0, .0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.HORIZONTAL,
                                   new Insets(5, 15, 0, 15), 0, 0));



    }

    /**
     * Sets the ID text without range checking. The 1..255 check runs later, on Enter or in
     * getSensorProperties.
     */
    public void setPortID(String id)
    {
        idField.setText(id);
    }



    /**
     * Lays out a two-column grid: labels in column 0 with weightx 0, inputs in column 1 with
     * weightx 1.0 so they take the spare width. y moves down one row after each right-hand
     * component, so each radio pair uses two rows with a label only on the first row.
     */
    private JPanel makeWarnPanel() throws Exception
    {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("Configure Settings"));
        panel.setLayout(new GridBagLayout());

        JLabel upLab = new JLabel("High alarm (ppm):");

        JLabel lowLab = new JLabel("Low alarm (ppm):");

        // All arguments are widened to double, so the double constructor is chosen and getValue
        // returns Double. The minimum 0.001 keeps the high alarm above zero. The default is 9.9
        // ppm and the step is 0.001.
        ozoneMaxField = new JSpinner(new SpinnerNumberModel(9.9, 0.001, 100000,
            0.001));
        ozoneMinField = new JSpinner(new SpinnerNumberModel(0.0, 0, 100000,
            0.001));

        int y = 0;

        JLabel label = new JLabel("Port ID :");
        idField = new JTextField();
        idField.setColumns(3);
        idField.setToolTipText("Please input integer value");
        // A JTextField fires its action on Enter, so the range check runs only when the user
        // presses Enter in this field.
        idField.addActionListener(new ActionListener()
                                  {
                                public void actionPerformed(ActionEvent e)
                                {
                                    validIdField();
                                }

                                  });

        panel.add(label,
                  new GridBagConstraints(0, y, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 10, 5, 5), 0, 0));
        panel.add(idField,
                  new GridBagConstraints(1, y++, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 5, 10), 0, 0));

        panel.add(upLab,
                  new GridBagConstraints(0, y, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 10, 5, 5), 0, 0));
        panel.add(ozoneMaxField,
                  new GridBagConstraints(1, y++, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 5, 10), 0, 0));
        panel.add(lowLab,
                  new GridBagConstraints(0, y, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 10, 5, 5), 0, 0));
        panel.add(ozoneMinField,
                  new GridBagConstraints(1, y++, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 5, 10), 0, 0));
        panel.add(new JLabel("Low alarm trigger:"),
                  new GridBagConstraints(0, y, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 10, 5, 5), 0, 0));

        highRB = new JRadioButton("Above setpoint");

        highRB.setSelected(true);
        highRB.setMnemonic(KeyEvent.VK_A);
        highRB.setToolTipText("To select");
        panel.add(highRB,
                  new GridBagConstraints(1, y++, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 0, 5), 0, 0));

        lowRB = new JRadioButton("Below setpoint");

        lowRB.setMnemonic(KeyEvent.VK_B);
        lowRB.setToolTipText("To select");
        panel.add(lowRB,
                  new GridBagConstraints(1, y++, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 0, 5), 0, 0));

        // The group makes the trigger choice exclusive. highRB starts selected, so the form never
        // starts with neither option chosen.
        ButtonGroup group = new ButtonGroup();
        group.add(highRB);
        group.add(lowRB);

        JLabel aLab = new JLabel("Alarms: ");
        panel.add(aLab,
                  new GridBagConstraints(0, y, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 10, 5, 5), 0, 0));

        enableRB = new JRadioButton("Enable");
        enableRB.setSelected(true);
        enableRB.setMnemonic(KeyEvent.VK_N);
        enableRB.setToolTipText("To select");
        panel.add(enableRB,
                  new GridBagConstraints(1, y++, 1, 1, 0, 0,
                                         GridBagConstraints.EAST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(5, 25, 0, 5), 0, 0));


        disableRB = new JRadioButton("Disable");
        disableRB.setMnemonic(KeyEvent.VK_S);
        disableRB.setToolTipText("To select");
        panel.add(disableRB,
                  new GridBagConstraints(1, y++, 1, 1, 0, 0,
                                         GridBagConstraints.EAST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 0, 5), 0, 0));

        // A separate group, so the alarm enable choice is independent of the trigger choice.
        ButtonGroup alarmGroup = new ButtonGroup();
        alarmGroup.add(enableRB);
        alarmGroup.add(disableRB);

        JLabel clabel = new JLabel("Control high (ppm):");

        JLabel clabel2 = new JLabel("Control low (ppm):");
        // Control limits use the same Double spinner models as the alarms. The high limit's floor
        // is 0.001 and the low limit's is 0, with defaults 1.0 and 0.5.
        controlHiField = new JSpinner(new SpinnerNumberModel(1.0, 0.001, 100000,
            0.001));
        controlLoField = new JSpinner(new SpinnerNumberModel(0.5, 0, 100000,
            0.001));

        panel.add(clabel,
                  new GridBagConstraints(0, y, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 10, 5, 5), 0, 0));
        panel.add(controlHiField,
                  new GridBagConstraints(1, y++, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 5, 10), 0, 0));
        panel.add(clabel2,
                  new GridBagConstraints(0, y, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 10, 5, 5), 0, 0));
        panel.add(controlLoField,
                  new GridBagConstraints(1, y++, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 25, 5, 10), 0, 0));
        // The output-scale sub-panel spans both columns (gridwidth 2) and stretches horizontally.
        // The button row beneath it keeps its natural size and sits at the east edge.
        panel.add(outputPanel(),
                  new GridBagConstraints(0, y++, 2, 1, 1.0, 0,
                                         GridBagConstraints.EAST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 5, 5, 5), 0, 0));
        panel.add(makeButtonPanel(),
                  new GridBagConstraints(0, y, 2, 1, 0, 0,
                                         GridBagConstraints.EAST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 5, 0, 10), 0, 0));

        return panel;
    }


    /**
     * Builds two rows: the sensor-default row (radio, " 0 to ", read-only value, "ppm") and the
     * user-defined row (radio, " 0 to ", spinner, "ppm"). Exactly one row is enabled at a time.
     */
    private JPanel outputPanel()
    {
        JPanel op = new JPanel();
        op.setLayout(new GridBagLayout());
        op.setBorder(new TitledBorder("4-20 mA output scale"));
        JLabel label = new JLabel("4-20 mA output scale:");
        int y = 0;
        defaultRB = new JRadioButton(" Sensor default");
        defaultRB.setMnemonic(KeyEvent.VK_O);
        defaultRB.setToolTipText("To select");
        // Clicking the default button disables the user-defined row and enables the default row.
        // definedRB's listener does the mirror image, so either click leaves the two rows
        // opposite.
        defaultRB.addActionListener(new ActionListener()
                                    {
                                      public void actionPerformed(ActionEvent
                                                                  e)
                                      {
                                          setDefineEnabled(!defaultRB.
                                              isSelected());
                                          setDefaultEnabled(defaultRB.
                                              isSelected());
                                      }

                                    });
        op.add(defaultRB,
               new GridBagConstraints(0, y, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets(0, 5, 5, 5), 0, 0));

        scaleLabel = new JLabel(" 0 to ");
        op.add(scaleLabel,
               new GridBagConstraints(1, y, 1, 1, 0, 0,
                                      GridBagConstraints.EAST,
                                      GridBagConstraints.NONE,
                                      new Insets(0, 5, 5, 0), 0, 0));

        defaultField = new JTextField("0.5");
        defaultField.setEditable(false);
        defaultField.setColumns(5);
        defaultField.setHorizontalAlignment(JTextField.CENTER);
        op.add(defaultField,
               new GridBagConstraints(2, y, 1, 1, 1.0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets(0, 5, 5, 2), 0, 0));

        ppmLabel = new JLabel("ppm");
        op.add(ppmLabel,
               new GridBagConstraints(3, y++, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets(0, 0, 5, 5), 0, 0));

        definedRB = new JRadioButton(" User defined");

        definedRB.setMnemonic(KeyEvent.VK_F);
        definedRB.setToolTipText("To select");
        definedRB.addActionListener(new ActionListener()
                                    {
                                      public void actionPerformed(ActionEvent
                                                                  e)
                                      {
                                          setDefineEnabled(definedRB.
                                              isSelected());

                                          setDefaultEnabled(!definedRB.
                                              isSelected());
                                      }

                                    });
        op.add(definedRB,
               new GridBagConstraints(0, y, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets(0, 5, 5, 5), 0, 0));

        ButtonGroup group = new ButtonGroup();
        group.add(defaultRB);
        group.add(definedRB);

        // Selecting after grouping makes default the starting choice. The setDefineEnabled(false)
        // call at the end matches this by greying out the user-defined row, while the default row
        // keeps Swing's initial enabled state.
        defaultRB.setSelected(true);

        scaleLabel2 = new JLabel(" 0 to ");
        op.add(scaleLabel2,
               new GridBagConstraints(1, y, 1, 1, 0, 0,
                                      GridBagConstraints.EAST,
                                      GridBagConstraints.NONE,
                                      new Insets(0, 5, 5, 0), 0, 0));

        // Initial user-defined full scale is 0.8 ppm. The 0.001 minimum keeps it positive.
        outputField = new JSpinner(new SpinnerNumberModel(0.8, 0.001, 100000,
            0.001));
        op.add(outputField,
               new GridBagConstraints(2, y, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.NONE,
                                      new Insets(0, 5, 5, 2), 0, 0));

        ppmLabel2 = new JLabel("ppm");
        op.add(ppmLabel2,
               new GridBagConstraints(3, y++, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets(0, 0, 5, 5), 0, 0));

        setDefineEnabled(false);
        return op;
    }

    /**
     * Text that isn't an integer is treated as 0, so it fails the range check. For example, "300"
     * is above 255, "abc" becomes 0, and " 12 " trims to 12 and passes. A failure shows a dialog
     * and resets the field to "1".
     */
    private void validIdField()
    {
        int id;
        try {
            id = Integer.parseInt(idField.getText().trim());
        } catch (NumberFormatException e) {
            id = 0;
        }
        if ( (id > 255) ||
            (id < 1))
        {
            JOptionPane.showMessageDialog(this,
                                          "ID can not be Zero or greater than 255!!");
            idField.setText("1");

        }
    }

    /**
     * Toggles the whole user-defined row (label, spinner and unit) in one call so the three never
     * disagree.
     */
    private void setDefineEnabled(boolean b)
    {
        this.scaleLabel2.setEnabled(b);
        this.ppmLabel2.setEnabled(b);
        this.outputField.setEnabled(b);

    }

    /**
     * Toggles the default row. defaultField stays non-editable either way; this only greys it.
     */
    private void setDefaultEnabled(boolean b)
    {
        this.scaleLabel.setEnabled(b);
        this.ppmLabel.setEnabled(b);
        this.defaultField.setEnabled(b);

    }

    /**
     * Two buttons side by side at gridx 0 and 1. Each delegates to a method that reads the form
     * when clicked, so the values sent are the ones shown at that moment.
     */
    private JPanel makeButtonPanel()
    {
        JPanel pan = new JPanel();
        pan.setLayout(new GridBagLayout());

        JButton downloadButton = new JButton("Download");
        downloadButton.setToolTipText("Download the port settings");
        downloadButton.setMnemonic(KeyEvent.VK_D);
        downloadButton.addActionListener(new ActionListener()
                               {
                                public void actionPerformed(ActionEvent e)
                                {
                                    doDownloadPara();
                                }
                               });

        pan.add(downloadButton,
                new GridBagConstraints(0, 0, 1, 1, .0, .0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5), 0, 0));

        JButton uploadButton = new JButton("Upload");
        uploadButton.setToolTipText("Upload the port settings");
        uploadButton.setMnemonic(KeyEvent.VK_U);
        uploadButton.addActionListener(new ActionListener()
                               {
                                public void actionPerformed(ActionEvent e)
                                {
                                    doUploadPara();
                                }
                               });

        pan.add(uploadButton,
                new GridBagConstraints(1, 0, 1, 1, .0, .0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5), 0, 0));
        return pan;
    }

    /**
     * Repeats the ID check from validIdField, because the user may edit the ID without pressing
     * Enter. An ID outside 1..255 shows the dialog and becomes 1 both in the result and in the
     * field.
     */
    public SensorProperties getSensorProperties()
    {
        int id;
        try {
            id = Integer.parseInt(idField.getText().trim());
        } catch (NumberFormatException e) {
            id = 0;
        }
        if ( (id > 255) ||
            (id < 1))
        {
            JOptionPane.showMessageDialog(this,
                                          "ID can not be Zero or greater than 255!!");
            id = 1;
            idField.setText("" + id);

        }

        // Spinner values are Doubles and are narrowed to float here. For example, 9.9 becomes the
        // nearest float, 9.8999996185.
        float up = (float) (((Double) ozoneMaxField.getValue()).doubleValue());
        float down = (float) (((Double) ozoneMinField.getValue()).doubleValue());
        boolean alarmOn = enableRB.isSelected();

        SensorProperties pro = new SensorProperties(id, up, down, alarmOn,
                                                    highRB.isSelected());
        // The output value comes from whichever scale row is selected: the spinner for
        // user-defined, otherwise the number parsed from the read-only default text.
        pro.setUserDefined(definedRB.isSelected());
        pro.setControlHigh( (float) ( ( (Double) this.controlHiField.getValue()).
                                     doubleValue()));
        pro.setControlLow( (float) ( ( (Double) this.controlLoField.getValue()).
                                    doubleValue()));
        if (definedRB.isSelected())
            pro.setDefinedValue( (float) ( ( (Double) this.outputField.getValue()).
                                          doubleValue()));
        else
            pro.setDefinedValue(Float.parseFloat(this.defaultField.getText()));

        return pro;
    }

    /**
     * Copies every value into the form. setSelected on a radio button does not fire its
     * ActionListeners, so the enable helpers are called explicitly to keep the rows in step with
     * the selection.
     */
    public void setSensorProperties(SensorProperties pro)
    {
        this.idField.setText("" + pro.getSensorId());

        // Float getters are widened into new Doubles so the values match the spinners' Double
        // models and later casts in getSensorProperties still work.
        this.ozoneMaxField.setValue(new Double(pro.getUpLimited()));
        this.ozoneMinField.setValue(new Double(pro.getBottomLimited()));

        this.controlHiField.setValue(new Double(pro.getControlHigh()));
        this.controlLoField.setValue(new Double(pro.getControlLow()));

        if (pro.getAlarmOn())
            this.enableRB.setSelected(true);
        else
            this.disableRB.setSelected(true);
        if (pro.getA2TrigerHigh())
            highRB.setSelected(true);
        else
            lowRB.setSelected(true);

        // For a user-defined scale, the value goes into the spinner. Otherwise it is shown as text
        // in defaultField and the spinner keeps its previous value.
        if (pro.isUserDefined()) {
            this.definedRB.setSelected(true);
            this.outputField.setValue(new Double(pro.getDefinedValue()));
            setDefineEnabled(true);
            setDefaultEnabled(false);
        }
        else {
            this.defaultRB.setSelected(true);
            setDefineEnabled(false);
            this.defaultField.setText("" + pro.getDefinedValue());
            setDefaultEnabled(true);
        }

    }

    /**
     * The current form is read at click time, which may reset an invalid ID with a dialog. The
     * transfer then runs on a separate thread that gets this panel and the read properties.
     */
    private void doDownloadPara()
    {
        System.out.println("Start para downloading.....");
        new ParaDownloadThread(this, this.getSensorProperties()).start();

    }

    /**
     * Refuses to start when the shared port reports it is not open. Any confirm answer other than
     * Yes, including No, Cancel or closing the dialog, returns without sending.
     */
    private void doUploadPara()
    {
        if (!SensorPropertiesFrame.commPort.isPortOpenned())
        {
            JOptionPane.showMessageDialog(this,
                                          "COMM port used by other application!\n" +
                                          "Reset COMM port then try again.");
            return;
        }

        if (JOptionPane.showConfirmDialog(this,
                                          "You are going to upload current port settings to port 0x" +
                                          this.idField.getText())
            != JOptionPane.YES_OPTION)
            return;
        new ParaUploadThread(this, this.getSensorProperties()).start();

    }

}
