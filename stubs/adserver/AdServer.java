/*
 * Stand-in for the AdMan ad server (not reachable from here): a small JDK HttpServer on
 * 127.0.0.1. GET /ads answers the data file's content, every other path answers 200 "{}". It keeps
 * each request line it got ("GET /path?query") so tests and the start command can read them.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdServer
{
	private final HttpServer mServer;
	private final byte[] mData;
	private final List<String> mRequests = new ArrayList<>();

	private AdServer(HttpServer server, byte[] data)
	{
		mServer = server;
		mData = data;
		mServer.createContext("/", this::handle);
	}

	/** Starts serving the data file on the port of 127.0.0.1. */
	public static AdServer start(int port, String dataFile)
	{
		try
		{
			AdServer server = new AdServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0),
				Files.readAllBytes(Paths.get(dataFile)));
			server.mServer.start();
			return server;
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		synchronized (mRequests)
		{
			mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		}
		byte[] body = exchange.getRequestURI().getPath().equals("/ads") ? mData : "{}".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/** Every request line got so far, in order. */
	public List<String> requests()
	{
		synchronized (mRequests)
		{
			return new ArrayList<>(mRequests);
		}
	}

	public void stop()
	{
		mServer.stop(0);
	}
}
