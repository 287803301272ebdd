/*
 * Wraps a java.net.http HttpClient so that one HTTP call can be described as a JSON object and
 * sent. httpMethodInvoke reads the url, requestType and the request's urlParams, headers and body.
 * preProcess merges the default headers, encodes the body according to Content-Type and stores a
 * fresh request builder in a field. The verb switch then finishes that builder, getHttpResponse
 * builds and sends the request, and historizeCall records the request and response under apiName.
 * The last builder, request and response live in fields, so each call overwrites them and the
 * getters report the most recent call.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.IRestAPI;
import com.bh.at.iapiutils.IRestApiHistorian;
import com.bh.commonbaseutils.CommonBaseFactory;
import com.bh.icommonbaseutils.IJSONA;
import com.bh.icommonbaseutils.IJSONO;
import com.bh.icommonbaseutils.IMIMEType;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestAPI implements IRestAPI
{

    /**
     * Header whose first value chooses the body encoding in getReqBody; multipart bodies rewrite
     * it to carry the boundary.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String PATCH = "PATCH";
    public static final String DELETE = "DELETE";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";

    private static final Logger LOG = LoggerFactory.getLogger(RestAPI.class);

    private final IRestApiHistorian apiHistorian;

    /**
     * Built once in the constructor and stays null if building it threw; a send on a null client
     * then fails inside getHttpResponse, which returns null.
     */
    private HttpClient client;
    /**
     * The request and response fields are reset to null at the start of each httpMethodInvoke, so
     * they never describe an earlier call.
     */
    private HttpRequest request = null;
    /**
     * Set by preProcess for the current call; it is null when the URL or headers were rejected,
     * and httpMethodInvoke then sends nothing and returns null.
     */
    private HttpRequest.Builder builder;
    private HttpResponse<?> response = null;
    /**
     * Maps a header name to a JSON array of values, the same shape getHeaders reads; it is merged
     * into every call's headers in preProcess.
     */
    private IJSONO defaultHeaders = CommonBaseFactory.cbf.getJSONO();

    /**
     * 
     * @param ignoreSSL true or false to ignore SSL or not;
     */
    public RestAPI(String proxy, int port, boolean ignoreSSL)
    {
        // Uses the historian that getRestApiHistorian returns when given no key arguments, a
        // single shared instance, so every RestAPI built through this constructor records into the
        // same history.
        this(proxy, port, ignoreSSL, RestApiHistorian.getRestApiHistorian());
    }

    /**
     * Constructor
     * 
     * @param proxy      URL of the proxy
     * @param port       proxy port number
     * @param ignoreSSL  true or false value for ignoring SSL
     * @param apiHistory Instance of the history collector
     */
    public RestAPI(String proxy, int port, boolean ignoreSSL, IRestApiHistorian apiHistory)
    {
        // May be null; historizeCall then skips recording.
        this.apiHistorian = apiHistory;

        TrustManager[] trustAllCerts = null;
        if (ignoreSSL)
        {
            // As an X509ExtendedTrustManager it also skips the host name check, for this client only.
            trustAllCerts = new TrustManager[]
                {
                        new X509ExtendedTrustManager()
                        {
                            public void checkClientTrusted(X509Certificate[] certs, String authType)
                            {
                            }

                            public void checkClientTrusted(X509Certificate[] certs, String authType, Socket socket)
                            {
                            }

                            public void checkClientTrusted(X509Certificate[] certs, String authType, SSLEngine engine)
                            {
                            }

                            public void checkServerTrusted(X509Certificate[] certs, String authType, Socket socket)
                            {
                            }

                            public void checkServerTrusted(X509Certificate[] certs, String authType, SSLEngine engine)
                            {
                            }

                                public void checkServerTrusted(X509Certificate[] certs, String authType)
                                {
                                }

                                public X509Certificate[] getAcceptedIssuers()
                                {
                                    return null;
                                }
                        }
                };
        }

        try
        {
            // A null proxy falls back to the system-wide selector; otherwise requests go through
            // the given host and port.
            ProxySelector proxySelector = null == proxy ? ProxySelector.getDefault()
                    : ProxySelector.of(new InetSocketAddress(proxy, port));
            HttpClient.Builder clientBuilder = HttpClient.newBuilder()
                    .proxy(proxySelector);

            if (ignoreSSL)
            {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new SecureRandom());

                LOG.info(">>>>>>>>>>>>> Ignore SSL<<<<<<<<<<<<<<<");
                clientBuilder = clientBuilder.sslContext(sc);
            }

            // Redirects are followed in every case, so the response returned comes from the end of
            // the redirect chain.
            clientBuilder.followRedirects(HttpClient.Redirect.ALWAYS);
            client = clientBuilder
                    .build();
        }
        catch (Exception ex)
        {
            // The constructor still returns normally: the error is only logged and client stays
            // null.
            AppConfig.logerror(LOG, ex);
        }
    }

    /**
     * Replaces the default set outright and keeps the caller's object, so later changes to it
     * reach later calls; addDefaultHeaders merges into the current set instead.
     */
    public void setDefaultHeaders(IJSONO headers)
    {
        defaultHeaders = headers;
        LOG.info("Default Headers{}", defaultHeaders);
    }

    @Override
    public void addDefaultHeaders(IJSONO headers)
    {
        defaultHeaders.merge(headers);
        LOG.info("Default Headers{}", defaultHeaders);
    }

    @Override
    public HttpResponse<?> httpMethodInvoke(@NotNull IJSONO jsono)
    {
        // Every part is optional: a missing request, urlParams or headers becomes an empty object,
        // a missing body stays null, and a missing requestType means GET.
        IJSONO req = jsono.getJSONO("request", CommonBaseFactory.cbf.getJSONO());
        IJSONO queryParamsJSON = req.getJSONO("/urlParams",
                CommonBaseFactory.cbf.getJSONO());
        IJSONO headers = req.getJSONO("headers",
                CommonBaseFactory.cbf.getJSONO());
        Object requestBody = req.get("body", null);
        String requestType = jsono.getString("requestType", GET).toUpperCase();
        String url = (String) jsono.get("url");

        String urlWithQueryParams = url + getQueryString(queryParamsJSON);
        // This runs before the verb is known. It merges defaults, picks the body encoding and
        // leaves the builder in this.builder for the switch below.
        HttpRequest.BodyPublisher reqBody = preProcess(urlWithQueryParams, headers, requestBody);
        response = null;
        request = null;
        if (null != builder)
        {
            // The verb was upper-cased, so "post" works. Any other verb, such as HEAD, is only
            // logged, nothing is sent and null is returned.
            switch (requestType)
            {
                case "GET":
                    // GET goes through method() so that a body, if one is given, is still
                    // attached.
                    response = getHttpResponse(builder.method(GET, reqBody));
                    // The call is recorded even when the send failed, in which case the recorded
                    // response is null.
                    historizeCall(jsono);
                    break;
                case "POST":
                    response = getHttpResponse(builder.POST(reqBody));
                    historizeCall(jsono);
                    break;
                case "PUT":
                    response = getHttpResponse(builder.PUT(reqBody));
                    historizeCall(jsono);
                    break;
                case "PATCH":
                    response = getHttpResponse(builder.method(PATCH, reqBody));
                    historizeCall(jsono);
                    break;
                case "DELETE":
                    response = getHttpResponse(builder.method(DELETE, reqBody));
                    historizeCall(jsono);
                    break;
                default:
                    LOG.info("Invalid requestType");
            }
        }
        return response;
    }

    public HttpRequest getApiRequest()
    {
        return request;
    }

    public HttpResponse<?> getApiResponse()
    {
        return response;
    }

    @Override
    public IRestApiHistorian getHistorian()
    {
        return apiHistorian;
    }

    /**
     * Flattens the header map into the alternating name, value array that
     * HttpRequest.Builder.headers expects, with one pair per value: {Accept: [a, b]} gives
     * [Accept, a, Accept, b]. A header with an empty array adds nothing beyond the warning.
     */
    private static String[] getHeaders(@NotNull IJSONO headers)
    {
        ArrayList<String> requestHeaders = new ArrayList<>();
        headers.getKeys()
                .forEachRemaining(key -> {
                    IJSONA values = headers.getJSONA(key);
                    if (values.length() <= 0)
                    {
                        LOG.warn("Header {} is empty", key);
                    }
                    values.forEach(value -> {
                        requestHeaders.add(key);
                        requestHeaders.add(value.toString());
                    });
                });
        return requestHeaders.toArray(new String[0]);
    }

    private static HttpRequest.BodyPublisher getReqBody(@NotNull IJSONO headers, Object requestBody)
    {
        HttpRequest.BodyPublisher retVal;
        // Only the first Content-Type value counts, and the match is exact, so "application/json;
        // charset=utf-8" falls to the default case. With no Content-Type header, the fallback
        // array matches no case either.
        String contentType = (String) headers.getJSONA(CONTENT_TYPE, CommonBaseFactory.cbf.getJSONAFromString("[\"\"]"))
                .get(0);
        switch (contentType)
        {
            case "application/json":
                String reqBody = requestBody.toString();
                // A bare string that does not already look like a JSON object or array becomes a
                // JSON string literal. Backslashes are doubled before quotes are escaped; the
                // reverse order would double the backslashes added for the quotes. Example: say
                // "hi" becomes "say \"hi\"".
                if (requestBody instanceof String && !reqBody.startsWith("{") && !reqBody.startsWith("["))
                {
                    reqBody = '"' + reqBody.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
                }
                retVal = HttpRequest.BodyPublishers.ofString(reqBody);
                break;
            case "application/x-www-form-urlencoded":
                // The body must be a JSON object here, and a JSON array of parts for multipart;
                // any other type makes the cast throw.
                retVal = HttpRequest.BodyPublishers.ofString(getUrlEncoded((IJSONO) requestBody));
                break;
            case "multipart/form-data":
                // A random boundary is made for each call and written back into the Content-Type
                // header so the server can find the part separators. Because this changes the
                // headers, preProcess must encode the body before createBuilder copies the
                // headers.
                String boundary = "!!BHBoundary" + UUID.randomUUID() + "!!";
                headers.put(CONTENT_TYPE, CommonBaseFactory.cbf.getJSONAFromString(
                        "[" + '"' + contentType + "; boundary=" + boundary + '"' + "]"));
                retVal = HttpRequest.BodyPublishers.ofByteArrays(getMultiPart(boundary, (IJSONA) requestBody));
                break;
            default:
                retVal = HttpRequest.BodyPublishers.ofString(requestBody.toString());
        }
        return retVal;
    }

    /**
     * Empty parameters give an empty string, so no lone "?" is appended to the URL.
     */
    private static String getQueryString(@NotNull IJSONO queryParams)
    {
        String queryParamString = getUrlEncoded(queryParams);
        return queryParamString.isEmpty() ? "" : "?" + queryParamString;
    }

    /**
     * Builds k=v pairs joined by "&", with keys and values each URL-encoded as UTF-8; the
     * separator starts empty so there is no leading "&". A missing value is taken as "".
     */
    private static String getUrlEncoded(@NotNull IJSONO params)
    {
        StringBuilder result = new StringBuilder();
        String separator = "";
        Iterator<String> keys = params.getKeys();
        while (keys.hasNext())
        {
            String key = keys.next();
            result.append(separator);
            separator = "&";
            result.append(URLEncoder.encode(key, StandardCharsets.UTF_8));
            result.append('=');
            result.append(URLEncoder.encode(String.valueOf(params.get(key, "")), StandardCharsets.UTF_8));
        }
        return result.toString();
    }

    /**
     * Builds the multipart body as byte chunks that are sent in order. Each part opens with
     * --boundary and a Content-Disposition line; file parts add a filename, a Content-Type from
     * the MIME utility and the file bytes, while text parts add the value. The body closes with
     * --boundary--, and parts of any other type are skipped with an error.
     */
    private static List<byte[]> getMultiPart(String boundary, IJSONA multiParts)
    {
        List<byte[]> byteArrays = new ArrayList<>();
        String separator = "--" + boundary +
                "\r\nContent-Disposition: form-data; name=";
        IMIMEType mimeTypeUtils = CommonBaseFactory.cbf.getMimeUtils();
        try
        {
            int size = multiParts.length();
            for (int i = 0; i < size; i++)
            {
                IJSONO jsono = multiParts.getJSONO(i);
                String name = jsono.getString("name", "");
                String value = jsono.getString("value", "");
                String type = jsono.getString("type", "");

                switch (type.toLowerCase())
                {
                    case "file":
                        byteArrays.add(separator.getBytes(StandardCharsets.UTF_8));
                        // A relative path resolves against the working directory, and only its
                        // last element goes into filename, so data/a.csv is sent as a.csv.
                        Path filePath = Paths.get(new File(value).getAbsolutePath());
                        String mimeType = mimeTypeUtils.getMimeType(value);
                        byteArrays.add(('"' + name + '"' +
                                "; filename=" + '"' +
                                filePath.getFileName() + '"' +
                                "\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        byteArrays.add(Files.readAllBytes(filePath));
                        byteArrays.add("\r\n".getBytes(StandardCharsets.UTF_8));
                        break;
                    case "text":
                        byteArrays.add(separator.getBytes(StandardCharsets.UTF_8));
                        byteArrays.add(('"' + name + "\"\r\n\r\n" +
                                value + "\r\n").getBytes(StandardCharsets.UTF_8));
                        break;
                    default:
                        LOG.error("Value of field type in multi part body is {}, expected file or text", type);
                }
            }
            byteArrays.add(("--" + boundary + "--").getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException ex)
        {
            // An unreadable file empties the list, so an empty body is sent rather than a partial
            // one.
            byteArrays.clear();
            LOG.error("Exception occurred while processing multi part body :", ex);
        }
        return byteArrays;
    }

    private HttpResponse<?> getHttpResponse(HttpRequest.Builder requestBuilder)
    {
        // The request is stored before sending so that historizeCall can record it even if the
        // send fails.
        request = requestBuilder
                .build();
        response = null;
        try
        {
            // The body is always read as a String, so the response's body() is a String.
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        }
        catch (Exception ex)
        {
            // Any send failure, including a null client or interruption, is logged and leaves
            // response null.
            AppConfig.logerror(LOG, ex);
        }
        return response;
    }

    private HttpRequest.BodyPublisher preProcess(String urlWithQueryParams,
            IJSONO headers, Object requestBody)
    {
        // Defaults are merged in before the body is encoded, so a default Content-Type also steers
        // the encoding.
        headers.merge(defaultHeaders);

        HttpRequest.BodyPublisher reqBody =
                requestBody == null
                        ? HttpRequest.BodyPublishers.noBody()
                        : getReqBody(headers, requestBody);

        this.builder = createBuilder(urlWithQueryParams, headers);
        return reqBody;
    }

    /**
     * Catching IllegalArgumentException also covers a URI with a scheme other than http or https,
     * and header names or values that builder.headers rejects. In both cases null is returned and
     * no request is sent.
     */
    private HttpRequest.Builder createBuilder(String urlWithQueryParams, IJSONO headers)
    {
        HttpRequest.Builder builder = null;
        try
        {
            builder = HttpRequest.newBuilder();
            builder.uri(new URI(urlWithQueryParams));
            String[] hdrs = getHeaders(headers);
            if (hdrs.length > 0)
            {
                builder.headers(hdrs);
            }
        }
        catch (URISyntaxException | IllegalArgumentException uriException)
        {
            builder = null;
            LOG.info("ERROR: Check the URI parameters.");
            AppConfig.logerror(LOG, uriException);
        }
        return builder;
    }

    /**
     * Calls without an apiName, or on an instance whose historian is null, are not recorded.
     */
    private void historizeCall(@NotNull IJSONO jsono)
    {
        String apiName = jsono.getString("apiName", "");
        if (null != apiHistorian && !apiName.isEmpty())
        {
            apiHistorian.addToHistorian(apiName, new RestAPICallData(request, response));
        }
    }
}
