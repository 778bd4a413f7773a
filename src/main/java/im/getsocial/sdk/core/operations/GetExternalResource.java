/*
 * Wraps a plain Communication built in the constructor instead of going through run. execute runs
 * it and reports its success, and getResponseBody reads its body afterwards.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Fetches a resource that is not the SDK's server's, such as a configuration file.
 */
public class GetExternalResource extends OperationBase {
    private final Communication request;

    public GetExternalResource(Communication.Method method, String url, String body) {
        request = new Communication(method, url, body);
    }

    public byte[] getResponseBody() {
        return request.getResponseBody();
    }

    @Override
    protected boolean execute() {
        request.run();
        return request.isSuccessful();
    }
}
