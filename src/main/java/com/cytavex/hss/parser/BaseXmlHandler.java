/*
 * SAX handler base that gathers element text into a shared buffer and keeps the integer status
 * from a respstatus element. startElement clears the buffer and characters appends to it, so a
 * subclass reading the buffer in endElement sees only the text since the latest element start.
 */
package com.cytavex.hss.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BaseXmlHandler extends DefaultHandler {

    protected StringBuilder buffer;

    private int responseStatus;
    private String actionName;

    public int getResponseStatus( ) {
        return responseStatus;
    }

    public BaseXmlHandler( ) {
        super( );
        buffer = new StringBuilder( );
    }

    public void characters(char[] ch, int start, int length ) {
        buffer.append( ch, start, length );
    }

    public void endElement(String uri, String localName, String qName ) {
        // Text that is not a number makes parseInt throw NumberFormatException, which ends the
        // parse.
        if ( localName.equals( "respstatus" ) )
            responseStatus = Integer.parseInt( buffer.toString( ).trim( ) );
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes ) {
        buffer.delete( 0, buffer.length( ) );
        if ( localName.equals( "action" ) ) {
            if ( attributes.getValue( "name" ) != null )
                actionName = attributes.getValue( "name" );
        }
    }
}
