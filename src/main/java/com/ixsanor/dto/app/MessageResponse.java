package com.ixsanor.dto.app;

/**
 * A web service answer that carries only a message.
 */
public class MessageResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
