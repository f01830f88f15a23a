package app.scan;

import java.util.List;

import kotlin.collections.p_2;

public abstract class DefaultValues {
    /**
     * Set once, when the class loads, from the values 1, 2 and 3.
     */
    public static final List<Integer> defaultValues;

    public static final List<Integer> getDefaultValues() {
        return defaultValues;
    }

    static {
        List integerList;
        integerList = p_2.m(new Integer[]{1, 2, 3});
        defaultValues = integerList;
    }
}
