package com.orange.authentication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
