package com.dalsara.box.core.codec;

/**
 * Untyped decoding contract. Failure is signalled through DecoderException.
 */
public interface Decoder
{

	/**
	 * 解码
	 * 
	 * @param pObject
	 *            数据源
	 * @return 解码后的数据源
	 * @throws DecoderException
	 */
	public Object decode(Object pObject) throws DecoderException;
}
