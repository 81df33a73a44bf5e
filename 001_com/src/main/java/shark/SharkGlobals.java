/*
 * Holds process-wide static state: a synchronized registry of open TCP sockets, the service
 * factory that SharkImpl sets, and a thread pool fetched lazily from that factory.
 */
package shark;

import com.tencent.tmf.shark.api.IServiceFactory;
import com.tencent.tmf.shark.api.ISharkThreadPool;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SharkGlobals {

  private static List<Socket> tcpSockets = new ArrayList<Socket>();
  private static IServiceFactory serviceFactory = null;

  public static synchronized List<Socket> getTcpSockets() {
    return tcpSockets;
  }

  public static synchronized void addTcpSocket(Socket socket) {
    if (socket == null) {
      return;
    }
    if (!tcpSockets.contains(socket)) {
      tcpSockets.add(socket);
    }
  }

  public static synchronized void removeTcpSocket(Socket socket) {
    if (socket == null) {
      return;
    }
    if (tcpSockets.contains(socket)) {
      tcpSockets.remove(socket);
    }
  }

  public static void setServiceFactory(IServiceFactory factory){
    serviceFactory = factory;
  }

  private static volatile ISharkThreadPool sharkThreadPool = null;
  public static ISharkThreadPool getSharkThreadPool() {
    if (sharkThreadPool == null){
      synchronized (SharkGlobals.class){
        if (sharkThreadPool == null){
          // setServiceFactory must have run with a non-null factory before the first call here;
          // after that the pool is fetched once and cached.
          sharkThreadPool = serviceFactory.getSharkThreadPool();
        }
      }
    }
    return sharkThreadPool;
  }

  /**
   * True only when every bit of targetFlag is set in allFlags. For example, allFlags 0x3 with
   * targetFlag 0x1 gives true, with 0x5 gives false (0x3 & 0x5 = 0x1), and targetFlag 0 always
   * gives true.
   */
  public static final boolean hasFlag(int allFlags, int targetFlag){
    return (allFlags & targetFlag) == targetFlag;
  }
}
