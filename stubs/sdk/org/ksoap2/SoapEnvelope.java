/*
 * Stand-in for kSOAP2 (org.ksoap2.*), which is not served by Maven Central: a small working SOAP 1.1 client
 * with just the members util/MessageHelper.sendMsg calls. transport.HttpTransportSE POSTs the envelope and
 * reads the answer; see there for the wire format.
 * This class: what an envelope holds (bodyOut: the request SoapObject, bodyIn: the response SoapObject).
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public int version;
	public String encodingStyle;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
