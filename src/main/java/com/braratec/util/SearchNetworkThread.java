/*
 * Scans a range of sensor IDs on the shared serial port for the first one that answers. For each
 * ID in turn, run sends a version-number request through SensorCommand.sendCommand, then replyed
 * polls the input stream for a 15-byte reply starting with the sensor marker. The first ID that
 * answers goes to the parent window's setFoundID and ends the scan. The progress window opened in
 * the constructor is disposed whether the scan finds a sensor, runs out of IDs or throws.
 */
package com.braratec.util;

import com.braratec.ProgressWindow;
import com.braratec.SensorPropertiesFrame;
import com.braratec.rs232.CommPortCreator;

import java.io.IOException;
import java.io.InputStream;

public class SearchNetworkThread extends Thread{
	private SensorPropertiesFrame parent;
	private CommPortCreator commPort;
	private ProgressWindow progressWin;
	/**
	 * Inclusive scan bounds; the default 1 to 255 covers the IDs that fit the single ID byte of
	 * the command frame.
	 */
	private int startID =1;
	private int endID =255;
	private int groupID = 0;
	public SearchNetworkThread(SensorPropertiesFrame parent){
		this.parent = parent;
		this.commPort = SensorPropertiesFrame.commPort;
		progressWin = new ProgressWindow(parent,"Searching network port, please wait...");
	}
	public SearchNetworkThread(SensorPropertiesFrame parent, int startID, int endID, int groupID){
		this.parent = parent;
		this.commPort = SensorPropertiesFrame.commPort;
		this.startID = startID;
		this.endID = endID;
		this.groupID = groupID;
		progressWin = new ProgressWindow(parent,"Searching network port, please wait...");
	}
	public void run(){
		try{
			for (int id=startID;id<=endID;id++){
				System.out.println("Search for port: "+id);
				SensorCommand.sendCommand(Command.VERSION_NUMBER,id);
				if (replyed(id)==true){
					System.out.println("Found port : "+id);
					parent.setFoundID(id);
					break;
				}
			}
        	progressWin.dispose();
		}catch(Exception e){
			e.printStackTrace();;
			progressWin.dispose();
		}
	}
	/**
     * Polls the input stream for a reply that starts with the sensor marker
     * and fills the whole buffer, giving up after ten polls.
     */
    private synchronized boolean replyed(int id){
    	// Expected reply size; a shorter reply within ten polls counts the ID as silent.
    	byte[] data = new byte[15];
    	byte[] ids = new byte[1];
    	int size = -1;
    	boolean success = false;
    	int trys = 0;
    	InputStream inStream = commPort.getInputStream();
    	try{
    		while (trys<10) {
    			while(inStream.available()>0){
    				size = inStream.read(ids);
    				if (ids[0]==Command.SENSOR){//beginning found
    					data[0] = ids[0];//put ID in data array
    					while (inStream.available()>0&&size<data.length){
    						size += inStream.read(data,size,data.length-size);
    						try{sleep(100);}catch(Exception e){}
    					}
    					System.out.println("The data received: "+SensorCommand.convertToHexString(data,size)+" The data length got:"+size+" bytes");
    					if (size == data.length){
    						success = true;
    						break;
    					}
    				}else{
    					System.out.println("Communication not synchronised...");
    				}
    			}
    			// Each empty or incomplete poll costs 50 ms, so a silent ID is dropped after ten
    			// polls, about half a second plus read time.
    			if (success) break;
    			trys++;
            	try{sleep(50);}catch(Exception e){}
            }
        }catch(IOException ioe){
            System.out.println("SensorConnectionTestThread: "+ioe.getMessage());
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }
}
