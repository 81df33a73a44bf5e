/*
 * Handler base class that times every message. handleMessage wraps the subclass's handleTask and
 * logs the elapsed milliseconds, with the task name and message.what, whenever the run takes more
 * than 20 ms.
 */
package shark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class NamedHandler extends Handler
{
  private String taskName = null;

  public NamedHandler(Looper looper, String taskName)
  {
    super(looper);
    this.taskName = taskName;
  }

  protected abstract void handleTask(Message message);

  @Override
  public void handleMessage(Message message)
  {
    long startTime = System.currentTimeMillis();
    handleTask(message);
    long cost = System.currentTimeMillis() - startTime;
    if (cost > 20L)
      Logger3.i("BaseHandler", "[shark_cost] handleMessage cost: " + cost + " taskName: " + this.taskName + " msg.what: " + message.what);
  }
}
