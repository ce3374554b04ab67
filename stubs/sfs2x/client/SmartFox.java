/*
 * Requests go straight to the in-process server's connection, and every answer, including the
 * failed-connect event, is queued through post onto the one daemon event thread.
 */
package sfs2x.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.smartfoxserver.v2.exceptions.SFSException;

import gameserver.GameServer;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/**
 * Stands in for the SmartFox 2X Java client (sfs2x.client.SmartFox, not served): the members the
 * game core calls. It talks to the in-process gameserver.GameServer at the configured loopback
 * host and port instead of a socket. Every answer reaches the listeners of its type on this
 * client's own background thread, in the order the server gave them.
 */
public class SmartFox {

    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService eventThread;
    private volatile GameServer.Connection connection;

    public SmartFox(boolean debug) {
        eventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "SFSEvents");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Ignored in this stub, unlike the real client, which uses it to allow falling back to the
     * BlueBox HTTP tunnel when the socket cannot connect.
     */
    public void setUseBlueBox(boolean useBlueBox) {
    }

    /**
     * Ignored here, as is the constructor's debug flag; the real client turns on its debug logging
     * with it.
     */
    public void setDebug(boolean debug) {
    }

    /**
     * Connects on the event thread, so the connection is set before its first answer is
     * dispatched.
     */
    public void connect(final ConfigData config) {
        eventThread.execute(new Runnable() {
            @Override
            public void run() {
                connection = GameServer.connect(config.getHost(), config.getPort(), config.getZone(),
                        new GameServer.Client() {
                            @Override
                            public void answer(String type, Map<String, Object> arguments) {
                                post(type, arguments);
                            }
                        });
                if (connection == null) {
                    Map<String, Object> arguments = new HashMap<>();
                    arguments.put("success", false);
                    arguments.put("errorMessage", "No game server at " + config.getHost() + ":"
                            + config.getPort());
                    post(SFSEvent.CONNECTION, arguments);
                }
            }
        });
    }

    public boolean isConnected() {
        GameServer.Connection current = connection;
        return current != null && current.isOpen();
    }

    public void disconnect() {
        GameServer.Connection current = connection;
        connection = null;
        if (current != null) {
            current.close();
        }
    }

    public void send(IRequest request) {
        GameServer.Connection current = connection;
        if (current == null || !current.isOpen()) {
            return;
        }
        if (request instanceof LoginRequest) {
            LoginRequest login = (LoginRequest) request;
            current.login(login.getUserName(), login.getPassword());
        } else if (request instanceof ExtensionRequest) {
            ExtensionRequest extension = (ExtensionRequest) request;
            current.extension(extension.getExtCmd(), extension.getParams());
        }
    }

    public void addEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    private void post(final String type, final Map<String, Object> arguments) {
        eventThread.execute(new Runnable() {
            @Override
            public void run() {
                List<IEventListener> list = listeners.get(type);
                if (list == null) {
                    return;
                }
                for (IEventListener listener : list) {
                    try {
                        listener.dispatch(new SFSEvent(type, arguments));
                    } catch (SFSException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
