/*
 * JUnit tests that run the shared queue, together with extra QueueClient devices, against a new
 * QueueServer that each test starts on a free loopback port. Every party gets Mockito mocks as its
 * delegates. Events arrive on reader threads, so most checks wait with a timeout instead of
 * checking at once. The tests cover login, entering and quitting as staff and as customer, VIP
 * ordering in a queue, and the catch, accept and reset flow. Every queue that was started is
 * stopped after the test, so the server takes it out of its queues.
 */
package com.zego.queue;

import com.zego.queue.stub.QueueClient;
import com.zego.queue.stub.QueueServer;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zego.queue.UserType.USER_TYPE_CUSTOMER;
import static com.zego.queue.UserType.USER_TYPE_STAFF;
import static com.zego.queue.stub.QueueServer.ERROR_NOT_LOGGED_IN;
import static com.zego.queue.stub.QueueServer.ERROR_NO_SUCH_QUEUE;
import static com.zego.queue.stub.QueueServer.ERROR_WRONG_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.*;

/**
 * Drives the shared queue as an app does, through QueueHelper, against a QueueServer stand-in in
 * this JVM; the other parties are QueueClient devices of their own.
 */
public class QueueTest {

    /**
     * Upper limit in milliseconds for each waiting verify; the check passes as soon as the call
     * has been seen.
     */
    private static final int WAIT = 5000;
    /**
     * Expected text of bob's CustomerInfo. The name equals the id because the server uses the id
     * for both, and the number is 1 because numbering starts over with each new server. The wait
     * time is masked by shows.
     */
    private static final String BOB = "CustomerInfo{mCustomerId=bob,mCustomerName=bob,mCustomerNo=1,mExtraInfo=hi,"
            + "mWaitTime=_,mVipInfo=0}";

    /** A device with mock delegates. */
    private static final class Party {
        final Queue mQueue;
        final QueueDelegate mQueueDelegate = mock(QueueDelegate.class);
        final StaffDelegate mStaffDelegate = mock(StaffDelegate.class);
        final CustomerDelegate mCustomerDelegate = mock(CustomerDelegate.class);

        Party(Queue queue) {
            mQueue = queue;
        }
    }

    /**
     * Every queue that join started, including the shared one, so tearDown stops each of them and
     * the next test connects to its own new server.
     */
    private final List<Queue> mStarted = new ArrayList<>();

    @Before public void setUp() throws Exception {
        // Port 0 picks a free port. The property must be set before any start, because QueueClient
        // reads it when it starts.
        System.setProperty("queue.server", "localhost:" + new QueueServer(0).getPort());
        assertEquals(0, QueueHelper.init(new ZegoLiveRoom.SDKContext() { }));
    }

    @After public void tearDown() {
        for (Queue queue : mStarted) {
            queue.stop();
        }
    }

    /**
     * Sets the party's delegates, starts it as the given type and logs the user in.
     */
    private Party join(Queue queue, UserType type, String user) {
        Party party = new Party(queue);
        queue.setQueueDelegate(party.mQueueDelegate);
        queue.setStaffDelegate(party.mStaffDelegate);
        queue.setCustomerDelegate(party.mCustomerDelegate);
        assertEquals(0, queue.start(type));
        mStarted.add(queue);
        // Checked without waiting: the connect callback must already have come by the time start
        // returns.
        verify(party.mQueueDelegate).onConnectState(0, 1);
        queue.userLogin(user);
        // Waiting for the login confirmation here lets each test make logged-in calls straight
        // away.
        on(party.mQueueDelegate).onUserLogin(0);
        return party;
    }

    /**
     * Verifies, waiting for it, a call on the delegate.
     */
    private static <T> T on(T delegate) {
        return verify(delegate, timeout(WAIT));
    }

    /**
     * Matches an argument whose toString, with any wait time shown as _, is the given text.
     */
    private static <V> V shows(String text) {
        // The wait time is in whole seconds and changes with timing, so its digits are replaced by
        // _ before the text is compared.
        return argThat(v -> String.valueOf(v).replaceAll("mWaitTime=\\d+", "mWaitTime=_").equals(text));
    }

    private static String queueInfo(int staff, int waiting, int vips) {
        return "QueueInfo{mQueueId=q1,mQueueName=Sales,mQueueType=video,mStaffCount=" + staff
                + ",mCustomerQueueingCount=" + waiting + ",mVipCustomerQueueingCount=" + vips + "}";
    }

    @Test public void initAndLogin() {
        Queue queue = QueueHelper.sharedQueue();
        assertSame(queue, QueueHelper.sharedQueue());
        Party party = join(queue, USER_TYPE_STAFF, "alice");
        queue.userLogout();
        queue.getQueueList();
        // After logout the server refuses the call and sends only the error code, so the list
        // argument arrives as null.
        on(party.mQueueDelegate).onQueueList(ERROR_NOT_LOGGED_IN, null);
        queue.userLogin("");
        // An empty token is refused with the same not-logged-in code.
        on(party.mQueueDelegate).onUserLogin(ERROR_NOT_LOGGED_IN);
    }

    @Test public void staffEnterAndQuit() {
        Party staff = join(QueueHelper.sharedQueue(), USER_TYPE_STAFF, "alice");
        Party customer = join(new QueueClient(), USER_TYPE_CUSTOMER, "bob");
        staff.mQueue.staffEnter("q1", "Sales", "video", "room1");
        on(staff.mStaffDelegate).onStaffEnter(0, 0, 0, 0, 0);
        customer.mQueue.customerEnter("q1", "hi", 0);
        // The staff member is told of bob's entry: 1 staff, 1 waiting, 0 VIPs.
        on(staff.mQueueDelegate).onQueueUpdated(eq(0), eq(1), shows(queueInfo(1, 1, 0)));

        staff.mQueue.getQueueList();
        on(staff.mQueueDelegate).onQueueList(eq(0), shows("[" + queueInfo(1, 1, 0) + "]"));
        // "nobody" is not waiting in q1, so the server filters it out and only bob comes back.
        staff.mQueue.getQueueingCustomerInfo("q1", new ArrayList<>(Arrays.asList("nobody", "bob")));
        on(staff.mStaffDelegate).onGetQueueingCustomerInfo(eq(0), shows("[" + BOB + "]"));

        staff.mQueue.staffEnter("q2", "Other", "video", "room1");
        // Staff already in q1 cannot enter a second queue; a refusal carries only the code, so the
        // counts default to 0.
        on(staff.mStaffDelegate).onStaffEnter(ERROR_WRONG_STATE, 0, 0, 0, 0);
        staff.mQueue.staffQuit();
        on(staff.mStaffDelegate).onStaffQuit(0);
        // When the staff member quits, every remaining member is told; bob now sees 0 staff.
        on(customer.mQueueDelegate).onQueueUpdated(eq(0), eq(1), shows(queueInfo(0, 1, 0)));
        staff.mQueue.staffQuit();
        on(staff.mStaffDelegate).onStaffQuit(ERROR_WRONG_STATE);
    }

    @Test public void customerEnterAndQuit() {
        Party customer = join(QueueHelper.sharedQueue(), USER_TYPE_CUSTOMER, "carol");
        Party staff = join(new QueueClient(), USER_TYPE_STAFF, "alice");
        Party first = join(new QueueClient(), USER_TYPE_CUSTOMER, "dave");
        Party vip = join(new QueueClient(), USER_TYPE_CUSTOMER, "erin");
        staff.mQueue.staffEnter("q1", "Sales", "video", "room1");
        on(staff.mStaffDelegate).onStaffEnter(0, 0, 0, 0, 0);
        customer.mQueue.customerEnter("q2", "hi", 0);
        // No staff has entered q2, and only staffEnter creates a queue, so it does not exist.
        on(customer.mCustomerDelegate).onCustomerEnter(ERROR_NO_SUCH_QUEUE, null);
        customer.mQueue.staffCatch();
        // A device started as a customer is refused staff calls.
        on(customer.mStaffDelegate).onCatchResult(ERROR_WRONG_STATE, null);

        first.mQueue.customerEnter("q1", "hi", 0);
        on(first.mCustomerDelegate).onCustomerEnter(eq(0),
                shows("CustomerEnqueueInfo{mCustomerNo=1,mCustomerQueueingCount=1,mCountInFront=0}"));
        // A VIP is placed behind the VIPs already waiting: erin finds 0 VIPs, takes place 0 ahead
        // of dave, and has 0 in front.
        vip.mQueue.customerEnter("q1", "hi", 1);
        on(vip.mCustomerDelegate).onCustomerEnter(eq(0),
                shows("CustomerEnqueueInfo{mCustomerNo=2,mCustomerQueueingCount=2,mCountInFront=0}"));
        // carol, also a VIP, finds 1 VIP (erin), so she takes place 1 with 1 in front and moves
        // ahead of dave.
        customer.mQueue.customerEnter("q1", "hi", 1);
        on(customer.mCustomerDelegate).onCustomerEnter(eq(0),
                shows("CustomerEnqueueInfo{mCustomerNo=3,mCustomerQueueingCount=3,mCountInFront=1}"));
        customer.mQueue.customerEnter("q1", "hi", 1);
        // A customer who is already waiting cannot enter again.
        on(customer.mCustomerDelegate).onCustomerEnter(ERROR_WRONG_STATE, null);
        staff.mQueue.getQueueExtraInfo("q1");
        // The waiting order follows from the placements above: [erin, carol, dave], with 3
        // waiting, of whom 2 are VIPs.
        on(staff.mStaffDelegate).onGetQueueExtraInfo(eq(0), shows("QueueExtraInfo{mInfo="
                + queueInfo(1, 3, 2) + ",mQueueingCustomerIdList=[erin, carol, dave],mStaffIdList=[alice]}"));

        customer.mQueue.customerQuit();
        on(customer.mCustomerDelegate).onCustomerQuit(0);
        // Seen twice: once when erin entered (waiting [erin, dave]) and again after carol quits.
        // Both updates show 2 waiting with 1 VIP.
        verify(staff.mQueueDelegate, timeout(WAIT).times(2)).onQueueUpdated(eq(0), eq(2), shows(queueInfo(1, 2, 1)));
    }

    @Test public void serviceFlow() {
        Party staff = join(QueueHelper.sharedQueue(), USER_TYPE_STAFF, "alice");
        Party bob = join(new QueueClient(), USER_TYPE_CUSTOMER, "bob");
        Party carol = join(new QueueClient(), USER_TYPE_CUSTOMER, "carol");
        staff.mQueue.staffEnter("q1", "Sales", "video", "room1");
        on(staff.mStaffDelegate).onStaffEnter(0, 0, 0, 0, 0);
        staff.mQueue.staffCatch();
        // Catching from an empty queue is refused.
        on(staff.mStaffDelegate).onCatchResult(ERROR_WRONG_STATE, null);
        bob.mQueue.customerEnter("q1", "hi", 0);
        on(bob.mCustomerDelegate).onCustomerEnter(eq(0), any());
        carol.mQueue.customerEnter("q1", "hi", 0);
        on(carol.mCustomerDelegate).onCustomerEnter(eq(0), any());
        carol.mQueue.customerAcceptService(true);
        // carol has not been caught by any staff, so she has nothing to accept.
        on(carol.mCustomerDelegate).onCustomerAcceptService(ERROR_WRONG_STATE);

        staff.mQueue.staffCatch();
        // A catch takes the head of the queue, which is bob, number 1.
        on(staff.mStaffDelegate).onCatchResult(eq(0), shows(BOB));
        // The second value is alice's 1-based place among the queue's staff.
        on(bob.mCustomerDelegate).onServiceAvailable("q1", 1, "alice", "room1");
        bob.mQueue.customerAcceptService(true);
        on(bob.mCustomerDelegate).onCustomerAcceptService(0);
        on(staff.mStaffDelegate).onServiceStart(eq(true), eq(0), shows(BOB));
        Party other = join(new QueueClient(), USER_TYPE_STAFF, "frank");
        other.mQueue.staffEnter("q1", "Sales", "video", "room1");
        // frank sees carol waiting (1, 0 VIPs, 1 other) and the one service that alice is running
        // in room1.
        on(other.mStaffDelegate).onStaffEnter(0, 1, 0, 1, 1);

        // The reset clears alice's caught customer and service, and the catch after it would be
        // refused without that.
        staff.mQueue.staffReset();
        staff.mQueue.staffCatch();
        on(staff.mStaffDelegate).onCatchResult(eq(0), shows(BOB.replace("bob", "carol")
                .replace("No=1", "No=2")));
        // alice is still the first staff member in q1, so the value is again 1.
        on(carol.mCustomerDelegate).onServiceAvailable("q1", 1, "alice", "room1");
        carol.mQueue.customerAcceptService(false);
        // A decline still reaches the staff member, with false as the result.
        on(staff.mStaffDelegate).onServiceStart(eq(false), eq(0), any());
    }
}
