/*
 * Shows a small borderless, always-on-top window with a logo and progress bar, brings the client
 * files up to date, then starts the client in this JVM. run() builds the window, gets the missing
 * manifest files from Updater and downloads them on the calling thread. During the download
 * Updater writes into the static progress bar. It then loads the client jar through a
 * URLClassLoader and calls its main method. Mainclass.manifest must already be set, since the code
 * splits it on "<::>".
 */
package net.pelsazo.updater;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class Frame extends JFrame {
	private static final long serialVersionUID = 1L;
	
	public static Frame frame;
	public static ProgressBar pg = new ProgressBar();
	static URLClassLoader loader;
	public static JProgressBar progress;
	private static class Panel extends JPanel{
	    private BufferedImage image;

	    public Panel(){
	        // Null layout, so the progress bar keeps its own bounds at (25,60), below the 348x60
	        // logo in the 348x100 window.
	        setLayout(null);
	        setBackground(ProgressBar.BACKGROUND);
        	image = Utils.getImg("logo.png");
        	setBorder(BorderFactory.createLineBorder(ProgressBar.BACKGROUND.darker()));
	    }
	    @Override
	    public void paintComponent(Graphics g) {
	        super.paintComponent(g);
	        g.drawImage(image, 0, 0, 348, 60, this);
	    }
	}
	 
	private class Label extends JLabel {
	    public Label() {
	    	super(Settings.fTitle);
	        setFont(getFont().deriveFont(45f));
	        setSize(getPreferredSize());
	        setForeground(Color.WHITE);
	    }
	}
	
	public Frame(){
        super(Settings.fTitle);
        setUndecorated(true);
        setSize(348, 100);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
	    setAlwaysOnTop(true);
        setContentPane(new Panel());
        getContentPane().add(progress = new ProgressBar());
        
        // drag the undecorated window, keeping it inside the screen
        MouseAdapter ma = new MouseAdapter() {
            private Point startMouseLoc = new Point(0, 0);
            private final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

            @Override
            public void mouseDragged(MouseEvent me) {
                Point currLoc = me.getLocationOnScreen();
                // Subtracting the press offset keeps the grabbed point under the cursor, then each
                // edge is clamped; offset (10,5) with the cursor at (3,200) gives x = -7, clamped
                // to 0.
                int x = currLoc.x - startMouseLoc.x;
                int y = currLoc.y - startMouseLoc.y;
                if(x <= 0) x = 0;
                if(getWidth()+x >= screen.width) x = screen.width-getWidth();
                if(y <= 0) y = 0;
                if(y+getHeight() >= screen.height) y = screen.height-getHeight();
                setLocation(x, y);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                startMouseLoc = e.getPoint();
            }
        };
        addMouseMotionListener(ma);
        addMouseListener(ma);
        setIconImage(Utils.getImg("favicon.png"));
        setVisible(true);
	}
	public static void run() throws MalformedURLException, IOException{
		frame = new Frame();
		// This is outside the try, so an MD5-mismatch IOException leaves run() before the launch.
		Updater ut = new Updater(Utils.getDir("").toString() + File.separator, Mainclass.manifest.split("<::>")[2]);
		ut.run(ut.check());
		List<String> params = new ArrayList<String>();
		// Field 4 is a single client argument, or "no" for none.
		if(!Mainclass.manifest.split("<::>")[4].equals("no")){
			params.add(Mainclass.manifest.split("<::>")[4]);}
		try {
		      ArrayList<URL> urls = new ArrayList<URL>();
		      // The classpath jar is the first listed file, cut before its first "<:h:>" hash
		      // marker.
		      urls.add(new File(Utils.getDir("") + File.separator + Mainclass.manifest.split("<::>")[2].split("<:h:>")[0]).toURI().toURL());
		      loader = new URLClassLoader(urls.toArray(new URL[urls.size()]));
		      Class<?> start = loader.loadClass(Mainclass.manifest.split("<::>")[3]);
		      Method main = start.getMethod("main", String[].class);
			  // The String[] is wrapped in an Object[] so reflection passes it as main's one
			  // argument instead of spreading it.
			  main.invoke(null, new Object[]{params.toArray(new String[0])});
		} catch (Exception e) {e.printStackTrace();
			JOptionPane.showMessageDialog(frame, "Ошибка запуска клиента: " + e);
			System.exit(1);}
	}
}
