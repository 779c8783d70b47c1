/*
 * Every thread it makes carries the same name; daemon status and priority come from the creating
 * thread, as Thread's constructor sets them.
 */
package threads;

import java.util.concurrent.ThreadFactory;

// Names every thread it makes, so the thread shows what it works for.
public final class LabeledThreadFactory implements ThreadFactory {
    public final String name;

    public LabeledThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
