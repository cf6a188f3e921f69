package com.valraria.corp.beanprops;

import java.io.InputStream;

/**
 * Serialized to/read from storage.
 */
public interface StickyObjectsStreamer {

    /**
     * May return null; StickyObjects passes that null on when no streamer is set.
     */
    public abstract InputStream getInputStream();
    
}
