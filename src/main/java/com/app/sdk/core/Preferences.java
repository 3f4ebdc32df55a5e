package com.app.sdk.core;

/**
 * The SDK's stored settings that a prompt dialog is shown with.
 */
class Preferences
{
}
