/*
 * Declares adding a DuduMessage for file sending, removing a file block by its md5, and uploading
 * one block of bytes with its size, a temp id and a room id.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IFileSendManager {
    void addMessage(DuduMessage duduMessage);

    void removeFileBlock(String md5);

    void uploadFileBlock(String tempId, byte[] fileData, int size, boolean executeOfflineTasks, int roomId);
}
