/*
 * Stand-in for the barcode scanner library's HTTP helper, which is not part of this project. It
 * keeps only what FoodBank calls: fetch a page over HTTP and return its text.
 */
package dragon.google.zxing.client.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHelper {

	/** Kinds of content a caller asks for; sent as the Accept header. */
	public enum ContentType {
		HTML("text/html,application/xhtml+xml,*/*;q=0.8");

		private final String accept;

		ContentType(String accept) {
			this.accept = accept;
		}
	}

	private HttpHelper() {
	}

	/**
	 * Downloads the page at uri and returns its text, decoded with the charset the server names
	 * (UTF-8 if none). Throws IOException if the page cannot be had or the answer is not 200 OK.
	 */
	public static String downloadViaHttp(String uri, ContentType type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setRequestProperty("Accept", type.accept);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Bad HTTP response: " + connection.getResponseCode());
			}
			String charset = "UTF-8";
			String contentType = connection.getContentType();
			if (contentType != null && contentType.toLowerCase().contains("charset=")) {
				charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toString(charset);
		} finally {
			connection.disconnect();
		}
	}
}
