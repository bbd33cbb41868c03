/*
 * Tests the recommendation SDK's request and response handling. WidgetUrlBuilder turns a
 * WidgetInfo and a WidgetIdentifier into the request URL. WidgetResponseParser reads documents or
 * an error body, and Sdk chooses the URL a document opens. ParamsProvider is the state shared
 * between builds: once a page's result is stored, that page's next request carries its token, and
 * other pages' requests do not. sample reads a stored response body from disk for both the token
 * and the documents.
 */
package com.fentario.OBSDK.widget;

import com.fentario.OBSDK.Sdk;
import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.model.RecommendationsResponse;
import com.fentario.OBSDK.model.WidgetInfo;
import com.fentario.OBSDK.model.WidgetResult;
import com.fentario.OBSDK.request.NoRedirectUrlBuilder;
import com.fentario.OBSDK.utils.ParamsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The recommendation SDK's rules: the request URL, and the parsing of documents and of an error body. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {
    private static final String PAGE = "http://www.station.example/story/1";

    @Test
    public void theRequestNamesTheWidgetKeyAndPageAndSendsBackTheTokenOfThatPage() throws Exception {
        WidgetInfo info = new WidgetInfo();
        info.partnerKey = "KEY";
        info.version = Sdk.VERSION;
        ParamsProvider params = new ParamsProvider();
        WidgetUrlBuilder builder = new WidgetUrlBuilder(info, params);
        // The two trailing arguments appear in the URL fragment: "sub" as mobileSubGroup and
        // "extra" as additionalData.
        WidgetIdentifier page = new WidgetIdentifier(PAGE, 0, "SDK_1", "sub", "extra");

        String first = builder.buildUrl(RuntimeEnvironment.getApplication(), page);
        // rand varies per call, so only the part before it is fixed.
        assertTrue(first.startsWith("https://odb.fentario.com/utils/get?widgetJSId=SDK_1&key=KEY&idx=0&format=vjnc&rand="));
        // The page plus fragment is URL-encoded as one value; "#", "=" and "&" inside it are
        // encoded. dss also varies, so the check stops there.
        assertTrue(first.contains("&version=1.0&url=" + URLEncoder.encode(PAGE + "#additionalData=extra&mobileSubGroup=sub", "utf-8")
                + "&doo=true&api_user_id=na&installationType=android_sdk&dss="));
        // No result is stored yet, so there is no token.
        assertFalse(first.contains("&t="));

        // Storing the parsed sample for this page puts its token, SAMPLE_TOKEN, into the next
        // request.
        params.storeResult(new WidgetResult(page, WidgetResponseParser.parseRecommendations(sample(), page)));
        assertTrue(builder.buildUrl(RuntimeEnvironment.getApplication(), page).contains("&t=SAMPLE_TOKEN&"));
        // A different page URL gets no token, even with the same widget id.
        assertFalse(builder.buildUrl(RuntimeEnvironment.getApplication(), new WidgetIdentifier(PAGE + "/2", "SDK_1")).contains("&t="));
    }

    @Test
    public void documentsAreReadAndOrganicOnesOpenTheirOwnAddressWhilePaidOnesOpenTheRedirectOnlyWhenAsked() throws Exception {
        Sdk sdk = Sdk.getInstance();
        // The singleton is registered before parsing and before onResponse below.
        sdk.register(RuntimeEnvironment.getApplication(), "KEY");
        RecommendationsResponse response = WidgetResponseParser.parseRecommendations(sample(), new WidgetIdentifier(PAGE, "SDK_1"));
        List<Document> documents = response.getDocuments();
        // The sample holds three documents: the first organic, the third paid.
        assertEquals(3, documents.size());
        assertEquals("Storms expected Thursday night", documents.get(0).getTitle());
        assertEquals("http://www.station.example/images/amber.png", documents.get(0).getImage().getUrl());
        assertFalse(documents.get(0).isPaid());
        assertTrue(documents.get(2).isPaid());
        // an impression and a click each go to their own address
        assertEquals("https://odb.fentario.com/network/impression?id=1", WidgetUtils.getImpressionUrl(documents.get(0)));
        // The click address gets &noRedirect=true appended to the document's redir URL.
        assertEquals("https://odb.fentario.com/network/redir?id=1&noRedirect=true", new NoRedirectUrlBuilder().buildUrl(documents.get(0)));

        // onResponse must come before getUrl, since it carries the response's choice of paid URLs.
        sdk.onResponse(response);
        assertEquals("http://www.station.example/story/5102/storms-expected-thursday-night", sdk.getUrl(documents.get(0)));
        // A paid document opens the redirect while the response has sdkShouldReturnPaidRedirectUrl
        // true.
        assertEquals("https://odb.fentario.com/network/redir?id=3", sdk.getUrl(documents.get(2)));
        // The same body without that flag, parsed with a null identifier, makes paid documents
        // give null.
        sdk.onResponse(WidgetResponseParser.parseRecommendations(sample().replace(", \"sdkShouldReturnPaidRedirectUrl\": true", ""), null));
        assertNull(sdk.getUrl(documents.get(2)));
    }

    @Test
    public void anErrorBodyGivesItsStatusMessage() throws Exception {
        // The error arrives wrapped in a returnedError(...) call. parseError reads the content of
        // response.status as the message.
        String body = "outbrain.returnedError({\"response\":{\"status\":{\"id\":400,\"content\":\"Invalid widget id\"}}})";
        assertEquals("Invalid widget id", WidgetResponseParser.parseError(body).status.getMessage());
    }

    private static String sample() throws Exception {
        // The path is relative, so the tests must run with the module folder as the working
        // directory.
        return new String(Files.readAllBytes(new File("../stubs/data/odb.fentario.com/utils/get").toPath()), "UTF-8");
    }
}
