/*
 * Defines a Binder interface with three calls, start, stop and isStarted, following the Android
 * AIDL pattern. Stub is the receiving side: onTransact reads a transaction code, checks the
 * interface token and calls the matching abstract method. asInterface returns the local object
 * when the Binder lives in the same process, and otherwise a Proxy that writes each call into
 * Parcels and sends it with transact. Default is a no-op implementation. setDefaultImpl can
 * register one fallback, which the Proxy uses when transact reports failure.
 */
package com.ms.engage.communication;

public interface IPushServiceListener extends android.os.IInterface
{
  /** Default implementation for IPushServiceListener. */
  class Default implements IPushServiceListener
  {
    /**
     * The no-op fallback reports false and does nothing for start or stop.
     */
    @Override public boolean isStarted() {
      return false;
    }

    @Override public void start() {
    }

    @Override public void stop() {
    }

    @Override
    public android.os.IBinder asBinder() {
      // Returns null because no Binder stands behind this implementation.
      return null;
    }
  }

  /** Local-side IPC implementation stub class. */
  abstract class Stub extends android.os.Binder implements IPushServiceListener
  {
    /**
     * Both sides must use this exact token: the proxy writes it and enforceInterface rejects any
     * parcel carrying a different one.
     */
    private static final String DESCRIPTOR = "com.ms.engage.communication.IPushServiceListener";

    /** Construct the stub at attach it to the interface. */
    public Stub() {
      // Registering here is what lets queryLocalInterface in asInterface return this object
      // directly within the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.ms.engage.communication.IPushServiceListener interface,
     * generating a proxy if needed.
     */
    public static IPushServiceListener asInterface(android.os.IBinder obj) {
      // Returns null for a null Binder, the local object when one is registered under DESCRIPTOR,
      // and a new Proxy otherwise.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin instanceof IPushServiceListener))) {
        return ((IPushServiceListener)iin);
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder() {
      return this;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code) {
        // The standard descriptor query is answered without enforcing the token.
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_start: {
          data.enforceInterface(descriptor);
          this.start();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stop: {
          data.enforceInterface(descriptor);
          this.stop();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isStarted: {
          data.enforceInterface(descriptor);
          boolean _result = this.isStarted();
          reply.writeNoException();
          // The boolean is sent as 1 or 0; Proxy.isStarted reads any nonzero value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        default: {
          // Unknown codes fall through to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements IPushServiceListener
    {


      private android.os.IBinder remote;

      Proxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override public android.os.IBinder asBinder() {
        return remote;
      }

      @Override public void start() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make this a synchronous call that waits for the reply. A false status uses the
          // registered fallback when there is one; otherwise readException proceeds on the reply.
          boolean _status = remote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().start();
            return;
          }
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both parcels to the pool even when readException or
          // transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void stop() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = remote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stop();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public boolean isStarted() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = remote.transact(Stub.TRANSACTION_isStarted, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isStarted();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      /**
       * Static, so one fallback serves every proxy in the process.
       */
      public static IPushServiceListener defaultImpl;
    }

    /**
     * These codes must be numbered identically on caller and receiver, because onTransact
     * dispatches on their values alone.
     */
    static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_isStarted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

    public static boolean setDefaultImpl(IPushServiceListener impl) {

      // The check comes first, so a second call throws even when impl is null. A null impl on the
      // first call returns false and leaves the fallback unset.
      if (Stub.Proxy.defaultImpl != null) {

        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.defaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IPushServiceListener getDefaultImpl() {
      return Stub.Proxy.defaultImpl;
    }
  }

  void start() throws android.os.RemoteException;

  void stop() throws android.os.RemoteException;

  boolean isStarted() throws android.os.RemoteException;
}
