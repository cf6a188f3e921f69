package com.valraria.client.tools.rpc;

import java.io.Serializable;

/**
 * A piece of work the client serializes and sends to the server, which runs it with execute() and
 * sends back the result. Subclasses capture what they need in serializable fields and do the
 * work in executeImpl().
 */
public abstract class RPCAction implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _name;

    public RPCAction(String name) {
        _name = name;
    }

    /**
     * The full description of the call, e.g. "finishScanning/12/3/jdoe", used in logs.
     */
    public String getName() {
        return _name;
    }

    /**
     * The leading word of the name ("finishScanning" for "finishScanning/12/3/jdoe",
     * "selectAll" for "selectAll(Stage)"), safe to put in a url path; the class name when the
     * name starts with no word (anonymous actions have no simple name, so the full one is used).
     */
    public String getShortName() {
        // Counts the leading letters and digits. For "finishScanning/12/3/jdoe" it stops at the
        // '/' at index 14, giving "finishScanning". A null name, or one that starts with '/' or
        // '(', gives end 0.
        int end = 0;
        while( _name != null && end < _name.length() && Character.isLetterOrDigit(_name.charAt(end)) ) {
            end++;
        }
        return end > 0 ? _name.substring(0, end) : getClass().getName();
    }

    /**
     * Whether the request and its response are gzipped on the wire. Results such as bean lists
     * can be large, so every action is gzipped unless a subclass says otherwise.
     */
    public boolean isGzippedPayload() {
        return true;
    }

    /**
     * The server calls this entry point; subclasses supply the work in executeImpl.
     */
    public Object execute() {
        return executeImpl();
    }

    protected abstract Object executeImpl();
}
