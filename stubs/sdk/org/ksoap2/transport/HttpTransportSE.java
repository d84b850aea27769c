/*
 * Stand-in for kSOAP2 (see org.ksoap2.SoapEnvelope): the SOAP 1.1 call over HTTP.
 * call() POSTs, with HttpURLConnection, to the url given:
 *   Content-Type: text/xml; charset=utf-8
 *   SOAPAction: "<soapAction>"
 *   <?xml version="1.0" encoding="utf-8"?><v:Envelope xmlns:v="http://schemas.xmlsoap.org/soap/envelope/">
 *   <v:Header/><v:Body><n0:METHOD xmlns:n0="NAMESPACE"><arg0>text</arg0></n0:METHOD></v:Body></v:Envelope>
 * (property values are String.valueOf, byte[] as base64, escaped; with dotNet the properties are n0:-qualified).
 * It reads the answer's Body: a Fault throws an IOException with its faultstring, otherwise the first element
 * of the Body becomes envelope.bodyIn as a SoapObject.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpTransportSE {
	private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		// Only a SoapObject body with flat properties is written; a nested SoapObject value goes
		// out as its String.valueOf text, whereas kSOAP2 serializes it as child elements.
		byte[] request = toXml((SoapObject) envelope.bodyOut, envelope.dotNet).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			Element answer = firstElement(parseBody(in));
			in.close();
			if (answer == null) {
				throw new IOException("HTTP " + status + ": no SOAP answer from " + url);
			}
			// A fault is thrown here as an IOException, whereas kSOAP2 puts a SoapFault into
			// envelope.bodyIn and throws it from getResponse.
			if ("Fault".equals(answer.getLocalName())) {
				NodeList faultString = answer.getElementsByTagName("faultstring");
				throw new IOException("SOAP fault: " + (faultString.getLength() > 0 ? faultString.item(0).getTextContent() : ""));
			}
			envelope.bodyIn = toSoapObject(answer);
		} finally {
			connection.disconnect();
		}
	}

	private static String toXml(SoapObject request, boolean dotNet) {
		String prefix = dotNet ? "n0:" : "";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV_NS).append("\"><v:Header/><v:Body>");
		sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			Object value = request.getProperty(i);
			String text = value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
			String name = prefix + request.getPropertyName(i);
			sb.append("<").append(name).append(">").append(escape(text)).append("</").append(name).append(">");
		}
		sb.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element parseBody(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList bodies = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV_NS, "Body");
			return bodies.getLength() > 0 ? (Element) bodies.item(0) : null;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("unreadable SOAP answer: " + e.getMessage(), e);
		}
	}

	private static Element firstElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element child = (Element) node;
				// Text-only children become String properties here; kSOAP2 gives SoapPrimitive
				// values for them.
				object.addProperty(child.getLocalName(), firstElement(child) == null ? child.getTextContent() : toSoapObject(child));
			}
		}
		return object;
	}
}
