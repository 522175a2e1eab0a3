/*
 * Sends blocking HTTP POST requests and returns the reply body decoded as UTF-8. The form overload
 * builds a URL-encoded body and hands its bytes to the byte overload, which does the connection
 * work and the status check.
 */
package ralberio.httporhttps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Blocking HTTP POSTs that return the reply as text (UTF-8).
 */
public class HttpClienttttt {

	/** Posts the pairs as a URL-encoded UTF-8 form. */
	public static String sendPOSTRequestForInputStream(String path, List<BasicNameValuePair> params)
			throws IOException {
		// Joins the pairs as name=value with & between them, and only values are URL-encoded:
		// pairs a=1 and b=x y give a=1&b=x+y. An empty list posts an empty body.
		StringBuilder body = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			if (body.length() > 0) body.append('&');
			body.append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return sendPOSTRequestForInputStream(path, body.toString().getBytes("UTF-8"));
	}

	/** Posts the bytes as they are. */
	public static String sendPOSTRequestForInputStream(String path, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// Codes of 400 and up are read from the error stream, so the reply body is still drained
		// before the status check.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			reply.write(buffer, 0, n);
		}
		conn.disconnect();
		// Any status other than 200, other 2xx codes included, throws IOException "HTTP <code>"
		// and drops the body read above.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		return reply.toString("UTF-8");
	}
}
