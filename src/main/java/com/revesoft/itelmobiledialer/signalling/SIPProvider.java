/*
 * Speaks SIP as plain text over UDP to one switch address. register() opens a new socket and a
 * daemon thread that reads it. Responses are matched to waiting requests through the pending map
 * keyed by Call-ID and CSeq, while requests from the switch (INVITE, BYE, CANCEL and others) are
 * answered on that thread. At most one Call exists at a time: call(), incoming(), end() and
 * reset() replace or clear it under the object lock. end() lets only one path clear a given call,
 * so onCallEnded fires at most once per call. call() and sendMessage() need the socket that
 * register() opens.
 */
package com.revesoft.itelmobiledialer.signalling;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SIP client: plain text SIP over one UDP socket to the operator's switch. It registers with digest
 * authentication, places and answers one call at a time (INVITE/180/200/ACK, CANCEL, BYE), sends DTMF by
 * INFO and text by MESSAGE, and tells its Listener what the switch did.
 */
public class SIPProvider {
    /**
     * Static, so it reflects the single instance: set by register() and cleared by reset().
     */
    public static boolean registered;
    /**
     * Copied from each new provisioning answer in setStunInfo.
     */
    public static boolean smsSignup;
    private static SIPProvider instance;
    /**
     * Starts as a default StunInfo, so the audio threads can read gains before provisioning.
     */
    private static StunInfo stunInfo = new StunInfo();
    private static final Profile profile = new Profile();

    public static class Profile {
        public boolean VOIP = true;
    }

    /** What the switch did; called on SIP threads. */
    public interface Listener {
        void onRinging();

        void onConnected(DatagramSocket media, InetSocketAddress remote);

        void onCallEnded();

        void onIncomingCall(String from);
    }

    /** The one call: its dialog and its media socket. */
    private static final class Call {
        /**
         * localHeader is our From/To value with our tag, remoteHeader gains the far end's tag from
         * the final answer, and target is the request URI for in-dialog requests.
         */
        String callId, number, localHeader, remoteHeader, target, branch;
        /**
         * CSeq of the last request we sent in the dialog; inDialog increments it before each use.
         */
        int cseq = 1;
        boolean incoming, connected;
        SipMessage invite;
        /**
         * Local RTP socket, opened when the call is created; its port is announced in our SDP.
         */
        DatagramSocket media;
    }

    public Listener listener;
    private DatagramSocket socket;
    private SocketAddress switchAddress;
    private String host, localIp, user, password;
    private Call call;
    /**
     * Waiting requests, keyed "Call-ID|CSeq" such as "abc|1 INVITE". The receive thread adds each
     * matching response to the key's queue, and a response with no key is dropped.
     */
    private final Map<String, BlockingQueue<SipMessage>> pending = new HashMap<String, BlockingQueue<SipMessage>>();
    private final Random random = new Random();

    public static synchronized SIPProvider getInstance() {
        if (instance == null) instance = new SIPProvider();
        return instance;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    /** Takes a new provisioning answer, keeping the voice gains the user set. */
    public static void setStunInfo(StunInfo info) {
        // The new info's gains are overwritten with the current ones, so a re-provision does not
        // change them.
        info.orgVoiceGain = stunInfo.orgVoiceGain;
        info.terVoiceGain = stunInfo.terVoiceGain;
        stunInfo = info;
        smsSignup = info.smsSignup;
        profile.VOIP = info.voip;
    }

    public static Profile getSipProfileInstance() {
        return profile;
    }

    /** Closes the socket and drops the call and the registration. */
    public synchronized void reset() {
        // Closing the socket also ends its receive thread, whose loop stops on a closed socket.
        registered = false;
        if (call != null && call.media != null) call.media.close();
        call = null;
        if (socket != null) socket.close();
        socket = null;
    }

    /** REGISTER, answering the 401 challenge; true on 200 OK. Blocks up to a few seconds. */
    public boolean register(StunInfo info, String user, String password) throws IOException {
        DatagramSocket sock;
        synchronized (this) {
            reset();
            this.user = user;
            this.password = password;
            host = info.switchHost;
            switchAddress = new InetSocketAddress(info.switchHost, info.switchPort);
            // Connecting a UDP socket sends nothing; it only picks the local interface, whose
            // address is then written into Via, Contact and SDP.
            DatagramSocket probe = new DatagramSocket();
            probe.connect(switchAddress);
            localIp = probe.getLocalAddress().getHostAddress();
            probe.close();
            // A fresh socket each time, held as sock, so the receive thread and the final check
            // belong to this registration.
            socket = sock = new DatagramSocket();
        }
        Thread receiver = new Thread(() -> receive(sock), "sip");
        receiver.setDaemon(true);
        receiver.start();
        String uri = "sip:" + host, callId = newId(), tag = newId();
        // The first REGISTER goes without credentials; each attempt waits 4000 ms, so at most
        // about 8 s in all.
        SipMessage answer = sendAndWait(registerText(uri, callId, tag, 1, null), callId, "1 REGISTER", 4000);
        if (answer != null && answer.code() == 401) {
            String challenge = answer.get("WWW-Authenticate");
            String realm = quoted(challenge, "realm"), nonce = quoted(challenge, "nonce");
            // Digest without qop: the MD5 of user, realm and password, then the MD5 of method and
            // URI, both joined with the server's nonce and hashed again.
            String response = md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":" + md5("REGISTER:" + uri));
            String auth = "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\""
                    + uri + "\", response=\"" + response + "\"";
            // Uses the same Call-ID and tag with CSeq 2, as a retry of the same registration.
            answer = sendAndWait(registerText(uri, callId, tag, 2, auth), callId, "2 REGISTER", 4000);
        }
        // If reset() or another register() replaced the socket meanwhile, this result does not
        // count.
        registered = answer != null && answer.code() == 200 && sock == socket;
        return registered;
    }

    private String registerText(String uri, String callId, String tag, int cseq, String auth) {
        String me = "<sip:" + user + "@" + host + ">";
        // From and To both carry our address; only From has the tag.
        return request("REGISTER " + uri, newBranch(), me + ";tag=" + tag, me, callId, cseq + " REGISTER",
                (auth == null ? "" : "Authorization: " + auth + "\r\n") + "Expires: 3600\r\n", null, "");
    }

    /** Places a call to number; the answers come to the listener. */
    public void call(String number) throws IOException {
        Call c = new Call();
        synchronized (this) {
            // With no socket, or with a call in progress, the call is refused.
            if (socket == null || call != null) throw new IOException("not ready");
            c.callId = newId();
            c.number = number;
            c.localHeader = "<sip:" + user + "@" + host + ">;tag=" + newId();
            c.remoteHeader = "<sip:" + number + "@" + host + ">";
            c.target = "sip:" + number + "@" + host;
            c.branch = newBranch();
            // This socket's port is what our SDP offers to the far end.
            c.media = new DatagramSocket();
            call = c;
        }
        // The queue is registered before the INVITE goes out, so an immediate answer is not lost.
        BlockingQueue<SipMessage> answers = expect(c.callId, "1 INVITE");
        send(request("INVITE " + c.target, c.branch, c.localHeader, c.remoteHeader, c.callId, "1 INVITE", "",
                "application/sdp", sdp(c.media.getLocalPort())), switchAddress);
        // Waiting can take up to a minute per answer, so it runs on its own daemon thread and
        // call() returns at once.
        Thread thread = new Thread(() -> awaitAnswer(c, answers), "sip-invite");
        thread.setDaemon(true);
        thread.start();
    }

    private void awaitAnswer(Call c, BlockingQueue<SipMessage> answers) {
        SipMessage answer = null;
        try {
            // Provisional answers (below 200) keep the loop going; 60 s without any answer ends it
            // with null.
            while ((answer = answers.poll(60, TimeUnit.SECONDS)) != null && answer.code() < 200) {
                if (answer.code() == 180 || answer.code() == 183) {
                    // Only a call that is still current rings; a hung-up call stays silent.
                    if (isCurrent(c)) listener.onRinging();
                }
            }
        } catch (InterruptedException ignored) {
        }
        synchronized (pending) {
            // Later retransmitted answers find no queue and are dropped.
            pending.remove(c.callId + "|1 INVITE");
        }
        if (answer != null) {
            // The final answer's To header holds the far end's tag, which later in-dialog requests
            // need.
            c.remoteHeader = answer.get("To");
            // The ACK for a 2xx is a new transaction with its own branch; the ACK for an error
            // reuses the INVITE's branch.
            String ackBranch = answer.code() < 300 ? newBranch() : c.branch;
            // After a 2xx, in-dialog requests go to the far end's Contact when it sent one.
            if (answer.code() < 300 && answer.headers.containsKey("contact")) c.target = answer.uri("Contact");
            send(request("ACK " + c.target, ackBranch, c.localHeader, c.remoteHeader, c.callId, "1 ACK", "", null, ""),
                    switchAddress);
            if (answer.code() < 300) {
                if (isCurrent(c)) {
                    c.connected = true;
                    // Media goes to the c= host and m=audio port of the answer's SDP.
                    listener.onConnected(c.media, sdpAddress(answer.body));
                } else {
                    // The call was hung up while the answer was in flight, so the answered dialog
                    // is closed right away with BYE.
                    send(inDialog(c, "BYE", null, ""), switchAddress);
                }
                return;
            }
        }
        // A timeout or error answer ends the call. end() is false when hangup() already ended it,
        // so the listener is told only once.
        if (end(c)) listener.onCallEnded();
    }

    /** An INVITE from the switch: 486 when busy, else 180 Ringing and the listener is told. */
    private void incoming(SipMessage invite, SocketAddress from) throws IOException {
        Call c = new Call();
        synchronized (this) {
            if (call != null) {
                // A second INVITE is refused with 486, and the current call is untouched.
                send(response(invite, "486 Busy Here", null, null, ""), from);
                return;
            }
            c.incoming = true;
            c.invite = invite;
            c.callId = invite.get("Call-ID");
            c.number = invite.user("From");
            // Our tag goes on the To header we answer with; From stays the caller's.
            c.localHeader = invite.get("To") + ";tag=" + newId();
            c.remoteHeader = invite.get("From");
            // Requests we send in this dialog go to the caller's Contact, or to its From URI when
            // there is none.
            c.target = invite.headers.containsKey("contact") ? invite.uri("Contact") : invite.uri("From");
            // Our own in-dialog requests (BYE, INFO) count from 101, since inDialog increments
            // before use.
            c.cseq = 100;
            c.media = new DatagramSocket();
            call = c;
        }
        // Responses to this INVITE go back to the packet's sender address.
        send(response(invite, "180 Ringing", c.localHeader, null, ""), from);
        listener.onIncomingCall(c.number);
    }

    /** Answers the ringing incoming call with 200 OK and our SDP. */
    public void accept() {
        Call c = call;
        // Only a ringing incoming call can be accepted, and only once.
        if (c == null || !c.incoming || c.connected) return;
        // Set before the 200 OK, so hangup() from here on sends BYE instead of 486.
        c.connected = true;
        send(response(c.invite, "200 OK", c.localHeader, "application/sdp", sdp(c.media.getLocalPort())), switchAddress);
        // Our media goes to the address in the caller's INVITE SDP.
        listener.onConnected(c.media, sdpAddress(c.invite.body));
    }

    /** Ends the call from our side: 486 to a ringing incoming call, CANCEL before the answer, else BYE. */
    public void hangup() {
        Call c = call;
        // end() clears the call first, so a BYE or final answer arriving later does not report it
        // again; the listener is not told here.
        if (c == null || !end(c)) return;
        if (c.incoming && !c.connected) {
            send(response(c.invite, "486 Busy Here", c.localHeader, null, ""), switchAddress);
        } else if (!c.connected) {
            // CANCEL reuses the INVITE's branch and CSeq number, and its To header has no tag.
            send(request("CANCEL " + c.target, c.branch, c.localHeader, "<sip:" + c.number + "@" + host + ">", c.callId,
                    "1 CANCEL", "", null, ""), switchAddress);
        } else {
            // Waits up to 2 s for the BYE's answer, which is not checked.
            sendAndWait(inDialog(c, "BYE", null, ""), c.callId, c.cseq + " BYE", 2000);
        }
    }

    /** DTMF digit by INFO in the connected call. */
    public void sendDtmf(String digit) {
        Call c = call;
        if (c != null && c.connected) {
            // The body is in dtmf-relay form with a fixed Duration.
            send(inDialog(c, "INFO", "application/dtmf-relay", "Signal=" + digit + "\r\nDuration=160\r\n"), switchAddress);
        }
    }

    /** A text message to number by MESSAGE; true on 200 OK. */
    public boolean sendMessage(String number, String text) {
        // Without a socket, false is returned and nothing is sent.
        if (socket == null) return false;
        // Each message is its own transaction with a fresh Call-ID, so answers match only this
        // request.
        String callId = newId();
        SipMessage answer = sendAndWait(request("MESSAGE sip:" + number + "@" + host, newBranch(),
                "<sip:" + user + "@" + host + ">;tag=" + newId(), "<sip:" + number + "@" + host + ">", callId,
                "1 MESSAGE", "", "text/plain", text), callId, "1 MESSAGE", 2000);
        // Any final answer other than 200, or a 2 s timeout, gives false.
        return answer != null && answer.code() == 200;
    }

    /**
     * Compared under the object lock, which call(), incoming() and end() also hold while replacing
     * the call.
     */
    private synchronized boolean isCurrent(Call c) {
        return call == c;
    }

    /** Drops c if it is the current call; true if it was. */
    private synchronized boolean end(Call c) {
        // For a given call, only the first caller gets true.
        if (call != c) return false;
        call = null;
        return true;
    }

    private void receive(DatagramSocket sock) {
        // One buffer is reused for every packet; a datagram longer than 8192 bytes is cut to that
        // length.
        byte[] buffer = new byte[8192];
        while (!sock.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                sock.receive(packet);
                SipMessage message = SipMessage.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (message.isResponse()) {
                    BlockingQueue<SipMessage> queue;
                    synchronized (pending) {
                        // The Call-ID and CSeq header values must match a key from expect()
                        // exactly.
                        queue = pending.get(message.get("Call-ID") + "|" + message.get("CSeq"));
                    }
                    if (queue != null) queue.add(message);
                } else if (message.method().equals("INVITE")) {
                    incoming(message, packet.getSocketAddress());
                } else if (message.method().equals("BYE") || message.method().equals("CANCEL")) {
                    // The 200 OK goes out even for an unknown Call-ID.
                    send(response(message, "200 OK", null, null, ""), packet.getSocketAddress());
                    Call c = call;
                    // Only the current call's BYE or CANCEL ends it, and end() ensures a single
                    // report.
                    if (c != null && c.callId.equals(message.get("Call-ID")) && end(c)) {
                        if (c.incoming && !c.connected) {
                            // When the far end gives up on a ringing incoming call, its INVITE is
                            // also answered with 487.
                            send(response(c.invite, "487 Request Terminated", c.localHeader, null, ""), packet.getSocketAddress());
                        }
                        listener.onCallEnded();
                    }
                } else if (!message.method().equals("ACK")) {
                    // Other requests are acknowledged with 200 OK; ACK never gets an answer.
                    send(response(message, "200 OK", null, null, ""), packet.getSocketAddress());
                }
            } catch (IOException | RuntimeException e) {
                // a closed socket ends the loop; a message that does not parse is dropped
            }
        }
    }

    private BlockingQueue<SipMessage> expect(String callId, String cseq) {
        BlockingQueue<SipMessage> queue = new LinkedBlockingQueue<SipMessage>();
        synchronized (pending) {
            // A second expect for the same key replaces the earlier queue.
            pending.put(callId + "|" + cseq, queue);
        }
        return queue;
    }

    /** Sends a request and waits for its final answer (null on timeout). */
    private SipMessage sendAndWait(String text, String callId, String cseq, long millis) {
        BlockingQueue<SipMessage> queue = expect(callId, cseq);
        try {
            send(text, switchAddress);
            long until = System.currentTimeMillis() + millis;
            // Provisional answers are skipped, and the wait shrinks to the time left: with 2000
            // ms, a 100 after 300 ms leaves about 1700 ms.
            for (long left = millis; left > 0; left = until - System.currentTimeMillis()) {
                SipMessage answer = queue.poll(left, TimeUnit.MILLISECONDS);
                if (answer == null || answer.code() >= 200) return answer;
            }
            return null;
        } catch (InterruptedException e) {
            return null;
        } finally {
            synchronized (pending) {
                // Removed in all cases, so later answers to this request are dropped.
                pending.remove(callId + "|" + cseq);
            }
        }
    }

    private void send(String text, SocketAddress to) {
        // Read once, so a concurrent reset() cannot null it between the check and the send.
        DatagramSocket sock = socket;
        if (sock == null) return;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            sock.send(new DatagramPacket(data, data.length, to));
        } catch (IOException ignored) {
            // UDP: a lost request is a lost request
        }
    }

    private String request(String requestLine, String branch, String from, String to, String callId, String cseq,
                           String extra, String contentType, String body) {
        // Via and Contact carry the SIP socket's address, so answers come back to the receive
        // thread's socket.
        return requestLine + " SIP/2.0\r\nVia: SIP/2.0/UDP " + localIp + ":" + socket.getLocalPort() + ";branch=" + branch
                + "\r\nFrom: " + from + "\r\nTo: " + to + "\r\nCall-ID: " + callId + "\r\nCSeq: " + cseq
                + "\r\nContact: <sip:" + user + "@" + localIp + ":" + socket.getLocalPort() + ">\r\nMax-Forwards: 70\r\n"
                + extra + tail(contentType, body);
    }

    private String inDialog(Call c, String method, String contentType, String body) {
        // Each in-dialog request gets the next CSeq and a fresh branch.
        c.cseq++;
        return request(method + " " + c.target, newBranch(), c.localHeader, c.remoteHeader, c.callId, c.cseq + " " + method,
                "", contentType, body);
    }

    /** A response to req; to replaces its To header (to add our tag) when given. */
    private String response(SipMessage req, String status, String to, String contentType, String body) {
        // Via, From, Call-ID and CSeq are copied so the sender can match the response to its
        // request.
        return "SIP/2.0 " + status + "\r\nVia: " + req.get("Via") + "\r\nFrom: " + req.get("From") + "\r\nTo: "
                + (to != null ? to : req.get("To")) + "\r\nCall-ID: " + req.get("Call-ID") + "\r\nCSeq: " + req.get("CSeq")
                + "\r\nContact: <sip:" + user + "@" + localIp + ":" + socket.getLocalPort() + ">\r\n" + tail(contentType, body);
    }

    private static String tail(String contentType, String body) {
        // Content-Length counts UTF-8 bytes, not characters, so "é" counts as 2.
        return (contentType == null ? "" : "Content-Type: " + contentType + "\r\n") + "Content-Length: "
                + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    private String sdp(int port) {
        // Offers one audio stream with payload 96 mapped to L16/8000, the format AudioSender sends
        // and AudioReceiver plays.
        return "v=0\r\no=- 0 0 IN IP4 " + localIp + "\r\ns=call\r\nc=IN IP4 " + localIp + "\r\nt=0 0\r\nm=audio " + port
                + " RTP/AVP 96\r\na=rtpmap:96 L16/8000\r\n";
    }

    /** The media address of an SDP body: c= host and m=audio port. */
    private InetSocketAddress sdpAddress(String sdp) {
        Matcher c = Pattern.compile("c=IN IP4 (\\S+)").matcher(sdp);
        Matcher m = Pattern.compile("m=audio (\\d+)").matcher(sdp);
        // A missing c= line falls back to the switch host, and a missing m=audio port gives 0.
        return new InetSocketAddress(c.find() ? c.group(1) : host, m.find() ? Integer.parseInt(m.group(1)) : 0);
    }

    private static String quoted(String header, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
        // An absent parameter gives an empty string.
        return m.find() ? m.group(1) : "";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros that BigInteger drops, so the hex is always 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() {
        // Masked to a non-negative value, so the hex has no sign and at most 16 digits.
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private String newBranch() {
        // z9hG4bK is the RFC 3261 branch prefix.
        return "z9hG4bK" + newId();
    }
}
