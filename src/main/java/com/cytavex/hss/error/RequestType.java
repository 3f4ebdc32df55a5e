/*
 * Wraps an int request type; getTypeName names only type 0, as "connect", and returns an empty
 * string for every other value.
 */
package com.cytavex.hss.error;

public class RequestType {

    public int type = 0;

    public RequestType( int type ) {
        this.type = type;
    }

    public String getTypeName( ) {
        switch( this.type ) {
            case 0:
                return "connect";
        }
        return "";
    }
}
