/*
 * A console driver for the shared Queue that prints every delegate callback and turns each line of
 * standard input into one Queue call. All three delegates are set before any line is read, so
 * results that come back later through them are printed as they arrive. Only start and stop print
 * a return value directly; the other commands print nothing until their callback comes. At the end
 * of input the queue is stopped.
 */
package com.zego.queue.example;

import com.zego.queue.CustomerDelegate;
import com.zego.queue.CustomerEnqueueInfo;
import com.zego.queue.CustomerInfo;
import com.zego.queue.Queue;
import com.zego.queue.QueueDelegate;
import com.zego.queue.QueueExtraInfo;
import com.zego.queue.QueueHelper;
import com.zego.queue.QueueInfo;
import com.zego.queue.StaffDelegate;
import com.zego.queue.UserType;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Uses the library as an app does: reads one Queue call a line from standard input and prints
 * every callback.
 */
public final class QueueExample {

    /**
     * Printed for an unknown command and for any RuntimeException while parsing one, such as a
     * missing argument, an unknown user type or a VIP value that is not a number.
     */
    private static final String USAGE = "usage: start staff|customer | stop | userLogin TOKEN | userLogout"
            + " | getQueueList | getQueueExtraInfo QUEUE | getQueueingCustomerInfo QUEUE ID... | setCustomerExtraInfo TEXT"
            + " | staffEnter QUEUE NAME TYPE ROOM | staffQuit | staffCatch | staffReset"
            + " | customerEnter QUEUE EXTRA VIP | customerAcceptService true|false | customerQuit";

    /**
     * Arrays.toString wraps the arguments in brackets, so onUserLogin with code 0 prints
     * "onUserLogin [0]"; models print through their own toString.
     */
    private static void print(String callback, Object... args) {
        System.out.println(callback + " " + Arrays.toString(args));
    }

    public static void main(String[] args) {
        // The return code of init is printed as it is, and the shared queue is fetched only after
        // init has run.
        System.out.println("init " + QueueHelper.init(new ZegoLiveRoom.SDKContext() { }));
        Queue queue = QueueHelper.sharedQueue();
        queue.setQueueDelegate(new QueueDelegate() {
            @Override public void onUserLogin(int errorCode) {
                print("onUserLogin", errorCode);
            }

            @Override public void onQueueUpdated(int errorCode, int count, QueueInfo queueInfo) {
                print("onQueueUpdated", errorCode, count, queueInfo);
            }

            @Override public void onQueueList(int errorCode, ArrayList<QueueInfo> infoList) {
                print("onQueueList", errorCode, infoList);
            }

            @Override public void onConnectState(int errorCode, int state) {
                print("onConnectState", errorCode, state);
            }
        });
        queue.setStaffDelegate(new StaffDelegate() {
            @Override public void onStaffEnter(int errorCode, int countInFront, int vipCountInFront, int noCountInFront,
                    int conversationCountInRoom) {
                print("onStaffEnter", errorCode, countInFront, vipCountInFront, noCountInFront,
                        conversationCountInRoom);
            }

            @Override public void onStaffQuit(int errorCode) {
                print("onStaffQuit", errorCode);
            }

            @Override public void onCatchResult(int errorCode, CustomerInfo customerInfo) {
                print("onCatchResult", errorCode, customerInfo);
            }

            @Override public void onServiceStart(boolean result, int errorCode, CustomerInfo customerInfo) {
                print("onServiceStart", result, errorCode, customerInfo);
            }

            @Override public void onGetQueueExtraInfo(int errorCode, QueueExtraInfo queueExtraInfo) {
                print("onGetQueueExtraInfo", errorCode, queueExtraInfo);
            }

            @Override public void onGetQueueingCustomerInfo(int errorCode, ArrayList<CustomerInfo> infoList) {
                print("onGetQueueingCustomerInfo", errorCode, infoList);
            }
        });
        queue.setCustomerDelegate(new CustomerDelegate() {
            @Override public void onSetUserExtraInfo(int errorCode) {
                print("onSetUserExtraInfo", errorCode);
            }

            @Override public void onCustomerEnter(int errorCode, CustomerEnqueueInfo enqueueInfo) {
                print("onCustomerEnter", errorCode, enqueueInfo);
            }

            @Override public void onCustomerQuit(int errorCode) {
                print("onCustomerQuit", errorCode);
            }

            @Override public void onCustomerAcceptService(int errorCode) {
                print("onCustomerAcceptService", errorCode);
            }

            @Override public void onServiceAvailable(String queueId, int ownerNo, String staffId, String roomId) {
                print("onServiceAvailable", queueId, ownerNo, staffId, roomId);
            }
        });
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            // Splitting on runs of spaces after trimming lets tokens be separated by several
            // spaces; an empty line gives [""], which falls through to the default case and prints
            // USAGE.
            String[] a = in.nextLine().trim().split(" +");
            try {
                switch (a[0]) {
                    case "start":
                        // "start staff" becomes USER_TYPE_STAFF; any other word makes valueOf
                        // throw IllegalArgumentException, which is caught below.
                        UserType type = UserType.valueOf("USER_TYPE_" + a[1].toUpperCase());
                        System.out.println("start " + queue.start(type));
                        break;
                    case "stop": System.out.println("stop " + queue.stop()); break;
                    case "userLogin": queue.userLogin(a[1]); break;
                    case "userLogout": queue.userLogout(); break;
                    case "getQueueList": queue.getQueueList(); break;
                    case "getQueueExtraInfo": queue.getQueueExtraInfo(a[1]); break;
                    case "getQueueingCustomerInfo":
                        // Every token after the queue id is a customer id, so
                        // "getQueueingCustomerInfo q1" asks with an empty list. The subList view
                        // is copied because the call takes an ArrayList.
                        queue.getQueueingCustomerInfo(a[1], new ArrayList<>(Arrays.asList(a).subList(2, a.length)));
                        break;
                    case "setCustomerExtraInfo": queue.setCustomerExtraInfo(a[1]); break;
                    // Exactly four tokens are used and any further ones are ignored, so none of
                    // these values can contain a space.
                    case "staffEnter": queue.staffEnter(a[1], a[2], a[3], a[4]); break;
                    case "staffQuit": queue.staffQuit(); break;
                    case "staffCatch": queue.staffCatch(); break;
                    case "staffReset": queue.staffReset(); break;
                    // EXTRA is a single token; VIP must parse as an int or NumberFormatException
                    // leads to USAGE.
                    case "customerEnter": queue.customerEnter(a[1], a[2], Integer.parseInt(a[3])); break;
                    // parseBoolean never throws: only "true", in any case, accepts, and every
                    // other word declines.
                    case "customerAcceptService": queue.customerAcceptService(Boolean.parseBoolean(a[1])); break;
                    case "customerQuit": queue.customerQuit(); break;
                    default: System.out.println(USAGE);
                }
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
        }
        // Stopping when input ends closes the link; the return code is ignored here.
        queue.stop();
    }
}
