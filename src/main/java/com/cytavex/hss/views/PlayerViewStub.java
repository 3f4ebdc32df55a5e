/*
 * Public class with no fields or methods.
 */
package com.cytavex.hss.views;

public class PlayerViewStub
{

}
