/*
 * Client side of remote action calls: an RPCAction is serialized with the BeanProps object stream,
 * optionally gzipped, and POSTed to <root>rpc/<short name>?sess=<session id>. The reply is
 * deserialized back into a result. execute() validates client status, delegates to postWithRetry,
 * and turns a returned Exception object into an RPCException. postWithRetry retries only on
 * ServerUnavailableException, passes NotAuthorizedException through and wraps anything else. The
 * static helpers are the ones RPCServlet uses, and HEADER_GZIPPED marks compressed bodies in both
 * directions.
 */
package com.valraria.scanning.rpc;

import com.valraria.client.tools.ServerUrlProvider;
import com.valraria.client.tools.SessionIdProvider;
import com.valraria.client.tools.http.ServerUnavailableException;
import com.valraria.client.tools.login.NotAuthorizedException;
import com.valraria.client.tools.rpc.RPCAction;
import com.valraria.client.tools.rpc.RPCClientInterface;
import com.valraria.client.tools.rpc.RPCException;
import com.valraria.client.tools.rpc.RPCStatusChecker;
import com.valraria.core.util.DeployEdgeProperties;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.io.IOHelper;
import net.model3.lang.ByteSize;
import net.model3.lang.StopWatch;
import net.model3.lang.Throughput;
import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.net.UrlX;

import org.apache.commons.httpclient.URI;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.HttpClients;

@Singleton
public class RPCClient implements RPCClientInterface {
    public static final String PARM_SESSION_ID = "sess";
    /**
     * Sent as true on gzipped requests and read back from replies; RPCServlet echoes it when it
     * compresses its reply.
     */
    public static final String HEADER_GZIPPED = "X-gzipped";

    private static final Log logger = LogHelper.getLog();

    /**
     * Each thread gets its own HttpClient, created lazily by getClient.
     */
    ThreadLocal<HttpClient> _client = new ThreadLocal<HttpClient>();
    @Inject ServerUrlProvider _ServerUrlProvider;
    @Inject SessionIdProvider _sessionIdProvider;
    @Inject RPCStatusChecker _rpcStatusChecker;
    @Inject DeployEdgeProperties _deployedgeProperties;

    /**
     * Appends rpc directly to the root URL text; postWithRetry then adds /<shortName>.
     */
    public String getServerUrl() {
        return _ServerUrlProvider.get().getRootUrl() + "rpc";
    }

    public String getSessionId() {
        return _sessionIdProvider.get();
    }

    HttpClient getClient() {
        if(_client.get() == null) {
            _client.set(HttpClients.createDefault());
        }
        return _client.get();
    }

    /**
     * Connect timeout is fixed at 30000 ms, while the socket timeout comes from deployment
     * properties; a new config is built for every request.
     */
    public RequestConfig getHttpRequestConfig() {
        return RequestConfig.custom().setConnectTimeout(30 * 1000).setSocketTimeout(_deployedgeProperties.getHttpSocketTimeout()).build();
    }

    @Override
    public <T> T execute(RPCAction action) throws RPCException {
        _rpcStatusChecker.validateClientStatus();

        Object result = null;

        try {
            // Starting at 5 gives up to six attempts (retriesLeft 5, 4, 3, 2, 1, 0); a
            // ServerUnavailableException on the last one is rethrown.
            result = postWithRetry(action, 5);
        } catch(Exception e) {
            logger.warn("failure in remote action " + action.getName(), e);
            if(e instanceof ServerUnavailableException) {
                throw (ServerUnavailableException)e;
            } else if(e instanceof NotAuthorizedException) {
                throw (NotAuthorizedException)e;
            } else {
                throw new RuntimeException("Exception while executing remote action " + action.getClass().getName() + " at " + getServerUrl(), e);
            }
        }


        // A failed server-side action comes back as a serialized exception object, not as an HTTP
        // error. The extra warning with new Exception() records the local call site.
        if(result instanceof Exception) {
            logger.warn("failure in remote action " + action.getName(), result);
            logger.warn("stack trace for previous exception " + action.getName(), new Exception());
            throw new RPCException("Exception while executing remote action " + action.getClass().getName() + " at " + getServerUrl(), (Exception)result);
        }

        logger.debug("successful remote action " + action.getName());
        return (T) result;
    }

    /**
     * Retries by recursion with no pause between attempts. Each attempt rebuilds the URL and reads
     * the session id again, so changes to either take effect on the next attempt.
     */
    public <T> T  postWithRetry(RPCAction action, int retriesLeft) {
        Object result = null;
        try {
            StopWatch sw = new StopWatch();
            logger.debug("executing remote action {}, retriesLeft {}", action.getName(), retriesLeft);
            String actionUrl = getServerUrl() + "/" + action.getShortName() + "?" + PARM_SESSION_ID + "=" + getSessionId();
            URI uri = new URI(actionUrl, true);
            HttpPost httppost = new HttpPost(uri.toString());

            byte[] bytes = serializeRPCAction(action);

            if(action.isGzippedPayload()) {
                // The header tells RPCServlet to wrap its input in a GZIPInputStream before
                // reading the action.
                httppost.addHeader(HEADER_GZIPPED, String.valueOf(true));
                bytes = IOHelper.gzip(bytes);
            }

            httppost.setEntity(new ByteArrayEntity(bytes));
            httppost.setConfig(getHttpRequestConfig());
            HttpResponse response = getClient().execute(httppost);
            int status = response.getStatusLine().getStatusCode();
            Boolean isGzipped = false;

            Header gzHeader = response.getFirstHeader(HEADER_GZIPPED);

            if(gzHeader != null) {
                isGzipped = Boolean.valueOf(gzHeader.getValue());
            }

            // The whole body is read before status processing so the status checker can inspect
            // it.
            byte[] data = IOHelper.readFully(response.getEntity().getContent());

            // Measured before gunzip, so the logged size and throughput reflect bytes on the wire.
            ByteSize byteSize = new ByteSize(data.length);

            if(isGzipped) {
                data = IOHelper.gunzip(data);
            }            

            TimeDuration duration = sw.stop();
            Throughput throughput = new Throughput(byteSize, duration);
            logger.debug("remote action {}, completed in {} - {} - {}", action.getName(), duration, byteSize,  throughput);

            // The checker may throw to reject the reply before it is deserialized; whatever it
            // throws goes through the retry handling below.
            _rpcStatusChecker.processHttpStatus(status, data);
            result = deserializeResponse(data);
            // Flattened replies are rebuilt into entities using the configuration of the current
            // persistence session.
            if ( result instanceof FlattenedBeanPropsObject ) {
                FlattenedBeanPropsObject flat = (FlattenedBeanPropsObject)result;
                result = flat.getEntity(CurrentSession.get().getConfig());
            }
        } catch(Exception e) {
            //TODO intercept authentication failure and do something useful with it...
            logger.warn("failure in remote action " + action.getName(), e);
            if(e instanceof ServerUnavailableException) {
                if(retriesLeft <= 0) {
                    logger.warn("postWithRetry -- no retries left");
                    throw (ServerUnavailableException)e;
                }
                
                int nextRetry = retriesLeft - 1;
                logger.warn("postWithRetry -- about to retry for the {} time", nextRetry);
                return postWithRetry(action, nextRetry);
            }
            else if(e instanceof NotAuthorizedException) {
                throw (NotAuthorizedException)e;
            } else {
                throw new RuntimeException("Exception while executing remote action " + action.getClass().getName() + " at " + getServerUrl(), e);
            }
        }

        return (T)result;
    }

    public byte[] serializeRPCAction(RPCAction action) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Closing the object stream flushes it into baos before the bytes are taken.
            BeanPropsObjectOutputStream out = new BeanPropsObjectOutputStream(baos);
            out.writeObject(action);
            out.close();
            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> T deserializeResponse(byte[] data) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            BeanPropsObjectInputStream in = new BeanPropsObjectInputStream(bis);
            Object result = in.readObject();
            in.close();
            bis.close();
            return (T)result;
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes a request on the server side; the passed stream is left open for the caller.
     */
    public static RPCAction deserializeRPCAction(InputStream is, boolean isGzipped) {
        try {
            if(isGzipped) {
                is = new GZIPInputStream(is);
            }
            BeanPropsObjectInputStream in = new BeanPropsObjectInputStream(is);
            return (RPCAction)in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compression here comes from a GZIPOutputStream stacked under the object stream. Closing the
     * outer stream writes the gzip trailer before toByteArray is called.
     */
    public static byte[] serializeObject(Object object, boolean isGzipped) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BeanPropsObjectOutputStream out;

            if(isGzipped) {
                out = new BeanPropsObjectOutputStream(new GZIPOutputStream(baos));
            } else {
                out = new BeanPropsObjectOutputStream(baos);
            }

            out.writeObject(object);
            out.close();
            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
