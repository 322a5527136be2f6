package me.torrenor.mobileedu.util;

import me.torrenor.mobileedu.util.interfaces.ISequenceGenerator;

import org.androidannotations.annotations.EBean;

/**
 * Local message ids: the current time in ms, raised past the last id given so that two calls in
 * the same ms still get different, increasing ids.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SequenceGenerator implements ISequenceGenerator {

    private long lastSequence;

    @Override
    public synchronized long getSequence() {
        long now = System.currentTimeMillis();
        lastSequence = now > lastSequence ? now : lastSequence + 1;
        return lastSequence;
    }
}
