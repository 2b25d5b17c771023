/*
 * Checks that postToMainThread, called from a background thread, runs its task on the thread of
 * the main looper. The poster thread is joined first, so the task is already queued when the
 * looper is idled.
 */
package arch.executor;

import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DefaultTaskExecutorTest {
    @Test
    public void postToMainThreadRunsTheTaskOnTheMainLooper() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        Thread poster = new Thread(() -> new DefaultTaskExecutor().postToMainThread(() -> ranOn.set(Thread.currentThread())));
        poster.start();
        poster.join();
        // Robolectric's main looper runs queued work only when it is idled, so without this step
        // ranOn would still be null.
        ShadowLooper.idleMainLooper();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }
}
