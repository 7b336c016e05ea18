/*
 * Fetches the manifest, compares its field 1 with the MD5 of the running launcher file and tries a
 * self-update when they differ. It then always calls Frame.run(); a failed self-update is only
 * printed.
 */
package net.pelsazo.updater;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class Mainclass{
	static String manifest;
  public static void main(String[] args) throws MalformedURLException, IOException, URISyntaxException{
	  manifest = Utils.execute(Utils.getURL(Settings.fileCheckName), new Object[]{"request", "updater<::>" + Settings.getNameFile()});
	  if(!manifest.split("<::>")[1].equalsIgnoreCase(Utils.getMD5(Mainclass.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()))){
		  try {
			Utils.updateLauncher();
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
	  Frame.run();
  }
}
