import com.bh.at.iapiutils.IAPIHelper;
import com.bh.at.iapiutils.IAPIUtilsFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Calls the get:default request of example/example.json on the REST service whose base URL is the
 * first argument, and prints whether it passed, the status code and the response body.
 */
public class Example {
    public static void main(final String[] args) {
        // Takes the first IAPIUtilsFactory provider found; with none, orElseThrow throws
        // NoSuchElementException.
        IAPIUtilsFactory apif = ServiceLoader.load(IAPIUtilsFactory.class).findFirst().orElseThrow();
        IAPIHelper helper = apif.getAPIHelper(List.of("example"), "example.json", null, 0, false);
        Map<String, Object> data = new HashMap<>();
        // Without an argument this throws ArrayIndexOutOfBoundsException before any call is made.
        data.put("baseUrl", args[0]);
        System.out.println("passed: " + helper.callAPI(data));
        System.out.println("status: " + helper.getActRespCode());
        // The body is null when no response came back.
        System.out.println("body: " + (null == helper.getActRespBody() ? null
                : helper.getActRespBody().get("jsonObj")));
    }
}
