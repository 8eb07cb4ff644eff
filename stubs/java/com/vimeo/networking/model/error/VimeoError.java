// Stand-in for vimeo-networking's VimeoError: why a Vimeo API request failed (stubs/, not the real library).
package com.vimeo.networking.model.error;

public class VimeoError extends Exception {

    public VimeoError(String message, Throwable cause) {
        super(message, cause);
    }
}
