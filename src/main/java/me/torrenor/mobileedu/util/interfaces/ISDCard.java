package me.torrenor.mobileedu.util.interfaces;

public interface ISDCard {

    boolean isSdcardAvaliable();

    /**
     * True when the storage the app writes to has at least size bytes free.
     */
    boolean isAvaiableSpace(long size);
}
