/*
 * Reads whether the network is authorized from the isAuthorized attribute of a network element.
 */
package com.cytavex.hss.parser;

import org.xml.sax.Attributes;

public class NetworkAuthHandler extends BaseXmlHandler{
	private Boolean authorized = null;
	
	public NetworkAuthHandler() {
		super();
	}
	
	/**
	 * Returns null when no network element carried isAuthorized; otherwise true only for "true" in
	 * any letter case.
	 */
	public Boolean getAuthorized() {
		return authorized;
	}



	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("network")){
			if(attributes.getValue("isAuthorized") != null)
				authorized = attributes.getValue("isAuthorized").equalsIgnoreCase("true");
		}
	}
}
