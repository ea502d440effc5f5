/*
 * One Robolectric test feeds hand-built VolleyErrors to TPFetchController.parseVolleyError and
 * checks which TPErrors value, and which toString message, comes back.
 */
package us.jalrinor.library.core;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.jalrinor.library.utility.TPEnums;

/** The client library's reading of the server's error answers (TPFetchController.parseVolleyError). */
@RunWith(RobolectricTestRunner.class)
public class TrainerPlusTest {

    @Test
    public void serverErrorBodiesBecomeTPErrors() {
        TPFetchController controller = TPFetchController.shared();
        // Codes 1, 2, 3 and 98 map to their own named values.
        assertEquals(TPEnums.TPErrors.parameterMissing, controller.parseVolleyError(serverError(400, "{\"errorCode\":1,\"errorMsg\":\"x\"}")));
        assertEquals(TPEnums.TPErrors.emailNotValid, controller.parseVolleyError(serverError(400, "{\"errorCode\":2,\"errorMsg\":\"x\"}")));
        assertEquals(TPEnums.TPErrors.clientIsInactive, controller.parseVolleyError(serverError(403, "{\"errorCode\":3}")));
        assertEquals(TPEnums.TPErrors.companyIdWrong, controller.parseVolleyError(serverError(400, "{\"errorCode\":98}")));
        // Code 4 gives genericError carrying the server message with its spaces trimmed.
        TPEnums.TPErrors error = controller.parseVolleyError(serverError(400, "{\"errorCode\":4,\"errorMsg\":\" Plan expired \"}"));
        assertEquals(TPEnums.TPErrors.genericError, error);
        assertEquals("Plan expired", error.toString());
        // An unlisted code such as 7 comes back as the code in brackets before the message.
        assertEquals("[7] Busy", controller.parseVolleyError(serverError(400, "{\"errorCode\":7,\"errorMsg\":\"Busy\"}")).toString());
        // A body that is not JSON yields its raw text as the message.
        assertEquals("Bad Gateway", controller.parseVolleyError(serverError(502, "Bad Gateway")).toString());
        // Under status 500 even a listed code gives unknown. So do a 404 body with only detail and
        // an error without any response.
        assertEquals(TPEnums.TPErrors.unknown, controller.parseVolleyError(serverError(500, "{\"errorCode\":1}")));
        assertEquals(TPEnums.TPErrors.unknown, controller.parseVolleyError(serverError(404, "{\"detail\":\"Not found.\"}")));
        assertEquals(TPEnums.TPErrors.unknown, controller.parseVolleyError(new NoConnectionError()));
    }

    private static VolleyError serverError(int status, String body) {
        // The body is UTF-8 bytes with empty headers and notModified false.
        return new VolleyError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), Collections.emptyMap(), false));
    }
}
