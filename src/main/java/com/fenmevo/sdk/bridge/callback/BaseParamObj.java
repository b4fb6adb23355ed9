/*
 * Empty Serializable base type; of the shown beans only SignCodeParsing extends this one.
 */
package com.fenmevo.sdk.bridge.callback;

import java.io.Serializable;

public class BaseParamObj implements Serializable {
}
