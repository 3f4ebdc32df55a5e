/*
 * SAX handler that builds a list of DownloadInfo entries from lib elements and passes a cert
 * element's text to the security manager. startElement creates an entry from a lib's attributes,
 * and endElement adds its text and appends it to the list. A libs element starts a new list.
 */
package com.cytavex.hss;

import android.text.TextUtils;

import com.cytavex.hss.error.DownloadInfo;
import com.cytavex.hss.parser.BaseXmlHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LibraryListParser extends BaseXmlHandler
{
	private List libs = new ArrayList();
	private DownloadInfo currentLib = null;

	/********** GET / SET *********/
	public List getLibs() {return libs;}

	/********** SAX *********/
	// Event Handlers
	public void endElement(String uri, String localName, String name) {
		super.endElement(uri, localName, name);

		// A lib without a name attribute never gets an entry, so its end tag adds nothing;
		// non-empty trimmed text becomes the path and marks the entry cancelled.
		if (localName.equals("lib") && currentLib != null) {
			if (!TextUtils.isEmpty((buffer.toString().trim()))) {
				currentLib.setPath(buffer.toString().trim());
				currentLib.setCancelled(true);
			}
			libs.add(currentLib);
			currentLib = null;
		}
		else if (localName.equals("cert")){
			// Store the received certificate
			SecurityManager.getInstance().storeServerPublicKey(buffer.toString());
		}
	} 

	public void startElement(String uri, String localName, String name, Attributes attributes) {
		super.startElement(uri, localName, name, attributes);

		// Each libs element replaces the list, so entries from an earlier libs no longer appear in
		// getLibs.
		if (localName.equals("libs")) {
			libs = new ArrayList();
		}
		else if (localName.equals("lib"))  {
			if (!TextUtils.isEmpty(attributes.getValue("name"))) {
				currentLib = new DownloadInfo(-1);
				if (attributes.getValue("id") != null) {
					String idx = attributes.getValue("id");
					// id and type must be integers, as parseInt throws on anything else.
					currentLib.setIndex(Integer.parseInt(idx));
				}

				if (attributes.getValue("type") != null) {
					String type = attributes.getValue("type");
					currentLib.setPriority(Integer.parseInt(type));
				}

				if (attributes.getValue("encrypted") != null) {
					// Only the exact lower-case "true" sets resumable; the md5 value is stored
					// through setName.
					boolean encrypted = attributes.getValue("encrypted").equals("true");
					currentLib.setResumable(encrypted);
				}

				if (attributes.getValue("name") != null) {
					String url = attributes.getValue("name");
					currentLib.setUrl(url);
				}


				// set checksum
				if (attributes.getValue("md5") != null) {
					String chk = attributes.getValue("md5");
					currentLib.setName(chk);
				}
			}
		}
	}

}
