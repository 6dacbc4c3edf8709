package com.dalsara.box.core.codec;

/**
 * Byte-array variant of Encoder. Implementers still owe the Object form inherited from Encoder.
 */
public interface BinaryEncoder extends Encoder
{
	/**
	 * 编码
	 * 
	 * @param source
	 *            数据源
	 * @return 编码后的数据源
	 * @throws EncoderException
	 */
	public byte[] encode(byte[] source) throws EncoderException;

}
