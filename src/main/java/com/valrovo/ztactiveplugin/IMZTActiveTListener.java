package com.valrovo.ztactiveplugin;

/**
 * Receives the activation results of QuadaNiaActive: the what code and the server's raw reply.
 */
public interface IMZTActiveTListener {
	void onFinished(int what, String response);
}
