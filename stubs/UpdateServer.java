// Stand-in for the update server that the updater asks (check_update.php and the files beside it).
// It is not the real server: it answers from the files of one folder, on localhost only.
// Run: java stubs/UpdateServer.java <port> <folder> <main class> <argument|no> <client file>...
// The first client file is the jar that the updater starts.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class UpdateServer {
	static final String BASE = "/updater/";
	static final String UPDATER_NAME = "PelsaZo"; // Settings.updateFileName, followed by the type that the request names

	public static void main(String[] args) throws Exception {
		Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext(BASE, exchange -> {
			try {
				String name = exchange.getRequestURI().getPath().substring(BASE.length());
				if (name.equals("check_update.php")) {
					send(exchange, 200, manifest(folder, args, exchange).getBytes(StandardCharsets.UTF_8));
					return;
				}
				Path file = folder.resolve(name).normalize();
				if (file.startsWith(folder) && Files.isRegularFile(file))
					send(exchange, 200, Files.readAllBytes(file));
				else
					send(exchange, 404, new byte[0]);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, new byte[0]);
			}
		});
		server.start();
		System.out.println("update server on http://localhost:" + args[0] + BASE + " serving " + folder);
	}

	// status<::>updater md5<::>name<:h:>md5<:jar:>...<::>main class<::>argument
	static String manifest(Path folder, String[] args, HttpExchange exchange) throws Exception {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = "";
		for (String pair : form.split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2 && field[0].equals("request")) {
				String request = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
				type = request.substring(request.indexOf("<::>") + "<::>".length());
			}
		}
		List<String> files = new ArrayList<>();
		for (int i = 4; i < args.length; i++)
			files.add(args[i] + "<:h:>" + md5(folder.resolve(args[i])));
		return String.join("<::>", "ok", md5(folder.resolve(UPDATER_NAME + type)), String.join("<:jar:>", files), args[2], args[3]);
	}

	static String md5(Path file) throws Exception {
		if (!Files.isRegularFile(file))
			return "";
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
