/*
 * Builds the factory that maps HTTP status codes to APIClientResult variants, decoding success
 * bodies with a supplied parser and error bodies as JSON ErrorResponse.
 */
package com.galdatro.common.client.api;

import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.models.ErrorResponse;
import com.galdatro.common.util.Json;

import java.io.InputStream;

import java8.util.function.Function;

public class APIClientResultFactoryImpl {

    /**
     * Any exception while decoding yields null, so callers must allow a null ErrorResponse.
     */
    private static ErrorResponse parseError(HTTPResponse httpResponse) {
        try {
            return Json.fromStream(httpResponse.getBody(), ErrorResponse.class);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static <T> APIClientResultFactory<T> parseBody(Function<InputStream, T> bodyParser) {
        return httpResponse -> {
            // Only exactly 200 counts as success; a 201 or 204 falls to the error branch.
            if (httpResponse.getStatus() == 200) {
                InputStream body = httpResponse.getBody();
                T result = null;
                // A null body gives a success with a null payload and skips the parser.
                if (body != null)
                    result = bodyParser.apply(body);
                return APIClientResult.success(result);
            }
            else if (httpResponse.getStatus() == 401 || httpResponse.getStatus() == 403) {
                // check for "Unauthorized"
                return APIClientResult.unauthorized(parseError(httpResponse));
            }
            else {
                //try to parse error if any
                ErrorResponse error = parseError(httpResponse);

                // A generic message replaces an unparseable error body; the 401/403 branch does no
                // such substitution and may carry null.
                return APIClientResult.error(
                    (error == null) ?
                        new ErrorResponse("Server error", "There was an error communicating with the service.") :
                        error
                );
            }
        };
    }

}
