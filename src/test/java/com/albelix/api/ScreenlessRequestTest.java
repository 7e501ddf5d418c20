/*
 * Checks API requests with no screen involved, each against the test `server`. Most tests build a
 * request through `answer`, which gives it a listener that stores whichever of the result or the
 * error arrives, fires it, and waits for that value. Each test then asserts on the type or fields
 * of what came back. The SL test resets the configuration first and uses its own listener, because
 * `SLApiClient` reports through a different listener interface.
 */
package com.albelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albelix.AppTestCase;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.modal.MFAccount;
import com.albelix.modal.TagInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class ScreenlessRequestTest extends AppTestCase {

    /** Fires the request made with the listener and returns what reached it: the result or the error. */
    private static Object answer(java.util.function.Function<BaseApiClient.Listener, BaseApiClient> make) {
        // An `AtomicReference` holds the value because the listener may run on another thread
        // while `waitUntil` polls it here. Null means "nothing yet", so this returns only once a
        // non-null result or error has arrived.
        AtomicReference<Object> answer = new AtomicReference<>();
        make.apply(new BaseApiClient.Listener() {
            @Override
            public void onSuccessResponse(BaseApiClient client, Object response) {
                answer.set(response);
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                answer.set(error);
            }
        }).fire();
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void consoleOpensOnlyWithItsPassword() {
        // The success response here is the request object itself, which is why it is cast back to
        // read its `status`.
        Object right = answer(l -> new AuthenticateDevUserRequest(l, "letmein"));
        assertTrue(((AuthenticateDevUserRequest) right).status);
        assertTrue(answer(l -> new AuthenticateDevUserRequest(l, "guess")) instanceof MFResponseError);
    }

    @Test
    public void accountInfoNamesTheDefaultIdentityProvider() {
        // Account 502 carries a default identity provider. Account 503 has none, so its id is
        // still read but the field is left null.
        assertEquals("mf-502", ((MFAccount) answer(l -> new GetAccountInfoApi(l, "502"))).defaultIdentityProvider);
        MFAccount without = (MFAccount) answer(l -> new GetAccountInfoApi(l, "503"));
        assertEquals("503", without.id);
        assertNull(without.defaultIdentityProvider);
    }

    @Test
    public void tagIsFoundByItsDeepLink() {
        Object tag = answer(l -> {
            TagApiRequest request = new TagApiRequest(l);
            // The deep link is passed as the `url` parameter, and the tag it names comes back as a
            // `TagInfo`.
            request.addParam("url", server.url() + "/link/tag/yoga");
            return request;
        });
        assertEquals("Yoga", ((TagInfo) tag).name);
    }

    @Test
    public void anAnswerWithoutATagOrThatIsNotJsonIsAnError() {
        // The first page answers JSON that has no tag, and the second is not JSON at all. Either
        // one must reach `onErrorResponse` rather than produce a `TagInfo`.
        assertTrue(answer(l -> new TagApiRequest(server.url() + "/config/app", l)) instanceof MFResponseError);
        assertTrue(answer(l -> new TagApiRequest(server.url() + "/pages/welcome.html", l)) instanceof MFResponseError);
    }

    @Test
    public void anSlRequestWithNoServerToGoToIsAnError() {
        // Reading an empty JSON object leaves the configuration with no SL address. The request
        // must still call back with an error so that the wait below ends.
        Config.getInstance().readFromJson(new JSONObject()); // no configuration yet, so no SL address
        AtomicReference<Object> answer = new AtomicReference<>();
        new UpdateAppInstallation(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object result) {
                answer.set(result);
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                answer.set(error);
            }
        }).fire();
        waitUntil(() -> answer.get() != null);
        assertTrue(answer.get() instanceof MFResponseError);
    }
}
