/*
 * Stand-in for the 360 game-union plugin SDK (com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView):
 * the host's frame around a plugin web page. The tree names no members of it.
 */
package com.qihoo.gameunionforsdk.hostapi;

public interface IGameUnionPluginWebView {
}
