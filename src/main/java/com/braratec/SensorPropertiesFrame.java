/*
 * A Swing window for configuring one networked ozone sensor over a serial port: it shows the
 * sensor's properties panel and offers menu actions for port setup, ID search and change,
 * calibration, bump test, live readings and device info. Every serial action goes through the
 * single static commPort, which the constructor creates before the UI is built. Long operations
 * start worker threads that receive this frame and later call back into its public methods such as
 * calibrationFinished, setFoundID or closeProgress, which dispose the shared progressWin. The info
 * views and the ID change talk to the port directly on the event thread, writing a five-byte
 * request and reading a fifteen-byte reply.
 */
package com.braratec;

import com.braratec.rs232.CommPortCreator;
import com.braratec.rs232.SensorParameterUploadThread;
import com.braratec.util.Command;
import com.braratec.util.SearchNetworkThread;
import com.braratec.util.SensorCommand;
import com.braratec.util.SensorParameters;
import com.braratec.util.SensorProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;

/*
 *  The class for config S900 sensor properties
 */
public class SensorPropertiesFrame extends JFrame {
	private SensorProperties sensor;
	private ResourceBundle resources;
	/**
	 * Static and shared, so worker threads and dialogs reach the same port; each new frame
	 * replaces it.
	 */
	public static CommPortCreator commPort;
	private JSpinner ozoneMaxField;
	private JSpinner ozoneMinField;
	private JCheckBox alarmEnableBox;
	private JButton okButton;
	private JButton cancelButton;
	private JTextField currentIdField;
	private JTextField newField;
	private SensorPropertiesPanel propertiesPanel;
	/**
	 * Holds whichever progress window was opened last; the callback methods dispose this one, so
	 * opening a new one before the previous callback arrives leaves the older window only
	 * reachable on screen.
	 */
	private ProgressWindow progressWin;
	
	public SensorPropertiesFrame(SensorProperties sensor){
		// The port must exist before initComp, because the menus and panel built there act on it.
		commPort = new CommPortCreator();
		this.sensor = sensor;
		initComp();
		setComponentLocation(this);
	}
	
	/**
	 * Centers any component on the primary screen using its current size, so it must be called
	 * after the component is packed; the frame size is clamped to the screen so the offsets are
	 * never negative, e.g. screen 1280x1024 and frame 400x300 gives location (440, 362).
	 */
	public void setComponentLocation(Component component){
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	//Center the component.
		Dimension frameSize = component.getSize();
		if(frameSize.height > screenSize.height){
			frameSize.height = screenSize.height;
		}
		if(frameSize.width > screenSize.width){
			frameSize.width = screenSize.width;
		}
		component.setLocation((screenSize.width - frameSize.width) / 2,
                 (screenSize.height - frameSize.height) / 2);
	}
	
	private void initComp(){
		try {
			// The look and feel is set before any component is created so they all pick it up; if
			// it is unavailable the error is only printed and the default look stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch(UnsupportedLookAndFeelException exc) {
			System.err.println("theme"+exc.toString());
		} catch(Exception exc) {
			exc.printStackTrace();
		}     
		resources = ResourceBundle.getBundle("resources.ozonebundles", Locale.getDefault());
		setTitle(resources.getString("version"));
		setIconImage(new ImageIcon(this.getClass().getResource("/resources/sensorhead.GIF")).getImage());
		
		buildMenuBar();
		
		getContentPane().setLayout(new BorderLayout());
		propertiesPanel = new SensorPropertiesPanel(sensor);
		// The panel is built and then explicitly fed the same properties object; later actions
		// read the sensor ID back from the panel, not from the sensor field, so edits made in the
		// panel are what get sent.
		propertiesPanel.setSensorProperties(sensor);
		getContentPane().add(propertiesPanel, BorderLayout.CENTER);
		getContentPane().add(makeButtonPanel(), BorderLayout.SOUTH);
		// Closing the window goes through the same path as Exit, which ends the whole JVM rather
		// than just hiding this frame.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				okButtonActionPerformed();
			}
		});
		// pack must come last so the computed size includes the menu bar, panel and button row;
		// setComponentLocation in the constructor depends on this size.
		pack();		
	}
	
	/**
	 * Builds three menus whose items each delegate to one private action method; the Check
	 * Readings submenu picks between the plain and the temperature/humidity poll.
	 */
	private void buildMenuBar(){
		JMenuBar menuB = new JMenuBar();
		/*----System menu----*/
		JMenu menu = new JMenu("System");
		menu.setMnemonic('y');
		JMenuItem menuI = new JMenuItem("COM settings...");
		menuI.setMnemonic('m');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				setupCommPort();
			}
		});
		menu.add(menuI);
		menu.addSeparator();
		menuI = new JMenuItem("Exit");
		menuI.setMnemonic('E');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				okButtonActionPerformed();
			}
		});
		menu.add(menuI);
		menuB.add(menu);
		/*----Port menu----*/
		menu = new JMenu("Port");
		menu.setMnemonic('P');
		menuI = new JMenuItem("Search port");
		menuI.setMnemonic('r');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				searchID();
			}
		});
		menu.add(menuI);
		menu.addSeparator();
		menuI = new JMenuItem("Change port ID");
		menuI.setMnemonic('C');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				changeID();
			}
		});
		menu.add(menuI);
		menuB.add(menu);
		/*----Tools menu----*/
		menu = new JMenu("Tools");
		menu.setMnemonic('T');
		menuI = new JMenuItem("Zero Calibration");
		menuI.setMnemonic('Z');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				doZeroCalibration();
			}
		});
		menu.add(menuI);
		menuI = new JMenuItem("Span Calibration");
		menuI.setMnemonic('S');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				doSpanCalibration();
			}
		});
		menu.add(menuI);
		menuI = new JMenuItem("Bump Test");
		menuI.setMnemonic('B');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				doBumpTest();
			}
		});
		menu.add(menuI);
		menu.addSeparator();
		JMenu menu1 = new JMenu("Check Readings");
		menuI = new JMenuItem("S900");
		menuI.setMnemonic('h');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				pollReading();
			}
		});
		menu1.add(menuI);
		menuI = new JMenuItem("S905 with temperature/RH");
		menuI.setMnemonic('t');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				pollReadingWithSHT();
			}
		});
		menu1.add(menuI);
		menu.add(menu1);
		menu.addSeparator();
		menuI = new JMenuItem("View Sensor Head Info");
		menuI.setMnemonic('S');
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				viewSensorHead();
			}
		});
		menu.add(menuI);
		menu.addSeparator();
		menuI = new JMenuItem("View S900 Version");
		menuI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				viewS900Version();
			}
		});
		menu.add(menuI);
		menuB.add(menu);
		
		setJMenuBar(menuB);
	}
		
	/*-----------Zero calibration-------------*/
	private void doZeroCalibration(){		
		// The port is checked before any dialog, so the user is not asked to confirm when nothing
		// could be sent.
		if(!commPort.isPortOpenned()){
			JOptionPane.showMessageDialog(this, "COMM port used by other application!\nReset COMM port then try again.");
			return;
		}
		
		// Only zero calibration asks for confirmation; span calibration and bump test start as
		// soon as they are chosen.
		if(JOptionPane.showConfirmDialog(this, "Are you sure you want to do zero calibration?", "Zero Calibration", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
			System.out.println("Start calibration...");
			progressWin = new ProgressWindow(this, "Zero Calibrating, please wait...");			
			// The sensor ID is narrowed to a byte for the wire format; the thread is expected to
			// report back through calibrationFinished or calibrationFailed, which dispose the
			// window opened just above.
			new ZeroCalibrationThread(this, (byte)propertiesPanel.getSensorProperties().getSensorId()).start();
		}
	}
	
	/*----------Span calibration------------*/
	private void doSpanCalibration(){
		if(!commPort.isPortOpenned()){
			JOptionPane.showMessageDialog(this, "COMM port used by other application!\nReset COMM port then try again.");
			return;
		}
		
		System.out.println("Start calibration...");
		progressWin = new ProgressWindow(this, "Span Calibrating, please wait...");
		
		new SpanCalibrationThread(this, (byte)propertiesPanel.getSensorProperties().getSensorId()).start();
		
	}
	
	/*----------Bump test------------*/
	private void doBumpTest(){
		if(!commPort.isPortOpenned()){
			JOptionPane.showMessageDialog(this, "COMM port used by other application!\nReset COMM port then try again.");
			return;
		}
		
		System.out.println("Start bump test...");
		progressWin = new ProgressWindow(this, "Starting bump test, please wait...");
		
		// Results come back through bumpTestStarted or startBumptestFailed on this frame.
		new StartBumpTestThread(this, (byte)propertiesPanel.getSensorProperties().getSensorId()).start();
	}
	
	/*----Set the S900 gain factor Manully----*/
	public void setSensorParams(SensorParameters params){
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new GridBagLayout());
		JLabel readingLabel = new JLabel("Current Reading (ppm): ");
		JTextField readingField = new JTextField("Reading");
		readingField.setEditable(false);

		messagePanel.add(readingLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
		messagePanel.add(readingField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
		
		JLabel currentGainLabel = new JLabel("Current Gain Factor: ");
		JTextField currentValueField = new JTextField();
		currentValueField.setEditable(false);
		currentValueField.setText(""+params.getParameters()[11]);
		
		messagePanel.add(currentGainLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
		messagePanel.add(currentValueField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
		
		JLabel newGainLabel = new JLabel("New Gain Factor: ");
		JTextField newGainField = new JTextField();
		newGainField.setText(""+params.getParameters()[11]);
		
		messagePanel.add(newGainLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
		messagePanel.add(newGainField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
		
		// The poll thread is given a throwaway label because this dialog has no label to update,
		// only the reading field.
		PollReadingThread pollReading = new PollReadingThread((byte)propertiesPanel.getSensorProperties().getSensorId(),
				new JLabel(""), readingField);
		pollReading.start();
		
		// showConfirmDialog is modal and blocks here, so the poll thread keeps updating the
		// reading until the user closes the dialog, and stopPolling runs right after in either
		// case.
		int result = JOptionPane.showConfirmDialog(this, messagePanel, "Calibrate Gain", JOptionPane.OK_CANCEL_OPTION);
		pollReading.stopPolling();
				
		if(result == JOptionPane.OK_OPTION){
			System.out.println("Calibrate gain factor");
			progressWin = new ProgressWindow(this, "Calibrating gain factor, please wait...");
			
			// A short pause between stopping the poll and starting the upload, keeping the two
			// from sharing the port at the same moment.
			try{ Thread.sleep(500);	}catch(Exception ex){}
			
			try{						
				// Float.parseFloat throws on empty or non-numeric text, e.g. "1.2x"; the catch
				// then closes the progress window already opened and tells the user, so nothing is
				// uploaded.
				params.setFieldValue(11, Float.parseFloat(newGainField.getText().trim()));
				
				new SensorParameterUploadThread(this, 
						(byte)propertiesPanel.getSensorProperties().getSensorId(), params).start();
			}catch(Exception e){
				e.printStackTrace();
				closeProgress();
				JOptionPane.showMessageDialog(this, "The gain factor must be a number!!");
			}
		}
	}
	
	/**
	 * Unlike the callbacks below, this checks for null, so it can be called even when no progress
	 * window was ever opened.
	 */
	public void closeProgress(){
		if(progressWin != null){
			progressWin.dispose();
		}
	}
	
	/**
	 * Callback for the calibration threads; it assumes progressWin was set by the method that
	 * started them.
	 */
	public void calibrationFinished(){
		progressWin.dispose();
		JOptionPane.showMessageDialog(this, "The calibration finished!");
	}
	
	public void calibrationFailed(){
		progressWin.dispose();
		JOptionPane.showMessageDialog(this, "The calibration was not successful!\n Please check connections and power!");
	}
	
	public void bumpTestStarted(){
		progressWin.dispose();
		JOptionPane.showMessageDialog(this, "The bump test started!");
	}
	
	public void startBumptestFailed(){
		progressWin.dispose();
		JOptionPane.showMessageDialog(this, "The bump test was not started!\n Please check connections and power!");
	}
	
	/*-------------Poll current sensor reading-----------------*/	
	private void pollReading(){
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new GridBagLayout());
		JLabel gasLabel = new JLabel("Gas Conc:");
		JTextField readingField = new JTextField(5);
		readingField.setText("reading");
		JLabel units = new JLabel("ppm");
		readingField.setEditable(false);

		messagePanel.add(gasLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
		messagePanel.add(readingField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
		messagePanel.add(units, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 5, 5), 0, 0));
	// Start poll reading
		PollReadingThread pollReading = new PollReadingThread(
			(byte) propertiesPanel.getSensorProperties().getSensorId(), gasLabel, readingField);
			
		pollReading.start();
		JOptionPane.showMessageDialog(this,
			messagePanel, "Check Readings", JOptionPane.INFORMATION_MESSAGE);
		pollReading.stopPolling();
		
	}
	
	/**
	 * Same pattern as pollReading with two extra rows; the five-argument thread constructor also
	 * receives the temperature and humidity fields to fill.
	 */
	private void pollReadingWithSHT(){
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new GridBagLayout());
		JLabel gasLabel = new JLabel("Gas Conc:");
		JTextField readingField = new JTextField(5);
		readingField.setText("reading");
		JLabel units1 = new JLabel("ppm");
		readingField.setEditable(false);

		messagePanel.add(gasLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
		messagePanel.add(readingField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
		messagePanel.add(units1, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 5, 5), 0, 0));
		
		JLabel tempLabel = new JLabel("Temp :");
		JTextField tempField = new JTextField(5);
		tempField.setText("reading");
		JLabel units2 = new JLabel("C");
		tempField.setEditable(false);

		messagePanel.add(tempLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
		messagePanel.add(tempField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
		messagePanel.add(units2, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 5, 5), 0, 0));
		
		JLabel rhLabel = new JLabel("RH :");
		JTextField rhField = new JTextField(5);
		rhField.setText("reading");
		JLabel units3 = new JLabel("%");
		rhField.setEditable(false);

		messagePanel.add(rhLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
		messagePanel.add(rhField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
		messagePanel.add(units3, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 5, 5), 0, 0));
		
		PollReadingThread prt = new PollReadingThread((byte)propertiesPanel.getSensorProperties().getSensorId(),
				gasLabel, readingField, tempField, rhField);
		
		prt.start();
		
		JOptionPane.showMessageDialog(this, messagePanel, "Check Readings", JOptionPane.INFORMATION_MESSAGE);
		prt.stopPolling();
	}
	
	/**
	 * Sends two requests to the selected sensor and waits a fixed 500 ms for each reply instead of
	 * reading until a frame is complete, so a slow reply leaves stale or zero bytes in rbuffer.
	 */
	private void viewSensorHead(){
		try{
		InputStream in = commPort.getInputStream();
		OutputStream out = commPort.getOutputStream();
		
		byte[] buffer = new byte[5];
		byte[] rbuffer = new byte[15];
		buffer[0] = Command.BASE;
		buffer[1] = Command.VERSION_NUMBER;
		buffer[2] = (byte)propertiesPanel.getSensorProperties().getSensorId();
		// The checksum is computed from the buffer, so it has to be set after bytes 0 to 2 are
		// filled.
		buffer[4] = SensorCommand.getCheckSum(buffer);
		
		System.out.println(SensorCommand.convertToHexString(buffer, 5));
		out.write(buffer);
		out.flush();
		try{Thread.sleep(500);}catch(Exception ex){}

		in.read(rbuffer);
		System.out.println(SensorCommand.convertToHexString(rbuffer, 15));
		
		// The reply carries the name length in byte 5 and the name text from byte 6 onward.
		String sensorName = new String(rbuffer, 6, rbuffer[5]);
		// The version is stored in tenths, e.g. a byte value of 23 is shown as 2.3.
		String version = ""+((float)rbuffer[3])/10;
		
		// The request buffer is reused: only the command byte changes, so the checksum must be
		// recomputed before sending again.
		buffer[1] = Command.SENSOR_FACTOR_REQUEST;
		buffer[4] = SensorCommand.getCheckSum(buffer);
		
		System.out.println(SensorCommand.convertToHexString(buffer, 5));
		out.write(buffer);
		out.flush();
		try{Thread.sleep(500);}catch(Exception ex){}
		
		in.read(rbuffer);
		System.out.println(SensorCommand.convertToHexString(rbuffer, 15));
		
		// Both factors are decoded from the second reply, the first from the range starting at
		// index 2 and the second from the range starting at index 6.
		float ef = SensorCommand.convertToValue(rbuffer, 2, 6);
		float fs = SensorCommand.convertToValue(rbuffer, 6, 10);
		
		JOptionPane.showMessageDialog(this, "Sensor Name: "+sensorName+"\nVersion: "+version+
				"\nppm - mg/m3 convert factor: "+ef+"\nDefault output scale: "+fs+" ppm",
					"Sensor head info",
					JOptionPane.INFORMATION_MESSAGE);

		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Same single request and fixed-delay read as viewSensorHead, showing only the version byte in
	 * tenths.
	 */
	private void viewS900Version(){
		try{
		InputStream in = commPort.getInputStream();
		OutputStream out = commPort.getOutputStream();
		
		byte[] buffer = new byte[5];
		byte[] rbuffer = new byte[15];
		buffer[0] = Command.BASE;
		buffer[1] = Command.S900_INFO;
		buffer[2] = (byte)propertiesPanel.getSensorProperties().getSensorId();
		buffer[4] = SensorCommand.getCheckSum(buffer);
		
		System.out.println(SensorCommand.convertToHexString(buffer, 5));
		out.write(buffer);
		out.flush();
		try{Thread.sleep(500);}catch(Exception ex){}

		in.read(rbuffer);
		System.out.println(SensorCommand.convertToHexString(rbuffer, 15));
		
		String version = ""+((float)rbuffer[3])/10;
		
		JOptionPane.showMessageDialog(this, "S900 Version: "+version,
					"S900 info",
					JOptionPane.INFORMATION_MESSAGE);

		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/*------------Search valid port ID----------*/
	private void searchID(){
		// The search thread receives this frame and can report IDs back through setFoundID.
		if(!commPort.isPortOpenned()){
			JOptionPane.showMessageDialog(this, "COMM port used by other application!\nReset COMM port then try again.");
			return;
		}
		new SearchNetworkThread(this).start();
	}
	
	/**
	 * Converts the found ID to text because the panel stores the port ID as a string.
	 */
	public void setFoundID(int id){
		String foundId = Integer.toString(id);
		propertiesPanel.setPortID(foundId);
	}
	
	private JPanel makeButtonPanel(){
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		// p is the column counter for the button row; with one button it only places Exit in
		// column 0.
		int p = 0;
		okButton = new JButton();
		okButton.setText("Exit");
		okButton.setMnemonic(KeyEvent.VK_E);
		okButton.setToolTipText("Close the configure window");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				okButtonActionPerformed();
			}
		});
		buttonPanel.add(okButton, new GridBagConstraints(p++, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		return buttonPanel;
	}
	
	/*-----------configure comm port----------*/
	private void setupCommPort(){
		System.out.println("Show set up comm port dialog...");
		JDialog sc = new PortSetupDialog(this, true);
		setComponentLocation(sc);
		sc.setVisible(true);
	}
	
	//Change port ID to new ID
	private void changeID(){
		try{
			if(JOptionPane.showConfirmDialog(this, changeIdPanel(), "Change ID",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){				
				
				doSetPortID();
				System.out.println("changed...");
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}		
	}
	
	/**
	 * Rebuilds both text fields on every call and stores them in fields so doSetPortID can read
	 * what the user typed after the dialog closes.
	 */
	private JPanel changeIdPanel() throws Exception{
		JPanel idPanel = new JPanel();
		idPanel.setBorder(new TitledBorder("Change S900 ID"));
		idPanel.setLayout(new GridBagLayout());
		
		JLabel curLabel = new JLabel("Current ID: ");
		// The current ID field is prefilled from the panel but left editable, so the user can
		// address a different sensor than the one shown.
		currentIdField = new JTextField(""+propertiesPanel.getSensorProperties().getSensorId());
		currentIdField.setColumns(3);
		
		idPanel.add(curLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		idPanel.add(currentIdField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		
		JLabel newLabel = new JLabel("New ID: ");
		newField = new JTextField();
		newField.setColumns(3);
		newField.setToolTipText("Please input integer value");
		
		newField.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent me){
				// Clicking the field moves the caret to the start of the text.
				newField.setCaretPosition(0);
			}
		});
		
		idPanel.add(newLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		idPanel.add(newField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		
		// The button is created but not added to the panel
		JButton changeBtn = new JButton("Change ID");
		changeBtn.setMnemonic(KeyEvent.VK_C);
		changeBtn.setToolTipText("Change port ID to new ID");
		changeBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				doSetPortID();
			}
		});
		
		return idPanel;
	}
	
	private void doSetPortID(){
		try{
			try{
				// Checks run in order: empty text, then range 1 to 255, then any non-numeric text
				// lands in the NumberFormatException catch; each failure reopens the form and
				// returns.
				if(currentIdField.getText().trim().equals("") || newField.getText().trim().equals("")){
					JOptionPane.showMessageDialog(this, "ID can not be empty!!");
					changeID();
					return;
				}
				
				if(Integer.parseInt(newField.getText().trim()) > 255 || Integer.parseInt(newField.getText().trim()) < 1){
					JOptionPane.showMessageDialog(this, "ID can not be Zero or greater than 255!!");
					changeID();
					return;
				}
			}catch(NumberFormatException ie){
				JOptionPane.showMessageDialog(this, "ID must be a number!!");
				changeID();
				return;
			}
		
			// The final showConfirmDialog has Yes, No and Cancel; only Yes sends the command.
			if(JOptionPane.showConfirmDialog(this, "You are going to change the port ID: "+currentIdField.getText()
					+" to "+newField.getText()) == JOptionPane.YES_OPTION){
				byte[] cmd = new byte[5];
				cmd[0] = Command.BASE;
				cmd[1] = Command.SET_NETWORK_ID;
				// Both IDs are narrowed to one byte; values up to 255 keep their low 8 bits, e.g.
				// 200 becomes the byte 0xC8, which Java prints as -56.
				cmd[2] = (byte)Integer.parseInt(currentIdField.getText().trim());
				cmd[3] = (byte)Integer.parseInt(newField.getText().trim());
				cmd[4] = SensorCommand.getCheckSum(cmd);
				System.out.println("Change ID Command: "+SensorCommand.convertToHexString(cmd, 5));
				
				OutputStream os = commPort.getOutputStream();
				os.flush();
				os.write(cmd);
				os.flush();
				
				byte [] rb = new byte[15];
				byte[] b = new byte[1];
				int count = 0;
				boolean passed = false;
				InputStream in = commPort.getInputStream();
				// Poll for the reply up to 10 times, 50ms apart
				for(int i = 0; i < 10; i++){
					while(in.available() > 0){
						// Read one byte first, check the 
						// reply header from the sensor
						count = in.read(b);
						// Bytes before the reply header are discarded one at a time so the frame
						// is read from its start.
						if(b[0] != Command.SENSOR){
							System.out.println("Communication not synchronised...");
							continue;
						}
						
						// count is 1 after the header read, so the loop fills rb from index 1
						// until all 15 bytes are in; a negative read result at end of stream would
						// lower count.
						rb[0] = b[0];
						while(count < rb.length){
							count += in.read(rb, count, rb.length - count);
						}
						
						System.out.println("Set ID reply: "+SensorCommand.convertToHexString(rb, count)+
							" The data length got:"+count+" bytes");
						
						// Only a full 15-byte frame counts as success; the inner break leaves the
						// while loop and the passed check below leaves the for loop.
						if(count == rb.length){
							passed = true;
							break;
						}
					}
					try{Thread.sleep(50);}catch(Exception ieie){}
					System.out.println("Connection test waiting for reply..."+i);
					if(passed){
						break;
					}
				}
				
				if(passed){
					// The panel is updated only after a full reply, so the shown ID stays
					// unchanged when the sensor does not answer.
					propertiesPanel.setPortID(newField.getText().trim());					
					JOptionPane.showMessageDialog(this, "Port ID changed successful.");
				}else{
					JOptionPane.showMessageDialog(this, "Change Port ID failed !!!");
				}
			}
		}catch(Exception exx){
			exx.printStackTrace();
		}
	}
	
	/**
	 * Used by the Exit button, the Exit menu item and window closing; all of them end the process.
	 */
	private void okButtonActionPerformed(){
		dispose();
		System.exit(0);
	}
	
	/**
	 * Public so a caller holding this frame, such as after changing port settings, can
	 * reinitialize the shared port.
	 */
	public void reconfigPort(){
		commPort.initComPort();
	}
	
	public static void main(String[] args){
		// The splash is visible while the frame and port are set up, and is disposed only after
		// the main frame is shown.
		JWindow win = new SplashWin();
		win.setVisible(true);
		new SensorPropertiesFrame(new SensorProperties()).setVisible(true);
		win.dispose();
	}
}
