package com.android.toolbox.async;

/**
 * The pause handler under the async package.
 */
public abstract class MessageHandler extends com.android.toolbox.handler.PauseHandler {
}
