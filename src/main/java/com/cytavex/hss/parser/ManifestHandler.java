/*
 * Reads a manifest response, taking the file URL from the text of the first closing file or url
 * element, the md5 attribute of file elements, and any license text.
 */
package com.cytavex.hss.parser;

import org.xml.sax.Attributes;

public class ManifestHandler extends BaseXmlHandler {

    private String fileUrl;
    private String md5;
    private String license;

    public ManifestHandler( ) {
        super( );
    }

    public String getFileUrl( ) {
        return fileUrl;
    }

    public String getMd5( ) {
        return md5;
    }

    @Override
    public void endElement(String uri, String localName, String qName ) {
        super.endElement( uri, localName, qName );
        if ( localName.equals( "file" ) || localName.equals( "url" ) ) {
            // Only the first closing file or url element sets the URL; later ones leave it as it
            // is.
            if ( fileUrl == null ) {
                fileUrl = buffer.toString( ).trim( );
            }
        } else if ( localName.equals( "license" ) ) {
            license = buffer.toString( ).trim( );
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes ) {
        super.startElement( uri, localName, qName, attributes );

        if ( localName.equals( "file" ) ) {
            if ( attributes.getValue( "md5" ) != null ) {
                // Each file element that carries an md5 attribute replaces the stored value, so
                // when there are several, the last one wins.
                md5 = attributes.getValue( "md5" );
            }

        }

    }
}
