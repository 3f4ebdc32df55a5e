/*
 * Completion handler for the receiver's status request. It parses the returned text as XML, reads
 * the text of the first state element, and reports running only when that text equals "running". A
 * request error, a parse error or a missing element leaves the answer false. The callback, when
 * set, is called once per completion with that answer.
 */
package com.connectsdk.service;

import android.util.Log;

import com.c.a.c.m;
import com.c.a.c.y;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class OrangeCastService$24 extends m<y, String> {
    final OrangeCastService service;
    final OrangeCastService$OnCheckRunningCallback callback;

    OrangeCastService$24(OrangeCastService service, OrangeCastService$OnCheckRunningCallback callback) {
        super();
        this.service = service;
        this.callback = callback;
    }

    // Reads the application state from the receiver's status document
    @Override
    public void onCompleted(Exception e, y source, String result) {
        boolean running = false;
        Log.d(OrangeCastService.TAG, "checkRunning onCompleted");
        if (e != null) {
            e.printStackTrace();
            Log.d(OrangeCastService.TAG, "Error when connect to dongle AppID:" + service.receiverAppId);
        } else {
            InputSource src;
            try {
                src = new InputSource(new StringReader(result));
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                try {
                    docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException unsupported) {
                    // the platform parser may not know this feature
                }
                // Entity references are also left unexpanded, and this still applies if the
                // DOCTYPE feature above was refused.
                docFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(src);
                doc.getDocumentElement().normalize();
                Node node1 = doc.getElementsByTagName("state").item(0);
                // A missing state element makes this call throw, and an empty one makes the next
                // line throw; both reach the final catch, leaving running false.
                node1 = node1.getFirstChild();
                Log.e(OrangeCastService.TAG, " checkRunning value =" + node1.getNodeValue());

                // The match is exact and case-sensitive: <state>running</state> gives true, while
                // any other text, including surrounding whitespace, gives false.
                running = node1.getNodeValue().equals("running");
            } catch (SAXException e1) {
                e1.printStackTrace();
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onCheckRunning(running);
        }
    }
}
