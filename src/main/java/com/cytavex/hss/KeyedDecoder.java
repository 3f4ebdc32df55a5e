/*
 * Abstract decoder: it takes a hex key and then decodes bytes with a key into JSON text.
 */
package com.cytavex.hss;

abstract class KeyedDecoder {
	abstract public boolean isReady();
	
	abstract public void setKey(String hexKey);
	
	abstract public String decode(byte[] encoded, byte[] key, StringBuffer json);
}
