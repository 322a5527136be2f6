package me.torrenor.mobileedu.util.interfaces;

public interface ISequenceGenerator {

    /**
     * A new id on every call, larger than every id given before, also across restarts.
     */
    long getSequence();
}
