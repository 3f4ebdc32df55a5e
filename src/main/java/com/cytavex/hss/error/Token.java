/*
 * Serializable holder exposing a sequence number, with no setter or constructor here to assign it.
 */
package com.cytavex.hss.error;

import java.io.Serializable;

public class Token implements Serializable {

    private int sequence;

    public int getSequence() {
        return this.sequence;
    }
}
