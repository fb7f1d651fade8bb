// Stand-in for the sign-in SDK's lazy holder: create() runs once, on the first get().
package com.tencent.msdk;

public abstract class Singleton<T> {
    private T instance;

    protected abstract T create();

    public final synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
