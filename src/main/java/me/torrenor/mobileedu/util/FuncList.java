/*
 * Runs filter, map, iterate and reduce steps over a list through RxJava function interfaces. The
 * from factories turn a null array or list into an empty one, so the wrapped list is never null.
 * filter replaces the wrapped list and returns the same object, map builds a new wrapper, and
 * getResult hands back the current list.
 */
package me.torrenor.mobileedu.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class FuncList<T> {
    private List<T> datas;

    public static <T> FuncList<T> from(T[] list) {
        if (list == null) {
            return from(new ArrayList<T>());
        }

        // Arrays.asList is backed by the array, and filter later swaps in a fresh ArrayList.
        return from(Arrays.asList(list));
    }

    public static <T> FuncList<T> from(List<T> list) {
        if (list == null) {
            return new FuncList<>(new ArrayList<>());
        }

        return new FuncList<>(list);
    }

    private FuncList(List<T> datas) {
        this.datas = datas;
    }

    public FuncList<T> filter(Func1<T, Boolean> filter) {
        List<T> ret = new ArrayList<>();

        if (datas == null) {
            datas = ret;
            return this;
        }

        for (T t : datas) {
            if (filter.call(t)) {
                ret.add(t);
            }
        }

        datas = ret;
        return this;
    }

    public <E> FuncList<E> map(Func1<T, E> map) {
        List<E> ret = new ArrayList<>();

        if (datas == null) {
            return  new FuncList<>(ret);
        }

        for (T t : datas) {
            ret.add(map.call(t));
        }

        return  new FuncList<>(ret);
    }

    public void iterate(Action1<T> func) {
        if (datas == null) {
            return ;
        }

        for (int i = 0; i < datas.size(); i++) {
            func.call(datas.get(i));
        }
    }

    /**
     * The accumulator starts as null: summing [1, 2, 3] with (t, acc) -> acc == null ? t : acc + t
     * gives 1, then 3, then 6. An empty list returns null.
     */
    public <E> E reduce(Func2<T, E, E> reduce) {
        E ret = null;

        for (T t : datas) {
            ret = reduce.call(t, ret);
        }

        return ret;
    }

    public List<T> getResult() {
        return datas;
    }
}
