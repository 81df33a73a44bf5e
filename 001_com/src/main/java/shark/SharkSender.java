/*
 * Picks a TCP or HTTP channel for each outgoing SharkSend and hands it to TcpNetworkManager or
 * HttpNetworkManager, which are built around one shared IpListManager. sendData2 uses the TCP
 * manager's first-packet (fp) state to guess whether TCP will work. Flagged or forced sends fall
 * back to HTTP. A TCP send either goes out directly or waits in a queue behind the first packet.
 * When TCP later fails, the TCP manager calls onTcpSendFailed, which resends over HTTP unless the
 * send is pinned to TCP. Results return through SendCallback, where isTcp tells which channel
 * answered.
 */
package shark;

import android.content.Context;

import com.tencent.tmf.shark.api.ISharkOutlet;

public final class SharkSender
  implements TcpNetworkManager.SendFailListener
{
  /**
   * Shared SharkNetwork that supplies the config flags, builds the wire bytes and reports send
   * events.
   */
  SharkNetwork packer;
  private ISharkOutlet outlet;
  /**
   * Null unless the builder enabled withTcpChannel; every TCP path below checks that flag before
   * using this field.
   */
  TcpNetworkManager tcpManager;
  private HttpNetworkManager httpSender;
  SendCallback callback;
  /**
   * One IpListManager is shared by the HTTP and TCP managers.
   */
  private IpListManager connection;

  public SharkSender(Context context, ISharkOutlet outlet, int type, SendCallback callback, SharkNetwork packer)
  {
    this.callback = callback;
    this.outlet = outlet;
    this.packer = packer;
    this.connection = new IpListManager(context, type, outlet, this.packer);
    this.httpSender = new HttpNetworkManager(context, outlet, this.connection, this.packer);
    if (this.packer.config.builder.withTcpChannel)
      this.tcpManager = new TcpNetworkManager(outlet, this.connection, callback, this, this.packer);
  }

  /**
   * Synchronized on this sender, so the channel choice and enqueueing for one send finish before
   * the next send starts.
   */
  public final synchronized void sendData2(final SharkNetwork.SharkSend sharkSend)
  {
    if (sharkSend == null)
    {
      Logger3.e("SharkWharf", "[shark_e]sendData(), sharkSend is null");
      return;
    }
    boolean useHttp;
    // HTTP is a candidate only when config.enabled is on and the send is neither a TCP first/hello
    // packet nor flagged 1024 (logged as only-TCP). In every other case the else branch forces TCP
    // or fails the send.
    if ((this.packer.config.enabled) && (!sharkSend.isTcpFirstOrHello()) && (sharkSend.channelFlag != 1024))
    {
      boolean preferHttp;
      if (this.tcpManager != null)
      {
        // guess whether tcp will succeed from the state of the first packet
        TcpNetworkManager manager = this.tcpManager;
        boolean tcpWillSucc;
        // The first packet has already succeeded, so TCP is trusted.
        if (manager.fpState == TcpNetworkManager.STATE_SEND_OK)
        {
          Logger3.i("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), fp succ, prefer tcp");
          tcpWillSucc = true;
        }
        else if (manager.fpState == 2)
        {
          // fpState 2 is logged as fp sending. TCP is trusted only if that send started less than
          // 10 s ago: 4000 ms elapsed keeps TCP, while 12000 ms switches to HTTP. Math.abs stops a
          // clock set backwards from producing a negative gap.
          long elapsed = Math.abs(System.currentTimeMillis() - manager.lastFpSendTime);
          if ((manager.lastFpSendTime > 0L) && (elapsed < 10000L))
          {
            Logger3.i("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), fp sending within 10s, prefer tcp: " + elapsed);
            tcpWillSucc = true;
          }
          else
          {
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp]guessTcpWillSucc(), fp sending over 10s, prefer http: " + elapsed);
            tcpWillSucc = false;
          }
        }
        else if (manager.lastFpSendTime <= 0L)
        {
          // No first-packet send time has been recorded yet, so TCP gets a first try.
          Logger3.i("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), fp first time, prefer tcp");
          tcpWillSucc = true;
        }
        else
        {
          // In every other state, TCP is retried once 5 minutes (300000 ms) have passed. Inside
          // that window TCP is skipped only when fpFailed is set.
          long elapsed = Math.abs(System.currentTimeMillis() - manager.lastFpSendTime);
          if (elapsed > 300000L)
          {
            Logger3.i("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), over 5 mins since last fp, try again, prefer tcp: " + elapsed);
            tcpWillSucc = true;
          }
          else if (manager.fpFailed)
          {
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp]guessTcpWillSucc(), fp failed within 5 mins, network not reconnected, prefer http: " + elapsed);
            tcpWillSucc = false;
          }
          else
          {
            Logger3.i("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), no fp fail record or network reconnected within 5 mins, prefer tcp: " + elapsed);
            tcpWillSucc = true;
          }
        }
        preferHttp = !tcpWillSucc;
      }
      else
      {
        // With no TCP manager nothing here prefers HTTP, but the next test still picks HTTP
        // because withTcpChannel is off.
        preferHttp = false;
      }
      // TCP is used only when all of these hold: TCP is started and built; the send is not flagged
      // 2560, 2048 or 512 (logged as IPv4 report, large data and only-HTTP); it is not forced onto
      // the mobile network; and the guess did not prefer HTTP.
      if ((this.packer.config.started) && (this.packer.config.builder.withTcpChannel) && (sharkSend.channelFlag != 2560)
          && (sharkSend.channelFlag != 2048) && (sharkSend.channelFlag != 512) && (!sharkSend.forceRunOnMobileNetwork) && (!preferHttp))
        useHttp = false;
      else
        useHttp = true;
      if (useHttp)
        Logger3.w("SharkWharf", "[shark_tcp][shark_http]sendData(), use http channel, for: \ntcp disable ? " + (!this.packer.config.started)
            + "\nwithout tcp channel ? " + (!this.packer.config.builder.withTcpChannel)
            + "\nuser select CHANNEL_IPV4_REPORT ? " + (sharkSend.channelFlag == 2560)
            + "\nuser select CHANNEL_LARGE_DATA ? " + (sharkSend.channelFlag == 2048)
            + "\nuser select ONLY_HTTP ? " + (sharkSend.channelFlag == 512)
            + "\nisForceRunOnMobileNetwork ? " + sharkSend.forceRunOnMobileNetwork + "\nprefer http ? " + preferHttp);
    }
    else
    {
      // A send that must use TCP fails at once with -30001400, reported as a TCP failure, when TCP
      // is not started or not built.
      if ((!this.packer.config.started) || (!this.packer.config.builder.withTcpChannel))
      {
        Logger3.w("SharkWharf", "[shark_w][shark_tcp][shark_http]sendData(), must use tcp channel but tcp not enable, \nisHttpEnable    : " + this.packer.config.enabled + "\nisTcpEnable     : " + this.packer.config.started + "\nwithTcpChannel  : " + this.packer.config.builder.withTcpChannel + "\nisTcpVip        : " + sharkSend.isTcpFirstOrHello() + "\nmChannelFlag == CHANNEL_ONLY_TCP: " + (sharkSend.channelFlag == 1024));
        this.callback.onSendFailed(true, -30001400, sharkSend);
        return;
      }
      useHttp = false;
    }
    if (useHttp)
    {
      Logger3.i("SharkWharf", "[shark_tcp][shark_http]sendData(), use http channel");
      // sentByTcp records the chosen channel on the send before it is packed.
      sharkSend.sentByTcp = false;
      // Bytes are built with the current guid and the outlet. A null result means packing failed
      // and is reported as -30000021 without touching the network.
      byte[] sendBytes = this.packer.createSendBytes2(sharkSend, false, this.packer.guidManager.getGuid(), this.outlet);
      if (sendBytes == null)
      {
        Logger3.w("SharkWharf", "[shark_w][shark_tcp][shark_http][shark_v4]sendData(), createSendBytes() return null!");
        this.callback.onSendFailed(false, -30000021, sharkSend);
        return;
      }
      // Event 50 records the HTTP send with its byte length; event 52 in the listener records the
      // HTTP result code.
      this.packer.reportSharkEvent(sharkSend, 50, 0, sendBytes.length);
      this.httpSender.enqueue(sharkSend, sendBytes, new HttpSender.ResultListener()
      {
        @Override
        public final void onResult(int errCode, byte[] data)
        {
          // A successful HTTP reply while no first packet has been sent tells the TCP manager,
          // through onNetworkOk, that the network works.
          if ((errCode == 0) && (SharkSender.this.tcpManager != null))
          {
            TcpNetworkManager manager = SharkSender.this.tcpManager;
            if (manager.fpState == TcpNetworkManager.STATE_NOT_SENT)
              manager.onNetworkOk("http_channel_succ");
          }
          SharkSender.this.packer.reportSharkEvent(sharkSend, 52, errCode, 0);
          Logger3.i("SharkWharf", "[shark_tcp][shark_http]sendData(), http callback, errCode: " + errCode);
          SharkSender.this.callback.onSendResult(false, errCode, data, sharkSend);
        }
      });
    }
    else
    {
      Logger3.i("SharkWharf", "[shark_tcp][shark_http]sendData(), use tcp channel");
      sharkSend.sentByTcp = true;
      // Both sendDirectly and bypassFpCheck skip the first-packet check and go straight to
      // sendDirect.
      if (sharkSend.sendDirectly)
      {
        this.tcpManager.sendDirect(sharkSend);
        return;
      }
      if (sharkSend.bypassFpCheck)
      {
        this.tcpManager.sendDirect(sharkSend);
        return;
      }
      TcpNetworkManager manager = this.tcpManager;
      Logger3.i("TcpNetworkManager", "[shark_tcp] sendCheckFirst()");
      // With no connection the send fails as TCP with -40220000, routed through the manager's
      // responseListener.
      if (!NetworkUtil3.isNetworkConnected())
      {
        Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp] sendCheckFirst(), no connect");
        manager.responseListener.onSendFailed(true, -40220000, sharkSend);
      }
      else
      {
        // The task wrapper is only used when the send must wait in the queue for the first packet.
        TcpNetworkManager.SendTask sendTask = manager.new SendTask(0, null, sharkSend);
        if (manager.fpState == TcpNetworkManager.STATE_SEND_OK)
        {
          // The first packet has already gone through, so this send goes out immediately.
          manager.sendDirect(sharkSend);
        }
        else if (manager.fpState == 2)
        {
          // While the first packet is in flight, heartbeats are not queued; they are marked with
          // status 36 and dropped.
          if (sharkSend.isHeartbeat)
          {
            manager.notifySendStatus(sharkSend, 36);
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]sendCheckFirst(), sending fp, ignore heartbeat");
          }
          else
          {
            Logger3.i("TcpNetworkManager", "[shark_tcp] sending fp, enqueue this task");
            // Other sends get status 31 and wait in sendQueue, which is only touched under
            // queueLock.
            manager.notifySendStatus(sharkSend, 31);
            synchronized (manager.queueLock)
            {
              manager.sendQueue.add(sendTask);
            }
            // The first packet may have completed since fpState was read; then nothing else drains
            // the queue.
            if (manager.fpState == TcpNetworkManager.STATE_SEND_OK)
              manager.sendMessage(1, null, 0, 0L, true);
          }
        }
        else if (manager.fpState == TcpNetworkManager.STATE_NOT_SENT)
        {
          // When no first packet has been sent, heartbeats are again dropped with status 36.
          if (sharkSend.isHeartbeat)
          {
            manager.notifySendStatus(sharkSend, 36);
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]sendCheckFirst(), fp is not sent, ignore heartbeat");
          }
          else
          {
            Logger3.i("TcpNetworkManager", "[shark_tcp] fp is not sent, send fp & enqueue this task");
            // Unlike the in-flight case, queueing here also posts message 2, with reason
            // send_fp_for_others, to get the first packet sent.
            manager.notifySendStatus(sharkSend, 32);
            synchronized (manager.queueLock)
            {
              manager.sendQueue.add(sendTask);
            }
            manager.sendMessage(2, "send_fp_for_others", 0, 0L, true);
          }
        }
      }
    }
  }

  /**
   * Called by TcpNetworkManager when a TCP send fails. If HTTP is disabled, the send is flagged
   * 1024, or it is a first/hello packet, the original errCode is reported as a TCP failure;
   * otherwise the send is retried over HTTP.
   */
  @Override
  public final void onTcpSendFailed(final SharkNetwork.SharkSend sharkSend, int errCode)
  {
    if (sharkSend == null)
    {
      Logger3.e("SharkWharf", "[shark_e]onSendTcpFailed() sharkSend is null? " + (sharkSend == null));
      return;
    }
    if (!this.packer.config.enabled)
    {
      Logger3.e("SharkWharf", "[shark_e]onSendTcpFailed(), http is disabled, so really fail");
      this.callback.onSendFailed(true, errCode, sharkSend);
      return;
    }
    if (sharkSend.channelFlag == 1024)
    {
      Logger3.e("SharkWharf", "[shark_e]onSendTcpFailed(), user set only use tcp, so really fail");
      this.callback.onSendFailed(true, errCode, sharkSend);
      return;
    }
    if (sharkSend.isTcpFirstOrHello())
    {
      Logger3.e("SharkWharf", "[shark_w]onSendTcpFailed(), isTcpVip, so really fail");
      this.callback.onSendFailed(true, errCode, sharkSend);
      return;
    }
    Logger3.i("SharkWharf", "onSendTcpFailed(), tcp通道发送失败，转http通道");
    sharkSend.sentByTcp = false;
    SharkNetwork network = this.packer;
    // Packs fresh bytes with sentByTcp false. A null result fails with -42000021, a code distinct
    // from sendData2's -30000021.
    byte[] sendBytes = network.createSendBytes2(sharkSend, false, network.guidManager.getGuid(), this.outlet);
    if (sendBytes == null)
    {
      Logger3.w("SharkWharf", "[shark_w][shark_tcp][shark_http][shark_v4]onSendTcpFailed(), createSendBytes() return null!");
      this.callback.onSendFailed(false, -42000021, sharkSend);
      return;
    }
    this.packer.reportSharkEvent(sharkSend, 50, 0, sendBytes.length);
    this.httpSender.enqueue(sharkSend, sendBytes, new HttpSender.ResultListener()
    {
      @Override
      public final void onResult(int httpErrCode, byte[] data)
      {
        // The HTTP outcome, success or error, is delivered as a non-TCP result; unlike the
        // listener in sendData2, this one never calls onNetworkOk.
        Logger3.i("SharkWharf", "onSendTcpFailed(), retry with http, http errCode: " + httpErrCode);
        SharkSender.this.packer.reportSharkEvent(sharkSend, 52, httpErrCode, 0);
        SharkSender.this.callback.onSendResult(false, httpErrCode, data, sharkSend);
      }
    });
  }

  /**
   * onSendResult carries a channel's reply or error code; onSendFailed reports a failure with no
   * reply, with isTcp naming the channel involved.
   */
  public static abstract interface SendCallback
  {
    public abstract void onSendResult(boolean isTcp, int errCode, byte[] data, SharkNetwork.SharkSend sharkSend);

    public abstract void onSendFailed(boolean isTcp, int errCode, SharkNetwork.SharkSend sharkSend);
  }
}
