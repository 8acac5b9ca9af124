/*
 * Finds Swing components by the text of a label or button beside them and acts on them on the
 * event thread, so tests run the program as its user does. start keeps the frame in the static
 * field that menu, number and set(String, Object) use, so it must run first. Clicks are queued
 * with invokeLater and return at once; pane and waitUntil then poll every 50 ms for up to 20
 * seconds.
 */
package com.braratec;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/*
 *  Works the program as its user does: menus, buttons, fields and the dialogs that answer
 */
class User {
	static SensorPropertiesFrame frame;

	/**
	 * If more than one SensorPropertiesFrame shows, the last one in getFrames is kept.
	 */
	static SensorPropertiesFrame start(){
		SensorPropertiesFrame.main(new String[0]);
		for(Frame f : Frame.getFrames()){
			if(f instanceof SensorPropertiesFrame && f.isShowing())
				frame = (SensorPropertiesFrame)f;
		}
		return frame;
	}

	static void menu(String... path){
		MenuElement element = frame.getJMenuBar();
		for(String text : path)
			element = item(element, text);
		click((JMenuItem)element);
	}

	/**
	 * Searches depth first into popup menus, so Tools, Check Readings, S900 walks menu, submenu,
	 * item; an unknown text gives null.
	 */
	private static MenuElement item(MenuElement in, String text){
		for(MenuElement e : in.getSubElements()){
			if(e instanceof JMenuItem && ((JMenuItem)e).getText().equals(text))
				return e;
			MenuElement found = (e instanceof JPopupMenu) ? item(e, text) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	static void click(final AbstractButton button){
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/* The label or button with this text */
	static AbstractButton button(Container in, String text){
		return (AbstractButton)find(in, text);
	}

	/**
	 * Depth first over the children, the first label or button whose text matches exactly.
	 */
	private static Component find(Container in, String text){
		for(Component c : in.getComponents()){
			if((c instanceof JLabel && text.equals(((JLabel)c).getText()))
					|| (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())))
				return c;
			Component found = (c instanceof Container) ? find((Container)c, text) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	/* The first field that stands after this label or button */
	static Component field(Container in, String label){
		// Moves to the sibling after the label and skips further labels; with no such sibling,
		// getComponent throws.
		Component l = find(in, label);
		if(l == null)
			return null;
		Container p = l.getParent();
		int i = 0;
		while(p.getComponent(i) != l)
			i++;
		while(p.getComponent(++i) instanceof JLabel);
		return p.getComponent(i);
	}

	static String text(Container in, String label){
		Component c = field(in, label);
		// Works only on a JTextField; any other field fails the cast.
		return c == null ? null : ((JTextField)c).getText();
	}

	static double number(String label){
		return (Double)((JSpinner)field(frame, label)).getValue();
	}

	/**
	 * Runs on the event thread and waits; a text field needs a String as its value.
	 */
	static void set(final Component field, final Object value) throws Exception{
		SwingUtilities.invokeAndWait(() -> {
			if(field instanceof JTextField)
				((JTextField)field).setText((String)value);
			else if(field instanceof JSpinner)
				((JSpinner)field).setValue(value);
			else
				((JComboBox)field).setSelectedItem(value);
		});
	}

	static void set(String label, Object value) throws Exception{
		set(field(frame, label), value);
	}

	/* The dialog of this type that is showing */
	static <T extends Window> T window(Class<T> type){
		for(Window w : Window.getWindows()){
			if(type.isInstance(w) && w.isShowing())
				return type.cast(w);
		}
		return null;
	}

	/* The message or question that is showing */
	static JOptionPane pane(){
		// An array holds the result so the lambda can set it; if several panes show, the last one
		// in getWindows wins.
		final JOptionPane[] pane = new JOptionPane[1];
		waitUntil(() -> {
			for(Window w : Window.getWindows()){
				if(w instanceof JDialog && w.isShowing()
						&& ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
					pane[0] = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
			}
			return pane[0] != null;
		});
		return pane[0];
	}

	static void press(final JOptionPane pane, String button){
		click(button(pane, button));
		// Waits until the pane closes, so the next pane() call cannot find it again.
		waitUntil(() -> !pane.isShowing());
	}

	/* Reads the message that is showing and presses one of its buttons */
	static String answer(String button){
		JOptionPane pane = pane();
		press(pane, button);
		// Read after closing; the pane still holds its message.
		return String.valueOf(pane.getMessage());
	}

	static void waitUntil(BooleanSupplier condition){
		// After 20 seconds, fail throws an AssertionError; an interrupt only ends that sleep
		// early.
		for(long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();){
			if(System.currentTimeMillis() > end)
				fail("timed out");
			try{ Thread.sleep(50); }catch(InterruptedException e){}
		}
	}
}
