/*
 * Stand-in for the S900 ozone monitor on the serial line: a device, so not
 * rebuilt, only a plain unit that lets the program's jobs run. The javax.comm
 * replacement attaches it to COM1. It keeps its own network ID, port
 * settings, sensor parameters and status, and answers the frames of the
 * S900 protocol from that state, each reply whole in one write.
 */
package s900;

import java.io.IOException;
import java.io.OutputStream;

public class S900Unit extends OutputStream {
	private static final String NAME = "O3";
	private static final int HEAD_VERSION = 21;		// 2.1
	private static final int PRECISION = 1;			// three decimals
	private static final float FACTOR = 1.96f;		// ppm to mg/m3
	private static final float DEFAULT_SCALE = 0.5f;	// ppm
	private static final int S900_VERSION = 30;		// 3.0
	private static final float BASE_READING = 0.042f;	// ppm, before the gain factor
	private static final int TEMPERATURE = 235;		// 23.5 C
	private static final int HUMIDITY = 451;		// 45.1 %
	private static final int ZERO_STATUS_REPLIES = 3;

	private OutputStream line;
	private int id = 1;
	// high alarm, low alarm, output scale, control high, control low
	private float[] settings = {0.25f, 0.05f, 0.5f, 0.2f, 0.08f};
	private byte flags = 0;
	private float[] params = new float[12];	// params[11] is the gain factor
	private int zeroing = 0;
	private boolean bumpTest = false;

	private byte[] frame = new byte[52];
	private int count = 0;
	private int length = 5;
	private int blockFor;	// the ID named by the frame whose block comes next

	public S900Unit(OutputStream line){
		this.line = line;
		params[11] = 1f;
	}

	public void write(int b) throws IOException{
		write(new byte[]{(byte)b}, 0, 1);
	}

	/**
	 * A negative len writes nothing here, unlike OutputStream, whose contract throws
	 * IndexOutOfBoundsException for a bad off or len.
	 */
	public synchronized void write(byte[] b, int off, int len) throws IOException{
		for(int i = off; i < off + len; i++){
			if(count == 0 && b[i] != 0x55)
				continue;
			frame[count++] = b[i];
			if(count < length)
				continue;
			int n = length;
			count = 0;
			length = 5;
			if(sum(frame, n) != 0)
				continue;
			if(n == 5)
				command(frame[1], frame[2] & 0xff, frame[3] & 0xff);
			else if(blockFor == id)
				block(n);
		}
	}

	private void command(byte cmd, int to, int arg) throws IOException{
		if(cmd == 0x19 || cmd == 0x29){
			length = (cmd == 0x19) ? 25 : 52;
			blockFor = to;
			return;
		}
		if(to == 0){
			if(cmd == 0x12)
				zeroing = ZERO_STATUS_REPLIES;
			else if(cmd == 0x14)
				bumpTest = true;
			return;
		}
		if(to != id)
			return;
		byte[] r;
		switch(cmd){
		case (byte)0xFB:
			r = new byte[15];
			r[3] = HEAD_VERSION;
			r[4] = PRECISION;
			r[5] = (byte)NAME.length();
			System.arraycopy(NAME.getBytes(), 0, r, 6, NAME.length());
			break;
		case 0x2A:
			r = new byte[15];
			putFloat(r, 3, FACTOR);
			putFloat(r, 7, DEFAULT_SCALE);
			break;
		case (byte)0xF9:
			r = new byte[15];
			r[3] = S900_VERSION;
			break;
		case (byte)0xF8:
			id = arg;
			r = new byte[15];
			break;
		case 0x18:
			r = new byte[25];
			for(int i = 0; i < settings.length; i++)
				putFloat(r, 3 + 4 * i, settings[i]);
			r[23] = flags;
			break;
		case 0x28:
			r = new byte[52];
			for(int i = 0; i < params.length; i++)
				putFloat(r, 3 + 4 * i, params[i]);
			break;
		case 0x1A:
			r = new byte[15];
			putFloat(r, 3, BASE_READING * params[11]);
			r[7] = (byte)TEMPERATURE;
			r[8] = (byte)(TEMPERATURE >> 8);
			r[9] = (byte)HUMIDITY;
			r[10] = (byte)(HUMIDITY >> 8);
			if(bumpTest)
				r[12] = 0x20;
			if(zeroing > 0){
				r[13] = 0x04;
				zeroing--;
			}
			reply(r, 0x10);
			return;
		default:
			return;
		}
		reply(r, cmd);
	}

	// the block that follows an 0x19 or 0x29 frame addressed to this unit
	private void block(int n) throws IOException{
		if(n == 25){
			for(int i = 0; i < settings.length; i++)
				settings[i] = getFloat(frame, 3 + 4 * i);
			flags = frame[23];
			reply(new byte[15], 0x19);
		}else{
			for(int i = 0; i < params.length; i++)
				params[i] = getFloat(frame, 3 + 4 * i);
			reply(new byte[5], 0x29);
		}
	}

	private void reply(byte[] r, int type) throws IOException{
		r[0] = (byte)0xAA;
		r[1] = (byte)type;
		r[2] = (byte)id;
		r[r.length - 1] = (byte)-sum(r, r.length - 1);
		line.write(r);
	}

	private static byte sum(byte[] b, int n){
		byte total = 0;
		for(int i = 0; i < n; i++)
			total += b[i];
		return total;
	}

	private static void putFloat(byte[] b, int at, float value){
		int bits = Float.floatToIntBits(value);
		for(int i = 0; i < 4; i++)
			b[at + i] = (byte)(bits >> (8 * i));
	}

	private static float getFloat(byte[] b, int at){
		int bits = 0;
		for(int i = 3; i >= 0; i--)
			bits = (bits << 8) | (b[at + i] & 0xff);
		return Float.intBitsToFloat(bits);
	}
}
