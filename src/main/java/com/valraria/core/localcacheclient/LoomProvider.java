/*
 * Sends WebDAV-style GET, HEAD, MKCOL and PUT requests to a remote store rooted at the configured
 * base URL, using an HttpClient that must be supplied through setClient before any request. Each
 * execute method passes its method object to executeRequest, which resolves the URL, adds either a
 * session header or Basic credentials, runs the call and returns the body. The caller then judges
 * the status code still held on the method object and turns an unexpected one into an
 * HttpResponseException.
 */
package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.client.GetImageResult;

import java.net.MalformedURLException;
import java.net.URI;

import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.net.UrlX;
import net.model3.servlet.HttpResponseException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.BasicScheme;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PutMethod;

public abstract class LoomProvider
{
    static final Logger logger = LoggerHelper.getLogger();

    LoomConfig _config;
    HttpClient _client;
    UsernamePasswordCredentials _credentials;
    UrlX _baseUrl;
    byte[] _empty = null;

    /**
     * Builds the base URL and credentials once; the HTTP client is not set here, so getClient
     * throws until setClient is called.
     */
    public LoomProvider(LoomConfig config)
    {
	_config = config;
	_baseUrl = new UrlX(config.getBaseUrl());
	_credentials = new UsernamePasswordCredentials(config.getUsername(), config.getPassword());
    }

    /**
     * Creates each level of a slash-separated path under the base URL in turn: for "a/b" it checks
     * "a/" and then "a/b/" with HEAD, and sends MKCOL only for a level that answers 404, so
     * parents exist before children. Any other status throws and stops the walk.
     */
    public void makeDirectories(String path)
    {
	String[] dirs = path.split("/");
	String thisDir = "";
	for (String dir : dirs)
	{
	    thisDir += dir + "/";
	    UrlX thisUrl = new UrlX(getBaseUrl(), thisDir);
	    if (!executeHead(thisUrl))
	    {
		executeMkcol(thisUrl);
	    }
	}
    }

    /**
     * Returns 200 with the body; 404 and 440 are logged and returned with the _empty body, which
     * starts as null, so the caller tests the code; every other status throws.
     */
    public GetImageResult executeGet(UrlX url)
    {
	GetMethod method = new GetMethod();
	byte[] responseBody = executeRequest(method, url);

	if (method.getStatusCode() == 200)
	{
	    return new GetImageResult(200, responseBody);
	}

	if (method.getStatusCode() == 404 || method.getStatusCode() == 440)
	{
	    logResponseWarning(method, url, responseBody);
	    return new GetImageResult(method.getStatusCode(), _empty);
	}

	throw createHttpResponseException(method, url, responseBody);
    }

    /**
     * Reports existence: true on 200, false on 404, and throws on any other status.
     */
    public boolean executeHead(final UrlX url)
    {
	HeadMethod method = new HeadMethod();
	byte[] responseBody = executeRequest(method, url);

	if (method.getStatusCode() == 200)
	{
	    return true;
	}

	if (method.getStatusCode() == 404)
	{
	    logResponseWarning(method, url, responseBody);
	    return false;
	}

	throw createHttpResponseException(method, url, responseBody);
    }

    public void executeMkcol(final UrlX url)
    {
	// TODO : see if there is a better way to do this
	final HttpMethodBase method = new HttpMethodBase()
	{
	    {
		setFollowRedirects(true);
	    }

	    @Override
	    public String getName()
	    {
		return "MKCOL";
	    }
	};

	byte[] responseBody = executeRequest(method, url);

	// Only 201 counts as success, so MKCOL on an existing collection fails; makeDirectories avoids
	// that by checking with HEAD first.
	if (method.getStatusCode() != 201)
	{
	    throw createHttpResponseException(method, url, responseBody);
	}
    }

    public void executePut(UrlX url, byte[] data)
    {
	PutMethod method = new PutMethod();
	method.setRequestEntity(new ByteArrayRequestEntity(data));

	byte[] responseBody = executeRequest(method, url);

	// 200, 201 Created and 204 No Content are accepted; any other status throws.
	if (method.getStatusCode() != 200 && method.getStatusCode() != 201 && method.getStatusCode() != 204)
	{
	    throw createHttpResponseException(method, url, responseBody);
	}
    }

    public static UrlX resolveUrlX(UrlX url) throws MalformedURLException
    {
	URI jdkUrl = UrlX.toURI(url.asUrl());
	return new UrlX(jdkUrl.toURL());
    }

    public byte[] executeRequest(HttpMethodBase method, final UrlX url)
    {
	UrlX fullUrl = url;

	try
	{
	    fullUrl = resolveUrlX(url);

	    // TODO : revisit this. had to put in a hack to avoid httpclient
	    // symbol check
	    // if is contains '%' symbol it thinks it is already utf8 encoded
	    method.setURI(new org.apache.commons.httpclient.URI(fullUrl.toString(), true));

	    // A non-blank auth token wins and is sent as X-SESS; otherwise a Basic Authorization
	    // header is built from the configured username and password on every request.
	    if (StringX.isBlank(_config.getAuthToken()))
	    {
		String creds = BasicScheme.authenticate(_credentials, "UTF-8");
		method.addRequestHeader("Authorization", creds);
	    }
	    else
	    {
		method.addRequestHeader("X-SESS", _config.getAuthToken());
	    }

	    logger.debug("Executing remote request {} {}", method.getName(), fullUrl);
	    getClient().executeMethod(method);
	    // The body is read here, before finally releases the connection; status code and text stay
	    // readable on the method object afterwards.
	    return method.getResponseBody();
	}
	catch (Exception ex)
	{
	    throw new RuntimeException(String.format("Exception executing remote action %s %s", method.getName(), fullUrl), ex);
	}
	finally
	{
	    try
	    {
		method.releaseConnection();
	    }
	    catch (Exception ex)
	    {
		logger.error("Swallowed exception while releasing http connection", ex);
	    }
	}
    }

    /**
     * Logs the warning too, and returns rather than throws so callers write throw
     * createHttpResponseException(...); a null body shows as null, and bytes decode with the
     * platform charset.
     */
    public HttpResponseException createHttpResponseException(HttpMethodBase method, UrlX url, byte[] responseBody)
    {
	logResponseWarning(method, url, responseBody);
	String responseAsString = null;
	if (responseBody != null)
	{
	    responseAsString = new String(responseBody);
	}
	String message = String.format("Invalid status code in response to request to %s %s%n%s - %s%n%s", method.getName(), url, method.getStatusCode(),
		method.getStatusText(), responseAsString);
	return new HttpResponseException(message, method.getStatusCode());
    }

    public void logResponseWarning(HttpMethodBase method, UrlX url, byte[] responseBody)
    {
	String responseAsString = null;
	if (responseBody != null)
	{
	    responseAsString = new String(responseBody);
	}
	logger.warn("method {} to {} response {}", method.getName(), url, responseAsString);
    }

    public HttpClient getClient()
    {
	if (_client == null)
	{
	    throw new RuntimeException("_client has not been set");
	}
	return _client;
    }

    public void setClient(HttpClient client)
    {
	_client = client;
    }

    public UrlX getBaseUrl()
    {
	return _baseUrl;
    }
}
