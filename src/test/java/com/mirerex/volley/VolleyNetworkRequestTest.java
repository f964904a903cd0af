/*
 * Feeds canned response bodies straight into VolleyNetworkRequest, with no queue or network, and
 * records what reaches its success and error listeners. It covers three cases. A JSON body is
 * parsed into LoginModel. A raw body is passed on as text when parsing is off. A body that does
 * not fit the model becomes a ParseError.
 */
package com.mirerex.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.models.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VolleyNetworkRequestTest {

    /**
     * Filled by the listeners of each test's request; JUnit builds a new instance for every test,
     * so each test starts with empty lists.
     */
    private final List<Object> delivered = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();

    /**
     * Builds a request to an address it never contacts; modelClass and parse decide whether the
     * body is turned into a model or kept as text.
     */
    private <T> VolleyNetworkRequest<T> request(Class<T> modelClass, boolean parse) {
        return new VolleyNetworkRequest<>(RuntimeEnvironment.getApplication(), "http://localhost/test.json",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errors.add(error);
                    }
                },
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        delivered.add(response);
                    }
                }, new HashMap<String, String>(), null, modelClass, new HashMap<String, String>(), parse);
    }

    @Test
    public void parsesTheBodyIntoTheModel() {
        VolleyNetworkRequest<LoginModel> request = request(LoginModel.class, true);
        // Volley declares parseNetworkResponse and deliverResponse protected; the test shares the
        // request's package, so it can call them directly.
        Response<LoginModel> response = request.parseNetworkResponse(new NetworkResponse("{\"STATUS\":200,\"KEY\":\"abc\"}".getBytes()));
        request.deliverResponse(response.result);

        LoginModel model = (LoginModel) delivered.get(0);
        assertEquals(Integer.valueOf(200), model.getSTATUS());
        assertEquals("abc", model.getKEY());
    }

    @Test
    public void handsTheRawBodyOnWithoutParsing() {
        VolleyNetworkRequest<Object> request = request(null, false);
        Response<Object> response = request.parseNetworkResponse(new NetworkResponse("{\"status\":200}".getBytes()));
        request.deliverResponse(response.result);

        assertEquals("{\"status\":200}", delivered.get(0));
    }

    @Test
    public void aBodyThatDoesNotParseGoesToTheErrorListener() {
        VolleyNetworkRequest<LoginModel> request = request(LoginModel.class, true);
        // A JSON array where a LoginModel object is expected fails to parse, so the response
        // carries an error instead of a result.
        Response<LoginModel> response = request.parseNetworkResponse(new NetworkResponse("[1,2]".getBytes()));
        assertFalse(response.isSuccess());
        request.deliverError(response.error);

        assertTrue(delivered.isEmpty());
        assertTrue(errors.get(0) instanceof ParseError);
    }
}
