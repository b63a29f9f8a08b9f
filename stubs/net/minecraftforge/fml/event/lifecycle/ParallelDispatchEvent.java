// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent, for building and running the addon outside the game.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A setup event whose listeners may defer work to the main thread with {@link #enqueueWork}. */
public class ParallelDispatchEvent extends Event {
    private record Work(Runnable task, CompletableFuture<Void> done) {}

    private final List<Work> queue = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queue.add(new Work(work, done));
        return done;
    }

    /**
     * Host: run the queued work in order (after posting the event), completing each future. A
     * failing task completes its future exceptionally; the rest still run, then the first failure
     * is rethrown (Forge stops loading on it).
     */
    public void runEnqueuedWork() {
        List<Work> work;
        synchronized (this) {
            work = new ArrayList<>(queue);
            queue.clear();
        }
        RuntimeException firstRuntime = null;
        Error firstError = null;
        for (Work w : work) {
            try {
                w.task().run();
                w.done().complete(null);
            } catch (RuntimeException e) {
                w.done().completeExceptionally(e);
                if (firstRuntime == null && firstError == null) firstRuntime = e;
            } catch (Error e) {
                w.done().completeExceptionally(e);
                if (firstRuntime == null && firstError == null) firstError = e;
            }
        }
        if (firstError != null) throw firstError;
        if (firstRuntime != null) throw firstRuntime;
    }
}
