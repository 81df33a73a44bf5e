/*
 * Holds the outcome of a push command: its name, numeric result code, reason, category and
 * arguments. toString wraps each field in braces for logging.
 */
package shark;

import com.xiaomi.mipush.sdk.PushMessageHandler;

import java.util.List;

public final class CommandResult implements PushMessageHandler.a {
	private static final long serialVersionUID = 1L;
	public String command;
	public long resultCode;
	public String reason;
	public String category;
	public List<String> commandArguments;

	@Override
	public final String toString() {
		return "command={" + this.command + "}, resultCode={" + this.resultCode + "}, reason={" + this.reason +
				"}, category={" + this.category + "}" + ", commandArguments={" + this.commandArguments + "}";
	}
}
