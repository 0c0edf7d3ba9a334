/*
 * Float-button listener made by UcLoginCallback; it keeps that callback and ignores each status
 * code and object.
 */
package app.android.barrier;

import cn.uc.gamesdk.UCCallbackListener;

final class FloatButtonCallback implements UCCallbackListener {
	final UcLoginCallback loginCallback;

	FloatButtonCallback(UcLoginCallback login) {
		this.loginCallback = login;
	}

	@Override
	public final void callback(int ucstatuscode, Object obj) {
	}
}
