/*
 * Converts bytes to hex digits and back. The static encodeHex and decodeHex do the work. The
 * BinaryEncoder and BinaryDecoder methods wrap them for byte arrays and plain Objects, passing
 * bytes through US-ASCII text.
 */
package com.dalsara.box.core.codec.binary;

import com.dalsara.box.core.codec.BinaryDecoder;
import com.dalsara.box.core.codec.BinaryEncoder;
import com.dalsara.box.core.codec.DecoderException;
import com.dalsara.box.core.codec.EncoderException;

import java.nio.charset.Charset;

/**
 * Hex text of bytes: two lower-case digits per byte out; either case is read back in.
 */
public class Hex implements BinaryEncoder, BinaryDecoder
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private static final Charset ASCII = Charset.forName("US-ASCII");

	public static char[] encodeHex(byte[] data)
	{
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			// The mask after the shift drops the sign bits of negative bytes: -1 gives 15 and 15,
			// so "ff".
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
		}
		return out;
	}

	public static String encodeHexString(byte[] data)
	{
		return new String(encodeHex(data));
	}

	/**
	 * An odd number of digits or a character that is no hex digit fails, e.g. "5" or "5G".
	 */
	public static byte[] decodeHex(char[] data) throws DecoderException
	{
		// Every byte needs two digits, so an odd count is rejected before any work is done.
		if ((data.length & 1) != 0)
		{
			throw new DecoderException("Odd number of characters.");
		}
		byte[] out = new byte[data.length / 2];
		for (int i = 0; i < out.length; i++)
		{
			// The first digit is the high half: "a5" gives 10 shifted left 4, OR 5, which is 165,
			// stored as the byte -91.
			out[i] = (byte) ((toDigit(data[i * 2], i * 2) << 4) | toDigit(data[i * 2 + 1], i * 2 + 1));
		}
		return out;
	}

	private static int toDigit(char ch, int index) throws DecoderException
	{
		// Character.digit returns -1 for anything that is not a base-16 digit and accepts both
		// cases, so "A5" decodes like "a5".
		int digit = Character.digit(ch, 16);
		if (digit == -1)
		{
			throw new DecoderException("Illegal hexadecimal character " + ch + " at index " + index);
		}
		return digit;
	}

	@Override
	public byte[] encode(byte[] source)
	{
		return encodeHexString(source).getBytes(ASCII);
	}

	@Override
	public Object encode(Object source) throws EncoderException
	{
		if (source instanceof byte[])
		{
			// For byte[] input this returns a char[], not bytes or a String.
			return encodeHex((byte[]) source);
		}
		throw new EncoderException("Only byte[] can be hex encoded.");
	}

	@Override
	public byte[] decode(byte[] source) throws DecoderException
	{
		return decodeHex(new String(source, ASCII).toCharArray());
	}

	@Override
	public Object decode(Object source) throws DecoderException
	{
		if (source instanceof String)
		{
			return decodeHex(((String) source).toCharArray());
		}
		if (source instanceof char[])
		{
			return decodeHex((char[]) source);
		}
		if (source instanceof byte[])
		{
			return decode((byte[]) source);
		}
		throw new DecoderException("Only String, char[] or byte[] can be hex decoded.");
	}
}
