/*
 * Shows a dialog for choosing a serial port, plus baud rate, data bits, stop bits, parity and flow
 * control, with all labels drawn from the ozonebundles resource bundle. Port names come from the
 * serial identifiers that javax.comm enumerates, and every other setting is a fixed list that is
 * shown but disabled. On opening, earlier choices are restored from resources\parameter.ini under
 * the working directory. OK writes the current choices back to that file, asks the parent frame to
 * reconfigure its port, and closes with RET_OK. Cancel and the window close button both close with
 * RET_CANCEL, which getReturnStatus then reports.
 */
package com.braratec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.comm.CommPortIdentifier;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PortSetupDialog extends JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /** Creates new form PortSetupDialog */
    public PortSetupDialog(SensorPropertiesFrame parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;
        // The bundle must be loaded before initComponents, which reads every title, label and
        // button text from it; a missing key makes getString throw during construction.
        resources = ResourceBundle.getBundle("resources.ozonebundles",
            Locale.getDefault());

        initComponents();

        // Filling the lists needs the combo boxes that initComponents created. Restoring the saved
        // choices happens at the end of that step, once every item exists.
        initComboBox();

        // pack runs last, so the dialog is sized to the combo boxes after they are filled,
        // including the padded flow-control entry.
        pack();
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        // The status stays RET_CANCEL unless OK is pressed, because the field starts at that value
        // and only doClose changes it.
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        portPanel = new javax.swing.JPanel();
        portLabel = new javax.swing.JLabel();
        portBox = new javax.swing.JComboBox();
        baudRateLabel = new javax.swing.JLabel();
        baudRateBox = new javax.swing.JComboBox();
        dataBitsLabel = new javax.swing.JLabel();
        dataBitsBox = new javax.swing.JComboBox();
        stopBitsLabel = new javax.swing.JLabel();
        stopBitsBox = new javax.swing.JComboBox();
        parityLabel = new javax.swing.JLabel();
        parityBox = new javax.swing.JComboBox();
        flowControlLabel = new javax.swing.JLabel();
        flowControlBox = new javax.swing.JComboBox();

        // Only the port choice can be changed. Baud rate, data bits, stop bits, parity and flow
        // control are disabled, yet their current selections are still written to the file on OK.
        baudRateBox.setEnabled(false);

        dataBitsBox.setEnabled(false);

        stopBitsBox.setEnabled(false);

        parityBox.setEnabled(false);

        flowControlBox.setEnabled(false);

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle(resources.getString("main.frame.menu.setting"));
        setResizable(false);
        // Closing the window from its frame is treated like pressing Cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 5));

        okButton.setText(resources.getString("button.ok"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);
        okButton.setMnemonic('O');

        cancelButton.setText(resources.getString("button.cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);
        cancelButton.setMnemonic('C');

        // The button panel goes in row 1 of the content pane, anchored to the right, with a
        // 5-pixel margin at the bottom and right.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 5, 5);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(buttonPanel, gridBagConstraints1);

        // Inside the bordered panel, labels sit in column 0 and combo boxes in column 1, one
        // setting per row from 0 to 5. Each label is anchored west and each box fills the width of
        // its cell.
        portPanel.setLayout(new java.awt.GridBagLayout());

        portPanel.setBorder(new javax.swing.border.TitledBorder(resources.getString("comm.port.dialog.title")));
        portLabel.setText(resources.getString("comm.port.dialog.port.label"));
        portLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        portPanel.add(portLabel, gridBagConstraints2);

        // No gridx or gridy is set, so the port box is placed relative to the port label, next to
        // it in the first row.
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new java.awt.Insets(5, 0, 0, 5);
        portPanel.add(portBox, gridBagConstraints5);

        baudRateLabel.setText(resources.getString("comm.port.dialog.baud.rate.label"));
        baudRateLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        portPanel.add(baudRateLabel, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.insets = new java.awt.Insets(5, 0, 0, 5);
        portPanel.add(baudRateBox, gridBagConstraints8);

        dataBitsLabel.setText(resources.getString("comm.port.dialog.data.bits.label"));
        dataBitsLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        portPanel.add(dataBitsLabel, gridBagConstraints4);

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.insets = new java.awt.Insets(5, 0, 0, 5);
        portPanel.add(dataBitsBox, gridBagConstraints9);

        stopBitsLabel.setText(resources.getString("comm.port.dialog.stop.bits.label"));
        stopBitsLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
        portPanel.add(stopBitsLabel, gridBagConstraints6);

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.insets = new java.awt.Insets(5, 0, 0, 5);
        portPanel.add(stopBitsBox, gridBagConstraints10);

        parityLabel.setText(resources.getString("comm.port.dialog.parity.label"));
        parityLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        portPanel.add(parityLabel, gridBagConstraints7);

        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.insets = new java.awt.Insets(5, 0, 0, 5);
        portPanel.add(parityBox, gridBagConstraints11);

        flowControlLabel.setText(resources.getString("comm.port.dialog.flow.control.label"));
        flowControlLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 5;
        // Only the last row adds a 5-pixel bottom inset, which leaves space under the flow-control
        // row inside the border.
        gridBagConstraints15.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        portPanel.add(flowControlLabel, gridBagConstraints15);

        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 5;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.insets = new java.awt.Insets(5, 0, 5, 5);
        portPanel.add(flowControlBox, gridBagConstraints16);

        // BOTH fill lets the settings panel grow into any extra space of its cell in the content
        // pane.
        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints17.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(portPanel, gridBagConstraints17);

    }

    private void initComboBox(){
        // Only identifiers of serial type are listed. With no serial ports the port box stays
        // empty and has no selection.
        Enumeration enumer = CommPortIdentifier.getPortIdentifiers();
            while (enumer.hasMoreElements()) {
                CommPortIdentifier commPortIndentifier = (CommPortIdentifier)enumer.nextElement();
                if (commPortIndentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    portBox.addItem(commPortIndentifier.getName());
                }
            }

            for(int i=0; i<baudRate.length; i++)
                baudRateBox.addItem(baudRate[i]);

            // Index 4 of baudRate is "2400". That is the value shown when no saved setting is
            // applied.
            baudRateBox.setSelectedIndex(4);

            // Adds "5" through "8", so index 3 selects "8" data bits by default.
            for(int i=5; i<9; i++)
                dataBitsBox.addItem(""+i);
            dataBitsBox.setSelectedIndex(3);

            stopBitsBox.addItem("1");
            stopBitsBox.addItem("1.5");
            stopBitsBox.addItem("2");

            // The parity labels come from the keys comm.port.parity.item0 to item4; the
            // five-element array fixes that count. No default is selected, so the first item added
            // is shown.
            for(int i=0; i<parity.length; i++){
                parity[i] = resources.getString("comm.port.parity.item"+i);
                parityBox.addItem(parity[i]);
            }

            flowControlBox.addItem(resources.getString("label.none"));
            flowControlBox.addItem(resources.getString("label.hardware"));
            // The trailing spaces are part of the item itself. The saved flow-control value
            // therefore includes them and must match them exactly to be restored.
            flowControlBox.addItem(resources.getString("label.software")+"           ");

            // Runs only after every list is filled, because setSelectedItem can only pick an item
            // that is already present.
            loadPortConfig();
    }

    private void loadPortConfig(){
        try{
            Properties properties = new Properties();

            File file = new File(".");

            // The path uses literal backslashes. For example, a working directory of C:\app gives
            // "C:\app\." from getAbsolutePath, and the file opened is
            // "C:\app\.\resources\parameter.ini".
            String realPath = file.getAbsolutePath() + "\\resources\\";

            FileInputStream fis = new FileInputStream(realPath+"parameter.ini");

            properties.load(fis);

            Object obj = properties.get("port");
            // In a non-editable JComboBox, a saved value that is not in the list leaves the
            // current selection as it was.
            portBox.setSelectedItem(obj);

            obj = properties.get("baud_rate");
            baudRateBox.setSelectedItem(obj);

            obj = properties.get("data_bits");
            dataBitsBox.setSelectedItem(obj);

            obj = properties.get("stop_bits");
            stopBitsBox.setSelectedItem(obj);

            obj = properties.get("parity");
            parityBox.setSelectedItem(obj);

            obj = properties.get("flow_control");
            flowControlBox.setSelectedItem(obj);

            fis.close();
        }catch(Exception e){}
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        storeConfig();

        // The port is reconfigured only after storeConfig returns. The dialog closes with RET_OK
        // even if saving showed an error.
        parent.reconfigPort();

        doClose(RET_OK);
    }

    private void storeConfig(){
        try{
            Properties properties = new Properties();

            // Properties is a Hashtable, so a null selection throws here. For example, when no
            // serial port was listed, the error dialog below is shown and nothing is written.
            properties.put("port", portBox.getSelectedItem());
            properties.put("baud_rate", baudRateBox.getSelectedItem());
            properties.put("data_bits", dataBitsBox.getSelectedItem());
            properties.put("stop_bits", stopBitsBox.getSelectedItem());
            properties.put("parity", parityBox.getSelectedItem());
            properties.put("flow_control", flowControlBox.getSelectedItem());

            File file = new File(".");        // 生成项目文件下的文件配置文件夹路径

            String realPath = file.getAbsolutePath()+"\\resources\\";

            FileOutputStream fos = new FileOutputStream(realPath+"parameter.ini");

            // store writes the comment line and a timestamp header above the key=value lines that
            // loadPortConfig reads back.
            properties.store(fos, "Com port properties of the system");

            fos.close();

        }catch(Exception e){
            JOptionPane.showMessageDialog(this, "The COM settings could not be saved!");
        }
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus) {
        // The status is set before the dialog is hidden. A caller blocked in a modal setVisible
        // therefore sees the final value once that call returns.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel portPanel;
    private javax.swing.JLabel portLabel;
    private javax.swing.JComboBox portBox;
    private javax.swing.JLabel baudRateLabel;
    private javax.swing.JComboBox baudRateBox;
    private javax.swing.JLabel dataBitsLabel;
    private javax.swing.JComboBox dataBitsBox;
    private javax.swing.JLabel stopBitsLabel;
    private javax.swing.JComboBox stopBitsBox;
    private javax.swing.JLabel parityLabel;
    private javax.swing.JComboBox parityBox;
    private javax.swing.JLabel flowControlLabel;
    private javax.swing.JComboBox flowControlBox;
    private SensorPropertiesFrame parent;
    private String[] baudRate = {"110","300", "600", "1200", "2400", "4800",
                "9600", "14400", "19200", "38400", "56000", "57600",
                "115200", "128000", "256000"};
    /**
     * Filled from the resource bundle in initComboBox, not at construction.
     */
    private String[] parity = new String[5];
    /**
     * Starts at RET_CANCEL so that any path other than OK reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    private ResourceBundle resources;
}
