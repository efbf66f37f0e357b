// Stand-in for afinal's running request: stop() ends the transfer; no callback follows.
package net.tsz.afinal.http;

public class HttpHandler<T> {
	private volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
