/*
 * A checked exception carrying only a message; Hex throws it for input of odd length or with
 * non-hex characters.
 */
package com.dalsara.box.core.codec;

/**
 * Thrown by a Decoder when its input cannot be decoded.
 */
public class DecoderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DecoderException(String message)
	{
		super(message);
	}
}
