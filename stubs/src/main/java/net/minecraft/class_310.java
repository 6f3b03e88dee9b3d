// Stand-in for Minecraft's MinecraftClient: the open screen, the connection, your player and the
// tasks handed to execute from other threads, which the stand-in host runs on its own thread.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();

    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1071 skinProvider = new class_1071();
    private final class_5599 entityModels = new class_5599();
    private final class_1144 soundManager = new class_1144();
    private class_642 serverInfo;
    private class_634 networkHandler;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Opens a screen, which builds its widgets for the window's size; null returns to the game. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }

    public class_642 method_1558() {
        return serverInfo;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_1071 method_1582() {
        return skinProvider;
    }

    public class_5599 method_31974() {
        return entityModels;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /** Runs at once on the game's thread; from another thread, waits for runTasks. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Enters a world, on a server (null when none) over a connection, or leaves it with all null. */
    public void connect(class_642 server, class_634 handler, class_638 world, class_746 player) {
        serverInfo = server;
        networkHandler = handler;
        field_1687 = world;
        field_1724 = player;
    }
}
