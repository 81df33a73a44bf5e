/*
 * Records the state and bind token from the first transition out of the binding state that a
 * connection reports. Every notification, including ignored ones, then hands the service a
 * BindTimeoutTask for this listener.
 */
package shark;

import com.xiaomi.push.service.XMPushService;

import shark.ConnectionRegistry.ConnectionHelper;
import shark.ConnectionRegistry.ConnectionState;

final class BindStateListener implements ConnectionHelper.StateListener {
   boolean bound = false;
   ConnectionHelper connection;
   ConnectionState state;
   PushSession session;
   int bindToken;
   XMPushService service;

   BindStateListener(XMPushService service, ConnectionHelper connection) {
      this.service = service;
      this.state = ConnectionState.binding;
      this.connection = connection;
   }

   @Override
   public final void onStateChanged(ConnectionState oldState, ConnectionState newState, int bindToken) {
      // The bound flag keeps the first recorded state and token; later transitions leave them
      // unchanged.
      if(!this.bound && oldState == ConnectionState.binding) {
         this.state = newState;
         this.bindToken = bindToken;
         this.bound = true;
      }

      this.service.a(new BindTimeoutTask(this, 4), 0L);
   }
}
