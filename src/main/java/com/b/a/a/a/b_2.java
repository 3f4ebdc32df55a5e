package com.b.a.a.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * H.264 bit reader: {@link a_2} plus d(), which reads an unsigned Exp-Golomb value (ue(v)).
 */
public class b_2 extends a_2 {

	public b_2(InputStream in) {
		super(in);
	}

	/** Reads ue(v): leading zero bits, a one, then as many bits again. */
	public int d() throws IOException {
		int zeros = 0;
		while (readBit() == 0)
			zeros++;
		return (1 << zeros) - 1 + readBits(zeros);
	}
}
