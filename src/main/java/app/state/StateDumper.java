package app.state;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class StateDumper {
    /**
     * Creates the implementation for an owner that implements both {@link LifecycleOwner} and {@link ViewModelStoreOwner}.
     */
    public static <T extends LifecycleOwner & ViewModelStoreOwner>
    StateDumper of(T t) {
        // The one argument serves both as the LifecycleOwner and ViewModelStoreOwner and as the
        // source of getViewModelStore(), so callers pass a single object.
        return new StateDumperImpl(t, t.getViewModelStore());
    }

    @Deprecated
    public abstract void dump(String prefix,
                              FileDescriptor fd,
                              PrintWriter writer,
                              String[] args);
}
