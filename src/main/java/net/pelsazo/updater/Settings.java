/*
 * Constants for the launcher, plus detection of whether it runs from a .jar or an .exe.
 */
package net.pelsazo.updater;

import java.net.URISyntaxException;

public class Settings {
	public static final String fTitle = "Phoenix League";
	public static final String dir = ".PelsaZo/";
	public static final String updateFile = "http://updates.example/updater/";
	
	public static final String updateFileName = "PelsaZo";
	public static final String fileCheckName = "check_update.php";
	
	/**
	 * The result is sent by Mainclass inside the manifest request; any other file type gives an
	 * empty suffix.
	 */
	public static String getNameFile() throws URISyntaxException{
		return Mainclass.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath().endsWith(".jar") ? ".jar" : 
			Mainclass.class.getProtectionDomain().getCodeSource().getLocation().getFile().endsWith(".exe") ? ".exe" : "";
	}
}
