/*
 * Forwards init results to a CardEngine. Success calls CardEngine.handleInitResult with 1; failure
 * logs and sends message what=1 with no payload to the engine's handler.
 */
package com.pelvodex;

import android.os.Message;

import com.pelvodex.http.util.MyLog;

public final class CardInitCallbackAdapter implements InitCallback {
	public final CardEngine engine;

	public CardInitCallbackAdapter(CardEngine ce) {
		this.engine = ce;
	}


	@Override
	public final void onInitSuccess() {
		CardEngine.handleInitResult(engine, 1);
	}


	@Override
	public final void onInitFailed() {
		MyLog.i("UPCardEngine", "mSDInitCallback.initFailed!!!!");
		Message lMessage = CardEngine.getHandler(this.engine).obtainMessage(1, null);
		CardEngine.getHandler(this.engine).sendMessage(lMessage);
	}
}
