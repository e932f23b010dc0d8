// Stands in for vivo push client's request callback: receives the answer code of a request.
package com.vivo.push.restructure.request;

public interface RequestCallback {
    void a(int code);
}
