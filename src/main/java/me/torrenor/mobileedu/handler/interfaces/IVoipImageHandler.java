/*
 * Declares reading and writing a VoipImage as a file, and converting a path into a given image,
 * which may throw IOException.
 */
package me.torrenor.mobileedu.handler.interfaces;

import java.io.IOException;

import me.torrenor.voip.VoipImage;

public interface IVoipImageHandler {

    VoipImage readFromFile(String file);

    void convertToImage(String path, VoipImage imgIn) throws IOException;

    void writeToFile(String targetFile, VoipImage imgOut);

}
