/*
 * Reads a device identifier from a device-ID service in another package over a bound binder
 * connection. The first call with a context binds the service once and records whether binding was
 * accepted, and later calls reuse that result and the stored connection. Each lookup makes up to
 * two transactions on the binder. Code 3 returns an int, and only a non-zero reply leads to code
 * 1, whose reply string becomes the result. A missing context, failed bind, absent binder, remote
 * error or zero reply each yield null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;

public final class ZuiDeviceIdService implements ChannelHolder {
   public boolean bindRequested;
   public boolean connected;
   public NavRequest connection;

   @Override
   public String getOaid(Context context) {
      if (context == null) {
         return null;
      } else {
         String result;
         query: {
            // bindRequested is set even when binding is refused, so a refused bind is never
            // retried on this instance.
            if (!this.bindRequested) {
               this.connection = new NavRequest((byte)22);
               NavRequest request = this.connection;
               request.context = context;
               request.listener = new ServiceConnectionListener(request);
               Intent intent = new Intent();
               intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
               // A true result only means the bind request was accepted. Until request.binder is
               // set, both transactions are skipped and the lookup returns null.
               this.connected = context.bindService(intent, (ServiceConnectionListener)request.listener, 1);
               this.bindRequested = true;
            }

            if (!this.connected) {
               result = null;
               break query;
            }

            boolean supported;
            probe: {
               NavRequest request = this.connection;
               request.getClass();

               try {
                  DeviceIdBinder binder = (DeviceIdBinder)request.binder;
                  if (binder != null) {
                     BinderProxy proxy = (BinderProxy)binder;
                     Parcel data = Parcel.obtain();
                     Parcel reply = Parcel.obtain();

                     try {
                        // The interface token is written before any arguments, as Binder requires,
                        // and names the remote interface being called.
                        data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                        proxy.remote.transact(3, data, reply, 0);
                        // readException rethrows an error reported by the service before the reply
                        // payload is read.
                        reply.readException();
                        if (reply.readInt() != 0) {
                           supported = true;
                           break probe;
                        }
                     } finally {
                        // Both parcels go back to the pool in finally, even when the transaction
                        // throws.
                        reply.recycle();
                        data.recycle();
                     }
                  }
               } catch (RemoteException e) {
                  // A remote failure during the probe counts as unsupported.
                  supported = false;
               }

               // Reached when the binder is null or the reply int is zero, since only a non-zero
               // reply breaks out earlier.
               supported = false;
            }

            if (!supported) {
               result = null;
            } else {
               NavRequest request = this.connection;
               // The stored context is checked again before the read, and when it is null the
               // message is logged and no transaction is made.
               if ((Context)request.context == null) {
                  Logger2.log("Context is null, must be new OpenDeviceId first");
                  result = null;
               } else {
                  String oaid;
                  read: {
                     try {
                        DeviceIdBinder binder = (DeviceIdBinder)request.binder;
                        if (binder != null) {
                           BinderProxy proxy = (BinderProxy)binder;
                           Parcel data = Parcel.obtain();
                           Parcel reply = Parcel.obtain();

                           try {
                              data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                              proxy.remote.transact(1, data, reply, 0);
                              reply.readException();
                              // readString may return null, which passes straight through as the
                              // result.
                              oaid = reply.readString();
                              break read;
                           } finally {
                              reply.recycle();
                              data.recycle();
                           }
                        }
                     } catch (RemoteException e) {
                        // A remote failure in the read is printed and turns into a null result.
                        e.printStackTrace();
                     }

                     oaid = null;
                  }

                  result = oaid;
               }
            }
         }

         return result;
      }
   }
}
