package com.braratec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SplashWin extends JWindow {
    public SplashWin() {

        Border lineBorder = BorderFactory.createLineBorder(Color.black, 1);

        // The size is fixed here and the content is not packed, so centerWindow can rely on
        // 550x380.
        this.setSize(550,380);

        JPanel pan = new JPanel();
        pan.setBorder(lineBorder);
        pan.setLayout(new GridBagLayout());

        ImageIcon aqlImage = new ImageIcon(this.getClass().getResource(
            "/resources/networksplash.gif"));

        JLabel aqllab = new JLabel("", aqlImage , SwingConstants.CENTER);


        String versionStr = "Acme Instruments S900 Configuration 2.0";
        String copyStr = "Acme Instruments Limited 2004-2006";

        try{
            ResourceBundle bundle = ResourceBundle.getBundle(
                "resources.ozonebundles", Locale.getDefault());
              versionStr = bundle.getString("version");
              copyStr = bundle.getString("copyright");
        }
        catch(Exception e)
        {}

        JLabel copyLabel = new JLabel(copyStr);

        JLabel versionLabel = new JLabel(versionStr);
        copyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // The image cell has weighty 1.0 and fills both ways, so it takes all spare height and
        // pushes the two text rows to the bottom.
        pan.add(aqllab,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(10, 5, 5, 5), 0, 0));


        pan.add(versionLabel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 5, 0, 15), 0, 0));

            pan.add(copyLabel,
                    new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.EAST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 5, 10, 15), 0, 0));


        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(pan, BorderLayout.CENTER);
        centerWindow();

    }

    /**
     * Uses integer halves of the spare space. For example, on a 1024x768 screen a 550x380 window
     * goes to (237, 194). The window size must already be set, or the top-left corner would land
     * at the screen centre.
     */
    private void centerWindow() {
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension wd = this.getSize();

        this.setLocation( (sd.width - wd.width) / 2,
                         (sd.height - wd.height) / 2);
    }
}
