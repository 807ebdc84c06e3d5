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
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the queue server, which can't be had here: queues in memory, loopback only, one
 * connection a QueueClient device; calls and events are Object[] of a name and its values.
 */
public final class QueueServer {

    public static final int ERROR_NOT_LOGGED_IN = 1;
    public static final int ERROR_NO_SUCH_QUEUE = 2;
    public static final int ERROR_WRONG_STATE = 3;

    /**
     * The callback of each call that has one; on an error it carries only the error code.
     */
    private static final Map<String, String> CALLBACKS = new HashMap<>();
    static {
        CALLBACKS.put("userLogin", "onUserLogin");
        CALLBACKS.put("getQueueList", "onQueueList");
        CALLBACKS.put("getQueueExtraInfo", "onGetQueueExtraInfo");
        CALLBACKS.put("getQueueingCustomerInfo", "onGetQueueingCustomerInfo");
        CALLBACKS.put("setCustomerExtraInfo", "onSetUserExtraInfo");
        CALLBACKS.put("staffEnter", "onStaffEnter");
        CALLBACKS.put("staffQuit", "onStaffQuit");
        CALLBACKS.put("staffCatch", "onCatchResult");
        CALLBACKS.put("customerEnter", "onCustomerEnter");
        CALLBACKS.put("customerAcceptService", "onCustomerAcceptService");
        CALLBACKS.put("customerQuit", "onCustomerQuit");
    }

    private static final List<String> STAFF_CALLS = Arrays.asList("staffEnter", "staffQuit", "staffCatch",
            "staffReset", "getQueueExtraInfo", "getQueueingCustomerInfo");
    private static final List<String> CUSTOMER_CALLS = Arrays.asList("setCustomerExtraInfo", "customerEnter",
            "customerQuit", "customerAcceptService");

    /** A queue: its staff in the order they entered and its waiting customers in queue order. */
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

    /** A connected device and what its user is doing. */
    private static final class Device {
        final ObjectOutputStream mOut;
        boolean mStaff;
        /** The logged-in user, or null, and the queue it is in as staff or waiting customer. */
        String mUserId;
        Line mLine;
        /** Staff: its room, the customer caught, and whether the service runs. */
        String mRoomId;
        Device mCustomer;
        boolean mServing;
        /** Customer: its info, number, enqueue time, vip flag and the staff that caught it. */
        String mExtraInfo;
        long mNumber, mEnqueuedAt;
        int mVipInfo;
        Device mCaughtBy;

        Device(ObjectOutputStream out) throws IOException {
            mOut = out;
            mOut.flush();
        }

        void send(Object... event) {
            write(mOut, event);
        }
    }

    /** A call refused with an error code. */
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
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = mServerSocket.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException ignored) {
            }
        }).start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        QueueServer server = new QueueServer(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("queue server listening on 127.0.0.1:" + server.getPort());
    }

    /**
     * Handles the calls of one device until it stops or drops, then takes it out.
     */
    private void serve(Socket socket) {
        Device device = null;
        try (Socket link = socket) {
            device = new Device(new ObjectOutputStream(link.getOutputStream()));
            ObjectInputStream in = new ObjectInputStream(link.getInputStream());
            synchronized (this) {
                mDevices.add(device);
            }
            while (true) {
                handle(device, (Object[]) in.readObject());
            }
        } catch (IOException | ClassNotFoundException ignored) {
            // The device stopped or dropped.
        }
        synchronized (this) {
            if (device != null) {
                logout(device);
                mDevices.remove(device);
            }
        }
    }

    private synchronized void handle(Device device, Object[] call) {
        String name = (String) call[0];
        try {
            if (!name.equals("start") && !name.equals("stop") && !name.equals("userLogin")) {
                require(device.mUserId != null, ERROR_NOT_LOGGED_IN);
                require(!STAFF_CALLS.contains(name) || device.mStaff, ERROR_WRONG_STATE);
                require(!CUSTOMER_CALLS.contains(name) || !device.mStaff, ERROR_WRONG_STATE);
            }
            perform(device, name, call);
        } catch (Refusal refusal) {
            if (CALLBACKS.containsKey(name)) {
                device.send(CALLBACKS.get(name), refusal.mErrorCode);
            }
        }
    }

    /**
     * Carries out a call that the device may make.
     */
    private void perform(Device device, String name, Object[] call) throws Refusal {
        Line line = device.mLine;
        switch (name) {
            case "start":
                device.mStaff = call[1] == UserType.USER_TYPE_STAFF;
                break;
            case "userLogin":
                String token = (String) call[1];
                require(token != null && !token.isEmpty(), ERROR_NOT_LOGGED_IN);
                device.mUserId = token;
                device.send("onUserLogin", 0);
                break;
            case "stop":
            case "userLogout":
                logout(device);
                break;
            case "getQueueList":
                device.send("onQueueList", 0, mLines.values().stream().map(QueueServer::info)
                        .collect(Collectors.toCollection(ArrayList::new)));
                break;
            case "getQueueExtraInfo":
                line = existing((String) call[1]);
                device.send("onGetQueueExtraInfo", 0, new Object[] {info(line), ids(line.mWaiting), ids(line.mStaff)});
                break;
            case "getQueueingCustomerInfo":
                List<?> wanted = call[2] == null ? new ArrayList<>() : (List<?>) call[2];
                device.send("onGetQueueingCustomerInfo", 0, existing((String) call[1]).mWaiting.stream()
                        .filter(customer -> wanted.contains(customer.mUserId)).map(QueueServer::info)
                        .collect(Collectors.toCollection(ArrayList::new)));
                break;
            case "staffEnter":
                require(line == null, ERROR_WRONG_STATE);
                line = mLines.computeIfAbsent((String) call[1], id -> new Line(id, (String) call[2], (String) call[3]));
                device.mRoomId = (String) call[4];
                device.mLine = line;
                line.mStaff.add(device);
                long services = mDevices.stream()
                        .filter(staff -> staff.mServing && Objects.equals(staff.mRoomId, device.mRoomId)).count();
                int vips = vips(line);
                device.send("onStaffEnter", 0, line.mWaiting.size(), vips, line.mWaiting.size() - vips, (int) services);
                updated(line);
                break;
            case "staffQuit":
            case "customerQuit":
                require(line != null, ERROR_WRONG_STATE);
                leave(device);
                device.send(CALLBACKS.get(name), 0);
                break;
            case "staffCatch":
                require(line != null && device.mCustomer == null && !line.mWaiting.isEmpty(), ERROR_WRONG_STATE);
                Device customer = line.mWaiting.remove(0);
                customer.mLine = null;
                customer.mCaughtBy = device;
                device.mCustomer = customer;
                device.send("onCatchResult", 0, info(customer));
                customer.send("onServiceAvailable", line.mId, line.mStaff.indexOf(device) + 1, device.mUserId,
                        device.mRoomId);
                updated(line);
                break;
            case "staffReset":
                if (device.mCustomer != null && device.mCustomer.mCaughtBy == device) {
                    device.mCustomer.mCaughtBy = null;
                }
                device.mCustomer = null;
                device.mServing = false;
                break;
            case "setCustomerExtraInfo":
                device.mExtraInfo = (String) call[1];
                device.send("onSetUserExtraInfo", 0);
                break;
            case "customerEnter":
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
                break;
            case "customerAcceptService":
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
                break;
        }
    }

    /**
     * Writes one message; the reader of the link sees a failed write as a drop.
     */
    static void write(ObjectOutputStream out, Object[] message) {
        try {
            out.writeObject(message);
            out.reset();
            out.flush();
        } catch (IOException ignored) {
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
        Stream.concat(line.mStaff.stream(), line.mWaiting.stream())
                .forEach(member -> member.send("onQueueUpdated", 0, line.mWaiting.size(), info(line)));
    }

    private static int vips(Line line) {
        return (int) line.mWaiting.stream().filter(customer -> customer.mVipInfo != 0).count();
    }

    private static ArrayList<String> ids(List<Device> devices) {
        return devices.stream().map(device -> device.mUserId).collect(Collectors.toCollection(ArrayList::new));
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
