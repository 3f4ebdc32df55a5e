package com.orange.vode.fr.vode.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The {@code XmlMapParser} class is a helper for parsing XML to Java {@code HashMap} objects.
 */
public class XmlMapParser {

  private XmlPullParserFactory factory;
  private XmlPullParser parser;
  private HashMap values;
  private String currentNamespace;
  private String currentName;

  public XmlMapParser() throws XmlPullParserException {
    factory = XmlPullParserFactory.newInstance();
    parser =  factory.newPullParser();
  }

  /**
   * Treats input string as XML and flattens it into a map of
   * (element name -- trimmed text value). Empty elements map to an empty string.
   *
   * @return Map of element names to their text values
   */
  public HashMap parseToMap() throws IOException, XmlPullParserException {
    values = new HashMap();
    // Empty elements only produce 'start' and 'end' tags, so their
    // "isEmptyElement" state is tracked to store an empty value for them
    {
      int evType = parser.getEventType();
      int preEvType = 0;
      boolean elementHasText = false;
      boolean isEmptyElement = false;

      while (true) {
        if (evType != XmlPullParser.END_DOCUMENT &&
            evType != XmlPullParser.START_DOCUMENT) {
          switch (evType) {
          case XmlPullParser.END_TAG:
            onEndTag(parser);
            // Handling special case for empty nodes - when in input string the
            // node is not self-closing, but empty anyway
            if (preEvType==XmlPullParser.START_TAG || isEmptyElement) {
              values.put(currentName,"");
            }
            elementHasText=false;
            isEmptyElement=false;
            break;
          case XmlPullParser.START_TAG:
            onStartTag(parser);
            isEmptyElement = parser.isEmptyElementTag();
            elementHasText=true;
            break;
          case XmlPullParser.TEXT:
            if (elementHasText) {
              values.put(currentName,parser.getText().trim());
            }
            break;
          default:
            //pass
          }
        }

        int nextEvType = parser.next();
        if (nextEvType == XmlPullParser.END_DOCUMENT) {
          break;
        }
        preEvType = evType;
        evType = nextEvType;
      }
    }

    return values;
  }

  public void setXmlInput(String pString) throws XmlPullParserException{
    parser.setInput(new StringReader( pString ));
  }

  public void onStartTag(XmlPullParser pParser){
    currentName = pParser.getName();
    currentNamespace = pParser.getNamespace();
    if ("".equals(currentNamespace)){
      //pass
    }
  }

  public void onEndTag(XmlPullParser pParser){
    currentName = pParser.getName();
    currentNamespace = pParser.getNamespace();
    if ("".equals(currentNamespace)){
      //pass
    }
  }
}
