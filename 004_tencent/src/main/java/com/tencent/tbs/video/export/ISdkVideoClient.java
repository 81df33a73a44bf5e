/*
 * Defines a one-method Binder IPC contract for telling a client to deactivate its player. On the
 * serving side, Stub's onTransact checks the interface token and calls deActivePlayer. On the
 * calling side, asInterface returns the local object when the binder is in the same process and
 * otherwise wraps it in Proxy, which sends the call as transaction code 1.
 */
package com.tencent.tbs.video.export;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISdkVideoClient extends IInterface
{
  public abstract void deActivePlayer()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ISdkVideoClient
  {
    private static final String DESCRIPTOR = "com.tencent.tbs.video.export.ISdkVideoClient";
    static final int TRANSACTION_deActivePlayer = 1;

    public Stub()
    {
      attachInterface(this, "com.tencent.tbs.video.export.ISdkVideoClient");
    }

    public static ISdkVideoClient asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A non-null result means caller and implementation share a process, so calls skip
      // marshalling entirely.
      IInterface localInterface = binder.queryLocalInterface("com.tencent.tbs.video.export.ISdkVideoClient");
      if ((localInterface != null) && ((localInterface instanceof ISdkVideoClient)))
        return (ISdkVideoClient)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // Answers Binder's standard interface-descriptor query by returning the descriptor string.
      case 1598968902:
        reply.writeString("com.tencent.tbs.video.export.ISdkVideoClient");
        return true;
      // Code 1 breaks out of the switch into the dispatch below.
      case 1:
      }
      // Throws if the caller's token differs, so parcels meant for another interface are rejected.
      data.enforceInterface("com.tencent.tbs.video.export.ISdkVideoClient");
      deActivePlayer();
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements ISdkVideoClient
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void deActivePlayer()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.tbs.video.export.ISdkVideoClient");
          // Flag 0 makes the call synchronous, so it blocks until the remote side replies.
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows any exception the remote side recorded; pairs with writeNoException in
          // onTransact.
          reply.readException();
          return;
        }
        finally
        {
          // Runs in finally so both parcels return to the pool even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.tencent.tbs.video.export.ISdkVideoClient";
      }
    }
  }
}
