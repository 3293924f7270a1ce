package com.fenvabex.network.http;

/**
 * A request's body, sent as JSON. Built with {@link ClientBuilder}.
 */
public class HttpRequest {

    /**
     * Package-private, read only by HttpUtils. It stays null without addBodyParams, and then an
     * empty body is posted.
     */
    final String bodyParams;

    private HttpRequest(ClientBuilder builder) {
        bodyParams = builder.bodyParams;
    }

    public static class ClientBuilder {

        private String bodyParams;

        /** The JSON text sent as the body. */
        public ClientBuilder addBodyParams(String json) {
            bodyParams = json;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
