/*
 * Hands out a bounded number of database connections through a channel sized to the pool's
 * capacity. acquire creates a new wrapped connection only while the creation count is below
 * capacity. It pushes that connection into the channel and records it in the slot matching the
 * count; recycle pushes a returned token back into the channel. When the channel refuses an offer,
 * the connection is closed and an error is logged unless the refusal is a Closed result. dumpState
 * reads the recorded slots to report each connection as free or acquired.
 */
package unnamed;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ConnectionPool {
   public final int capacity;
   public final Function0 factory;
   public final AtomicCounter counter;
   /**
    * One entry per created connection, indexed by the counter value claimed when it was made; a
    * slot stays null until its connection is accepted by the channel.
    */
   public final AuthToken[] connections;
   public final mn channel;

   public ConnectionPool(int capacity, Function0 factory) {
      this.capacity = capacity;
      this.factory = factory;
      AtomicCounter scheme = new AtomicCounter();
      scheme.value = 0;
      this.counter = scheme;
      this.connections = new AuthToken[this.capacity];
      this.channel = ChannelFactory.createChannel(this.capacity, null, new GuardedDispatchLambda((byte) 5, this), 2);
   }

   public final void dumpState(StringBuilder data) {
      data.append("\t" + this.toString() + " (capacity=" + this.capacity + ")");
      data.append('\n');

      int index = 0;

      for (AuthToken connection : this.connections) {
         // Slots are numbered from 1. A slot that was never filled still gets a line, with no
         // status line below it.
         String text = DrawableFactory.newBuilder(++index, "\t\t[", "] - ").append(connection != null ? connection.delegate.toString() : null).toString();
         data.append(text);
         data.append('\n');
         if (connection != null) {
            // A connection counts as free only when neither the owning coroutine context nor the
            // acquisition trace is set.
            if (connection.coroutineContext == null && connection.acquireTrace == null) {
               String status = "\t\tStatus: Free connection";
               data.append(status);
               data.append('\n');
            } else {
               String status = "\t\tStatus: Acquired connection";
               data.append(status);
               data.append('\n');
               CoroutineContext coroutine = connection.coroutineContext;
               if (coroutine != null) {
                  String coroutineLine = "\t\tCoroutine: " + coroutine;
                  data.append(coroutineLine);
                  data.append('\n');
               }

               Throwable trace = connection.acquireTrace;
               if (trace != null) {
                  String header = "\t\tAcquired:";
                  data.append(header);
                  data.append('\n');

                  // Skip the first line of the trace (the exception itself)
                  for (Object o : CollectionsKt.drop(StringsKt.lines(ExceptionsKt.stackTraceToString(trace)), 1)) {
                     String traceLine = "\t\t" + (String) o;
                     data.append(traceLine);
                     data.append('\n');
                  }
               }
            }
         }
      }
   }

   public final void recycle(AuthToken token) {
      Object result = this.channel.a(token);
      if (result instanceof FailureResult) {
         token.close();
         if (!(result instanceof Closed)) {
            Logger2.logErrorMessage("Couldn't recycle connection");
         }
      }
   }

   public final void acquire() {
      int index = this.counter.value;
      if (index < this.capacity) {
         counter.getClass();
         // Claims the next slot index with a compare-and-swap. A lost race rereads the counter by
         // recursing, and once the count reaches capacity the call does nothing.
         if (!UnsafeHolder.unsafe.compareAndSwapInt(counter, AtomicCounter.valueOffset, index, index + 1)) {
            this.acquire();
         } else {
            AuthToken connection = new AuthToken((DatabaseConnection)this.factory.invoke());
            Object result = this.channel.a(connection);
            if (!(result instanceof FailureResult)) {
               // Recorded only after the channel accepts it, so dumpState never lists a connection
               // that was rejected and closed.
               this.connections[index] = connection;
            } else {
               connection.close();
               if (!(result instanceof Closed)) {
                  Logger2.logErrorMessage("Couldn't send a new connection for acquisition");
               }
            }
         }
      }
   }
}
