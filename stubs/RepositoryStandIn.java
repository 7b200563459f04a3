// Stand-in for the online PJP repository and the licence server, for trying the program on this machine.
// It serves the files of FOLDER over HTTP on localhost and answers every licence request with 0 (refused).
// Start: java stubs/RepositoryStandIn.java FOLDER PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RepositoryStandIn {
	public static void main(String[] args) throws IOException {
		final Path folder = Paths.get(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Path file = folder.resolve(path.substring(1));
				byte[] body = "0".getBytes();
				int code = 200;
				if (!path.equals("/license")) {
					if (Files.isRegularFile(file)) body = Files.readAllBytes(file);
					else {
						code = 404;
						body = "not found".getBytes();
					}
				}
				exchange.sendResponseHeaders(code, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}
}
