/*
 * Parameterless callback, which HDMIPlugReceiver invokes on each broadcast it receives.
 */
package com.cytavex.hss.utils;

public interface ProgressListener {

    public void onUpdate( );

}
