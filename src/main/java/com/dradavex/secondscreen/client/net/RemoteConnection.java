/*
 * Carries one TCP peer: a read worker fills a growable little-endian buffer from the socket
 * channel and hands it to the current decoder until that decoder stops making progress, while
 * outgoing packets are encoded and written in order on a private single-thread executor. Decoding
 * starts with an initial decoder, which may install other decoders and the encoder through
 * setDecoder and setEncoder. Each decoded packet is stamped with the sender address and passed to
 * the delegate, and the first packet's device id is kept so the delegate can be told which device
 * left once the read loop ends and the connection is disposed.
 */
package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.dradavex.secondscreen.client.io.ByteBufferPool;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.net.codec.Connection;
import com.dradavex.secondscreen.client.net.codec.InitialDecoder;
import com.dradavex.secondscreen.client.net.codec.PacketDecoder;
import com.dradavex.secondscreen.client.net.codec.PacketEncoder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Represents a remote connection over a socket channel
 * 
 */
class RemoteConnection implements Connection {
  private static final String TAG = "RemoteConnection";
  /**
   * Starting capacity of the read buffer and the base that nextSize doubles from.
   */
  private static final int MIN_BUFFER_SIZE = 1024;
  /**
   * Growth limit: ensureSize refuses any target of 10485760 bytes or more, which ends the read
   * loop with a disconnect.
   */
  private static final int MAX_PACKET_SIZE = 10 * 1024 * 1024;

  private final SocketChannel mChannel;

  private final WorkerDelegate mDelegate;

  private ByteBuffer mBuffer;
  /**
   * One thread, so queued writes reach the channel one at a time and in submission order.
   */
  private final ExecutorService mWriteExecutor;
  private PacketDecoder mDecoder;
  /**
   * Null until setEncoder runs; volatile so a value set on one thread is seen by addPacket on
   * others.
   */
  private volatile PacketEncoder mEncoder;
  private volatile boolean mClosed;

  /**
   * Taken from the first processed packet; used when the read loop ends to tell the delegate which
   * device went away.
   */
  private String deviceId;

  RemoteConnection(SocketChannel socketChannel, WorkerDelegate delegate) {
    this.mChannel = socketChannel;
    this.mDelegate = delegate;
    mBuffer = ByteBuffer.allocate(MIN_BUFFER_SIZE);
    mBuffer.order(ByteOrder.LITTLE_ENDIAN);
    this.mWriteExecutor = Executors.newSingleThreadExecutor();
    this.mDecoder = new InitialDecoder(this);
  }

  public void addPacket(Packet packet) {
    // Reads the volatile field once so the null check and the encode use the same encoder.
    PacketEncoder encoder = mEncoder;
    if ( encoder == null ) {
      Log.w(TAG, "sending packet with no encoder set");
    } else {
      ByteBuffer buffer = encoder.encode(packet);
      if ( buffer != null ) {
        try {
          // After dispose the executor is shut down and rejects new work, so late packets are only
          // logged.
          mWriteExecutor.execute(new SimpleWriteOperation(buffer, mChannel));
        } catch ( RejectedExecutionException e ) {
          Log.w(TAG, "sending packet on a disposed connection");
        }
      }
    }
  }

  void start(Executor readExecutor) {
    readExecutor.execute(new ReadWorker());
  }

  private class ReadWorker implements Runnable {
    @Override
    public void run() {
      readData();
    }

  }

  void readData() {
    int readBytes;

    while ( !mClosed ) {
      // A full buffer means the decoder could not consume what it holds, so it grows by at least
      // one byte: a full 1024-byte buffer asks for 1025 and becomes 2048.
      if ( !mBuffer.hasRemaining() ) {
        if ( !ensureSize(mBuffer.capacity() + 1) ) {
          Log.e(TAG, "Cannot fit reads in buffer, disconnecting");
          disconnect();
          break;
        }
      }

      readBytes = -1;

      try {
        readBytes = mChannel.read(mBuffer); // read from socket
      } catch (AsynchronousCloseException e) {
        // socket was closed elsewhere
        break;
      } catch (IOException e) {
        Log.w(TAG, "Error reading from socket", e);
        break;
      }
      // A negative count means the peer closed its side of the stream.
      if ( readBytes < 0 ) {
        break;
      }
      ((Buffer) mBuffer).flip();
      boolean shouldContinue;
      // One read can carry several messages, so decoding repeats until the decoder returns false
      // to wait for more bytes.
      do {
        shouldContinue = mDecoder.decode(mBuffer);
      } while ( shouldContinue );

      // Any unconsumed tail of a partial message moves to the front and is kept for the next read.
      mBuffer.compact(); // set position/limit correctly

    }

    dispose(); // make sure everything is cleaned up
    
    // The delegate is notified only if a packet ever arrived and set the id.
    String id = deviceId;
    if ( id != null ) {
      mDelegate.disconnectDeviceWithID(id);
    }
  }

  void dispose() {
    // Set first so the read loop stops at its next check.
    mClosed = true;
    mWriteExecutor.shutdownNow();
    try {
      if ( mChannel.isOpen() ) {
        Log.d(TAG, "Closing channel");
        mChannel.close();
      }
    } catch (Exception e) {
      Log.e(TAG, "Error closing channel", e);
    }
  }

  private void resizeBuffer(int targetSize) {
    ByteBuffer oldBuffer = mBuffer;
    // A fresh buffer defaults to big-endian, so the order is set again.
    mBuffer = ByteBuffer.allocate(targetSize);
    mBuffer.order(ByteOrder.LITTLE_ENDIAN);
    ((Buffer) oldBuffer).flip();
    mBuffer.put(oldBuffer);
  }

  private int nextSize(int targetSize) {
    // Returns the smallest doubling of 1024 at or above targetSize, e.g. 3000 gives 4096.
    int nextSize = MIN_BUFFER_SIZE;
    while ( nextSize < targetSize ) {
      nextSize *= 2;
    }
    return nextSize;
  }

  // make sure the buffer has capacity for at least targetSize bytes
  private boolean ensureSize(int targetSize) {
    if ( targetSize >= MAX_PACKET_SIZE ) {
      return false;
    }
    if ( mBuffer.capacity() < targetSize ) {
      int nextSize = nextSize(targetSize);
      resizeBuffer(nextSize);
    }
    return true;
  }

  @Override
  public void sendSynchronous(ByteBuffer buffer) {
    try {
      // Loops because a single channel write may send only part of the buffer.
      while ( mChannel.write(buffer) >= 0 && buffer.remaining() > 0 ) {
      }
    } catch (IOException e) {
      Log.w(TAG, "Failed to send packet", e);
    }
  }

  @Override
  public void sendAsync(ByteBuffer buffer) {
    mWriteExecutor.execute(new SimpleWriteOperation(buffer, mChannel));
  }

  @Override
  public void disconnect() {
    dispose();
  }

  @Override
  public void setDecoder(PacketDecoder decoder) {
    this.mDecoder = decoder;
  }

  @Override
  public void processPacket(Packet p) {
    // Packets arriving here came over the stream socket, so they are marked reliable-ordered;
    // SmartConnection uses that mark to record the reliable port from an ACK.
    p.setSendingAddress(mChannel.socket().getRemoteSocketAddress());
    p.setReliability(Reliability.RELIABLE_ORDERED); // force data to be ordered
    if ( Log.isLoggable(TAG, Log.VERBOSE) ) {
      Log.v(TAG, p.toString());
    }
    
    if ( deviceId == null ) {
      deviceId = p.getDeviceId();
    }
    mDelegate.processPacket(p);
  }

  @Override
  public boolean checkVersionHandshake(VersionHandshake handshake) {
    // Checks both directions: the local side may be below the remote's minimum, or the remote
    // below ours; either case reports to the delegate and returns false.
    boolean mismatch = false;
    VersionHandshake local = VersionHandshake.LOCAL_HANDSHAKE;
    if ( local.isTooOldFor(handshake) ) {
      mDelegate.deviceWasTooOld();
      mismatch = true;
    } else if ( handshake.isTooOldFor(local) ) {
      mDelegate.remoteWasTooOld();
      mismatch = true;
    }
    return !mismatch; // return true if no mismatch encountered
  }

  @Override
  public void setEncoder(PacketEncoder encoder) {
    this.mEncoder = encoder;
  }

  private static class SimpleWriteOperation implements Runnable {
    private final ByteBuffer buffer;
    private final ByteChannel channel;

    private SimpleWriteOperation(ByteBuffer buffer, ByteChannel channel) {
      super();
      this.buffer = buffer;
      this.channel = channel;
    }

    @Override
    public void run() {
      try {
        while ( channel.write(buffer) >= 0 && buffer.remaining() > 0 ) {
        }
        // The buffer returns to the pool only after a complete write; after an exception it is not
        // recycled.
        ByteBufferPool.recycle(buffer);
      } catch (AsynchronousCloseException e) {
        // connection was killed elsewhere
      } catch (IOException e) {
        Log.w(TAG, "Failed to send packet", e);
      }
    }
  }
}
