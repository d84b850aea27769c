/*
 * Stand-in for kSOAP2 (see org.ksoap2.SoapEnvelope): registers base64 for byte[] values. This client always
 * writes byte[] property values as base64 (transport.HttpTransportSE), so register has nothing to do.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
	}
}
