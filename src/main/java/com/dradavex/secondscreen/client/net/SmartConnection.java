/*
 * Tracks remote devices reached through a StandardSocket, keyed by device id, and routes incoming
 * packets by type: data goes to the packet handler, pings are echoed to known devices, and ACKs
 * register a device or refresh its address. Outgoing packets are stamped with the local device's
 * id, name and type before going to the socket. start must run before the local address carries
 * usable ports, and after close, incoming packets, sends and disconnects are all ignored.
 */
package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketHandler;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.PacketType;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.AckMessage;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

public class SmartConnection implements BMConnection {
  private static final String TAG = "SmartConnection";

  private final DeviceListener mDeviceListener;
  /**
   * putIfAbsent in ackReceived makes only the first ACK for an id create and announce a device.
   */
  private final ConcurrentHashMap<String, Device> mDeviceStore = new ConcurrentHashMap<String, Device>();
  private final StandardSocket mSocket;
  private final Device mLocalDevice;

  private PacketHandler mPacketHandler;
  private volatile boolean mClosed;

  public SmartConnection(DeviceListener listener, Device localDevice, VersionFailureHandler versionFailureHandler) {
    mDeviceListener = listener;
    mLocalDevice = localDevice;
    mSocket = new StandardSocket(this, versionFailureHandler);
  }

  public void start() {
    // Cleared so a connection that was closed can be started again.
    mClosed = false;
    mSocket.start();
    Address address = mLocalDevice.getAddress();
    // Ports are read only after the socket starts, since its workers exist from then on.
    address.setReliablePort(mSocket.getReliablePort());
    address.setUnreliablePort(mSocket.getUnreliablePort());
  }

  public void setPacketHandler(PacketHandler handler) {
    this.mPacketHandler = handler;
  }

  public void close() {
    mClosed = true;
    mSocket.close();
  }

  public void disconnectDevice(Device disconnectedDevice) {
    if ( mClosed ) {
      return;
    }
    Log.d(TAG, String.format("Disconnecting a device %s", disconnectedDevice.getDeviceType()));

    mDeviceListener.onDeviceDisconnected(disconnectedDevice);

    // Removed before the socket drops the address, so a later disconnectDeviceWithID for the same
    // id finds nothing and returns.
    mDeviceStore.remove(disconnectedDevice.getDeviceId());
    mSocket.disconnectFromAddress(disconnectedDevice.getAddress());
  }

  public PacketSender createSender(Device destination) {
    return new TargetedSender(this, destination);
  }

  @Override
  public void disconnectDeviceWithID(String deviceID) {
    if ( mClosed ) {
      return;
    }
    Device device = mDeviceStore.get(deviceID);
    if ( device != null ) {
      this.disconnectDevice(device);
    }
  }

  void send(Packet packet, Device destination) {
    if ( !mClosed ) {
      // Overwrites the sender fields with the local identity, echoed pings included.
      packet.setDeviceId(mLocalDevice.getDeviceId());
      packet.setDeviceName(mLocalDevice.getDeviceName());
      packet.setDeviceType(mLocalDevice.getDeviceType());

      mSocket.sendData(packet, destination.getAddress());
    } else {
      Log.d(TAG, String.format("Not sent due to flags %s", packet));
    }
  }

  @Override
  public void processPacket(Packet packet) {
    if ( !mClosed ) {
      switch (packet.getPacketType()) {
      case DATA:
        dataReceived(packet);
        break;
      case PING:
        pingReceived(packet);
        break;
      case ACK:
        ackReceived(packet);
        break;
      default:
        // Not required
        break;
      }
    }
  }

  private void dataReceived(Packet packet) {
    PacketHandler handler = mPacketHandler;
    if ( handler != null ) {
      handler.processPacket(packet);
    }
  }

  private void pingReceived(Packet packet) {
    // The received packet itself becomes the reply; send replaces its sender fields, and a device
    // not yet known from an ACK gets no echo.
    packet.setPacketType(PacketType.ECHO);

    Device device = mDeviceStore.get(packet.getDeviceId());
    if ( device != null ) {
      this.send(packet, device);
    }
  }

  private void ackReceived(Packet packet) {
    final AckMessage ack = (AckMessage) packet.getMessage();
    final Address address = ack.getAddress();
    // The host comes from the socket the ACK arrived on, not from the ACK body.
    final InetSocketAddress addr = (InetSocketAddress) packet.getSendingAddress();
    address.setHostname(addr.getHostName());
    // Only packets from the stream connection are reliable-ordered, so only then does the sending
    // port replace the reliable port.
    if ( packet.getReliability() == Reliability.RELIABLE_ORDERED ) {
      address.setReliablePort(addr.getPort());
    }
    Device newDevice = new Device(packet.getDeviceName(), packet.getDeviceId(), packet.getDeviceType());
    Device existingDevice = mDeviceStore.putIfAbsent(packet.getDeviceId(), newDevice);
    if ( existingDevice == null ) {
      // An empty name in the packet header is filled from the device carried in the ACK.
      if ( "".equals(newDevice.getDeviceName()) ) {
        newDevice.setDeviceName(ack.getDevice().getDeviceName());
      }
      newDevice.setAddress(address);

      Log.v(TAG,
          String.format("Created a new available device from ACK (%s %s %s %s)", newDevice.getAddress(), newDevice.getDeviceType(), newDevice.getDeviceId(), newDevice.getDeviceName()));
      mDeviceListener.onDeviceConnected(newDevice);
    } else {
      // Repeat ACKs only refresh the address; the listener is not told again.
      existingDevice.setAddress(address);
    }
  }
}
