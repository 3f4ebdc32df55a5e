/*
 * Abstract callback that receives an error message together with the Position it concerns.
 */
package com.cytavex.hss.handler;

import com.cytavex.hss.error.Position;

public abstract class ErrorHandler {

    public abstract void onError( Position position, String errorMessage);
}
