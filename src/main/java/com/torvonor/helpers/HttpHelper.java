package com.torvonor.helpers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends requests to the club server, each on its own worker thread, and answers the listener on
 * that thread. The server's base address is the system property fanapp.server.
 *
 * requestData posts the form fields id (the request id) and p1..p7 (only those not null) to
 * base + "api". sendData posts a file's bytes to base + "upload?id=..&user=..".
 * Answers: HTTP 200 gives onComplete(ref, requestId, body), with "" for an empty body; any other
 * status gives onFail("1"); a read timeout onFail("2"); other failures the most specific of
 * onMalformedURLException, onIOException and onException.
 */
public class HttpHelper {

	public interface RequestListener {
		void onComplete(String responseRef, int responseHttpCode, String response);
		void onException(Exception e);
		void onIOException(IOException e);
		void onMalformedURLException(MalformedURLException e);
		void onFail(String response);
	}

	// Milliseconds: 15 s to connect and 20 s between reads, as for the images.
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 20000;

	public HttpHelper(Context context) {
	}

	static String serverAddress() {
		return System.getProperty("fanapp.server", "http://localhost:8080/");
	}

	public void requestData(final String ref, final int httpID, final RequestListener listener, String p1, String p2,
			String p3, String p4, String p5, String p6, String p7) {
		final String[] params = {p1, p2, p3, p4, p5, p6, p7};
		send("HttpHelper-" + httpID, ref, httpID, listener, new Callable<HttpPost>() {
			public HttpPost call() throws Exception {
				List<NameValuePair> fields = new ArrayList<NameValuePair>();
				fields.add(new BasicNameValuePair("id", String.valueOf(httpID)));
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null) {
						fields.add(new BasicNameValuePair("p" + (i + 1), params[i]));
					}
				}
				HttpPost post = new HttpPost(new URL(serverAddress() + "api").toURI());
				post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
				return post;
			}
		});
	}

	public void sendData(final int httpID, final RequestListener listener, final String userId, final String filePath) {
		send("HttpHelper-upload-" + httpID, null, httpID, listener, new Callable<HttpPost>() {
			public HttpPost call() throws Exception {
				HttpPost post = new HttpPost(new URL(serverAddress() + "upload?id=" + httpID + "&user="
						+ URLEncoder.encode(userId, "UTF-8")).toURI());
				ByteArrayEntity body = new ByteArrayEntity(Files.readAllBytes(new File(filePath).toPath()));
				body.setContentType("application/octet-stream");
				post.setEntity(body);
				return post;
			}
		});
	}

	// Builds and sends the request on its own worker thread, then answers the listener there.
	private void send(String threadName, final String ref, final int httpID, final RequestListener listener,
			final Callable<HttpPost> request) {
		new Thread(threadName) {
			@Override
			public void run() {
				Answer answer;
				try {
					answer = execute(request.call());
				} catch (Exception e) {
					deliverException(e, listener);
					return;
				}
				deliver(answer, ref, httpID, listener);
			}
		}.start();
	}

	private static class Answer {
		int status;
		String body;
	}

	private Answer execute(HttpPost post) throws IOException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		Answer answer = new Answer();
		try {
			HttpResponse response = httpclient.execute(post);
			answer.status = response.getStatusLine().getStatusCode();
			answer.body = new TextHelper().getText(response);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return answer;
	}

	// Outside the request's try block, so a listener's own exception is not reported back to it.
	private void deliver(Answer answer, String ref, int httpID, RequestListener listener) {
		if (answer.status == 200) {
			listener.onComplete(ref, httpID, answer.body == null ? "" : answer.body);
		} else {
			Log.e("HttpHelper", "request " + httpID + " answered HTTP " + answer.status);
			listener.onFail("1");
		}
	}

	private void deliverException(Exception e, RequestListener listener) {
		Log.e("HttpHelper", "Exception: " + e);
		if (e instanceof SocketTimeoutException) {
			listener.onFail("2");
		} else if (e instanceof MalformedURLException) {
			listener.onMalformedURLException((MalformedURLException) e);
		} else if (e instanceof IOException) {
			listener.onIOException((IOException) e);
		} else {
			listener.onException(e);
		}
	}
}
