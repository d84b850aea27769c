/*
 * Stand-in for kSOAP2 (see org.ksoap2.SoapEnvelope): the envelope MessageHelper fills and reads.
 * dotNet true writes the request's properties in the method's namespace, false leaves them unqualified.
 * getResponse() gives the first child of the method response element: its text, or a SoapObject if it has children.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		SoapObject response = (SoapObject) bodyIn;
		if (response == null || response.getPropertyCount() == 0) {
			return null;
		}
		// Only the first here; kSOAP2 returns a Vector of several.
		return response.getProperty(0);
	}
}
