package ms.imfusion.communication;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.protocol.MJsonDecoder;
import ms.imfusion.protocol.MJsonEncoder;
import ms.imfusion.protocol.MXmlPullDecoder;
import ms.imfusion.protocol.MXmlPullEncoder;

/**
 * Sends one transaction over HTTP(S) on the calling (pool) thread and leaves the answer in
 * transaction.mResponse, then reports to the task: 11 when it starts, 12 when the server answered
 * 2xx with a readable body, 10 otherwise.
 *
 * What mResponse.response holds:
 * - an answer with a readable body: the decoded members (for JSON, see MJsonDecoder), whatever the
 *   status; a non-2xx answer also gets mResponse.isError and mResponse.code = the status;
 * - 401: "CO" = "INVALID_SESSION";
 * - 5xx: "server_error_msg" = the body as text, or the status line when there is none;
 * - a 2xx body that cannot be read: "gotResponse" = "exception", "errorMessage";
 * - no answer: "gotResponse" = "exception" (or "host_exception" for an unknown host), "errorMessage",
 *   and "CO" = "wrong_url" for an unknown host or a bad address, "exp_io" otherwise.
 * For the failures without a usable answer, mResponse.isError is set and errorString is the
 * message; the response handler reads the answer's own error members.
 */
public class MHttpManager {

    private static final String TAG = "MHttpManager";

    private static final int TIMEOUT_MILLIS = 30000;

    private static MHttpManager _instance;

    private MJsonDecoder jsonDecoder;
    private MJsonEncoder jsonEncoder;
    private MXmlPullEncoder xmlEncoder;
    private MXmlPullDecoder xmlDecoder;

    private MHttpManager() {
    }

    /**
     * The codecs given last are the ones used; they hold no state per request, so one manager
     * serves all pool threads. The context is not needed to send.
     */
    public static synchronized MHttpManager getInstance(MJsonDecoder jsonDecoder, MJsonEncoder jsonEncoder,
                                                        MXmlPullEncoder xmlEncoder, MXmlPullDecoder xmlDecoder,
                                                        SoftReference<Context> contextRef) {
        if (_instance == null) {
            _instance = new MHttpManager();
        }
        _instance.jsonDecoder = jsonDecoder;
        _instance.jsonEncoder = jsonEncoder;
        _instance.xmlEncoder = xmlEncoder;
        _instance.xmlDecoder = xmlDecoder;
        return _instance;
    }

    public void sendRequest(MTransaction transaction, ITaskRunnableStateListener listener) {
        MJsonDecoder jsonDecoder;
        MJsonEncoder jsonEncoder;
        MXmlPullEncoder xmlEncoder;
        MXmlPullDecoder xmlDecoder;
        synchronized (MHttpManager.class) {
            jsonDecoder = this.jsonDecoder;
            jsonEncoder = this.jsonEncoder;
            xmlEncoder = this.xmlEncoder;
            xmlDecoder = this.xmlDecoder;
        }
        listener.handleThreadState(listener, 11);
        // A transaction sent before (such as a push request moved to HTTP) starts a fresh answer.
        MResponse mResponse = transaction.mResponse;
        HashMap<String, Object> response = mResponse.response;
        response.clear();
        mResponse.isError = false;
        mResponse.isHandled = false;
        mResponse.errorString = null;
        mResponse.code = null;
        HttpURLConnection connection = null;
        boolean answered = false;
        try {
            String address = transaction.url == null ? "" : transaction.url.trim().replaceAll(" ", "%20");
            Log.d(TAG, "sendRequest() : requestType " + transaction.requestType + " " + transaction.method + " "
                    + address.split("\\?")[0]);
            if (address.startsWith("https")) {
                connection = MHttpsConnection.getConnection(address);
            } else {
                connection = (HttpURLConnection) new URL(address).openConnection();
            }
            String method = transaction.method == null || transaction.method.trim().isEmpty()
                    ? "GET" : transaction.method.trim().toUpperCase();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            if (transaction.cookie != null && !transaction.cookie.trim().isEmpty()) {
                connection.setRequestProperty("Cookie", transaction.cookie);
            }
            boolean json = transaction.apiType == 1;
            connection.setRequestProperty("Accept", transaction.httpType == 1 ? "application/json" : "application/xml");

            String body = null;
            if (!method.equals("GET") && !method.equals("HEAD") && transaction.requestParam != null) {
                body = json ? jsonEncoder.encode(transaction.requestType, transaction.requestParam, transaction.extraInfo)
                        : xmlEncoder.encode(transaction.requestType, transaction.requestParam);
            }
            if (body != null && !body.isEmpty()) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8" : "application/xml; charset=utf-8");
                connection.setDoOutput(true);
                // not in streaming mode: a streamed request's 401 answer comes without its body
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            Log.d(TAG, "sendRequest() : requestType " + transaction.requestType + " status " + status);
            byte[] content = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            boolean success = status >= 200 && status < 300;
            if (!success) {
                mResponse.code = String.valueOf(status);
                mResponse.isError = true;
            }
            HashMap decoded = null;
            if (content.length > 0) {
                try {
                    decoded = decode(transaction, content, jsonDecoder, xmlDecoder);
                } catch (IOException e) {
                    Log.d(TAG, "sendRequest() : unreadable answer for requestType " + transaction.requestType);
                    if (success) {
                        fail(mResponse, "exception", null, "Invalid answer from server");
                        return;
                    }
                }
            }
            if (decoded != null) {
                response.putAll(decoded);
            }
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                response.put("CO", "INVALID_SESSION");
            } else if (status >= 500) {
                response.put("server_error_msg", content.length > 0 ? new String(content, "UTF-8")
                        : status + " " + connection.getResponseMessage());
            }
            answered = success;
        } catch (UnknownHostException e) {
            Log.e(TAG, "sendRequest() : unknown host");
            fail(mResponse, "host_exception", "wrong_url",
                    "Entered domain URL is incorrect. Please try again. If you are unsure what to enter here please read our login help section.");
        } catch (MalformedURLException e) {
            Log.e(TAG, "sendRequest() : bad address");
            fail(mResponse, "exception", "wrong_url", "Network connection error");
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "sendRequest() : timeout");
            fail(mResponse, "exception", "exp_io", "Server is not reachable");
        } catch (SSLException e) {
            Log.e(TAG, "sendRequest() : SSL failure " + e.getMessage());
            fail(mResponse, "exception", "exp_io", "sslException");
        } catch (IOException e) {
            Log.e(TAG, "sendRequest() : IO failure " + e.getMessage());
            fail(mResponse, "exception", "exp_io", "No data network available");
        } catch (RuntimeException e) {
            Log.e(TAG, "sendRequest() : failure " + e);
            fail(mResponse, "exception", null, "Network connection error");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            listener.handleThreadState(listener, answered ? 12 : 10);
        }
    }

    private static HashMap decode(MTransaction transaction, byte[] content, MJsonDecoder jsonDecoder,
                                  MXmlPullDecoder xmlDecoder) throws IOException {
        InputStream in = new ByteArrayInputStream(content);
        if (transaction.httpType == 1) {
            return jsonDecoder.decode(in, transaction.requestType);
        }
        return xmlDecoder.decode(in, transaction.requestType);
    }

    private static void fail(MResponse mResponse, String gotResponse, String code, String message) {
        mResponse.response.put("gotResponse", gotResponse);
        mResponse.response.put("errorMessage", message);
        if (code != null) {
            mResponse.response.put("CO", code);
        }
        mResponse.isError = true;
        mResponse.errorString = message;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
