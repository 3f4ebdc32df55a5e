package com.b.a.a.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bit reader over an InputStream, most significant bit first. HardwareCodec reads ADTS headers
 * with it: readByte() reads the next 8 bits, close() closes the stream.
 */
public class BitReader {
	private final InputStream in;
	private int current;
	private int bitsLeft = 0;

	public BitReader(InputStream in) {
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
	public int readByte() throws IOException {
		return readBits(8);
	}

	/** Closes the stream. */
	public void close() throws IOException {
		in.close();
	}
}
