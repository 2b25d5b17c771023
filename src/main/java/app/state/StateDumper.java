package app.state;

import androidx.lifecycle.h_2;
import androidx.lifecycle.u_2;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class StateDumper {
    /**
     * Creates the implementation for an owner that implements both {@link h_2} and {@link u_2}.
     */
    public static <T extends h_2 & u_2>
    StateDumper of(T t) {
        // The one argument serves both as the h_2 and u_2 owner and as the source of h(), so
        // callers pass a single object.
        return new StateDumperImpl(t, t.h());
    }

    @Deprecated
    public abstract void dump(String prefix,
                              FileDescriptor fd,
                              PrintWriter writer,
                              String[] args);
}
