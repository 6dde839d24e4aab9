/*
 * Declares three methods an implementer must provide; no behavior is defined here.
 */
package com.talvidex.radiobox;

public interface ThreadAdapter {

    public void killCurrentThreads();

    public void recycle();

    public boolean hasActiveThreads();

}
