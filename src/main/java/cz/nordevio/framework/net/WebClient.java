package cz.nordevio.framework.net;

import android.content.Context;

import cz.nordevio.framework.exception.ApplicationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the JSON requests to the server. When the system property broker.server is set,
 * every request goes to that address instead of the given url.
 */
public class WebClient {

	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	/**
	 * POSTs the request as UTF-8 JSON and returns the body of the reply.
	 */
	public static String sendRequest(String url, JSONObject request) throws ApplicationException {
		// The property replaces the whole url, path included, so every endpoint the app calls
		// reaches the one address.
		String server = System.getProperty("broker.server");
		if (server != null) {
			url = server;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");

			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			// For an HTTP error status getInputStream throws IOException, so an error reply ends
			// as ApplicationException and its body is never read.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			// Only the text of the IOException is kept.
			throw new ApplicationException(e.toString());
		} finally {
			// Runs on success and on failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
