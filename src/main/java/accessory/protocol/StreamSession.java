/*
 * Groups the state one stream transfer needs: its event listener, the HandlerThread and Handler
 * that run its work, a concurrent map of its connections, and the transfer object. The class only
 * stores and hands out these references. Setters exist just for the listener and the transfer, so
 * those two can be replaced after construction while the thread, handler and map keep the values
 * given to the constructor.
 */
package accessory.protocol;

import android.os.Handler;
import android.os.HandlerThread;

import com.heytap.accessory.stream.StreamTransfer;

import java.util.concurrent.ConcurrentHashMap;

// Holds the event listener, handler thread, handler and connection map of a stream transfer
//
// Recursive Calls: None
public class StreamSession {

    public StreamTransfer.EventListener eventListener;

    public Handler handler;

    public HandlerThread handlerThread;

    /**
     * Declared without type arguments, so keys and values are plain Objects at this level.
     */
    public ConcurrentHashMap connections;

    public StreamTransfer.b_2 transfer;

    /**
     * Parameters come as listener, thread, handler, transfer, connections, which is not the field
     * order.
     */
    public StreamSession(StreamTransfer.EventListener eventListener, HandlerThread thread, Handler handler, StreamTransfer.b_2 transfer, ConcurrentHashMap connections) {
        this.eventListener = eventListener;
        this.handlerThread = thread;
        this.handler = handler;
        this.connections = connections;
        this.transfer = transfer;
    }

    /**
     * Pairs a chunk count with a byte total; the total is a long so sums past the int range of
     * about 2 GiB do not overflow.
     */
    public static class TransferStats {
        public int chunkCount;
        public long nTotalBytes;
    }

    public StreamTransfer.EventListener getEventListener() {
        return eventListener;
    }

    public Handler getHandler() {
        return handler;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    public StreamTransfer.b_2 getTransfer() {
        return transfer;
    }

    public ConcurrentHashMap getConnections() {
        return connections;
    }

    public void setEventListener(StreamTransfer.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setTransfer(StreamTransfer.b_2 transfer) {
        this.transfer = transfer;
    }
}
