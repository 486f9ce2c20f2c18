/*
 * Exposes a service object to TCP clients as remote method calls, and lets the server push calls
 * made on an interface out to every connected client. An incoming NettyMethodRequest is matched by
 * name and parameter types against serviceObj, run through invokeLocalMethod, and answered with a
 * NettyMethodResponse that carries the same serial number, unless the method returns void. Calls
 * on the proxy from getInformInterface become InformItem objects. If buildInformIdentifyCode gives
 * a code, the item goes to a keyed UpdateDataDispose; otherwise it goes to a PeacekeepMember
 * batch. Both paths walk the current client channels and write to each active one that
 * invokeRemoteMethod allows. Transport, connection and idle events come from an inner
 * NettyTcpObjServer and are passed to overridable hooks keyed by channel id.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.dynamic.InterfaceProxy;
import com.java.comn.exception.MsgException;
import com.java.comn.thread.PeacekeepMember;
import com.java.comn.thread.UpdateDataDispose;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.service.model.NettyMethodRequest;
import io.netty.service.model.NettyMethodResponse;
import io.netty.service.serialize.SERIALIZE_PROTOCOL;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NettyTcpMethodServer <I, S> {
	
	/**
	 * Inner object server that does the transport; each callback turns the Channel into its
	 * channel id and hands it to a hook of the outer class.
	 */
	private NettyTcpObjServer nettyTcpObjServer = new NettyTcpObjServer() {
		@Override
		public void onReceived(Channel channel, Object oMsg) {
			String channelId = nettyTcpObjServer.getChannelId(channel);
			// A NettyMethodResponse from a client is not handled in this branch; only requests are
			// dispatched to the service object.
			if (oMsg instanceof NettyMethodResponse) {
				
			} else if (oMsg instanceof NettyMethodRequest) {
				NettyMethodRequest nettyMethodRequest = (NettyMethodRequest) oMsg;//客户端请求对象
				// When no service object is set, a request gets no reply at all, but online is
				// still called below.
				if (serviceObj != null) {
					NettyMethodResponse nettyMethodResponse = new NettyMethodResponse();//响应对象
					// Copying the serial number lets the client match this reply to the call it is
					// waiting on.
					nettyMethodResponse.serialNumber = nettyMethodRequest.serialNumber;//响应序列号
					// Starts true so that a failed method lookup still sends its error back; only
					// a resolved void method turns replies off.
					boolean isNeedReturn = true;
					try {
						AssertUtil.notEmpty(nettyMethodRequest.method, "调用方法不能为空");
						
						Method method;
						try {
							// getDeclaredMethod finds methods declared on the concrete class,
							// including non-public ones; the fallback getMethod finds inherited
							// public ones. If both fail, the NoSuchMethodException is caught by
							// the Throwable branch below and returned as an error.
							method = serviceObj.getClass().getDeclaredMethod(nettyMethodRequest.method, nettyMethodRequest.paramTypes);
						} catch (NoSuchMethodException nsme) {
							method = serviceObj.getClass().getMethod(nettyMethodRequest.method, nettyMethodRequest.paramTypes);//继承的公共方法
						}
						// A void method gets no reply even when it throws, because this flag is
						// already false by the time the invoke fails.
						isNeedReturn = void.class != method.getReturnType();
						
						//执行调用业务层关联的本地方法
						Object oReturnValue = invokeLocalMethod(channelId, serviceObj, method, nettyMethodRequest.params);
						nettyMethodResponse.returnValue = oReturnValue;
					} catch (MsgException me) {
						// A MsgException is sent as the return value itself, so the client
						// receives the original exception object.
						nettyMethodResponse.returnValue = me;//方法返回失败信息
					} catch (Throwable t) {
						// Method.invoke wraps exceptions thrown by the target in
						// InvocationTargetException, so unwrapping exposes the business error.
						// Only its message is kept, inside a new RuntimeException, which means the
						// original type and stack are not sent.
						t = t instanceof InvocationTargetException ? ((InvocationTargetException) t).getTargetException() : t;//反射调用异常取其目标异常
						nettyMethodResponse.returnValue = new RuntimeException(SmallTool.toString(t.getMessage(), "操作失败"));//方法返回失败信息
					}
					try {
						//需要返回才返回
						if (isNeedReturn && NettyHelp.isActive(channel)) {
							channel.writeAndFlush(nettyMethodResponse);//方法异步回复请求
						}
					}catch (Throwable t) {
						System.err.println("回复失败  -> " + nettyMethodRequest.method);
					}
				}
			}
			// Runs after every received message of any type, so it fires many times per client and
			// not once per connection.
			online(channelId);//客户端上线
		}
		@Override
		public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {
			NettyTcpMethodServer.this.onInitChannel(ch, pipeline);
		}
		@Override
		public void onChannelInactive(Channel channel) {
			String channelId = nettyTcpObjServer.getChannelId(channel);
			offline(channelId);//客户端离线
		}
		@Override
		public void onChannelActive(Channel channel) {
			upline(nettyTcpObjServer.getChannelId(channel));//客户端已连接
		}
		@Override
		public void onMonitorStarted(int port) {
			NettyTcpMethodServer.this.onMonitorStarted(port);//服务端启动完毕
		}
		@Override
		public void onMonitorClosed() {
			NettyTcpMethodServer.this.onMonitorClosed();//服务端关闭完毕
		}
		@Override
		public void onReaderIdleEvent(Channel channel) {
			NettyTcpMethodServer.this.onReaderIdleEvent(nettyTcpObjServer.getChannelId(channel));//读空闲事件，长期没收到客户端信息
		}
		@Override
		public void onWriterIdleEvent(Channel channel) {
			NettyTcpMethodServer.this.onWriterIdleEvent(nettyTcpObjServer.getChannelId(channel));//写空闲事件，长期没向客户端发送信息
		}
		@Override
		public void onAllIdleEvent(Channel channel) {
			NettyTcpMethodServer.this.onAllIdleEvent(nettyTcpObjServer.getChannelId(channel));//读写空闲事件，长期没信息往来
		}
		@Override
		public void onClientStateValueChange(Channel channel, long value) {
			NettyTcpMethodServer.this.onClientStateValueChange(nettyTcpObjServer.getChannelId(channel), value);//当前客户端的连接状态值发生改变事件
		}
		@Override
		public void onExceptionCaught(Channel channel, Throwable cause) {
			NettyTcpMethodServer.this.onExceptionCaught(cause);
		}
		@Override
		public void onMessageDisposeFinish() {
			NettyTcpMethodServer.this.onMessageDisposeFinish();
		}
	};
	
	/**
	 * Target of incoming calls; it can be replaced at runtime through setServiceObj, and it is
	 * read on each request.
	 */
	private S serviceObj;//netty method 服务端，当有client调用会相应调用此业务对象对应方法
	
	private InterfaceProxy<I> informInterfaceProxy;
	
	/**
	 * One captured proxy call. The request is built lazily on the first getNettyMethodRequest and
	 * then cached, so the same request object is written to every channel.
	 */
	public class InformItem {
		Method method;
		Object[] args;
		public InformItem(Method method, Object[] args) {
			this.method = method;
			this.args = args;
		}
		private NettyMethodRequest nettyMethodRequest;
		public NettyMethodRequest getNettyMethodRequest() {
			if (nettyMethodRequest != null) {
				return nettyMethodRequest;
			}
			nettyMethodRequest = buildNettyMethodRequest(method, args);
			return nettyMethodRequest;
		}
	}
	
	/**
	 * Carries the name and parameter types so the receiving side can resolve the method the same
	 * way onReceived does here; no serial number is set.
	 */
	public NettyMethodRequest buildNettyMethodRequest(Method method, Object[] args) {
		NettyMethodRequest nettyMethodRequest = new NettyMethodRequest();//构建请求内容
		nettyMethodRequest.method = method.getName();//调用方法名称
		nettyMethodRequest.paramTypes = method.getParameterTypes();//调用方法参数类型数组
		nettyMethodRequest.params = args;//调用参数
		return nettyMethodRequest;
	}
	
	/**
	 * Handles every call on the inform proxy: it queues the call and returns at once, without
	 * waiting for any client.
	 */
	private InterfaceProxy.InterfaceInvoke informInterfaceInvoke = new InterfaceProxy.InterfaceInvoke() {
		@Override
		public Object invokeMethod(InterfaceProxy<?> interfaceProxy, Method method, Object[] args) throws Throwable {
			String informIdentifyCode = null;
			try {
				informIdentifyCode = buildInformIdentifyCode(method, args);
			} catch (Exception e) {
				// If building the code throws, the error is reported and the code stays null, so
				// the call falls back to the batch path.
				NettyTcpMethodServer.this.onExceptionCaught(e);
			}
			InformItem informItem = new InformItem(method, args);
			if (informIdentifyCode != null) {
				informInterfaceInvokeUpdateDataDispose.updateData(informIdentifyCode, informItem);//执行远程方法调用
			} else {
				informInterfaceInvokePeacekeepMember.execute(informItem);//执行远程方法调用
			}
			// Since no client result is awaited, a non-void method returns ObjUtil's default for
			// its return type instead of a remote answer.
			if (void.class.getName().equals(method.getReturnType().getName())) {
				return null;
			}
			//返回默认值
			return ObjUtil.defaultValueConvert(method.getReturnType(), null);
		}
	};
	
	/**
	 * Keyed path. It sends one item to every active client in turn and sync waits for each write
	 * to finish before moving to the next channel, so a slow client delays the rest.
	 */
	private UpdateDataDispose<String, InformItem> informInterfaceInvokeUpdateDataDispose = new UpdateDataDispose<String, NettyTcpMethodServer<I, S>.InformItem>() {
		@Override
		protected void doExecute(String k, InformItem v, long updateCount) {
			if (v != null && v.getNettyMethodRequest() != null) {
				NettyMethodRequest nettyMethodRequest = v.getNettyMethodRequest();
				for (Iterator<String> channelIdSetIter = nettyTcpObjServer.getCurrentClientChannelIdSet().iterator(); channelIdSetIter.hasNext();) {
					String channelId = channelIdSetIter.next();
					Channel channel = nettyTcpObjServer.getCurrentClientChannel(channelId);
					if (NettyHelp.isActive(channel)) {
						try {
							// invokeRemoteMethod can skip a channel; when it returns false,
							// nothing is written to that client.
							if (invokeRemoteMethod(nettyTcpObjServer.getChannelId(channel), v.method, v.args)) {
								channel.writeAndFlush(nettyMethodRequest).sync();//请求远程处理并等待发送完成
							}
						}catch (Throwable t) {
							// A failure on one channel goes to informExceptionCaught, and the loop
							// continues with the next channel.
							informExceptionCaught(channel, v.method, v.args, t);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Batch path. For each active client it filters the batch through invokeRemoteMethod and
	 * writes the remaining requests as one List in a single writeAndFlush, without waiting for the
	 * write to finish.
	 */
	private PeacekeepMember<InformItem> informInterfaceInvokePeacekeepMember = new PeacekeepMember<NettyTcpMethodServer<I,S>.InformItem>(1000) {
		@Override
		protected void doExecute(List<InformItem> informItemList) {
			for (Iterator<String> channelIdSetIter = nettyTcpObjServer.getCurrentClientChannelIdSet().iterator(); channelIdSetIter.hasNext();) {
				String channelId = channelIdSetIter.next();
				Channel channel = nettyTcpObjServer.getCurrentClientChannel(channelId);
				if (NettyHelp.isActive(channel)) {
					List<NettyMethodRequest> nettyMethodRequestList = new ArrayList<>();
					try {
						for (InformItem nmr : informItemList) {
							if (invokeRemoteMethod(nettyTcpObjServer.getChannelId(channel), nmr.method, nmr.args)) {
								NettyMethodRequest nettyMethodRequest = nmr.getNettyMethodRequest();
								if (nettyMethodRequest == null) {
									continue ;
								}
								nettyMethodRequestList.add(nettyMethodRequest);
							}
						}
					}finally {
						// The finally block sends whatever was collected even if
						// invokeRemoteMethod throws partway through; that exception still leaves
						// doExecute afterwards. The channel is checked again because it may have
						// closed while the list was built.
						if (nettyMethodRequestList.size() > 0 && NettyHelp.isActive(channel)) {
							try {
								channel.writeAndFlush(nettyMethodRequestList);//方法异步请求远程处理
							}catch (Throwable t) {
								onExceptionCaught(t);
							}
						}
					}
				}
			}
		}
		@Override
		public void onExceptionCaught(Throwable cause) {
			NettyTcpMethodServer.this.onExceptionCaught(cause);
		}
	};
	
	/**
	 * These accessors expose the batch dispatcher only; items sent on the keyed path are not
	 * counted or cleared here.
	 */
	public Timepiece getInformTimepiece() {
		return informInterfaceInvokePeacekeepMember.getTimepiece();
	}
	public int getInformHeapupCount() {
		return informInterfaceInvokePeacekeepMember.getCacheSize();
	}
	public int clearInformHeapup() {
		return informInterfaceInvokePeacekeepMember.clearCache();
	}
	public void setInformOnceMaxExecuteCount(Integer onceMaxExecuteCount) {
		informInterfaceInvokePeacekeepMember.setOnceMaxExecuteCount(onceMaxExecuteCount);
	}
	public PeacekeepMember<InformItem> getInformPeacekeepMember() {
		return informInterfaceInvokePeacekeepMember;
	}
	
	/**
	 * The proxy is built at construction time, and KRYO is set as the default protocol;
	 * setSerializeProtocol can change it before start.
	 */
	public NettyTcpMethodServer(Class<I> informInterface, S serviceObj) {
		this.informInterfaceProxy = InterfaceProxy.getInterfaceProxy(informInterface, informInterfaceInvoke);
		this.serviceObj = serviceObj;
		this.nettyTcpObjServer.setSerializeProtocol(SERIALIZE_PROTOCOL.KRYO);
	}
	
	/**
	 * 执行本地方法，使用反射执行 serviceObj 里的method方法
	 * @param channelId
	 * @param serviceObj
	 * @param method
	 * @param params
	 * @return
	 * @throws Throwable
	 */
	protected Object invokeLocalMethod(String channelId, Object serviceObj, Method method, Object[] params) throws Throwable {
		// A subclass can override this to check channelId before calling. Anything it throws is
		// turned into an error response by onReceived.
		return method.invoke(serviceObj, params);
	}
	
	/**
	 * 生成通知代码，返回null表示不做处理乱序
	 * @param method
	 * @param params
	 * @return
	 */
	protected String buildInformIdentifyCode(Method method, Object[] params) {
		// The default null sends every inform call through the batch path.
		return null;
	}
	
	/**
	 * 通知执行远程方法
	 * @param channelId
	 * @param method
	 * @param params
	 * @return
	 */
	protected boolean invokeRemoteMethod(String channelId, Method method, Object[] params) {
		// The default true sends every inform call to every active channel.
		return true;
	}
	
	protected void informExceptionCaught(Channel channel, Method method, Object[] params, Throwable cause) {
	}
	
	public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {
	}
	
	public void onMonitorStarted(int port) {
		System.out.println("netty tcp method server started，start port : " + port);
	}
	public void onMonitorClosed() {
		System.out.println("netty tcp method server closed ");
	}
	public void onReaderIdleEvent(String channelId) {
	}
	public void onWriterIdleEvent(String channelId) {
	}
	public void onAllIdleEvent(String channelId) {
	}
	protected void onMessageDisposeFinish() {
	}
	public void onClientStateValueChange(String channelId, long value) {
	}
	public void onExceptionCaught(Throwable cause) {
	}
	/**
	 * upline fires when a connection becomes active, online after each received message, and
	 * offline when the channel goes inactive.
	 */
	public void upline(String channelId) {
	}
	public void online(String channelId) {
	}
	public void offline(String channelId) {
	}
	
	public void setPort(int port) {
		this.nettyTcpObjServer.setPort(port);
	}
	/**
	 * Runs the inner server's synchronous start and returns its launch result; asynStart delegates
	 * to its async start instead.
	 */
	public LAUNCH_RESULT start() {
		return this.nettyTcpObjServer.start();
	}
	public void asynStart() {
		this.nettyTcpObjServer.asynStart();
	}
	public boolean isLaunched() {
		return this.nettyTcpObjServer.isLaunched();
	}
	public void stop() {
		this.nettyTcpObjServer.stop();
	}
	public LAUNCH_RESULT restart() {
		return this.nettyTcpObjServer.restart();
	}
	public void asynRestart() {
		this.nettyTcpObjServer.asynRestart();
	}
	
	/**
	 * Calls the synchronous start() if the server is not launched yet, so clients can connect
	 * before informs are sent. It returns null only when no proxy was built.
	 */
	public I getInformInterface() {
		if (!isLaunched()) {
			this.start();
		}
		return informInterfaceProxy != null ? informInterfaceProxy.getProxyObj() : null;
	}
	
	public void updateStateValue(long stateValue) {
		nettyTcpObjServer.updateStateValue(stateValue);
	}
	
	//********************************** getter setter 开始 ************************************
	public int getPort() {
		return this.nettyTcpObjServer.getPort();
	}
	public int getCurrentClientCount() {
		return this.nettyTcpObjServer.getCurrentClientCount();
	}
	public S getServiceObj() {
		return serviceObj;
	}
	public void setServiceObj(S serviceObj) {
		this.serviceObj = serviceObj;
	}
	public int getMaxObjSize() {
		return nettyTcpObjServer.getMaxObjSize();
	}
	public void setMaxObjSize(int maxObjSize) {
		nettyTcpObjServer.setMaxObjSize(maxObjSize);
	}
	public SERIALIZE_PROTOCOL getSerializeProtocol() {
		return nettyTcpObjServer.getSerializeProtocol();
	}
	public void setSerializeProtocol(SERIALIZE_PROTOCOL serializeProtocol) {
		// A null protocol is ignored, keeping the current one, which is KRYO by default.
		if (serializeProtocol == null) {
			return ;
		}
		this.nettyTcpObjServer.setSerializeProtocol(serializeProtocol);
	}
	public long getReaderIdleTime() {
		return nettyTcpObjServer.getReaderIdleTime();
	}
	public void setReaderIdleTime(long readerIdleTime) {
		nettyTcpObjServer.setReaderIdleTime(readerIdleTime);
	}
	public long getWriterIdleTime() {
		return nettyTcpObjServer.getWriterIdleTime();
	}
	public void setWriterIdleTime(long writerIdleTime) {
		nettyTcpObjServer.setWriterIdleTime(writerIdleTime);
	}
	public Long getCurrentStateValue() {
		return nettyTcpObjServer.getCurrentStateValue();
	}
	public Long getCurrentClientStateValue(String channelId) {
		// An empty channel id returns null without asking the inner server.
		if (SmallTool.isEmpty(channelId)) {
			return null;
		}
		return nettyTcpObjServer.getCurrentClientStateValue(channelId);
	}
	public <M> M getSessionObj(String channelId, String dataKey, Class<M> clazz, M defaultValue) {
		return nettyTcpObjServer.getSessionObj(channelId, dataKey, clazz, defaultValue);
	}
	public boolean setSessionObj(String channelId, String dataKey, Object obj) {
		return nettyTcpObjServer.setSessionObj(channelId, dataKey, obj);
	}
	public boolean isSessionExistKey(String channelId, String dataKey) {
		return nettyTcpObjServer.isSessionExistKey(channelId, dataKey);
	}
	public boolean isSessionExistValue(String channelId, String dataKey) {
		return nettyTcpObjServer.isSessionExistValue(channelId, dataKey);
	}
	public boolean removeSessionValue(String channelId, String dataKey) {
		return nettyTcpObjServer.removeSessionValue(channelId, dataKey);
	}
	public boolean clearAllSessionValue(String channelId) {
		return nettyTcpObjServer.clearAllSessionValue(channelId);
	}
	public boolean getIsUseSyncDispose() {
		return this.nettyTcpObjServer.getIsUseSyncDispose();
	}
	public void setIsUseSyncDispose(boolean isUseSyncDispose) {
		this.nettyTcpObjServer.setIsUseSyncDispose(isUseSyncDispose);
	}
	public Timepiece getMessageDisposeQuenceTimepiece() {
		return this.nettyTcpObjServer.getMessageDisposeQuenceTimepiece();
	}
	//********************************** getter setter 结束 ************************************
}
