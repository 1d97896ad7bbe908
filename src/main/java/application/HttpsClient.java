/*
 * Sends HTTP or HTTPS requests and returns the whole response body as bytes. Post and UploadFile
 * each get a configured connection from PrepareConnection. That method escapes the URL, sets the
 * method, timeouts, cookie and optional OTP header, and for https installs a TLS socket factory
 * built for that call. Both callers raise HttpRequestException on a non-200 status, or on a 200
 * body that starts with <error>. Both release the stream and the connection in a finally block.
 */
package application;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;

import javafx.stage.Stage;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsClient {

	/**
	 * Client key store and its password, read only by PrepareConnection when an https call has
	 * useCert true, so set both before such a call.
	 */
	public KeyStore sslKeyStore;
	public char[] keyPassword;
	public Stage appStage;
	
	private String Encode(String urlStr)  throws Exception
    {
        URL url = new URL(urlStr);
        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        return uri.toASCIIString();
    }
	
	/**
	 * Requests urlStr with GET, because PrepareConnection is called with post false and no OTP,
	 * and returns the full body; a null useCookie fails when unboxed.
	 */
	public byte[] Post(String urlStr, Boolean useCookie, String cookie,
			Boolean useCert) throws Exception {

		HttpURLConnection con;
		InputStream inputStream = null;
		byte[] ret = null;
		con = PrepareConnection(urlStr, useCookie, cookie, useCert, false, null);
		try {
			con.setRequestProperty("MdPlatform", "JAVA");

						
			// getResponseCode sends the request and reads the status line, so every header must be
			// set before this call.
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// success
				inputStream = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Copies the body in 1024-byte chunks until read returns -1, so bodies of any
				// length are collected.
				for (;;) {
					int r = inputStream.read(buffer);
					if (r == -1)
						break;
					else {
						out.write(buffer, 0, r);
					}
				}
				ret = out.toByteArray();
				Charset utf8CSet = Charset.forName("UTF-8");
				String encstr = new String (ret, utf8CSet);	
				// A 200 response can still carry a server error: for "<error>Bad id</error>" the
				// exception message is "Bad id".
				if (encstr.startsWith("<error>")){
					throw new HttpRequestException(encstr.replace("<error>", "").replace("</error>", ""));
				}				
				
			} else {
				// error
				inputStream = con.getErrorStream();
				String line = null;
				String errStr = "";
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				// Lines are joined with no separator, so line breaks in the error body are lost.
				while ((line = reader.readLine()) != null) {
					errStr += line;
				}
				throw new HttpRequestException("HTTP Response: "
						+ Integer.toString(responseCode) + ", Message: "
						+ errStr);
			}
		} finally {
			// Runs after success and after each throw above, so the stream is closed and the
			// connection released either way.
			if (inputStream != null)
				inputStream.close();
			con.disconnect();
		}

		return ret;
	}

	/**
	 * Returns a connection that is not yet connected; callers may still add headers and, when post
	 * is true, write a body before asking for the response.
	 */
	private HttpURLConnection PrepareConnection (String urlStr, Boolean useCookie, String cookie,
			Boolean useCert, Boolean post, String otp) throws Exception{
		HttpURLConnection con = null;
		Boolean useSSL = false;
		
		urlStr = Encode (urlStr);
		URL url = new URL(urlStr);
		
		// Only the scheme decides whether TLS is used; any scheme other than https gets a plain
		// HttpURLConnection.
		if (url.getProtocol().toLowerCase().equals("https")) {
			useSSL = true;
		}

		if (useSSL) {
			con = (HttpsURLConnection) url.openConnection();
		} else {
			con = (HttpURLConnection) url.openConnection();
		}

		// Asks the server to close the socket after this single exchange, in line with the
		// disconnect the callers make.
		con.setRequestProperty("Connection", "close");

		con.setDoInput(true);
		if (post) {
			con.setDoOutput(true);
		}
		if (post){
			con.setRequestMethod("POST");
		}
		else {
			con.setRequestMethod("GET");
		}
		con.setUseCaches(false);
		// Both timeouts are 15 seconds; a connect or read that takes longer throws
		// SocketTimeoutException out through the caller.
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);

		if (useCookie) {
			con.setRequestProperty("Cookie", cookie);
		}
		// The OTP is sent as Base64 of its UTF-8 bytes, so "123456" goes out as "MTIzNDU2"; a null
		// or empty otp adds no header.
		if (otp != null && otp.length()>0){
			//add otp header here
			String otpBase64 = Base64.getEncoder().encodeToString(otp.getBytes("UTF-8"));
			con.setRequestProperty("otp", otpBase64);
		}
		
		if (useSSL) {
			KeyManagerFactory keyManagerFactory = null;
			// With useCert the client certificate comes from sslKeyStore; without it mgr stays
			// null and the TLS context offers no client certificate.
			if (useCert) {
				keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
				keyManagerFactory.init(sslKeyStore, keyPassword);
			}
			// A new SSLContext is built for each connection, so a change to sslKeyStore or
			// keyPassword takes effect on the next call.
			SSLContext context = SSLContext.getInstance("TLS");

			KeyManager[] mgr = null;
			if (keyManagerFactory != null) {
				mgr = keyManagerFactory.getKeyManagers();
			}
			// default trust managers validate the server certificate
			context.init(mgr, null, new SecureRandom());
			SSLSocketFactory sockFact = context.getSocketFactory();
			((HttpsURLConnection) con).setSSLSocketFactory(sockFact);
		}
		
		return con;
	}
	
	
	/**
	 * POSTs fileData as text/xml with an optional OTP header and returns the response body, using
	 * the same success and error rules as Post; a null fileData throws when its length is read.
	 */
	public byte[] UploadFile (String urlStr, Boolean useCookie, String cookie,
			Boolean useCert, byte[] fileData, String otp) throws Exception{

		HttpURLConnection con;
		InputStream inputStream = null;
		byte[] ret = null;
		con = PrepareConnection(urlStr, useCookie, cookie, useCert, true, otp);
		
		try {
		    con.setRequestProperty( "Content-Type", "text/xml");	
			con.setRequestProperty("MdPlatform", "JAVA");
		    con.setRequestProperty( "Content-Length", Integer.toString( fileData.length ));
			// The body must be written and the stream closed before getResponseCode, which
			// completes the request.
			OutputStream outputStream = con.getOutputStream();
			outputStream.write(fileData);
			outputStream.close();
						
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// success
				inputStream = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (;;) {
					int r = inputStream.read(buffer);
					if (r == -1)
						break;
					else {
						out.write(buffer, 0, r);
					}
				}
				ret = out.toByteArray();
				Charset utf8CSet = Charset.forName("UTF-8");
				String encstr = new String (ret, utf8CSet);	
				if (encstr.startsWith("<error>")){
					throw new HttpRequestException(encstr.replace("<error>", "").replace("</error>", ""));
				}				
			} else {
				// error
				inputStream = con.getErrorStream();
				String line = null;
				String errStr = "";
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				while ((line = reader.readLine()) != null) {
					errStr += line;
				}
				throw new HttpRequestException("HTTP Response: "
						+ Integer.toString(responseCode) + ", Message: "
						+ errStr);
			}
		} finally {
			if (inputStream != null)
				inputStream.close();
			con.disconnect();
		}

		return ret;		
	}
}
