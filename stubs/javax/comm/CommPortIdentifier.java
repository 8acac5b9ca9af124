/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API,
 * which no registry serves. Only the members that the program calls.
 * The machine has two serial ports: COM1, with the S900 unit's stand-in
 * (s900.S900Unit) on its line, and COM2, with nothing on its line.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private static Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
	static {
		ports.add(new CommPortIdentifier("COM1", true));
		ports.add(new CommPortIdentifier("COM2", false));
	}

	private String name;
	private SerialPort port;
	private String owner = null;
	private Vector<CommPortOwnershipListener> listeners = new Vector<CommPortOwnershipListener>();

	private CommPortIdentifier(String name, boolean unitAttached){
		this.name = name;
		this.port = new SerialPort(this, unitAttached);
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers(){
		return ports.elements();
	}

	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException{
		for(CommPortIdentifier id : ports){
			if(id.name.equals(name))
				return id;
		}
		throw new NoSuchPortException("No such port: " + name);
	}

	public String getName(){
		return name;
	}

	public int getPortType(){
		return PORT_SERIAL;
	}

	public void addPortOwnershipListener(CommPortOwnershipListener listener){
		listeners.add(listener);
	}

	public void removePortOwnershipListener(CommPortOwnershipListener listener){
		listeners.remove(listener);
	}

	public SerialPort open(String appName, int timeout) throws PortInUseException{
		synchronized(this){
			if(owner != null)
				throw new PortInUseException("is in use by " + owner);
			owner = appName;
		}
		fireOwnership(CommPortOwnershipListener.PORT_OWNED);
		return port;
	}

	void close(){
		synchronized(this){
			owner = null;
		}
		fireOwnership(CommPortOwnershipListener.PORT_UNOWNED);
	}

	private void fireOwnership(int type){
		for(CommPortOwnershipListener listener : new Vector<CommPortOwnershipListener>(listeners))
			listener.ownershipChange(type);
	}
}
