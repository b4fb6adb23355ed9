/*
 * Empty Serializable base type, extended by six of the callback package's beans.
 */
package com.fenmevo.sdk.bridge.param;

import java.io.Serializable;

public class BaseParamObj implements Serializable {
}
