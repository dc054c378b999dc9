// Stand-in for the studio's ads site (http://www.studio.example/ads/bigbigwolf/), which can't be had here:
// a loopback HTTP server that serves stubs/studio/bigbigwolf.html at /ads/bigbigwolf/ and 404 for anything else.
// It answers for any host, as a proxy is asked: start() points the JVM's http.proxyHost/http.proxyPort at it.
package studio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdsSite {
	static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			byte[] page = Files.readAllBytes(Path.of("stubs/studio/bigbigwolf.html"));
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				boolean held = exchange.getRequestURI().getPath().equals("/ads/bigbigwolf/");
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(held ? 200 : 404, held ? page.length : -1);
				if (held)
					exchange.getResponseBody().write(page);
				exchange.close();
			});
			server.start();
		}
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
