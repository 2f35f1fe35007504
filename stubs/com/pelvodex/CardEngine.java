/*
 * Stand-in for UnionPay's SE/SD card engine (UPCardEngine of the UnionPay plugin, not served by any
 * registry), under the name its callers use: UPCardEngineCallback and CardInitCallbackAdapter (both
 * without callers themselves) reach the engine's handler and its "init done" step through static
 * accessors. Message what 8 = SE engine, 1 = SD engine; obj null = init failed, the engine = init done.
 */
package com.pelvodex;

import android.os.Handler;
import android.os.Message;

public class CardEngine {

    private final Handler handler;

    public CardEngine(Handler handler) {
        this.handler = handler;
    }

    public static Handler getHandler(CardEngine engine) {
        return engine.handler;
    }

    /** The engine of the given type finished its init: tell the handler. */
    public static void handleInitResult(CardEngine engine, int code) {
        Message message = engine.handler.obtainMessage(code, engine);
        engine.handler.sendMessage(message);
    }

    public static void dispatch(CardEngine engine, int code) {
        handleInitResult(engine, code);
    }
}
