package com.zego.queue.stub;

import com.zego.queue.CustomerDelegate;
import com.zego.queue.Queue;
import com.zego.queue.QueueDelegate;
import com.zego.queue.StaffDelegate;
import com.zego.queue.UserType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Stand-in for the device behind the native zegoqueue library: sends each call as an Object[] of
 * its name and arguments to the QueueServer at the system property queue.server (host:port,
 * default localhost:9100), and calls the delegates back for the server's events.
 */
public final class QueueClient extends Queue {

    private static final Class<?>[] DELEGATE_TYPES = {QueueDelegate.class, StaffDelegate.class, CustomerDelegate.class};

    private volatile QueueDelegate mQueueDelegate;
    private volatile StaffDelegate mStaffDelegate;
    private volatile CustomerDelegate mCustomerDelegate;

    /** The link to the server; null before start and after stop. */
    private volatile Socket mSocket;
    private ObjectOutputStream mOut;

    @Override public void setQueueDelegate(QueueDelegate d) {
        mQueueDelegate = d;
    }

    @Override public void setStaffDelegate(StaffDelegate d) {
        mStaffDelegate = d;
    }

    @Override public void setCustomerDelegate(CustomerDelegate d) {
        mCustomerDelegate = d;
    }

    /**
     * Connects and sends the user type.
     *
     * @return 0, or 1 when no server answers
     */
    @Override public synchronized int start(UserType t) {
        String[] server = System.getProperty("queue.server", "localhost:9100").split(":");
        final Socket socket;
        try {
            socket = new Socket(server[0], Integer.parseInt(server[1]));
            mOut = new ObjectOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            return 1;
        }
        mSocket = socket;
        send("start", t);
        new Thread(() -> read(socket)).start();
        if (mQueueDelegate != null) {
            mQueueDelegate.onConnectState(0, 1);
        }
        return 0;
    }

    /**
     * Tells the server and closes the link.
     *
     * @return 0, or 1 when not started
     */
    @Override public synchronized int stop() {
        Socket socket = mSocket;
        if (socket == null) {
            return 1;
        }
        send("stop");
        mSocket = null;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        return 0;
    }

    @Override public void getQueueList() {
        send("getQueueList");
    }

    @Override public void getQueueExtraInfo(String queueId) {
        send("getQueueExtraInfo", queueId);
    }

    @Override public void getQueueingCustomerInfo(String queueId, ArrayList<String> customerIds) {
        send("getQueueingCustomerInfo", queueId, customerIds);
    }

    @Override public void userLogin(String token) {
        send("userLogin", token);
    }

    @Override public void setCustomerExtraInfo(String info) {
        send("setCustomerExtraInfo", info);
    }

    @Override public void userLogout() {
        send("userLogout");
    }

    @Override public void staffEnter(String queueId, String queueName, String queueType, String roomId) {
        send("staffEnter", queueId, queueName, queueType, roomId);
    }

    @Override public void staffQuit() {
        send("staffQuit");
    }

    @Override public void staffCatch() {
        send("staffCatch");
    }

    @Override public void staffReset() {
        send("staffReset");
    }

    @Override public void customerEnter(String queueId, String extraInfo, int vipInfo) {
        send("customerEnter", queueId, extraInfo, vipInfo);
    }

    @Override public void customerAcceptService(boolean accept) {
        send("customerAcceptService", accept);
    }

    @Override public void customerQuit() {
        send("customerQuit");
    }

    /**
     * Sends one call; a call made while no server is connected is dropped.
     */
    private synchronized void send(Object... message) {
        if (mSocket != null) {
            QueueServer.write(mOut, message);
        }
    }

    /**
     * Calls back each event of the server; a link that drops without stop is onConnectState(1, 0).
     */
    private void read(Socket socket) {
        try {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                Object[] event = (Object[]) in.readObject();
                try {
                    dispatch(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            if (socket == mSocket) {
                mSocket = null;
                if (mQueueDelegate != null) {
                    mQueueDelegate.onConnectState(1, 0);
                }
            }
        }
    }

    /** Calls the delegate method named by event[0] with the event's values as its arguments. */
    private void dispatch(Object[] event) throws Exception {
        Object[] delegates = {mQueueDelegate, mStaffDelegate, mCustomerDelegate};
        for (int i = 0; i < delegates.length; i++) {
            for (Method method : DELEGATE_TYPES[i].getDeclaredMethods()) {
                if (delegates[i] != null && method.getName().equals(event[0])) {
                    method.invoke(delegates[i], arguments(method.getGenericParameterTypes(), event, 1));
                }
            }
        }
    }

    /**
     * Turns wire values, from values[from] on, into arguments of the given types; values missing
     * at the end, as after an error code, are null, 0 or false.
     */
    private static Object[] arguments(Type[] types, Object[] values, int from) throws Exception {
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            arguments[i] = from + i < values.length ? value(types[i], values[from + i])
                    : types[i] == int.class ? (Object) 0 : types[i] == boolean.class ? false : null;
        }
        return arguments;
    }

    /**
     * A model travels as the Object[] of its public constructor's arguments, and a list of models
     * as an ArrayList of those; anything else is the value itself.
     */
    private static Object value(Type type, Object value) throws Exception {
        if (value instanceof ArrayList && type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (ArrayList<?>) value) {
                list.add(value(element, item));
            }
            return list;
        }
        if (value instanceof Object[]) {
            Constructor<?> constructor = ((Class<?>) type).getConstructors()[0];
            return constructor.newInstance(arguments(constructor.getGenericParameterTypes(), (Object[]) value, 0));
        }
        return value;
    }
}
