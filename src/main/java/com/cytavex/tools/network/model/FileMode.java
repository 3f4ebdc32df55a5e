package com.cytavex.tools.network.model;

/** What a request does with a file already at its destination: replace it, or resume it. */
public enum FileMode {
	OVERRIDE,
	RESUME
}
