package com.b.a.a.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * H.264 bit reader: {@link BitReader} plus readUE(), which reads an unsigned Exp-Golomb value (ue(v)).
 */
public class H264BitReader extends BitReader {

	public H264BitReader(InputStream in) {
		super(in);
	}

	/** Reads ue(v): leading zero bits, a one, then as many bits again. */
	public int readUE() throws IOException {
		int zeros = 0;
		while (readBit() == 0)
			zeros++;
		return (1 << zeros) - 1 + readBits(zeros);
	}
}
