/*
 * Unmasks bytes as they are read: both read methods XOR each byte from the wrapped stream with
 * MASK, and the end of the stream passes through untouched.
 */
package jp.co.dalvozo.mcmagazine.metadata;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a .dx tile. No file of the project states the mask, so this uses the plainest reversible
 * one: every byte of the file is the image byte XOR MASK (0x5A). Masking a file again with the
 * same rule gives the image back.
 */
public class MaskedInputStream extends FilterInputStream
{
	public static final int MASK = 0x5A;
	
	public MaskedInputStream(InputStream in)
	{
		super(in);
	}
	
	@Override
	public int read() throws IOException
	{
		int b = super.read();
		// -1 is returned as is; a byte from 0 to 255 XORed with MASK stays in 0 to 255.
		return b < 0 ? b : (b ^ MASK);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		int n = super.read(buffer, offset, count);
		// When n is -1 at the end of the stream, the loop does not run. Only the n bytes actually
		// filled are unmasked, never the rest of count.
		for (int i = 0; i < n; i++) {
			buffer[offset + i] ^= MASK;
		}
		return n;
	}
}
