// Stand-in for the QQ connect SDK's UiError (no registry serves it), written from its caller UserLoginAct.
package com.tencent.tauth;

public class UiError {
}
