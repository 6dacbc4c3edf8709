/*
 * A checked exception carrying only a message; Hex.encode(Object) throws it for anything but a
 * byte array.
 */
package com.dalsara.box.core.codec;

/**
 * Thrown by an Encoder when its input cannot be encoded.
 */
public class EncoderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EncoderException(String message)
	{
		super(message);
	}
}
