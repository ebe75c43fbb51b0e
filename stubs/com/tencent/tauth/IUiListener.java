// Stand-in for the QQ connect SDK's IUiListener (no registry serves it), written from its caller UserLoginAct.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object value);

	void onError(UiError error);

	void onCancel();
}
