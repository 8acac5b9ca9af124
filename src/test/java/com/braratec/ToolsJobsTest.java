/*
 * Runs the Tools jobs against the S900 unit on COM1 once startProgram has started the program.
 * NAME_ASCENDING keeps test1 to test5 in order, and test5 leaves the unit's gain at 1.5.
 */
package com.braratec;

import static com.braratec.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 *  The calibration and reading jobs of the Tools menu, in this order,
 *  against the S900 unit on COM1
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolsJobsTest {
	@BeforeClass
	public static void startProgram(){
		start();
	}

	@Test
	public void test1ZeroCalibration() throws Exception{
		set("Port ID :", "9");
		// At ID 9 the question still comes and the job then reports failure; the same steps at ID
		// 1 finish.
		menu("Tools", "Zero Calibration");
		assertEquals("Are you sure you want to do zero calibration?", answer("Yes"));
		assertEquals("The calibration was not successful!\n Please check connections and power!", answer("OK"));

		set("Port ID :", "1");
		menu("Tools", "Zero Calibration");
		answer("Yes");
		assertEquals("The calibration finished!", answer("OK"));
	}

	@Test
	public void test2BumpTest() throws Exception{
		set("Port ID :", "9");
		// At ID 9 the bump test fails at once, with no question first.
		menu("Tools", "Bump Test");
		assertEquals("The bump test was not started!\n Please check connections and power!", answer("OK"));

		set("Port ID :", "1");
		menu("Tools", "Bump Test");
		assertEquals("The bump test started!", answer("OK"));
	}

	@Test
	public void test3CheckReadingsS900(){
		menu("Tools", "Check Readings", "S900");
		JOptionPane pane = pane();
		// The reading arrives after the pane opens, so the test waits for 0.042 instead of reading
		// it at once.
		waitUntil(() -> "0.042".equals(text(pane, "O3:")));
		press(pane, "OK");
	}

	@Test
	public void test4CheckReadingsS905WithTemperatureAndRH(){
		menu("Tools", "Check Readings", "S905 with temperature/RH");
		JOptionPane pane = pane();
		waitUntil(() -> "0.042".equals(text(pane, "O3:")));
		// Temperature and humidity show with one decimal: 23.5 and 45.1.
		assertEquals("23.5", text(pane, "Temp :"));
		assertEquals("45.1", text(pane, "RH :"));
		press(pane, "OK");
	}

	@Test
	public void test5SpanCalibrationChangesTheGain() throws Exception{
		menu("Tools", "Span Calibration");
		JOptionPane wrong = pane();
		set(field(wrong, "New Gain Factor: "), "1,5x");
		press(wrong, "OK");
		assertEquals("The gain factor must be a number!!", answer("OK"));
		assertNull(window(ProgressWindow.class));

		menu("Tools", "Span Calibration");
		JOptionPane pane = pane();
		assertEquals("1.0", text(pane, "Current Gain Factor: "));
		waitUntil(() -> "0.042".equals(text(pane, "Current Reading (ppm): ")));
		set(field(pane, "New Gain Factor: "), "1.5");
		press(pane, "OK");
		assertEquals("Calibrate sensor gain success.", answer("OK"));

		// The gain was 1.0 and the reading 0.042; after 1.5 is set, the reading shows 0.042 × 1.5
		// = 0.063.
		menu("Tools", "Span Calibration");
		JOptionPane second = pane();
		assertEquals("1.5", text(second, "Current Gain Factor: "));
		waitUntil(() -> "0.063".equals(text(second, "Current Reading (ppm): ")));
		press(second, "Cancel");
	}
}
