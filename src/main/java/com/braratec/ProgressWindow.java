package com.braratec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/*
 *  The window that shows the message of a running job over its frame
 *  until the job disposes it
 */
public class ProgressWindow extends JWindow {
	public ProgressWindow(Frame parent, String message){
		super(parent);
		JPanel pan = new JPanel();
		pan.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1),
				BorderFactory.createEmptyBorder(10, 15, 10, 15)));
		pan.setLayout(new BorderLayout(5, 5));
		pan.add(new JLabel(message), BorderLayout.CENTER);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		pan.add(bar, BorderLayout.SOUTH);
		getContentPane().add(pan);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
