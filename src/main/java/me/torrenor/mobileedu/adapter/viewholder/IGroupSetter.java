/*
 * Declares a single setter for handing a DuduGroup to an implementer.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import me.torrenor.mobileedu.database.entity.DuduGroup;

public interface IGroupSetter {
    void setGroup(DuduGroup group);
}
