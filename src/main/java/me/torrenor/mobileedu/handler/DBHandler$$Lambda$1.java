/*
 * Callable that captures a DBHandler, two lists and a boolean, and on call() passes them to the
 * handler's _lambda$batchAddDuduMessages$32 method. The batch work can then be handed to anything
 * that runs Callables. lambdaFactory$ is the public way to build one.
 */
package me.torrenor.mobileedu.handler;

import java.util.List;
import java.util.concurrent.Callable;

final class DBHandler$$Lambda$1 implements Callable {
    private final DBHandler arg$1;
    private final List arg$2;
    private final List arg$3;
    private final boolean arg$4;

    private DBHandler$$Lambda$1(DBHandler handler, List list, List otherList, boolean flag) {
        this.arg$1 = handler;
        this.arg$2 = list;
        this.arg$3 = otherList;
        this.arg$4 = flag;
    }

    private static Callable get$Lambda(DBHandler handler, List list, List otherList, boolean flag) {
        return new DBHandler$$Lambda$1(handler, list, otherList, flag);
    }

    public static Callable lambdaFactory$(DBHandler handler, List list, List otherList, boolean flag) {
        return new DBHandler$$Lambda$1(handler, list, otherList, flag);
    }

    @Override
    public Object call() {
        try {
            return this.arg$1._lambda$batchAddDuduMessages$32(this.arg$2, this.arg$3, this.arg$4);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception leaves call() unwrapped and
        // undeclared. The RuntimeException return type only lets callers write "throw
        // rethrow$(...)".
        throw (T) thrown;
    }
}
