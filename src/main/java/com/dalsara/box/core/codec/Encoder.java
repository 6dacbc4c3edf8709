package com.dalsara.box.core.codec;

/**
 * Untyped encoding contract. Failure is signalled through EncoderException.
 */
public interface Encoder
{
	/**
	 * 编码
	 * 
	 * @param pObject
	 *            数据源
	 * @return 编码后的数据源
	 * @throws EncoderException
	 */
	public Object encode(Object pObject) throws EncoderException;

}
