/*
 * Declares one method that takes a list of DuduMessages to reorder and returns nothing.
 */
package me.torrenor.mobileedu.actions.interfaces;

import java.util.List;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IMessageUtils {
    void reorderMessages(List<DuduMessage> msgs);
}
