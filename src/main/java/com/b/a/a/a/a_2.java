package com.b.a.a.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bit reader over an InputStream, most significant bit first. HardwareCodec reads ADTS headers
 * with it: b() reads the next 8 bits, c() closes the stream.
 */
public class a_2 {
	private final InputStream in;
	private int current;
	private int bitsLeft = 0;

	public a_2(InputStream in) {
		this.in = in;
	}

	/** Reads one bit; IOException at the end of the stream. */
	protected int readBit() throws IOException {
		if (bitsLeft == 0) {
			current = in.read();
			if (current < 0)
				throw new IOException("end of stream");
			bitsLeft = 8;
		}
		bitsLeft--;
		return (current >> bitsLeft) & 1;
	}

	/** Reads n bits (n up to 31) as an unsigned value. */
	protected int readBits(int n) throws IOException {
		int value = 0;
		for (int i = 0; i < n; i++)
			value = (value << 1) | readBit();
		return value;
	}

	/** Reads the next 8 bits. */
	public int b() throws IOException {
		return readBits(8);
	}

	/** Closes the stream. */
	public void c() throws IOException {
		in.close();
	}
}
