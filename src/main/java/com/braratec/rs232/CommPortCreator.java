/*
 * Opens and holds one serial port through the javax.comm API, configured from
 * resources/parameter.ini under the working directory, and hands its input and output streams to
 * callers. The constructor runs initComPort, which reads the port name and line settings, closes
 * any port already open, and calls createComPort. The object also listens to its own port's events
 * and ownership changes. When opening failed because another owner held the port, the waiting flag
 * makes a later PORT_UNOWNED notice re-run initComPort.
 */
package com.braratec.rs232;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CommPortCreator implements SerialPortEventListener, CommPortOwnershipListener {

  private Properties property;

  //be used to set whether need to reinit com port
  private boolean waiting = false;
  /**
   * True only between a successful createComPort and closeSerialPort; initComPort checks it to
   * close before reopening, and closeSerialPort checks it so a second call does nothing.
   */
  private boolean openned = false;

  private Thread receivThread = null;

  private CommPortIdentifier portID;

  private SerialPort serialPort;
  private InputStream in;

  private OutputStream out;

  private ResourceBundle resources;

  public CommPortCreator() {
    property = new Properties();
    initComPort();
  }

  public void initComPort() {
    try {
      File file = new File(".");
      // The path is joined with backslash separators, which Windows reads as folder separators.
      String path = file.getAbsolutePath() + "\\resources\\";
      InputStream in = new FileInputStream(path + "parameter.ini");
      property.load(in);
      in.close();
      String port = property.getProperty("port");
      int baut_rate = Integer.parseInt(property.getProperty("baud_rate"));
      int data_bits = Integer.parseInt(property.getProperty("data_bits"));
      // stop_bits is trimmed but parity is not, so trailing spaces after a parity name fall
      // through to PARITY_NONE; a missing key yields null and throws here or in getParityValue,
      // landing in the fallback below.
      int stop_bits = getStopBitValue(property.getProperty("stop_bits").trim());
      String parity = property.getProperty("parity");
      int paritySet = getParityValue(parity);

      System.out.println("port: " + port + ", baud rate: " + baut_rate + ", data bits: " + data_bits + ", stop bits: " + stop_bits +
                         ", parity: " + parity);
      if (openned)
        closeSerialPort();
      createComPort(port, baut_rate, data_bits, stop_bits, paritySet);
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure above, such as a missing file, a non-numeric baud rate or a missing key, opens
      // COM1 at 2400 baud with 8 data bits, passing the raw values 1 and 0 for stop bits and
      // parity instead of going through the lookup helpers.
      createComPort("COM1", 2400, 8, 1, 0);
    }
  }

  private void createComPort(String port, int baut_rate, int data_bits, int stop_bits, int paritySet) {
    try {
      portID = CommPortIdentifier.getPortIdentifier(port);
      portID.addPortOwnershipListener(this);
      //open com port
      serialPort = (SerialPort) portID.open("S900 properties", 5000);
      serialPort.setSerialPortParams(baut_rate, data_bits, stop_bits, paritySet);
      //get input stream
      in = serialPort.getInputStream();
      //get output stream
      out = serialPort.getOutputStream();
      try {
        serialPort.addEventListener(this);
      } catch (TooManyListenersException e) {
        e.printStackTrace();
      }
      // Notifications are requested for every line condition, but serialEvent acts only on
      // DATA_AVAILABLE.
      serialPort.notifyOnCTS(true);
      serialPort.notifyOnDSR(true);
      serialPort.notifyOnRingIndicator(true);
      serialPort.notifyOnCarrierDetect(true);
      serialPort.notifyOnOverrunError(true);
      serialPort.notifyOnParityError(true);
      serialPort.notifyOnFramingError(true);
      serialPort.notifyOnBreakInterrupt(true);
      serialPort.notifyOnDataAvailable(true);
      serialPort.notifyOnOutputEmpty(true);

      openned = true;
      waiting = false;
    } catch (NoSuchPortException e) {
      System.err.println(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(new JFrame(),
                                    "The Machine don't have such port: " + port + "\nPlease select a working COM port via System menu.",
                                    "Warning", JOptionPane.WARNING_MESSAGE);
    } catch (PortInUseException e) {
      JOptionPane.showMessageDialog(new JFrame(),
                                    portID.getName() + " " + e.getMessage(),
                                    "Warning", JOptionPane.WARNING_MESSAGE);
      // Marks the port as still wanted, so ownershipChange reopens it when the current owner
      // releases it; openned stays false meanwhile.
      waiting = true;
    } catch (UnsupportedCommOperationException e) {
      System.err.println(e.getMessage());
      waiting = false;
      serialPort.close();
    } catch (IOException e) {
      System.err.println(e.getMessage());
      waiting = false;
      serialPort.close();
    }
  }

  private int getStopBitValue(String value) {
    int stopBits = SerialPort.STOPBITS_1;
    // Any text other than "1" or "1.5", for example "2" or an unexpected value, maps to
    // STOPBITS_2.
    if (value.equals("1"))
      stopBits = SerialPort.STOPBITS_1;
    else if (value.equals("1.5"))
      stopBits = SerialPort.STOPBITS_1_5;
    else stopBits = SerialPort.STOPBITS_2;
    return stopBits;
  }

  private int getParityValue(String value) {
    int parity = SerialPort.PARITY_NONE;
    // Matching is exact and case-sensitive, so "odd" or "Mark" keeps the PARITY_NONE default.
    if (value.equals("None"))
      parity = SerialPort.PARITY_NONE;
    else if (value.equals("Odd"))
      parity = SerialPort.PARITY_ODD;
    else if (value.equals("Even"))
      parity = SerialPort.PARITY_EVEN;
    return parity;
  }

  public SerialPort getSerialPort() {
    return serialPort;
  }

  public InputStream getInputStream() {
    return in;
  }

  public OutputStream getOutputStream() {
    return out;
  }

  public boolean isPortOpenned() {
    return openned;
  }

  public void closeSerialPort() {
    if (!openned)
      return;
    openned = false;
    serialPort.removeEventListener();
    portID.removePortOwnershipListener(this);

    //TODO: clean receivThread

    serialPort.close();
    // Clearing the reference makes serialEvent ignore late events; portID is kept so
    // ownershipChange can still print the port name.
    serialPort = null;
  }

  public void notifyReceiver() {
  }

  public void serialEvent(SerialPortEvent event) {
    if (serialPort == null)
      return;
    switch (event.getEventType()) {
      case SerialPortEvent.BI:
      case SerialPortEvent.OE:
      case SerialPortEvent.FE:
      case SerialPortEvent.PE:
      case SerialPortEvent.CD:
      case SerialPortEvent.CTS:
      case SerialPortEvent.DSR:
      case SerialPortEvent.RI:
      case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
        break;
      case SerialPortEvent.DATA_AVAILABLE:
        notifyReceiver();
        break;
    }
  }

  public void ownershipChange(int type) {
    switch (type) {
      case CommPortOwnershipListener.PORT_OWNED:
        System.out.println(portID.getName() + ": PORT_OWNED");
        break;
      case CommPortOwnershipListener.PORT_UNOWNED:
        System.out.println(portID.getName() + ": PORT_UNOWNED");
        // Only a port whose open failed with PortInUseException is reopened here, and initComPort
        // re-reads the settings file before opening.
        if (waiting)
          initComPort();
        break;
      case CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED:
        System.out.println(portID.getName() + ": PORT_OWNERSHIP_REQUESTED");
        break;
    }
  }
}
