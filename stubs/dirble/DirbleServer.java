// Stand-in for the Dirble web API (api.dirble.com), which can't be reached here: a small HTTP
// server on 127.0.0.1 that answers the requests the app makes from dirble-data.json beside this
// file. The app's URLs stay as written; useAsProxy() points the JVM's http.proxyHost and
// http.proxyPort at this server, which then gets the absolute URI of each request.
package dirble;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DirbleServer implements HttpHandler {

	private static final Pattern CATEGORY_STATIONS = Pattern.compile("/v2/category/(\\d+)/stations");
	private static final Pattern STATION = Pattern.compile("/v2/station/(\\d+)(\\.pls|\\.m3u)?");

	private final HttpServer server;
	private final JSONArray data;
	private final List<String> requests = new ArrayList<String>();

	private DirbleServer(JSONArray data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public static DirbleServer start() throws IOException, JSONException {
		InputStream in = DirbleServer.class.getResourceAsStream("dirble-data.json");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new DirbleServer(new JSONArray(bytes.toString("UTF-8")));
	}

	/** Sends every plain-HTTP request of this JVM to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** The paths requested so far, oldest first. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// Only the path is read: the query, token included, is ignored, whereas the Dirble API
		// turns away requests without a valid token.
		String path = exchange.getRequestURI().getPath();
		synchronized (this) {
			requests.add(path);
		}
		String body = null;
		String type = "application/json";
		try {
			Matcher station = STATION.matcher(path);
			Matcher stations = CATEGORY_STATIONS.matcher(path);

			if (path.equals("/v2/categories")) {
				JSONArray out = new JSONArray();
				for (int i = 0; i < data.length(); i++) {
					JSONObject category = data.getJSONObject(i);
					out.put(new JSONObject().put("id", category.getInt("id"))
							.put("title", category.getString("title")));
				}
				body = out.toString();
			} else if (stations.matches()) {
				JSONObject category = findCategory(Integer.parseInt(stations.group(1)));
				if (category != null) {
					JSONArray out = new JSONArray();
					JSONArray list = category.getJSONArray("stations");
					for (int i = 0; i < list.length(); i++) {
						out.put(stationJson(list.getJSONObject(i), category, false));
					}
					body = out.toString();
				}
			} else if (station.matches()) {
				JSONObject category = null;
				JSONObject found = null;
				for (int i = 0; i < data.length() && found == null; i++) {
					JSONArray list = data.getJSONObject(i).getJSONArray("stations");
					for (int j = 0; j < list.length(); j++) {
						if (list.getJSONObject(j).getInt("id") == Integer.parseInt(station.group(1))) {
							category = data.getJSONObject(i);
							found = list.getJSONObject(j);
						}
					}
				}
				if (found != null && station.group(2) == null) {
					body = stationJson(found, category, true).toString();
				} else if (found != null) {
					type = "audio/x-mpegurl";
					body = station.group(2).equals(".pls")
							? "[playlist]\nNumberOfEntries=1\nFile1=" + found.getString("stream")
									+ "\nTitle1=" + found.getString("name") + "\nLength1=-1\nVersion=2\n"
							: "#EXTM3U\n#EXTINF:-1," + found.getString("name") + "\n" + found.getString("stream") + "\n";
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}

		byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject findCategory(int id) throws JSONException {
		for (int i = 0; i < data.length(); i++) {
			if (data.getJSONObject(i).getInt("id") == id)
				return data.getJSONObject(i);
		}
		return null;
	}

	private static JSONObject stationJson(JSONObject station, JSONObject category, boolean details)
			throws JSONException {
		JSONObject out = new JSONObject()
				.put("id", station.getInt("id"))
				.put("name", station.getString("name"))
				.put("country", station.getString("country"))
				.put("categories", new JSONArray().put(new JSONObject()
						.put("id", category.getInt("id")).put("title", category.getString("title"))));
		if (details) {
			// Every station gets exactly one stream with bitrate 128, type audio/mpeg and no
			// songs, whatever the data file holds; the Dirble API reported each station's own
			// streams.
			out.put("streams", new JSONArray().put(new JSONObject()
					.put("stream", station.getString("stream")).put("bitrate", 128)
					.put("content_type", "audio/mpeg")));
			out.put("station_songs", new JSONArray());
		}
		return out;
	}
}
