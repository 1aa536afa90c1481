/*
 * Static logging facade: each level method builds a message tagged with its caller's location and
 * hands it to print, whose body is empty, so nothing reaches the console. The error overloads also
 * report to ExceptionLogger, a plain message being wrapped in a new Exception. The two-argument
 * Throwable overload reports only when its flag is true.
 */
package zaltanex.zillersong.mobile.activity.Util;

import kr.co.seldevia.Api.ExceptionLogger;

public class Logger {
	private enum Type {
		VERBOSE,
		ERROR,
		INFO,
		WARNING,
		DEBUG
	}
	// Console output is disabled
	private static void print(Type type, String tag, String msg) {
	}

	public static void v(String tag, String msg) {
		print(Type.VERBOSE, tag, makeMessage(msg));
	}

	public static void e(String tag, String msg) {
		print(Type.ERROR,tag, makeMessage(msg));
		ExceptionLogger.getInstance().report(new Exception(msg));
	}

	public static void e(Throwable t) {
		ExceptionLogger.getInstance().report(t);
	}

	public static void e(Throwable e, boolean needReport) {
		if(needReport)
			ExceptionLogger.getInstance().report(e);
	}

	public static void i(String tag, String msg) {
		print(Type.INFO,tag, makeMessage(msg));
	}

	public static void w(String tag, String msg) {
		print(Type.WARNING,tag, makeMessage(msg));
	}
	public static void d(String tag, String msg) {
		print(Type.DEBUG,tag, makeMessage(msg));
	}
	public static void api(String api, long tookMs) {
		print(Type.INFO, "API-Record",makeMessage("tookMs: " + tookMs + ", requestBody: " + api));
	}
	// Prefixes the message with the caller's file, method and line number
	private static String makeMessage(String msg) {
		try {
			// The fixed index counts frames above the public method's caller; if the stack is
			// shorter, the index throws and the catch returns the message unchanged.
			StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
			String fileName = stackTraceElement.getFileName();
			// A null name would otherwise break replace; with it empty the prefix looks like
			// "[.run(:42)]".
			if(fileName == null) {
				fileName = "";
			}
			msg = "["+fileName.replace(".java", "")+"." + stackTraceElement.getMethodName()+"("+
					fileName+":"+stackTraceElement.getLineNumber()+")] "+msg;
			return msg;
		}catch (Exception e) {
			return msg;
		}
	}

}
