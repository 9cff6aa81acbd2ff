/*
 * Sends packets as UDP datagrams from one system-chosen local port: addPacket serializes a packet
 * and queues it with its destination, and run, on its own thread, takes queued entries and sends
 * each to the destination host's unreliable port. close stops the loop by setting a flag, closing
 * the socket and queueing a sentinel that wakes a blocked take.
 */
package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.ByteBufferPool;
import com.dradavex.secondscreen.client.io.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

class UnreliableWorker implements Runnable {
  private static final String TAG = "UnreliableWorker";
  /**
   * Sentinel compared by identity; its null fields are never read because run exits as soon as it
   * is taken.
   */
  private static final AddressedBuffer POISON = new AddressedBuffer(null, null);

  private final AtomicBoolean mClosed = new AtomicBoolean();


  private final LinkedBlockingQueue<AddressedBuffer> writeQueue = new LinkedBlockingQueue<AddressedBuffer>();
  private DatagramSocket mSocket;
  private final DatagramPacket mPacket;
  /**
   * Resolved hosts by name; reached only from run through doWritePacket, so a single thread uses
   * it.
   */
  private final HashMap<String,InetAddress> mAddressCache = new HashMap<String, InetAddress>();

  UnreliableWorker() {
    // One packet object is reused for every send; setData points it at each buffer in turn.
    mPacket = new DatagramPacket(new byte[0], 0);
    try {
      // No port is given, so the system picks a free one, reported by getLocalPort; a failure is
      // logged and leaves mSocket null.
      mSocket = new DatagramSocket();
      mSocket.setReuseAddress(true);
      Log.i(TAG, "UDP Bound: " + mSocket.getLocalPort());
    } catch (Exception e) {
      Log.e(TAG, "UnreliableWorker failure", e);
    }
  }

  int getLocalPort() {
    return mSocket.getLocalPort();
  }

  void close() {
    mClosed.set(true);

    if ( mSocket != null && !mSocket.isClosed() ) {
      mSocket.close();
      mSocket = null;

      Log.d(TAG, "Unreliable socket closed");
    }

    // Pending packets are dropped and the sentinel becomes the next item taken.
    writeQueue.clear();
    writeQueue.add(POISON);
  }

  public void addPacket(Address address, Packet packet) {
    try {
      BinaryWriter writer = new BinaryWriter();
      writer.writeObject(packet);
      writer.close();

      AddressedBuffer addressedBuffer = new AddressedBuffer(writer.getBuffer(), address);
      writeQueue.add(addressedBuffer);
    } catch (Exception e) {
      Log.e(TAG, "Error queueing unreliable message", e);
    }
  }

  @Override
  public void run() {
    while ( !mClosed.get() ) {
      AddressedBuffer addressedBuffer = null;
      try {
        addressedBuffer = writeQueue.take();
      } catch (InterruptedException e) {
        Log.w(TAG, "interrupted polling write queue");
        // The loop head rechecks the closed flag before waiting again.
        continue;
      }

      if ( addressedBuffer == POISON || mClosed.get() ) {
        break;
      }

      doWritePacket(addressedBuffer);
    }
    
    Log.i(TAG, "Unreliable worker exiting");
  }

  
  private InetAddress lookupAddress(String host) throws UnknownHostException {
    InetAddress addr = mAddressCache.get(host);
    if ( addr == null ) {
      addr = InetAddress.getByName(host);
      mAddressCache.put(host, addr);
    }
    return addr;
  }
  
  private void doWritePacket(AddressedBuffer addressedBuffer) {
    Address address = addressedBuffer.address;
    ByteBuffer buffer = addressedBuffer.buffer;
    try {
      // Sends exactly the unread bytes, adding the backing-array offset so slices map to the right
      // range; this needs an array-backed buffer.
      mPacket.setData(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
      mPacket.setAddress(lookupAddress(address.getHostname()));
      mPacket.setPort(address.getUnreliablePort());

      mSocket.send(mPacket);
      // Recycled only after a successful send.
      ByteBufferPool.recycle(buffer);
    } catch (IOException e) {
      Log.w(TAG, "Failed to send: " + addressedBuffer, e);
    }
  }

  private static class AddressedBuffer {
    final ByteBuffer buffer;
    final Address address;

    private AddressedBuffer(ByteBuffer buffer, Address address) {
      super();
      this.buffer = buffer;
      this.address = address;
    }
  }
}
