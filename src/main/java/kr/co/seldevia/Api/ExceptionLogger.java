/*
 * Turns a Throwable into a flat string map of log fields through a chain of report overloads, each
 * filling in more fields and passing them on. The one-argument form reads the caller's class and
 * method from the current thread's stack. The two-argument form extracts the type, stack trace and
 * message, and drops common network errors. The five-argument form adds the client time and
 * locale, and the last form puts everything into a map headed by API id and group keys. A single
 * lazily created instance holds the API client and the shared date format.
 */
package kr.co.seldevia.Api;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import zaltanex.zillersong.mobile.activity.Api.AddressHolder;
import zaltanex.zillersong.mobile.activity.Api.ApiHelper;
import zaltanex.zillersong.mobile.activity.Api.GeneralApi;
import zaltanex.zillersong.mobile.activity.Util.Logger;

/**
 * Exception 정보를 수집해 로그 요청 데이터를 만드는 클래스.
 */
public class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";

    /**
     * Set once by getInstance, whose class-level lock makes the null check and the creation one
     * atomic step.
     */
    private static volatile ExceptionLogger instance;

    private GeneralApi generalApi;

    private SimpleDateFormat dateFormatForExceptionLog;

    private ExceptionLogger() {
        // The API URL is read only here, so a URL stored in AddressHolder after the first
        // getInstance call is not picked up; a null or empty URL falls back to the fixed address.
        String baseUrl = AddressHolder.getInstance().getApiUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://log.example";
        }
        generalApi = ApiHelper.INSTANCE.generalApi(baseUrl);
        // One SimpleDateFormat is shared by every call, and SimpleDateFormat is not thread-safe,
        // so the five-argument report locks on it while formatting.
        dateFormatForExceptionLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static synchronized ExceptionLogger getInstance() {
        if (instance == null) {
            instance = new ExceptionLogger();
        }
        return instance;
    }

    public void report(Throwable e) {
        if (e == null) {
            Logger.w(TAG, "e == null. return!");
            return;
        }
        String previousClass = "EMPTY";
        String previousMethod = "EMPTY";
        try {
            // Any failure here, such as a stack shorter than five frames or a frame with no file
            // name, is swallowed and leaves both values as EMPTY.
            StackTraceElement el = Thread.currentThread().getStackTrace()[4];
            // Uses the file name without its extension, so MainActivity.java becomes MainActivity.
            previousClass = el.getFileName().replace(".java", "");
            previousMethod = el.getMethodName();
        } catch (Exception e1) {
        }

        report(previousClass, previousMethod, e);
    }

    public void report(String previousClass, String previousMethod, Throwable e) {
        if (e == null) {
            Logger.w(TAG, "e == null. return!");
            return;
        }
        String exceptionType = "EMPTY";
        try {
            exceptionType = e.getClass().getSimpleName();
        } catch (Exception e1) {
        }

        String stackTrace = "EMPTY";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            stackTrace = sw.toString();
        } catch (Exception e1) {
        }

        String message = "EMPTY";
        try {
            // getMessage may return null, and that null is passed on unchanged as the Message
            // field.
            message = e.getMessage();
        } catch (Exception e1) {
        }

        // 네트워크 관련 예외는 기록하지 않음
        if ("SocketTimeoutException".equals(exceptionType)
                || "UnknownHostException".equals(exceptionType)
                || "ConnectException".equals(exceptionType)
                || "FileNotFoundException".equals(exceptionType)
                || "InterruptedIOException".equals(exceptionType)
                ) {
            // Matching uses the exact simple name, so a subclass with a different name is still
            // logged.
            return;
        }
        report(message, previousClass, previousMethod, exceptionType, stackTrace);
    }

    public void report(String message, String previousClass, String previousMethod, String exceptionType, String stackTrace) {
        String sClientTime = "EMPTY";
        try {
            synchronized (dateFormatForExceptionLog) {
                sClientTime = dateFormatForExceptionLog.format(new Date(System.currentTimeMillis()));
            }
        } catch (Exception ce) {
        }

        String locale = "EMPTY";
        try {
            Locale l = Locale.getDefault();
            // Joins language and country with no separator, so ko and KR give koKR; with no
            // country it is the language alone.
            locale = l.getLanguage() + l.getCountry();
        } catch (Exception le) {
        }

        report(message, previousClass, previousMethod, exceptionType, stackTrace, sClientTime, locale);
    }

    public void report(String message, String previousClass, String previousMethod, String exceptionType, String stackTrace, String sClientTime, String locale) {
        HashMap<String, String> data = createRequestBody("GENERAL_EXCEPTION_LOG", "GENERAL");
        data.put("OsType", "1");
        data.put("Message", message);
        data.put("ClassName", previousClass);
        data.put("MethodName", previousMethod);
        // Concatenating with an empty string turns a null type into the text null.
        data.put("ExceptionType", "" + exceptionType);
        data.put("StackTrace", stackTrace);
        data.put("ClientDT", sClientTime);
        data.put("Locale", locale);
    }

    private HashMap<String, String> createRequestBody(String apiId, String apiGb) {
        HashMap<String, String> requestBody = new HashMap<>();
        // Keys whose value is null or empty are left out of the map entirely.
        if (!TextUtils.isEmpty(apiId)) {
            requestBody.put("ApiID", apiId);
        }

        if (!TextUtils.isEmpty(apiGb)) {
            requestBody.put("ApiGB", apiGb);
        }
        return requestBody;
    }
}
