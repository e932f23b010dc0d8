/*
 * Empty base type with no members or behaviour of its own.
 */
package com.syvazo.client.app.common;

public class BaseJsService {
}
