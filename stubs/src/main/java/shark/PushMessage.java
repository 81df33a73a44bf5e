package shark;

import com.xiaomi.mipush.sdk.PushMessageHandler;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a phone vendor's push SDK message (Xiaomi): title, description, content, extras. */
public class PushMessage implements PushMessageHandler.a {
    private static final long serialVersionUID = 1L;
    public String title;
    public String description;
    public String content;
    public Map<String, String> extra = new HashMap<String, String>();

    @Override
    public String toString() {
        return "title={" + title + "}, description={" + description + "}, content={" + content + "}, extra={" + extra + "}";
    }
}
