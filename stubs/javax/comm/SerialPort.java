/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API.
 * Its streams are the line: what the program writes goes to the device on
 * the line, if there is one, and what the device sends back waits here until
 * the program reads it. read blocks until a byte is there, as a serial
 * port's does. Bytes cross the line whole, so speed and framing change nothing.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.TooManyListenersException;

import s900.S900Unit;

public class SerialPort {
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;

	private CommPortIdentifier id;
	private LineInput in = new LineInput();
	private OutputStream device;
	private OutputStream out = new OutputStream(){
		public void write(int b) throws IOException{
			write(new byte[]{(byte)b}, 0, 1);
		}
		public void write(byte[] b, int off, int len) throws IOException{
			if(device != null)
				device.write(b, off, len);
		}
	};
	private SerialPortEventListener listener;

	SerialPort(CommPortIdentifier id, boolean unitAttached){
		this.id = id;
		if(unitAttached)
			device = new S900Unit(new OutputStream(){
				public void write(int b){
					write(new byte[]{(byte)b}, 0, 1);
				}
				public void write(byte[] b, int off, int len){
					in.put(b, off, len);
				}
			});
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException{
	}

	public InputStream getInputStream() throws IOException{
		return in;
	}

	public OutputStream getOutputStream() throws IOException{
		return out;
	}

	public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException{
		if(this.listener != null)
			throw new TooManyListenersException();
		this.listener = listener;
	}

	public void removeEventListener(){
		listener = null;
	}

	// The line carries no modem status and no line errors, so there is nothing to report.
	public void notifyOnCTS(boolean enable){}
	public void notifyOnDSR(boolean enable){}
	public void notifyOnRingIndicator(boolean enable){}
	public void notifyOnCarrierDetect(boolean enable){}
	public void notifyOnOverrunError(boolean enable){}
	public void notifyOnParityError(boolean enable){}
	public void notifyOnFramingError(boolean enable){}
	public void notifyOnBreakInterrupt(boolean enable){}
	public void notifyOnDataAvailable(boolean enable){}
	public void notifyOnOutputEmpty(boolean enable){}

	public void close(){
		id.close();
	}

	/* The bytes that wait on the line for the program. */
	private static class LineInput extends InputStream {
		private LinkedList<Byte> bytes = new LinkedList<Byte>();

		synchronized void put(byte[] b, int off, int len){
			for(int i = off; i < off + len; i++)
				bytes.add(b[i]);
			notifyAll();
		}

		public synchronized int available(){
			return bytes.size();
		}

		public synchronized int read() throws IOException{
			while(bytes.isEmpty()){
				try{
					wait();
				}catch(InterruptedException e){
					throw new InterruptedIOException();
				}
			}
			return bytes.removeFirst() & 0xff;
		}

		public synchronized int read(byte[] b, int off, int len) throws IOException{
			if(len == 0)
				return 0;
			b[off] = (byte)read();
			int n = 1;
			while(n < len && !bytes.isEmpty())
				b[off + n++] = bytes.removeFirst();
			return n;
		}
	}
}
