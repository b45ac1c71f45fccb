/*
 * Keeps one TCP connection per process to a push server, subscribes on it and turns the framed
 * bytes it receives into strings passed to a callback. getPS builds the single instance, whose
 * constructor seeds the stored queue and subscriber ids and then tries initSC up to five times.
 * initSC opens the socket, runs the subcribe handshake and schedules the keepAlive task on a Timer
 * thread. listen() calls readMessage in a loop until stop(). readMessage stores each frame's
 * server id and sequence id, so the next handshake resumes from them, and sets isIObusy so the
 * timer thread stays idle during a read.
 */
package com.jallero.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jallero.util.DataConvert;
import com.jallero.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class PushSocket {

    /**
     * Single instance handed out by getPS and cleared by stop().
     */
    private static PushSocket instance = null;

    /**
     * Replaced together with in and out on every reconnect, from both initSC and keepAlive.
     */
    private Socket   socket = null;
    private InputStream in  = null;
    private OutputStream out= null;

    /**
     * True from the first header field of a frame until that frame ends or fails; while it is set,
     * keepAlive neither pings nor reconnects.
     */
    private boolean isIObusy = false;
    /**
     * Ensures keepAlive is scheduled only once, even when the connection is opened again.
     */
    private boolean isWatched= false;
    private Timer watcher    = new Timer();

    public static final int PRO_ERR = 1;
    public static final int BAD_QUE = 2;
    public static final int UNK_ERR = 3;

    public static final int RECV_SUC= 0;
    /**
     * Chunk size for bodies of 1024 bytes or more in readMessage.
     */
    public static final int BYT_BUFF= 1024;

    private static final String tag     = "PushSocket";

    /**
     * Used as both the first delay and the period: 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    public static final int KEEPALIVE_PERIOD = 2 * 60 * 60 * 1000; /* 2 hours */

    private Context context;
    /**
     * Caps connection attempts in both the constructor and keepAlive.
     */
    private static final int MAX_SC_RETRY = 5;
    /**
     * Runs on the watcher thread, not the thread that calls listen().
     */
    private TimerTask keepAlive   = new TimerTask(){
        @Override
        public void run(){
            if(!isIObusy){
                if(isSCAlive()){
                    try{
                        // A single zero byte is the ping; on success the task returns without
                        // reconnecting.
                        out.write(0);
                        return;
                    }catch(IOException e){
                        Log.e(tag, "write byte error ->" + e.getMessage());
                    }
                }
                // ping failed or socket is down: reconnect
                int retry_time = 0;
                // Up to five attempts, one straight after another with no delay, stopping at the
                // first that opens the socket.
                while(retry_time < MAX_SC_RETRY){
                    try{
                        socket = new Socket(getRemoteHost(), getRemotePort());
                        in = socket.getInputStream();
                        out= socket.getOutputStream();
                        // subcribe catches and logs its own errors, so a rejected handshake still
                        // counts as connected here.
                        subcribe();
                        if(!isWatched){
                            watcher.schedule(keepAlive, KEEPALIVE_PERIOD, KEEPALIVE_PERIOD);
                            isWatched = true;
                        }
                        break;
                    }catch(Exception e){
                        Log.e(tag, "connect sc failed");
                        retry_time = retry_time + 1;
                    }
                }
            }
        }
    };

    /**
     * Seeds stored ids before the first connect, because subcribe reads all of them from
     * StoreHelper.
     */
    private PushSocket(Context context){
        this.context = context;
        StoreHelper store = new StoreHelper(context);
        // A stored value of 0 is treated as unset and replaced with queue id 1234.
        if(store.getInteger("push_queue_id") == 0){
            store.setInteger("push_queue_id", 1234);
        }
        // With no stored value, the id is the IMEI joined directly to the Wi-Fi MAC. A value
        // stored as a Long is rewritten as a String so that getString can read it later.
        Object obj = store.getValueByKey("subcriber_id");
        if(obj == null){
            store.setString("subcriber_id", new DeviceInfo(context).getIMEI()+getLocalMacAddress());
        }else if(obj instanceof Long){
            store.setString("subcriber_id", obj+"");
        }

        if(store.getLong("last_seq_id") == 0){
            store.setLong("last_seq_id", 0);
        }
        //initial
        for(int i=0; i<MAX_SC_RETRY; i++){
            // initSC returns true at once when the socket is already alive, so the loop ends at
            // the first success.
            if(initSC()){
                Log.d(tag, "sc suc");
                return;
            }
        }
        // The instance is still created; readMessage returns null while no socket is alive.
        Log.e(tag, "try to co 5 times failed");
    }

    /**
     * Later calls ignore their context argument until stop() clears the instance.
     */
    public static PushSocket getPS(Context context){
        if(instance == null){
            instance = new PushSocket(context);
        }
        return instance;
    }

    private String getLocalMacAddress() {  
        // The MAC comes from the current Wi-Fi connection info.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();  
        return info.getMacAddress();  
    }
    
    /**
     * Reuses a live socket. Otherwise it opens a new one, subscribes and schedules keepAlive once,
     * returning false only when opening the socket or getting its streams throws.
     */
    private boolean initSC(){
        boolean b = true;
        if(socket== null || !isSCAlive() || socket.isInputShutdown()){
            b = false;
            try{
                socket = new Socket(getRemoteHost(), getRemotePort());
                in = socket.getInputStream();
                out= socket.getOutputStream();
                subcribe();
                if(!isWatched){
                    watcher.schedule(keepAlive, KEEPALIVE_PERIOD, KEEPALIVE_PERIOD);
                    isWatched = true;
                }
                b = true;
            }catch(UnknownHostException e){
                b = false;
            }catch(IOException e){
                b = false;
            }
        }
        return b;
    }

    private boolean isSCAlive(){
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Fetches the input stream only when the socket is alive and no stream is cached; otherwise
     * returns the cached value, which may be null.
     */
    private InputStream getSCIn(){
        if(isSCAlive() && in == null){
            try{
                in = socket.getInputStream();
            }catch(IOException e){
                in = null;
            }
        }
        return in;
    }

    private OutputStream getSCOut(){
        if(isSCAlive() && out == null){
            try{
                out= socket.getOutputStream();
            }catch(IOException e){
                out = null;
            }
        }
        return out;
    }

    private String getRemoteHost(){
        return "push-server.example";
    }

    private int getRemotePort(){
        return 9009;
    }

    /**
     * Implemented by the caller of listen() and run on that thread, so a slow handler delays the
     * next read.
     */
    public interface HandlerPushMessage {
        public void handlerMessage(String message);
    }

    /**
     * 这里可以根据需计算需要循环次数，目前循环到stop()为止
     */
    public void listen(HandlerPushMessage hpm){
        // Blocks the calling thread until stop(). Null results are skipped and reading starts
        // again, including every call while the socket is down.
        while (!stopped) {
            String str = readMessage();
            if(str != null){
                hpm.handlerMessage(str);
            }
        }
    }

    /** Set by stop(); listen() returns once it is set. */
    private volatile boolean stopped = false;

    /**
     * Ends listen() and the keep-alive, and closes the socket so that a waiting read returns. The
     * next getPS connects anew.
     */
    public void stop(){
        // volatile, so a listen loop on another thread sees the change.
        stopped = true;
        // A cancelled Timer cannot be scheduled again; clearing the instance makes the next getPS
        // build a new object with a new Timer.
        watcher.cancel();
        // Clears the singleton only if it still points at this object.
        if(instance == this){
            instance = null;
        }
        try{
            if(socket != null){
                // Closing the socket makes a blocked read throw. readMessage catches that and
                // returns null, and the loop then sees stopped.
                socket.close();
            }
        }catch(IOException e){
            Log.e(tag, "close sc failed");
        }
    }

    /**
     * These header buffers (2 + 2 + 8 + 4 = 16 bytes) are reused on every call, so readMessage
     * must not run on two threads at once.
     */
    byte[] readMessage;
    byte[] readServerId = new byte[2];
    byte[] readQueueId = new byte[2];
    byte[] readSeqId = new byte[8];
    byte[] readLength = new byte[4];
    /**
     * Reads one frame: server id, queue id, sequence id and length, each byte-reversed before
     * conversion. Then comes one skipped byte, length − 1 body bytes and one trailing byte. The
     * body is decoded with the platform default charset. Any failure returns null.
     */
    private String readMessage(){
        if(!isSCAlive()){
            return null;
        }
        if(in == null){
            in = getSCIn();
        }
        String resultString = null;
        try{
            // End of stream before any header byte returns null without logging.
            if(readFull(readServerId) <= 0){
                resultString = null;
            }else{
                isIObusy = true;
                // arrayReserve flips the buffer in place; that is harmless because the buffer is
                // refilled on the next call.
                short serverId = DataConvert.bytesToShort(arrayReserve(readServerId));
                // Stored at once so the next handshake sends it back.
                setServerId(serverId);
                if(readFull(readQueueId) <= 0){
                    Log.e(tag, "queue id read error");
                    isIObusy = false;
                    resultString = null;
                }else{
                    // The queue id is only logged, never compared with the stored one.
                    short qid = DataConvert.bytesToShort(arrayReserve(readQueueId));
                    Log.d(tag, "read queue id is + "+qid);
                    if(readFull(readSeqId) <= 0){
                        Log.e(tag, "seq id read error");
                        isIObusy = false;
                        resultString = null;
                    }else{
                        long seqId = DataConvert.bytesToLong(arrayReserve(readSeqId));
                        // Stored before the body is read, so a frame that fails later still
                        // advances the stored sequence id.
                        setLastSeqId(seqId);
                        if(readFull(readLength) <= 0){
                            Log.e(tag, "length  read error");
                            isIObusy = false;
                            resultString = null;
                        }else{
                            int messagelength = DataConvert.bytesToInt(arrayReserve(readLength));
                            // A length of 1 passes this check but gives an empty body buffer,
                            // which readFull reports as 0, so it also ends in null.
                            if (messagelength <= 0) {
                                Log.e(tag, "message length  is " + messagelength);
                                isIObusy = false;
                                resultString = null;
                            } else {
                                // Skips the leading byte; the length counts it, which is why the
                                // body is length − 1.
                                in.read();
                                // Example with length 1500: the body is 1499 bytes, count =
                                // ceil(1500 / 1024) = 2, one full 1024-byte chunk is read, then
                                // mod = 1499 % 1024 = 475 bytes, 1499 in all.
                                if (messagelength - 1 >= BYT_BUFF) {
                                    StringBuffer messBuffer = new StringBuffer();
                                    int count = (int) Math.ceil(messagelength / (BYT_BUFF + 0.0));
                                    Log.d(tag, "read loop count =" + count);
                                    int mod = (messagelength - 1) % BYT_BUFF;
                                    Log.d(tag, "mod is " + mod);
                                    byte[] readBuffer = new byte[BYT_BUFF];
                                    int i = 0;
                                    for (; i < (count - 1); i++) {
                                        Log.d(tag, "current loop is " + i);
                                        if (readFull(readBuffer) <= 0) {
                                            Log.e(tag, "loop message read error");
                                            isIObusy = false;
                                            resultString = null;
                                            return resultString;
                                        } else {
                                            messBuffer.append(new String(readBuffer));
                                        }
                                    }
                                    if (mod != 0) {
                                        byte[] readRest = new byte[mod];
                                        if (readFull(readRest) <= 0) {
                                            Log.e(tag, "loop read  message read error");
                                            isIObusy = false;
                                            resultString = null;
                                            return resultString;
                                        } else {
                                            messBuffer.append(new String(readRest));
                                        }
                                    }
                                    // The trailing byte is only logged; the message is returned
                                    // whatever its value.
                                    if (in.read() == 0) {
                                        Log.d(tag, "loop read message read finished");
                                    }
                                    isIObusy = false;
                                    resultString = messBuffer.toString();
                                } else {
                                    // Bodies under 1024 bytes are read into one buffer.
                                    readMessage = new byte[messagelength - 1];
                                    if (readFull(readMessage) <= 0) {
                                        Log.e(tag, "message read error");
                                        isIObusy = false;
                                        resultString = null;
                                    } else {
                                        if (in.read() == 0) {
                                            Log.d(tag, "message read finished");
                                        }
                                        isIObusy = false;
                                        resultString = new String(readMessage);
                                        readMessage = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            isIObusy = false;
            resultString = null;
        }
        return resultString;
    }

    /**
     * Reads until buf is full. Returns the byte count, or the last read result if the stream ends
     * first.
     */
    private int readFull(byte[] buf) throws IOException {
        int n = 0;
        while (n < buf.length) {
            int r = in.read(buf, n, buf.length - n);
            if (r <= 0) {
                return r;
            }
            n += r;
        }
        return n;
    }

    /**
     * set last seq id
     */
    private void setLastSeqId(long lastSeq){
        // Persisted so that subcribe can send it on the next connection.
        new StoreHelper(context).setLong("last_seq_id", lastSeq);;
    }

    /**
     * get server id
     */
    private short getServerId(){
        // Stored as an integer and narrowed to short.
        return (short)new StoreHelper(context).getInteger("server_id");
    }

    /**
     * set server id
     */
    private void setServerId(short serverId){
        new StoreHelper(context).setInteger("server_id", serverId);
    }

    /**
     * subcribe
     */
    private void subcribe(){
        out = getSCOut();
        try{
            out.write(2);
            out.write(DataConvert.shortToBytes(getQueueId()));
            String sub_id = ToolsHelper.md5(getSubcriberId());
            byte   subBytes[] = sub_id.getBytes();
            out.write(subBytes);
            out.write(DataConvert.longToBytes(getLastSeqId()));
            out.write(DataConvert.shortToBytes(getServerId()));
            out.flush();

            in = getSCIn();
            // Blocks until the server answers; −1 means the stream closed and is logged as an
            // error.
            int b = in.read();
            if(b == 0){
                Log.d(tag, "sub message suc");
            }else{
                Log.e(tag, "sub err, get rec code ->"+b);
            }
        }catch(Exception e){
            Log.e(tag, "sub error ->" + e.getMessage());
        }
    }

    /**
     * get queue id
     */
    private short getQueueId(){
        return (short)new StoreHelper(context).getInteger("push_queue_id");
    }

    /**
     * get subcriber id
     */
    private String getSubcriberId(){
        String subId = new StoreHelper(context).getString("subcriber_id");
        return subId;
    }
    /**
     * get last seq id
     */
    private long getLastSeqId(){
        return new StoreHelper(context).getLong("last_seq_id");
    }

    /**
     * reverse byte array in place
     */
    public static byte[] arrayReserve(byte[] b){
        for(int i=0; i<b.length/2; i++) {
            byte temp = b[i];
            b[i] = b[b.length-1-i];
            b[b.length-1-i] = temp;
        }
        return b;
    }

}
