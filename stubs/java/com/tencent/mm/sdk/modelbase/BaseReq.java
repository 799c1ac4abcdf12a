/* Stand-in for the WeChat SDK (served by no registry): only what the game calls. */
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/** A request to WeChat; it travels to the WeChat app as an Intent extra. */
public abstract class BaseReq implements Serializable {
    public String transaction;
}
