/*
 * Server endpoint for remote actions: it reads a serialized RPCAction from the POST body, runs it,
 * and writes back the serialized result. It compresses the reply whenever the request header said
 * the request was gzipped. A failing action does not produce an HTTP error; its exception is made
 * serializable and sent as the body, which RPCClient.execute turns into an RPCException. A
 * persistence session left open by a successful action is committed, and the finally block closes
 * any session still open and pops the log context.
 */
package com.valraria.scanning.rpc;

import com.valraria.client.tools.rpc.RPCAction;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Session;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.model3.lang.StopWatch;
import net.model3.lang.ThrowableX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

import org.apache.log4j.NDC;

@Singleton
public class RPCServlet extends HttpServlet {
	private static final Log logger = LogHelper.getLog();
    private static final long serialVersionUID = -6653607363560507968L;

    private SessionConfiguration _sessionConfiguration;
    @Inject UserContext _userContext;

    /**
     * Cached from the current session the first time it is asked for.
     */
    public SessionConfiguration getSessionConfiguration() {
        if(_sessionConfiguration == null) {
            _sessionConfiguration = CurrentSession.get().getConfig();
        }
        return _sessionConfiguration;
    }


    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        StopWatch sw = new StopWatch();
    	// A missing header parses as false, so replies are uncompressed by default.
    	boolean isGzipped = Boolean.valueOf(req.getHeader(RPCClient.HEADER_GZIPPED));

        try{
            byte[] data;
            RPCAction action = null;

            try{
                Session session;
                // Stays empty when no authenticator is set; it is only used to tag log lines.
                String user = "";
                if ( _userContext.getAuthenticator() != null ) {
                    user = _userContext.getAuthenticator().getUserLogin();
                }
                action = RPCClient.deserializeRPCAction(req.getInputStream(), isGzipped);
                // Tags every log line for this request with the action name and user until the pop
                // in finally.
                NDC.push("RPC=" + action.getName() + " user=" + user);
                Object result = action.execute();
                data = RPCClient.serializeObject(result, isGzipped);
                session = CurrentSession.get(false);
                // Commits only when the action left a session open.
                if ( session != null ) {
                    session.commit();
                    session.close();
                }
            } catch (Exception e) {
                //This could be for any reason.  It could be a persistence problem, or it could simply be a bug in the rpc service
                //we record the exception and serialize it back to the client
                //TODO we should do something with these errors (like track issues and log them/send email)
                data = RPCClient.serializeObject(ThrowableX.makeSafelySerializableException(e), isGzipped);
                // Stays empty when deserialization failed before action was assigned.
                String actionName = "";

                if(action != null && action.getName() != null) {
                    actionName = action.getName();
                }

                logger.warn("execution completed with an exception for RPCAction={}", actionName, e);
            }

            // The header must be set before the body is written, and it matches the encoding
            // chosen from the request.
            if(isGzipped) {
                resp.setHeader(RPCClient.HEADER_GZIPPED, String.valueOf(true));
            }
            
            resp.getOutputStream().write(data);
        } finally {
            logger.debug("request completed in {}", sw.stop());
            // Closes any session still open, such as one left by an action that threw before the
            // commit.
            Session session = CurrentSession.get(false);
            if ( session != null ) {
                session.close();
            }
            NDC.pop();
        }
    }
}
