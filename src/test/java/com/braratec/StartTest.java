/*
 * Starts the program and checks the window title, its three menus in order and that the serial
 * port is open.
 */
package com.braratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenuBar;

import org.junit.Test;

public class StartTest {
	@Test
	public void mainOpensTheWindowWithItsMenusOnCom1(){
		// User.start also keeps the frame for the other helpers.
		SensorPropertiesFrame frame = User.start();
		assertEquals("Acme Instruments S900 Configuration 2.0", frame.getTitle());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals(3, bar.getMenuCount());
		assertEquals("System", bar.getMenu(0).getText());
		assertEquals("Port", bar.getMenu(1).getText());
		assertEquals("Tools", bar.getMenu(2).getText());
		assertTrue(SensorPropertiesFrame.commPort.isPortOpenned());
	}
}
