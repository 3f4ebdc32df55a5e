/*
 * Empty marker type that SearchTask accepts and later casts according to the search type.
 */
package com.orange.vode.fr.vode.async;

public interface SearchListener {


}
