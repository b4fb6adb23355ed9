/*
 * Subclass of the push SDK's PushService that overrides nothing, so all its behaviour is
 * inherited.
 */
package com.fenmevo.wisdomseal.push;

import com.igexin.sdk.PushService;

public class BasePushService extends PushService {

}
