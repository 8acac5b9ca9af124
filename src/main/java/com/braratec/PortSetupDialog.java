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

public class PortSetupDialog extends JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /** Creates new form PortSetupDialog */
    public PortSetupDialog(SensorPropertiesFrame parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;
        resources = ResourceBundle.getBundle("resources.ozonebundles",
            Locale.getDefault());

        initComponents();

        initComboBox();

        pack();
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        jComboBox2 = new javax.swing.JComboBox();
        jLabel3 = new javax.swing.JLabel();
        jComboBox3 = new javax.swing.JComboBox();
        jLabel4 = new javax.swing.JLabel();
        jComboBox4 = new javax.swing.JComboBox();
        jLabel5 = new javax.swing.JLabel();
        jComboBox5 = new javax.swing.JComboBox();
        jLabel6 = new javax.swing.JLabel();
        jComboBox6 = new javax.swing.JComboBox();

        jComboBox2.setEnabled(false);

        jComboBox3.setEnabled(false);

        jComboBox4.setEnabled(false);

        jComboBox5.setEnabled(false);

        jComboBox6.setEnabled(false);

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle(resources.getString("main.frame.menu.setting"));
        setResizable(false);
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

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 5, 5);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(buttonPanel, gridBagConstraints1);

        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(new javax.swing.border.TitledBorder(resources.getString("comm.port.dialog.title")));
        jLabel1.setText(resources.getString("comm.port.dialog.port.label"));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel1, gridBagConstraints2);

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new java.awt.Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox1, gridBagConstraints5);

        jLabel2.setText(resources.getString("comm.port.dialog.baud.rate.label"));
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel2, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.insets = new java.awt.Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox2, gridBagConstraints8);

        jLabel3.setText(resources.getString("comm.port.dialog.data.bits.label"));
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel3, gridBagConstraints4);

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.insets = new java.awt.Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox3, gridBagConstraints9);

        jLabel4.setText(resources.getString("comm.port.dialog.stop.bits.label"));
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel4, gridBagConstraints6);

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.insets = new java.awt.Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox4, gridBagConstraints10);

        jLabel5.setText(resources.getString("comm.port.dialog.parity.label"));
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.insets = new java.awt.Insets(5, 5, 0, 5);
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel5, gridBagConstraints7);

        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.insets = new java.awt.Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox5, gridBagConstraints11);

        jLabel6.setText(resources.getString("comm.port.dialog.flow.control.label"));
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 5;
        gridBagConstraints15.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel6, gridBagConstraints15);

        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 5;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.insets = new java.awt.Insets(5, 0, 5, 5);
        jPanel1.add(jComboBox6, gridBagConstraints16);

        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints17.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(jPanel1, gridBagConstraints17);

    }

    private void initComboBox(){
        Enumeration enumer = CommPortIdentifier.getPortIdentifiers();
            while (enumer.hasMoreElements()) {
                CommPortIdentifier commPortIndentifier = (CommPortIdentifier)enumer.nextElement();
                if (commPortIndentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    jComboBox1.addItem(commPortIndentifier.getName());
                }
            }

            for(int i=0; i<baudRate.length; i++)
                jComboBox2.addItem(baudRate[i]);

            jComboBox2.setSelectedIndex(4);

            for(int i=5; i<9; i++)
                jComboBox3.addItem(""+i);
            jComboBox3.setSelectedIndex(3);

            jComboBox4.addItem("1");
            jComboBox4.addItem("1.5");
            jComboBox4.addItem("2");

            for(int i=0; i<parity.length; i++){
                parity[i] = resources.getString("comm.port.parity.item"+i);
                jComboBox5.addItem(parity[i]);
            }

            jComboBox6.addItem(resources.getString("label.none"));
            jComboBox6.addItem(resources.getString("label.hardware"));
            jComboBox6.addItem(resources.getString("label.software")+"           ");

            loadPortConfig();
    }

    private void loadPortConfig(){
        try{
            Properties properties = new Properties();

            File file = new File(".");

            String realPath = file.getAbsolutePath() + "\\resources\\";

            FileInputStream fis = new FileInputStream(realPath+"parameter.ini");

            properties.load(fis);

            Object obj = properties.get("port");
            jComboBox1.setSelectedItem(obj);

            obj = properties.get("baud_rate");
            jComboBox2.setSelectedItem(obj);

            obj = properties.get("data_bits");
            jComboBox3.setSelectedItem(obj);

            obj = properties.get("stop_bits");
            jComboBox4.setSelectedItem(obj);

            obj = properties.get("parity");
            jComboBox5.setSelectedItem(obj);

            obj = properties.get("flow_control");
            jComboBox6.setSelectedItem(obj);

            fis.close();
        }catch(Exception e){}
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        storeConfig();

        parent.reconfigPort();

        doClose(RET_OK);
    }

    private void storeConfig(){
        try{
            Properties properties = new Properties();

            properties.put("port", jComboBox1.getSelectedItem());
            properties.put("baud_rate", jComboBox2.getSelectedItem());
            properties.put("data_bits", jComboBox3.getSelectedItem());
            properties.put("stop_bits", jComboBox4.getSelectedItem());
            properties.put("parity", jComboBox5.getSelectedItem());
            properties.put("flow_control", jComboBox6.getSelectedItem());

            File file = new File(".");        // 生成项目文件下的文件配置文件夹路径

            String realPath = file.getAbsolutePath()+"\\resources\\";

            FileOutputStream fos = new FileOutputStream(realPath+"parameter.ini");

            properties.store(fos, "Com port properties of the system");

            fos.close();

        }catch(Exception e){}
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JComboBox jComboBox2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JComboBox jComboBox3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JComboBox jComboBox4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JComboBox jComboBox5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JComboBox jComboBox6;
    private SensorPropertiesFrame parent;
    private String[] baudRate = {"110","300", "600", "1200", "2400", "4800",
                "9600", "14400", "19200", "38400", "56000", "57600",
                "115200", "128000", "256000"};
    private String[] parity = new String[5];
    private int returnStatus = RET_CANCEL;
    private ResourceBundle resources;
}
