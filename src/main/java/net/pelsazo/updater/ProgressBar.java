/*
 * A 0-100 bar sized and placed to fit below the logo in Frame's window; BACKGROUND is shared with
 * Frame's panel.
 */
package net.pelsazo.updater;

import java.awt.Color;

import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

@SuppressWarnings("serial")
public class ProgressBar extends JProgressBar {
    public static final Color BACKGROUND = new Color(153, 0, 0);

    public ProgressBar() {
        setMaximum(100);
        setMinimum(0);
        setSize(300, 25);
        setLocation(25, 60);
        setBackground(Color.WHITE);
        setForeground(new Color(0, 200, 255));
        setBorderPainted(false);
        setStringPainted(true);
 
        setFont(getFont().deriveFont(13f));
        setString("Соединение...");
 
        // Text over the unfilled part uses the selection background and text over the filled part
        // uses the selection foreground.
        setUI(new BasicProgressBarUI() {
            protected Color getSelectionBackground() {
                return BACKGROUND;
             }

	         protected Color getSelectionForeground() {
	                return Color.WHITE;
	         }
	     });
    }
}
