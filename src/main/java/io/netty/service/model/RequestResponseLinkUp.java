/*
 * Pairs a request with its awaited response so that one thread can block until another delivers
 * the answer. The response method stores the value and signals the shared WaitResult. The
 * one-argument waitResult waits through that same WaitResult, with a callback that keeps waiting
 * while the response field is still null.
 */
package io.netty.service.model;

import com.java.comn.event.ResponseInform;
import com.java.comn.thread.WaitResult;

import io.protostuff.Tag;

public class RequestResponseLinkUp<Req, Resp> implements ResponseInform<Resp, Object> {

	/**
	 * Transient, so Java serialization skips it while the tagged request and response fields are
	 * still written.
	 */
	private transient WaitResult waitResult = new WaitResult();
	
	@Tag(1)
	public volatile Req nettyRequest;
	@Tag(2)
	public volatile Resp nettyResponse;
	
	/**
	 * Ignores isSucceed and extra and always returns true. A null value still signals the waiter
	 * but leaves isResponse false.
	 */
	@Override
	public final boolean response(boolean isSucceed, Resp value, Object extra) {
		this.nettyResponse = value;
		waitResult.informResult();
		return true;
	}
	
	public boolean waitResult(long timeout) {
		WaitResult.WaitCallBack waitCallBack = new WaitResult.WaitCallBack() {
			@Override
			public boolean doWait() {
				return !RequestResponseLinkUp.this.isResponse();
			}
		};
		return waitResult(timeout, waitCallBack);
	}
	
	public boolean waitResult(long timeout, WaitResult.WaitCallBack waitCallBack) {
		return waitResult.start(timeout, waitCallBack);
	}
	
	public boolean isResponse() {
		if(this.nettyResponse != null) return true;
		return false;
	}
	
	public boolean cancelWait() {
		return waitResult.cancelWait();
	}
	
	public WaitResult getWaitResult() {
		return waitResult;
	}
}
