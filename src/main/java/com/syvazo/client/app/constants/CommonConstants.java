/*
 * Integer type codes for event messages; code 2 marks auth-code callbacks.
 */
package com.syvazo.client.app.constants;

/**
 * 常量
 *
 */
public interface CommonConstants
{
    static final int PUSH_MESSAGE = 1;

    static final int DD_AUTH_CALLBACK = 2;
}
