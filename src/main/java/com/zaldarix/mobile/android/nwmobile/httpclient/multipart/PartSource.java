package com.zaldarix.mobile.android.nwmobile.httpclient.multipart;

import java.io.IOException;
import java.io.InputStream;

/** Simple interface used to retrieve part data. */
public interface PartSource {
    
    /**
     * Gets the length of the source.
     *
     * @return The length. 
     */
    public long getLength();

    /** 
     * Gets the name of the file. 
     * @return The filename.
     */
    public String getFileName();

    /**
     * Gets a new InputStream for reading this source.
     *
     * @return InputStream A new InputStream.
     * @throws IOException If an IO problem occurs.
     */
    public InputStream createInputStream() throws IOException;
}
