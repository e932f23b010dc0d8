// Stands in for vivo push client's IPushActionListener: receives a push action's result code.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int code);
}
