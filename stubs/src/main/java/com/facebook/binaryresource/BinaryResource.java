// Stand-in for Fresco's com.facebook.binaryresource.BinaryResource (small working replacement of
// Fresco).
package com.facebook.binaryresource;

import java.io.IOException;
import java.io.InputStream;

public interface BinaryResource {

    InputStream openStream() throws IOException;

    long size();
}
