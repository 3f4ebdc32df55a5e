/*
 * Builds XML request bodies for the server actions. Each body is an lgyrequest root holding one
 * action element, its attribute-style params, then its CDATA params. buildGetLibs sends no
 * parameters. buildGetLibUrl sends id and name as attributes and the public key as CDATA.
 */
package com.cytavex.hss;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class RequestBuilder {	
	public RequestBuilder() {
	}
	
	public static byte[] buildGetLibs() {
		return buildRequest("getLibs", null, null);
	}
	
	public static byte[] buildGetLibUrl(int id, String name, String publicKey) {
		HashMap params = new HashMap();
		HashMap cdataParams = new HashMap();
		
		params.put("id", String.valueOf(id));
		params.put("name", name);
		
		cdataParams.put("key", publicKey);
	
		return buildRequest("getLibUrl", params, cdataParams);
	}
	
	/**
	 * Null maps are skipped, so only the action element appears. Values are inserted as given,
	 * with no escaping.
	 */
	private static byte[] buildRequest(String name, HashMap params, HashMap cdataParams) {
		final StringBuffer requestBuffer = new StringBuffer();
		
		requestBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lgyrequest module=\"CM/HSS\">");
		requestBuffer.append(String.format("\n\t<action name=\"%1$s\">", name));
		
		// add params if given
		if (params != null) {
			// HashMap iteration order is unspecified, so params may come out in a different order
			// than they were put.
			for(Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry p = (Map.Entry) it.next();
				
				// For example, id 3 yields <param name="id" value="3"/>.
				requestBuffer.append(String.format("\n\t\t<param name=\"%1$s\" value=\"%2$s\"/>", (String) p.getKey(), (String) p.getValue()));
			}
		}
		
		// add CDATA parameters if given
		if (cdataParams != null) {
			for(Iterator it = cdataParams.entrySet().iterator(); it.hasNext();) {
				Map.Entry p = (Map.Entry) it.next();
				
				requestBuffer.append(String.format("\n\t\t<param name=\"%1$s\"><![CDATA[%2$s]]></param>", (String) p.getKey(), (String) p.getValue()));
			}
		}
		
		requestBuffer.append("\n\t</action>");
		
		requestBuffer.append("\n</lgyrequest>");
		
		// getBytes() uses the platform default charset while the prolog declares UTF-8. The two
		// agree on Android, where the default is UTF-8.
		return requestBuffer.toString().getBytes();
	}
}
