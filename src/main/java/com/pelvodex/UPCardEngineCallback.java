/*
 * Reports the result of engine initialization back to CardEngine as message 8. Success goes
 * through CardEngine.dispatch; failure is logged and sent as message 8 with a null payload to the
 * engine's handler.
 */
package com.pelvodex;

import android.os.Message;

import com.pelvodex.http.util.MyLog;

public final class UPCardEngineCallback implements InitCallback {
    public final CardEngine engine;

    public UPCardEngineCallback(CardEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onInitSuccess() {
        CardEngine.dispatch(this.engine, 8);
    }

    @Override
    public final void onInitFailed() {
        MyLog.e("UPCardEngine", "mSE init failed");
        Message message = CardEngine.getHandler(this.engine).obtainMessage(8,
                null);
        CardEngine.getHandler(this.engine).sendMessage(message);
    }
}
