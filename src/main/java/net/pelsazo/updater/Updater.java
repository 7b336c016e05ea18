/*
 * Syncs the client folder with the manifest's file list. check() deletes entries not on the list
 * and returns the relative names still missing. run(List) then downloads those names, updates
 * Frame.progress and checks each file's MD5 against the list. run(List) is an overload called
 * directly, not via start(), so it blocks the caller.
 */
package net.pelsazo.updater;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Updater extends Thread{
	private String dir;
	private String request;
	private long totalsize;
	private long currentsize;

	public Updater(String dir, String request){
		this.dir = dir;
		this.request= request;
	}

	// закачиваем файл
	public void run(List<?> files) throws MalformedURLException, IOException{
		try {
			String baseUrl = Utils.getURL("");
			// total size for the percentage
			for (int i = 0; i < files.size(); i++) {
			  URL url = new URL(baseUrl + files.get(i));
			  URLConnection connection = url.openConnection();
			  connection.setDefaultUseCaches(false);
			  totalsize += connection.getContentLength();
		}
		  byte[] buffer = new byte[65536];
		  // скачиваем файл, считаем контрольную сумму
		for(int j=0;j<files.size();j++) {
			File target = resolveInDir(String.valueOf(files.get(j)));
			MessageDigest m = MessageDigest.getInstance("MD5");
			try (BufferedInputStream inputstream = new BufferedInputStream(
					new URL(baseUrl + files.get(j)).openStream());
				FileOutputStream fos = new FileOutputStream(target)) {
			int bufferSize;
			// Each chunk goes to disk and into the digest, so no reread is needed; 32768 of 131072
			// bytes shows 25.
			while ((bufferSize = inputstream.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, bufferSize);
				m.update(buffer, 0, bufferSize);
				currentsize += bufferSize;
				Frame.progress.setValue((int)(currentsize * 100 / totalsize));
				Frame.progress.setString("Загрузка: " + currentsize + "/" + totalsize + " Кб.");
			}
			Frame.progress.setForeground(Color.GREEN);
			}
			// сверяем контрольную сумму с манифестом
			String md5 = String.format("%032x", new BigInteger(1, m.digest()));
			// Wrapping request in separators lets its first and last entries match too; the file
			// passes only if the exact "<:jar:>name<:h:>md5<:jar:>" token exists.
			if (!("<:jar:>" + request + "<:jar:>").contains("<:jar:>" + files.get(j) + "<:h:>" + md5 + "<:jar:>")) {
				target.delete();
				// Only NoSuchAlgorithmException is caught, so this ends the batch.
				throw new IOException("MD5 mismatch: " + files.get(j));
			}
		}
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();}
	}
	
	// путь файла внутри папки клиента
	private File resolveInDir(String name) throws IOException {
		// Canonical paths resolve ".." before the prefix test, so "../x.jar" or "mods/.." is
		// rejected.
		File base = new File(dir).getCanonicalFile();
		File target = new File(dir + name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new IOException("File outside of client directory: " + name);
		}
		return target;
	}

	// составляем список из файлов и папок
	public List<String> check(){
	    String[] modsArray = request.split("<:jar:>");
	    ArrayList<String> site = new ArrayList<String>();
	    ArrayList<String> client = new ArrayList<String>();
	    ArrayList<String> false_files = new ArrayList<String>();
	    client.addAll(getFiles(new File(dir + File.separator)));
	    for (String check : modsArray) {
	      site.add(new File(dir + "/" + check).toString());
	    }
	    // Deletion runs before the missing list is built, using the path with its hash part
	    // stripped.
	    for (String check : client) {
	      if (!site.contains(check)){
	    	File file = new File(check.split("<:h:>")[0]);
	    	delete(file.toString());
	      }
	     }
	    for (String check : site) {
	    	if (!client.contains(check)){
	    		// Strips the hash and folder prefix and converts backslashes so the name fits the
	    		// server URL.
	    		false_files.add(check.split("<:h:>")[0].replace(Utils.getDir("") + File.separator, "").replace("\\", "/"));
	    	}
	    }
	    return false_files;
      }

	// удаляем файлы и папки, которых не должно быть на компьютере
	public static void delete(String filestr){
		try {
			Path path = Paths.get(filestr);
			File file = new File(filestr);
			if (!file.exists())
				return;
			if (file.isDirectory()) {
				// Children go first because Files.delete fails on a non-empty directory.
				for (File f : file.listFiles())
				delete(f.toString());
				Files.delete(path);
				return;
			}
			Files.delete(path);
			} catch (FileSystemException e2) {
				Runtime.getRuntime().halt(0);
			} catch (IOException e) {}
	  }

	// список файлов в строку
	public static List<String> getFiles(File folder){
	    List<String> files = new ArrayList<String>();
	    if(!folder.exists())
	    	folder.mkdirs();
	    // Entries come from manifest field 2, not from listing folder: each is a resolved path,
	    // "<:h:>" and that path's MD5.
	    String[] filesCheck = Mainclass.manifest.split("<::>")[2].split("<:jar:>");
	    for (String sFile : filesCheck) {
	      File file = new File(sFile);
	      if (!file.isDirectory()) {
	    	  for(String string : filesCheck){
	    		  files.add(Utils.getDir(string.split("<:h:>")[0]) + "<:h:>" 
	    	  + Utils.getMD5(Utils.getDir(string.split("<:h:>")[0]).toString()));
	    	  }
	      }
	      else
	        files.addAll(getFiles(file));
	    }
	    return files;
	  }
}
