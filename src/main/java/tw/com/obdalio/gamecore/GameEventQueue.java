/*
 * Bounded producer-consumer queue: any thread may push, and a single background thread started by
 * register pulls events one at a time and hands each to the listener. push and pull synchronize on
 * the queue object and wake each other with notifyAll, so producers block while the queue is full
 * and the consumer blocks while it is empty. unregister stops that thread by clearing its run flag
 * and interrupting it.
 */
package tw.com.obdalio.gamecore;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 執行緒遊戲事件佇列
 */
public class GameEventQueue {

    public static final int DEFAULT_CAPACITY = 100;
    /**
     * Maximum number of queued events; push blocks at this size, which is 100 by default.
     */
    private int capacity;
    private Queue<GameEvent> eventQueue;
    private PullHandler pullHandler;
    private GameEventQueueListener queueListener;

    public GameEventQueue() {
        this(DEFAULT_CAPACITY);
    }

    public GameEventQueue(int maximumCapacity) {
        capacity = maximumCapacity;
        eventQueue = new LinkedList<>();
        pullHandler = new PullHandler();
    }

    /**
     * Add a {@link GameEvent}.
     */
    public synchronized void push(GameEvent event) {
        // At capacity the caller waits until pull removes an event and notifies; an interrupt ends
        // the wait and the event is not added.
        while (eventQueue.size() == capacity) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
        eventQueue.add(event);
        notifyAll();
    }

    /**
     * Pull a {@link GameEvent}.
     */
    private synchronized GameEvent pull() {
        // If the wait ends while the queue is still empty, poll returns null and run skips it.
        if (eventQueue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameEvent event = eventQueue.poll();
        // Wakes producers blocked in push on a full queue.
        notifyAll();
        return event;
    }

    public boolean isRegister() {
        return queueListener != null;
    }

    /**
     * Register a {@link GameEventQueueListener}.
     */
    public void register(GameEventQueueListener listener) {
        queueListener = listener;
        // Calling register again while running only swaps the listener, since start returns early
        // when the thread exists.
        pullHandler.start();
    }

    public void unregister() {
        pullHandler.stop();
        queueListener = null;
    }

    public interface GameEventQueueListener {
        /**
         * Called when some threads push a {@link GameEvent}.
         */
        void onPull(GameEvent event);
    }

    private class PullHandler implements Runnable {
        private Thread handler;
        private boolean isRunning;

        public PullHandler() {
            handler = null;
            isRunning = false;
        }

        public void start() {
            if (handler != null) {
                return;
            }
            isRunning = true;
            handler = new Thread(this, GameEventQueue.class.getSimpleName());
            handler.start();
        }

        public void stop() {
            if (handler == null) {
                return;
            }
            isRunning = false;
            // The interrupt wakes the thread out of wait in pull, so it comes back to the loop,
            // sees isRunning false and exits.
            handler.interrupt();
            handler = null;
        }

        @Override
        public void run() {
            while (isRunning) {
                GameEvent event = pull();
                // Read once into a local so an unregister between the check and the call cannot
                // null it.
                GameEventQueueListener listener = queueListener;
                if (event == null || listener == null) {
                    continue;
                }
                listener.onPull(event);
            }
        }
    }
}
