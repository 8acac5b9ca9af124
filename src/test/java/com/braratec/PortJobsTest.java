/*
 * Drives the running program through User and checks the dialogs that answer it, against the S900
 * unit on COM1. All tests share one program and one unit, started once in startProgram.
 * NAME_ASCENDING runs them in the order of their numbers, so each test begins where the last one
 * stopped: test2 moves the unit from ID 1 to 7, and test3 through test7 expect it there.
 */
package com.braratec;

import static com.braratec.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 *  The Port menu, the Download/Upload buttons, COM settings and the View items,
 *  in this order, against the S900 unit on COM1
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortJobsTest {
	@BeforeClass
	public static void startProgram(){
		start();
	}

	/**
	 * Opens the Change port ID prompt, types the ID and presses Yes; the caller reads whatever
	 * message answers.
	 */
	private static void changeId(String newId) throws Exception{
		menu("Port", "Change port ID");
		JOptionPane pane = pane();
		set(field(pane, "New ID: "), newId);
		press(pane, "Yes");
	}

	@Test
	public void test1ChangePortIdRefusesEmptyNonNumericAndOutOfRange() throws Exception{
		// Each refused ID gives an error, then a pane with No is expected, which closes it; after
		// all five the field still shows 1.
		changeId("");
		assertEquals("ID can not be empty!!", answer("OK"));
		press(pane(), "No");
		changeId("0");
		assertEquals("ID can not be Zero or greater than 255!!", answer("OK"));
		press(pane(), "No");
		// -3 gets the range message, not the number message, so negatives pass as numbers and fail
		// on range.
		changeId("-3");
		assertEquals("ID can not be Zero or greater than 255!!", answer("OK"));
		press(pane(), "No");
		changeId("x");
		assertEquals("ID must be a number!!", answer("OK"));
		press(pane(), "No");
		changeId("256");
		assertEquals("ID can not be Zero or greater than 255!!", answer("OK"));
		press(pane(), "No");
		assertEquals("1", text(frame, "Port ID :"));
	}

	@Test
	public void test2ChangePortId() throws Exception{
		changeId("7");
		// The confirmation names the old ID 1 and the new ID 7, and the unit keeps 7 for the later
		// tests.
		assertEquals("You are going to change the port ID: 1 to 7", answer("Yes"));
		assertEquals("Port ID changed successful.", answer("OK"));
		assertEquals("7", text(frame, "Port ID :"));
	}

	@Test
	public void test3SearchPortFindsTheUnitAtItsNewId() throws Exception{
		set("Port ID :", "1");
		// The field is first set back to 1, so the search itself must find the unit at 7 and write
		// 7 into the field.
		menu("Port", "Search port");
		waitUntil(() -> "7".equals(text(frame, "Port ID :")));
	}

	/**
	 * The limits are spinners holding doubles, so they are compared within 1e-6.
	 */
	private static void assertLimits(double high, double low, double controlHigh, double controlLow){
		assertEquals(high, number("High alarm (ppm):"), 1e-6);
		assertEquals(low, number("Low alarm (ppm):"), 1e-6);
		assertEquals(controlHigh, number("Control high (ppm):"), 1e-6);
		assertEquals(controlLow, number("Control low (ppm):"), 1e-6);
	}

	@Test
	public void test4DownloadShowsTheUnitSettings() throws Exception{
		set("Port ID :", "");
		// An empty ID gives two messages in turn: the range error, then not-found for ID 1,
		// because the unit is now at 7.
		click(button(frame, "Download"));
		assertEquals("ID can not be Zero or greater than 255!!", answer("OK"));
		assertEquals("Port ID: 1 not found!!", answer("OK"));
		set("Port ID :", "-7");
		// Enter in the field is posted on the event thread; -7 is refused and the field goes back
		// to 1.
		SwingUtilities.invokeLater(() -> ((JTextField)field(frame, "Port ID :")).postActionEvent());
		assertEquals("ID can not be Zero or greater than 255!!", answer("OK"));
		assertEquals("1", text(frame, "Port ID :"));

		set("Port ID :", "9");
		click(button(frame, "Download"));
		assertEquals("Port ID: 9 not found!!", answer("OK"));
		// A failed download leaves the high alarm at 0.3, not the unit's 0.25.
		assertEquals(0.3, number("High alarm (ppm):"), 1e-6);

		set("Port ID :", "7");
		click(button(frame, "Download"));
		assertEquals("Port settings download successful.", answer("OK"));
		// At 7 the spinners take the unit's own limits: 0.25, 0.05, 0.2 and 0.08.
		assertLimits(0.25, 0.05, 0.2, 0.08);
	}

	@Test
	public void test5UploadedSettingsComeBackWithDownload() throws Exception{
		set("High alarm (ppm):", 0.7);
		set("Low alarm (ppm):", 0.2);
		set("Control high (ppm):", 0.6);
		set("Control low (ppm):", 0.3);
		// Each choice here is the opposite of the one made before the second download, so the
		// final checks prove the uploaded values came back, not what was on screen.
		click(button(frame, "Disable"));
		click(button(frame, "Below setpoint"));
		click(button(frame, " User defined"));
		set(field(frame, " User defined"), 0.9);
		click(button(frame, "Upload"));
		assertEquals("You are going to upload current port settings to port 0x7", answer("Yes"));
		assertEquals("Port settings upload successful.", answer("OK"));

		set("High alarm (ppm):", 1.0);
		set("Control low (ppm):", 0.1);
		click(button(frame, "Enable"));
		click(button(frame, "Above setpoint"));
		click(button(frame, " Sensor default"));
		// The spinners and choices changed after the upload, so this download must bring back 0.7,
		// 0.2, 0.6, 0.3 and Disable, Below setpoint and User defined with 0.9.
		click(button(frame, "Download"));
		assertEquals("Port settings download successful.", answer("OK"));
		assertLimits(0.7, 0.2, 0.6, 0.3);
		assertTrue(button(frame, "Disable").isSelected());
		assertTrue(button(frame, "Below setpoint").isSelected());
		assertTrue(button(frame, " User defined").isSelected());
		assertEquals(0.9, number(" User defined"), 1e-6);
	}

	@Test
	public void test6ViewSensorHeadInfoAndS900Version(){
		menu("Tools", "View Sensor Head Info");
		// The unit sends head version 21 and S900 version 30, which show as 2.1 and 3.0.
		assertEquals("Sensor Name: O3\nVersion: 2.1\nppm - mg/m3 convert factor: 1.96\nDefault output scale: 0.5 ppm",
				answer("OK"));
		menu("Tools", "View S900 Version");
		assertEquals("S900 Version: 3.0", answer("OK"));
	}

	/**
	 * The menu click is only queued, so this waits for the dialog to show before returning it.
	 */
	private static PortSetupDialog comSettings(){
		menu("System", "COM settings...");
		waitUntil(() -> window(PortSetupDialog.class) != null);
		return window(PortSetupDialog.class);
	}

	/**
	 * Waits for OK to close the dialog, so the next step runs on the chosen port.
	 */
	private static void choosePort(PortSetupDialog dialog, String port) throws Exception{
		set(field(dialog, "Port:"), port);
		click(button(dialog, "OK"));
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	public void test7ComSettingsMoveThePort() throws Exception{
		try{
			PortSetupDialog dialog = comSettings();
			JComboBox ports = (JComboBox)field(dialog, "Port:");
			// The unit answers only on COM1, so a download on COM2 finds nothing at ID 7.
			assertEquals(2, ports.getItemCount());
			assertEquals("COM1", ports.getItemAt(0));
			assertEquals("COM2", ports.getItemAt(1));
			choosePort(dialog, "COM2");
			click(button(frame, "Download"));
			assertEquals("Port ID: 7 not found!!", answer("OK"));

			dialog = comSettings();
			// The dialog reopens with COM2 selected, so the choice lasts after it closes.
			assertEquals("COM2", ((JComboBox)field(dialog, "Port:")).getSelectedItem());
			choosePort(dialog, "COM1");
			click(button(frame, "Download"));
			assertEquals("Port settings download successful.", answer("OK"));
		}finally{
			// Deletes resources\parameter.ini under the working directory whether or not the
			// checks passed.
			new File(new File(".").getAbsolutePath() + "\\resources\\parameter.ini").delete();
		}
	}
}
