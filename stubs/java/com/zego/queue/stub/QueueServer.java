package com.zego.queue.stub;

import com.zego.queue.UserType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the queue service that joins staff and customer devices, which can't be had here.
 * It keeps its queues in memory and listens on loopback only; one connection is one QueueClient
 * device. Calls and events are Object[] messages, a name and then the values.
 */
public final class QueueServer {

    public static final int ERROR_NOT_LOGGED_IN = 1;
    public static final int ERROR_NO_SUCH_QUEUE = 2;
    public static final int ERROR_WRONG_STATE = 3;

    /**
     * For each call that has a callback, that callback's event on an error, with 0 where the error
     * code goes; object arguments are null and counts 0.
     */
    private static final Map<String, Object[]> FAILURES = new HashMap<>();
    static {
        FAILURES.put("userLogin", new Object[] {"onUserLogin", 0});
        FAILURES.put("getQueueList", new Object[] {"onQueueList", 0, null});
        FAILURES.put("getQueueExtraInfo", new Object[] {"onGetQueueExtraInfo", 0, null});
        FAILURES.put("getQueueingCustomerInfo", new Object[] {"onGetQueueingCustomerInfo", 0, null});
        FAILURES.put("setCustomerExtraInfo", new Object[] {"onSetUserExtraInfo", 0});
        FAILURES.put("staffEnter", new Object[] {"onStaffEnter", 0, 0, 0, 0, 0});
        FAILURES.put("staffQuit", new Object[] {"onStaffQuit", 0});
        FAILURES.put("staffCatch", new Object[] {"onCatchResult", 0, null});
        FAILURES.put("customerEnter", new Object[] {"onCustomerEnter", 0, null});
        FAILURES.put("customerAcceptService", new Object[] {"onCustomerAcceptService", 0});
        FAILURES.put("customerQuit", new Object[] {"onCustomerQuit", 0});
    }

    private static final List<String> STAFF_CALLS = Arrays.asList("staffEnter", "staffQuit", "staffCatch",
            "staffReset", "getQueueExtraInfo", "getQueueingCustomerInfo");
    private static final List<String> CUSTOMER_CALLS = Arrays.asList("setCustomerExtraInfo", "customerEnter",
            "customerQuit", "customerAcceptService");

    /**
     * One queue: its staff in the order they entered and its waiting customers in queue order.
     */
    private static final class Line {
        final String mId, mName, mType;
        final List<Device> mStaff = new ArrayList<>();
        final List<Device> mWaiting = new ArrayList<>();

        Line(String id, String name, String type) {
            mId = id;
            mName = name;
            mType = type;
        }
    }

    /**
     * One connected device and what its user is doing.
     */
    private static final class Device {
        final ObjectOutputStream mOut;
        boolean mStaff;
        /** The logged-in user's id, or null. */
        String mUserId;
        /** The queue the device is in, as staff or as a waiting customer. */
        Line mLine;
        /** Staff: the room given on enter, the customer caught, and whether the service runs. */
        String mRoomId;
        Device mCustomer;
        boolean mServing;
        /** Customer: the stored info, number, vip flag, enqueue time and the staff that caught it. */
        String mExtraInfo;
        long mNumber, mEnqueuedAt;
        int mVipInfo;
        Device mCaughtBy;

        Device(ObjectOutputStream out) {
            mOut = out;
        }

        void send(Object... event) {
            try {
                mOut.writeObject(event);
                mOut.reset();
                mOut.flush();
            } catch (IOException ignored) {
                // The device's reader sees the drop and removes it.
            }
        }
    }

    /**
     * A call refused with an error code.
     */
    private static final class Refusal extends Exception {
        final int mErrorCode;

        Refusal(int errorCode) {
            mErrorCode = errorCode;
        }
    }

    private final ServerSocket mServerSocket;
    private final Map<String, Line> mLines = new LinkedHashMap<>();
    private final List<Device> mDevices = new ArrayList<>();
    private long mLastNumber;

    /**
     * Listens on the loopback port given, 0 for a free one, and serves in a thread of its own.
     */
    public QueueServer(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override public void run() {
                while (true) {
                    try {
                        final Socket socket = mServerSocket.accept();
                        new Thread(new Runnable() {
                            @Override public void run() {
                                serve(socket);
                            }
                        }, "queue-device").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "queue-server").start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        QueueServer server = new QueueServer(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("queue server listening on 127.0.0.1:" + server.getPort());
    }

    private void serve(Socket socket) {
        Device device = null;
        try {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            device = new Device(out);
            synchronized (this) {
                mDevices.add(device);
            }
            while (true) {
                handle(device, (Object[]) in.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            // The device stopped or dropped.
        } finally {
            synchronized (this) {
                if (device != null) {
                    logout(device);
                    mDevices.remove(device);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void handle(Device device, Object[] call) {
        String name = (String) call[0];
        try {
            if (name.equals("start")) {
                device.mStaff = call[1] == UserType.USER_TYPE_STAFF;
            } else if (name.equals("stop")) {
                logout(device);
            } else if (name.equals("userLogin")) {
                String token = (String) call[1];
                require(token != null && !token.isEmpty(), ERROR_NOT_LOGGED_IN);
                device.mUserId = token;
                device.send("onUserLogin", 0);
            } else {
                require(device.mUserId != null, ERROR_NOT_LOGGED_IN);
                require(!STAFF_CALLS.contains(name) || device.mStaff, ERROR_WRONG_STATE);
                require(!CUSTOMER_CALLS.contains(name) || !device.mStaff, ERROR_WRONG_STATE);
                perform(device, name, call);
            }
        } catch (Refusal refusal) {
            Object[] failure = FAILURES.get(name);
            if (failure != null) {
                failure = failure.clone();
                failure[1] = refusal.mErrorCode;
                device.send(failure);
            }
        }
    }

    /**
     * Carries out a call of a logged-in device of the right type.
     */
    private void perform(Device device, String name, Object[] call) throws Refusal {
        Line line = device.mLine;
        if (name.equals("userLogout")) {
            logout(device);
        } else if (name.equals("getQueueList")) {
            ArrayList<Object[]> infos = new ArrayList<>();
            for (Line each : mLines.values()) {
                infos.add(info(each));
            }
            device.send("onQueueList", 0, infos);
        } else if (name.equals("getQueueExtraInfo")) {
            line = existing((String) call[1]);
            device.send("onGetQueueExtraInfo", 0, new Object[] {info(line), ids(line.mWaiting), ids(line.mStaff)});
        } else if (name.equals("getQueueingCustomerInfo")) {
            line = existing((String) call[1]);
            List<?> wanted = (List<?>) call[2];
            ArrayList<Object[]> infos = new ArrayList<>();
            for (Device customer : line.mWaiting) {
                if (wanted != null && wanted.contains(customer.mUserId)) {
                    infos.add(info(customer));
                }
            }
            device.send("onGetQueueingCustomerInfo", 0, infos);
        } else if (name.equals("staffEnter")) {
            require(line == null, ERROR_WRONG_STATE);
            String id = (String) call[1];
            line = mLines.get(id);
            if (line == null) {
                line = new Line(id, (String) call[2], (String) call[3]);
                mLines.put(id, line);
            }
            device.mRoomId = (String) call[4];
            device.mLine = line;
            line.mStaff.add(device);
            int services = 0;
            for (Device staff : mDevices) {
                if (staff.mServing && device.mRoomId != null && device.mRoomId.equals(staff.mRoomId)) {
                    services++;
                }
            }
            int vips = vips(line);
            device.send("onStaffEnter", 0, line.mWaiting.size(), vips, line.mWaiting.size() - vips, services);
            updated(line);
        } else if (name.equals("staffQuit")) {
            require(line != null, ERROR_WRONG_STATE);
            leave(device);
            device.send("onStaffQuit", 0);
        } else if (name.equals("staffCatch")) {
            require(line != null && device.mCustomer == null && !line.mWaiting.isEmpty(), ERROR_WRONG_STATE);
            Device customer = line.mWaiting.remove(0);
            customer.mLine = null;
            customer.mCaughtBy = device;
            device.mCustomer = customer;
            device.send("onCatchResult", 0, info(customer));
            customer.send("onServiceAvailable", line.mId, line.mStaff.indexOf(device) + 1, device.mUserId,
                    device.mRoomId);
            updated(line);
        } else if (name.equals("staffReset")) {
            if (device.mCustomer != null && device.mCustomer.mCaughtBy == device) {
                device.mCustomer.mCaughtBy = null;
            }
            device.mCustomer = null;
            device.mServing = false;
        } else if (name.equals("setCustomerExtraInfo")) {
            device.mExtraInfo = (String) call[1];
            device.send("onSetUserExtraInfo", 0);
        } else if (name.equals("customerEnter")) {
            line = existing((String) call[1]);
            require(device.mLine == null, ERROR_WRONG_STATE);
            device.mNumber = ++mLastNumber;
            device.mExtraInfo = (String) call[2];
            device.mVipInfo = (Integer) call[3];
            device.mEnqueuedAt = System.currentTimeMillis();
            device.mLine = line;
            int place = device.mVipInfo != 0 ? vips(line) : line.mWaiting.size();
            line.mWaiting.add(place, device);
            device.send("onCustomerEnter", 0, new Object[] {device.mNumber, line.mWaiting.size(), place});
            updated(line);
        } else if (name.equals("customerQuit")) {
            require(line != null, ERROR_WRONG_STATE);
            leave(device);
            device.send("onCustomerQuit", 0);
        } else if (name.equals("customerAcceptService")) {
            Device staff = device.mCaughtBy;
            require(staff != null, ERROR_WRONG_STATE);
            boolean accept = (Boolean) call[1];
            device.mCaughtBy = null;
            staff.mServing = accept;
            if (!accept) {
                staff.mCustomer = null;
            }
            device.send("onCustomerAcceptService", 0);
            staff.send("onServiceStart", accept, 0, info(device));
        }
    }

    private static void require(boolean condition, int errorCode) throws Refusal {
        if (!condition) {
            throw new Refusal(errorCode);
        }
    }

    private Line existing(String queueId) throws Refusal {
        Line line = mLines.get(queueId);
        require(line != null, ERROR_NO_SUCH_QUEUE);
        return line;
    }

    /**
     * Takes the device out of its queue and ends its login.
     */
    private void logout(Device device) {
        leave(device);
        device.mUserId = null;
    }

    private void leave(Device device) {
        Line line = device.mLine;
        if (line != null) {
            line.mStaff.remove(device);
            line.mWaiting.remove(device);
            device.mLine = null;
            updated(line);
        }
    }

    /**
     * Tells every device in the queue its new state.
     */
    private void updated(Line line) {
        List<Device> members = new ArrayList<>(line.mStaff);
        members.addAll(line.mWaiting);
        for (Device member : members) {
            member.send("onQueueUpdated", 0, line.mWaiting.size(), info(line));
        }
    }

    private static int vips(Line line) {
        int vips = 0;
        for (Device customer : line.mWaiting) {
            if (customer.mVipInfo != 0) {
                vips++;
            }
        }
        return vips;
    }

    private static ArrayList<String> ids(List<Device> devices) {
        ArrayList<String> ids = new ArrayList<>();
        for (Device device : devices) {
            ids.add(device.mUserId);
        }
        return ids;
    }

    /**
     * The QueueInfo constructor's arguments.
     */
    private static Object[] info(Line line) {
        return new Object[] {line.mId, line.mName, line.mType, line.mStaff.size(), line.mWaiting.size(), vips(line)};
    }

    /**
     * The CustomerInfo constructor's arguments; the name is the id, the only one the stand-in knows.
     */
    private static Object[] info(Device customer) {
        long waited = (System.currentTimeMillis() - customer.mEnqueuedAt) / 1000;
        return new Object[] {customer.mUserId, customer.mUserId, customer.mNumber, customer.mExtraInfo, waited,
                customer.mVipInfo};
    }
}
