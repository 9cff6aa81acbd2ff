/*
 * Owns one datagram worker and one reliable worker and routes each outgoing packet by its
 * reliability: UNRELIABLE goes to the datagram worker, every other value to the reliable worker.
 * start creates and launches both workers and must run before sending or asking for ports; close
 * shuts both down and drops them.
 */
package com.dradavex.secondscreen.client.net;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.util.ExecutorUtils;

class StandardSocket {
  private UnreliableWorker unreliableWorker;
  private ReliableWorker reliableWorker;
  private final WorkerDelegate mWorkerDelegate;

  public StandardSocket(BMConnection bmConnection, VersionFailureHandler versionFailureHandler) {
    mWorkerDelegate = new WorkerDelegateImpl(bmConnection, versionFailureHandler);
  }

  public void sendData(Packet packet, Address destination) {
    if ( packet.getReliability() == Reliability.UNRELIABLE ) {
      unreliableWorker.addPacket(destination, packet);
    } else {
      reliableWorker.addPacket(destination, packet);
    }
  }

  public void start() {
    unreliableWorker = new UnreliableWorker();
    ExecutorUtils.execute(unreliableWorker);
    reliableWorker = new ReliableWorker(mWorkerDelegate);
    ExecutorUtils.execute(reliableWorker);
  }

  int getUnreliablePort() {
    return unreliableWorker.getLocalPort();
  }

  int getReliablePort() {
    return reliableWorker.getLocalPort();
  }

  public void close() {
    if ( unreliableWorker != null ) {
      unreliableWorker.close();
      unreliableWorker = null;
    }

    if ( reliableWorker != null ) {
      reliableWorker.close();
      reliableWorker = null;
    }
  }

  /**
   * Only the reliable worker is told; the null checks make this a no-op before start, after close
   * or for a null address.
   */
  public void disconnectFromAddress(Address address) {
    if ( reliableWorker != null && address != null ) {
    	reliableWorker.disconnectFromAddress(address);
    }
  }

}
