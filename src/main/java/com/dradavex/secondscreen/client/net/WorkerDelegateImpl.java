package com.dradavex.secondscreen.client.net;

import android.os.Handler;
import android.os.Message;

import com.dradavex.secondscreen.client.io.Packet;

/**
 * Allows access to the delegate methods on the delegate object. This class will wrap the
 * delegate object and execute the calls on the handler's thread
 */
class WorkerDelegateImpl implements WorkerDelegate, Handler.Callback {

    private static final int DISCONNECT_DEVICE = 2;
    private static final int GOT_PACKET = 3;
    private static final int DEVICE_TOO_OLD = 4;
    private static final int REMOTE_TOO_OLD = 5;

    private final BMConnection delegate;
    private final VersionFailureHandler versionHandler;
    private final Handler mHandler;


    WorkerDelegateImpl( BMConnection delegate, VersionFailureHandler handler ) {
        this.delegate = delegate;
        versionHandler = handler;
        this.mHandler = new Handler( this );
    }

    @Override
    public boolean handleMessage( Message msg ) {

        switch( msg.what ){
            case DISCONNECT_DEVICE:
                delegate.disconnectDeviceWithID( (String) msg.obj );
                break;
            case GOT_PACKET:
                delegate.processPacket((Packet) msg.obj);
                break;
            case DEVICE_TOO_OLD:
                versionHandler.deviceWasTooOld();
                break;
            case REMOTE_TOO_OLD:
                versionHandler.remoteWasTooOld();
                break;
        }

        return true;
    }

    /**
     * This method syncs the calls to the methods in the delegate object
     * to the work thread so no locking is required in the implementation.
     * @param packet The packet from the host
     */
    @Override
    public void processPacket( Packet packet ) {
        mHandler.sendMessage(
                mHandler.obtainMessage( GOT_PACKET, packet )
        );
    }

    /**
     * This method syncs the calls to the methods in the delegate object
     * to the work thread so no locking is required in the implementation.
     * @param deviceId the id of the device to disconnect
     */
    @Override
    public void disconnectDeviceWithID( String deviceId ) {
        mHandler.sendMessage(
                mHandler.obtainMessage( DISCONNECT_DEVICE, deviceId )
        );
    }

    @Override
    public void remoteWasTooOld() {
        mHandler.sendEmptyMessage( REMOTE_TOO_OLD );
    }

    @Override
    public void deviceWasTooOld() {
        mHandler.sendEmptyMessage( DEVICE_TOO_OLD );
    }
}
