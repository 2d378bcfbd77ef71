/*
 * Builds APIService with Retrofit against a MockWebServer, using Gson conversion and the RxJava2
 * call adapter. For each endpoint, a test queues one canned response, calls the endpoint and
 * inspects the request the server recorded: method, path, headers and body. Observables are
 * consumed with blockingFirst and Calls with execute, so every request has completed before
 * takeRequest reads it.
 */
package com.baijiayun.network;

import com.baijiayun.network.model.LPShortResult;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.*;

public class APIServiceTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server, which
     * tearDown shuts down.
     */
    private final MockWebServer server = new MockWebServer();

    private APIService api() {
        // The base URL ends in "/base/", so relative endpoint paths resolve beneath it, while
        // paths starting with "/" resolve from the host root.
        return new Retrofit.Builder().baseUrl(server.url("/base/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(APIService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void formPostIsParsedAsShortResult() throws Exception {
        // The JSON body maps onto LPShortResult's code, msg and data fields, with data typed as
        // String here.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":\"saved\"}"));
        LPShortResult<String> result = api().saveVideoQuizAnswer(Collections.singletonMap("video_id", "7")).blockingFirst();
        assertEquals(0, result.code);
        assertEquals("saved", result.data);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/base/appapi/video/saveVideoQuizStuAnswer", request.getPath());
        // The map is sent form-encoded, so the single entry becomes the whole body, "video_id=7".
        assertEquals("video_id=7", request.getBody().readUtf8());
    }

    @Test
    public void statisticsGetResolvesFromTheHostRoot() throws Exception {
        server.enqueue(new MockResponse());
        // The first argument is sent as the User-Agent header, and the map becomes the query
        // string.
        api().requestToStatisticsServer("agent/1", Collections.singletonMap("e", "play")).blockingFirst();
        RecordedRequest request = server.takeRequest();
        // The path starts at the root, not under "/base/", which shows that this endpoint's path
        // is absolute.
        assertEquals("/gs.gif?e=play", request.getPath());
        assertEquals("agent/1", request.getHeader("User-Agent"));
    }

    @Test
    public void rangeHeaderAndMultipartUploadAreSent() throws Exception {
        server.enqueue(new MockResponse().setBody("abc"));
        // The full URL passed in replaces the base URL, and the second argument is sent verbatim
        // as the Range header.
        assertEquals("abc", api().getXorSourceData(server.url("/file").toString(), "bytes=0-2").execute().body().string());
        assertEquals("bytes=0-2", server.takeRequest().getHeader("Range"));

        server.enqueue(new MockResponse());
        Map<String, RequestBody> files = new HashMap<>();
        // Retrofit writes each part-map key into form-data; name="key". The embedded quote and
        // semicolon therefore close the name at "file" and add a filename attribute.
        files.put("file\"; filename=\"log.txt", RequestBody.create(MediaType.parse("text/plain"), "log-line"));
        api().uploadIjkLog(server.url("/upload").toString(), Collections.singletonMap("uid", "9"), files).blockingFirst();
        RecordedRequest upload = server.takeRequest();
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = upload.getBody().readUtf8();
        // The plain map entry becomes its own form field named uid, whose value is 9.
        assertTrue(body.contains("name=\"uid\"") && body.contains("9"));
        assertTrue(body.contains("filename=\"log.txt\"") && body.contains("log-line"));
    }
}
