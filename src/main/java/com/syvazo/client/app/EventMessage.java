/*
 * Immutable pair of an event type code and a text payload; MainActivity receives it through
 * EventBus and checks its type.
 */
package com.syvazo.client.app;

public class EventMessage {

    private int type;

    private String message;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
