/*
 * Fetches and uploads page images through an upstream server's local cache service over HTTP POST.
 * Each operation builds an action path, and executeRemotely resolves the upstream root URL and
 * adds the session as the sess query parameter. A callback then fills the request and reads the
 * response, and the connection is always released afterwards. A non-2xx status surfaces as
 * HttpResponseException, which getImageData turns into a result carrying that status; other
 * failures become RuntimeException.
 */
package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.rpc.UpStreamServerUrlProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.io.IOHelper;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.net.UrlX;
import net.model3.servlet.HttpResponseException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

@Singleton
public class HttpImageProvider implements RemoteImageProvider {

    private static final Logger logger = LoggerHelper.getLogger();

    final HttpClient _client;

    @Inject
    UpStreamServerUrlProvider _urlProvider;

    @Inject
    private HttpImageProvider() {
        MultiThreadedHttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
        // A multi-threaded connection manager lets this singleton's single client serve concurrent
        // requests.
        _client = new HttpClient( httpConnectionManager );
    }


    @Override
    public GetImageResult getImageData( String sessionId,
                                        long batchId,
                                        long scanId,
                                        int pageNumber ) {

        GetImageResult result;
        try {

            result = executeRemotely( sessionId, "getImageData/" + batchId + "/" + scanId + "/" + pageNumber, new HttpResponseCallback() {

                @Override
                public Object processResponse( PostMethod post ) throws Exception {
                    // Only 200 carries a body; other 2xx codes pass executeRemotely and give a
                    // result with that status and ImageProvider._empty, which is null.
                    if( post.getStatusCode() == 200 ) {
                        return new GetImageResult( 200, IOHelper.readFully( post.getResponseBodyAsStream() ) );
                    } else {
                        return new GetImageResult( post.getStatusCode(), ImageProvider._empty );
                    }
                }

            } );

        } catch( HttpResponseException ex ) {
            // Non-2xx answers arrive as this exception and become a result with that status and
            // null data; network and other errors still propagate as RuntimeException.
            result = new GetImageResult( ex.getResponseStatusCode(), ImageProvider._empty );
        }

        return result;
    }

    @Override
    public boolean imageDataExists( String sessionId,
                                    long batchId,
                                    long scanId,
                                    int pageNumber ) {
        // Always reports the image as present; a missing image only shows up when it is fetched.
        return true;
    }


    @Override
    public void uploadImageData( String sessionId,
                                 long batchId,
                                 long scanId,
                                 int pageNumber,
                                 final byte[] imageData ) {

        // Only the request body is set; processResponse keeps its default, so after the status
        // check the response is ignored.
        executeRemotely( sessionId, "uploadImageData/" + batchId + "/" + scanId + "/" + pageNumber, new HttpResponseCallback() {

            @Override
            void prepareRequest( PostMethod post ) throws Exception {
                post.setRequestEntity( new ByteArrayRequestEntity( imageData ) );
            }

        } );
    }


    /**
     * Both hooks default to doing nothing, so each caller overrides only the side it needs.
     */
    abstract class HttpResponseCallback
    {

        void prepareRequest( PostMethod post ) throws Exception {
        }


        Object processResponse( PostMethod post ) throws Exception {
            return null;
        }
    }


    <T> T executeRemotely( final String sessionId,
                           final String action,
                           HttpResponseCallback callback ) {

        if( _urlProvider.get() == null )
            throw new RuntimeException( "no upstream url provided" );

        return executeRemotelyAttempt( _urlProvider.get().getRootUrl(), sessionId, action, callback );
    }

    <T> T executeRemotelyAttempt( final UrlX baseUrl,
                                  final String sessionId,
                                  final String action,
                                  HttpResponseCallback callback ) {
        // For example, the action getImageData/7/42/3 with session abc becomes the root URL plus
        // /localCacheService/getImageData/7/42/3?sess=abc; URI receives the string as already
        // escaped, and the session id is not encoded here.
        UrlX actionUrl = new UrlX( baseUrl, "/localCacheService/" + action + "?sess=" + sessionId );
        PostMethod post = new PostMethod();
        try {

            post.setURI( new URI( actionUrl.toString(), true ) );

            logger.debug( "executing remote request {}", actionUrl );

            callback.prepareRequest( post );

            int statusCode = _client.executeMethod( post );

            // The error body is read before throwing so that its text goes into the exception
            // message.
            if( !(statusCode >= 200 && statusCode <= 299) ) {
                byte[] responseBytes = IOHelper.readFully( post.getResponseBodyAsStream() );
                throw new HttpResponseException( "invalid status code " + statusCode + " in response to request to " + actionUrl + "\n"
                 + post.getStatusCode() + " - " + post.getStatusText() + "\n" + new String( responseBytes ), statusCode );
            }

            return (T) callback.processResponse( post );

        } catch( HttpResponseException ex ) {
            // Rethrown unchanged so the generic handler below does not wrap it, and callers can
            // still read its status code.
            throw ex;

        } catch( Exception ex ) {
            logger.warn( "failure in remote action " + actionUrl, ex );
            throw new RuntimeException( "Exception while executing remote action " + actionUrl, ex );

        } finally {
            // Runs on every path so the connection goes back to the manager; a failure here is
            // logged, not thrown, to keep the original outcome.
            if( post != null ) {
                try {
                    post.releaseConnection();
                } catch( Exception ex ) {
                    logger.error( "swallowed exception while releasing http connection", ex );
                }
            }
        }
    }
}
