// Stand-in for the ksoap2 SOAP client (org.ksoap2.transport.HttpTransportSE): SOAP 1.1 over
// HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	// same default as ksoap2
	private static final int TIMEOUT = 20000;

	private String mUrl;

	public HttpTransportSE(String url) {
		mUrl = url;
	}

	/**
	 * POSTs the envelope and parses the reply into envelope.bodyIn. A Fault (sent with 500) is
	 * thrown later by getResponse; any other non-200 reply is thrown here.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action is sent wrapped in quotes here, while ksoap2's HttpTransportSE sends the
			// soapAction string as it is given.
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);

			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			envelope.bodyIn = null;
			if (in != null) {
				try {
					envelope.parse(in);
				} catch (XmlPullParserException e) {
					// an error page that is not XML is reported by its status below
					if (status == HttpURLConnection.HTTP_OK) {
						throw e;
					}
				} finally {
					in.close();
				}
			}
			if (status != HttpURLConnection.HTTP_OK && !(envelope.bodyIn instanceof SoapFault)) {
				throw new IOException("HTTP " + status + " from " + mUrl);
			}
		} finally {
			connection.disconnect();
		}
	}
}
