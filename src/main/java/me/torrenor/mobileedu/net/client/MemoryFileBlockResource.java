package me.torrenor.mobileedu.net.client;

import org.springframework.core.io.ByteArrayResource;

/**
 * One block of a file held in memory, sent as a multipart file part under the given file name.
 */
public class MemoryFileBlockResource extends ByteArrayResource {
    private final String fileName;

    public MemoryFileBlockResource(byte[] data, String fileName) {
        super(data);
        this.fileName = fileName;
    }

    @Override
    public String getFilename() {
        return fileName;
    }
}
