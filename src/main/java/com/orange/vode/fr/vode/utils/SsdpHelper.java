/*
 * Builds SSDP M-SEARCH discovery requests and reads one named header from a received SSDP message;
 * the two static methods share no state.
 */
package com.orange.vode.fr.vode.utils;

import java.util.Scanner;

public class SsdpHelper {

  /**
   * pMx is written as the MX header, and the HOST header is always the SSDP multicast group and
   * port; the request ends with a blank line.
   */
  public static String buildSsdpSearch(String pServiceType, int pMx){
    StringBuilder searchBuilder = new StringBuilder();
    searchBuilder.append("M-SEARCH * HTTP/1.1\r\n")
    .append("MX: ").append(pMx).append("\r\n")
    .append("MAN: \"ssdp:discover\"\r\n")
    .append("ST: ").append(pServiceType).append("\r\n")
    .append("HOST: ").append("239.255.255.250:1900").append("\r\n\r\n"); 
    return searchBuilder.toString();
  }

  public static String getSsdpHeader(String pMessage, String pHeader){
    Scanner sc = new Scanner(pMessage);
    String currentLine = null;
    String data = null;
    // Skips the first line, which holds the request or status line and not a header; an empty
    // message makes this call throw.
    sc.nextLine();
    while(sc.hasNextLine()){
      currentLine = sc.nextLine();
      int startIndex = currentLine.indexOf(':');
      try{
        String header = currentLine.substring(0, startIndex);
        String trimmedHeader = header.trim();
        if (pHeader.equalsIgnoreCase(trimmedHeader)){
          data = currentLine.substring(startIndex+1).trim();
          break;
        }
      }catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
      }

    }
    // Null when no header matches; names are matched ignoring case and surrounding spaces, and the
    // first match wins.
    return data;
  }
}
