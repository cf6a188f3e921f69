/*
 * Pairs an HTTP status code with the bytes of a fetched image.
 */
package com.valraria.scanning.app.client;

public class GetImageResult
{

	byte[] _bytes;
	int _httpCode;

	public GetImageResult(int httpCode, byte[] bytes)
	{
		_httpCode = httpCode;
		_bytes = bytes;
	}

	public byte[] getBytes()
	{
		return _bytes;
	}

	public int getHttpCode()
	{
		return _httpCode;
	}
}
