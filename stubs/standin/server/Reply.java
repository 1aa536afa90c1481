/*
 * Part of the stand-in server (see StandInServer): a reply in the shape the app's ApiResult reads.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Reply {
    final String returnCode;
    final String returnMsg;
    final List<List<Map<String, String>>> result;

    Reply(String returnCode, String returnMsg, List<List<Map<String, String>>> result) {
        this.returnCode = returnCode;
        this.returnMsg = returnMsg;
        this.result = result;
    }

    /** Success ("true") with the given groups, in order. */
    @SafeVarargs
    static Reply ok(List<Map<String, String>>... groups) {
        return code("true", "", groups);
    }

    @SafeVarargs
    static Reply code(String returnCode, String returnMsg, List<Map<String, String>>... groups) {
        return new Reply(returnCode, returnMsg, new ArrayList<>(Arrays.asList(groups)));
    }

    /** Failure: the app shows returnMsg. */
    static Reply fail(String returnMsg) {
        return new Reply("false", returnMsg, new ArrayList<>());
    }
}
