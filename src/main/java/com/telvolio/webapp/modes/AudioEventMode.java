package com.telvolio.webapp.modes;

/**
 * EventBus event for AudioPlayService: operator "1" play, "2" pause, "3" stop.
 */
public class AudioEventMode {

    private String operator;

    public AudioEventMode(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
