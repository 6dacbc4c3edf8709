package com.dalsara.box.core.codec;

/**
 * Byte-array variant of Decoder. Implementers still owe the Object form inherited from Decoder.
 */
public interface BinaryDecoder extends Decoder
{

	/**
	 * 解码
	 * 
	 * @param source
	 *            数据源
	 * @return 解码后的数据源
	 * @throws DecoderException
	 */
	public byte[] decode(byte[] source) throws DecoderException;
}
