/*
 * Turns a byte-level packet server into an object server that exchanges ProtostuffRequest and
 * ProtostuffResponse objects. Outgoing objects are serialized with Protostuff or JSON, optionally
 * XOR-masked, and framed as a mark byte, the payload and a XOR check byte. Incoming frames are
 * checked, unmasked, deserialized and wrapped with their encoding flags. Each decoded request
 * caches its encoding on the channel, so replies and later pushes reuse it. sendMessageForResult
 * numbers a request per channel and blocks until onReceived routes the matching response through
 * the shared notifier. Incoming requests that carry a serial number are answered with the result
 * of the abstract onReceivedRequest.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.event.ResponseTargetSoleInform;
import com.java.comn.exception.MsgException;
import com.java.comn.protostuff.ProtostuffPacket;
import com.java.comn.protostuff.ProtostuffRequest;
import com.java.comn.protostuff.ProtostuffResponse;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.ByteConverter;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ProtostuffUtil;
import com.java.comn.util.SmallTool;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.service.model.ProtostuffRequestTransfer;
import io.netty.service.model.ProtostuffResponseTransfer;
import io.netty.service.model.RequestResponseLinkUp;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>业务说明：netty.io服务端</p>
 * <p>项目名称：NettyProtostuffSpeedyServer</p>
 */
public abstract class NettyProtostuffSpeedyServer {

	//序号生成
	private Map<String, AtomicInteger> atomicSerialNumberMap = new HashMap<>();
	/**
	 * Guards the creation of per-channel counters in atomicSerialNumberMap; only getAtomicInteger
	 * takes it, and onChannelInactive removes entries without it.
	 */
	private ReentrantLock atomicSerialNumberMapLock = new ReentrantLock();

	//响应参数唯一通知器
	private ResponseTargetSoleInform<String, Integer, RequestResponseLinkUp<ProtostuffRequest, ProtostuffResponse>, ProtostuffResponse, Object> responseTargetSoleInform = new ResponseTargetSoleInform<>();

	//默认是否json序列化
	private boolean defaultIsJsonEncode = false;

	//默认数据安全处理编码标识
	private int defaultSecureEncodeMark = 0;
	//异或值
	private byte secureXorStandard = (byte) 0x8b;

	//默认等待响应超时时间
	private long responseTimeOut = 30 * 1000;

	//数据包服务
	private NettyDataPacketServer nettyDataPacketServer = new NettyDataPacketServer() {

		// Encoding starts from the channel's cached flags, which are set when a request from that
		// client was decoded, or from the class defaults when none are cached. A non-null flag on
		// a transfer wrapper overrides both, and the unwrapped object alone decides the packet
		// type.
		@Override
		public byte[] dataEncode(Channel channel, Object data) {
			// A null argument fails here, before any cache lookup.
			AssertUtil.notNull(data, "数据为空");

			String channelId = getChannelId(channel);
			//编码类型
			byte packetType = 0;
			byte[] byteArr = null;
			//数据安全标识
			int requestSecureMark = getCacheValue(channelId, "requestSecureMark", Integer.class, getDefaultSecureEncodeMark());
			// The keys "isJsonRequest" and "requestSecureMark" are the same ones dataDecode
			// writes, which ties replies to the format the client last used.
			boolean isJsonRequest = getCacheValue(channelId, "isJsonRequest", Boolean.class, getDefaultIsJsonEncode());

			//包装对象处理
			if(data instanceof ProtostuffRequestTransfer){
				ProtostuffRequestTransfer prt = (ProtostuffRequestTransfer)data;
				//获取数据安全处理标识
				requestSecureMark = prt.secureMark != null ? prt.secureMark : requestSecureMark;
				isJsonRequest = prt.isJsonRequest != null ? prt.isJsonRequest : isJsonRequest;

				// From here on, data is the inner object; a wrapper around null is caught by the
				// next assertion.
				data = prt.protostuffRequest;
			}else if(data instanceof ProtostuffResponseTransfer){
				ProtostuffResponseTransfer prt = (ProtostuffResponseTransfer)data;
				//获取数据安全处理标识
				requestSecureMark = prt.secureMark != null ? prt.secureMark : requestSecureMark;

				isJsonRequest = prt.isJsonRequest != null ? prt.isJsonRequest : isJsonRequest;
				data = prt.protostuffResponse;
			}
			AssertUtil.notNull(data, "数据为空");

			//按照对象类型计算
			if(data instanceof ProtostuffRequest){
				// Type codes are 1 for a Protostuff request, 2 for a Protostuff response, 3 for a
				// JSON request and 4 for a JSON response; dataDecode maps the same codes back.
				packetType = (byte)(isJsonRequest ? 3 : 1);
			}else if(data instanceof ProtostuffResponse){
				packetType = (byte)(isJsonRequest ? 4 : 2);
			}else{
				MsgException.throwException("不支持的数据对象：" + data);
			}
			//序列化
			byteArr = isJsonRequest ? JacksonUtil.toJson(data).getBytes(CharsetUtil.UTF_8) : ProtostuffUtil.encode(data);
			AssertUtil.notNull(byteArr, data + "编码失败");
			//数据安全处理
			byteArr = dataEncodeSecure(requestSecureMark, byteArr);
			// dataEncodeSecure is overridable, so its result is checked again.
			AssertUtil.notNull(byteArr, "数据编码安全处理后为空");

			// The frame is laid out as [mark][payload][check], two bytes longer than the payload.
			// The mark holds the secure mark in bits 7 to 5 and the type in bits 4 to 0; for
			// example, secure mark 1 and type 4 give 1 << 5 | 4 = 0x24. A secure mark above 7 does
			// not fit in those three bits.
			byte[] newByteArr = new byte[byteArr.length + 2];
			//先设置数据包标记：5个标记位，3个加密方法标志位
			newByteArr[0] = (byte)(requestSecureMark << 5 | (0x1f & packetType));
			//每个位进行xor运算，标志位不参与
			//前置数据数据包标记，设置数据
			System.arraycopy(byteArr, 0, newByteArr, 1, byteArr.length);
			//设置校验位
			newByteArr[newByteArr.length - 1] = ByteConverter.verify_xor(newByteArr, 0, newByteArr.length - 2);

			// The hook runs after the frame is built and receives the unwrapped object, not the
			// wrapper.
			onObjectEncode(channelId, data);
			return newByteArr;
		}


		// Reverses dataEncode: it verifies the check byte, splits the mark byte, unmasks and
		// deserializes the payload, then wraps the result with its secure mark and JSON flag. A
		// frame must hold at least the mark and check bytes. Decoding a request also stores its
		// flags in the channel cache so later encodes on this channel follow the client's choice;
		// responses leave the cache alone.
		@Override
		public Object dataDecode(Channel channel, byte[] data) {
			//校验
			byte verify = data[data.length - 1];
			// Uses the same bounds dataEncode used for the check byte, so a frame passes only if
			// its mark and payload bytes arrive as they were sent.
			if(verify != ByteConverter.verify_xor(data, 0, data.length - 2)){
				MsgException.throwException("数据校验不正确" + verify);
			}
			//解析数据包标记
			byte packetMark = data[0];
			//获取安全处理标识
			int secureMark = ByteConverter.getBitGroup(packetMark, new int[]{7,6,5});
			//获取传输数据类型
			int packetType = ByteConverter.getBitGroup(packetMark, new int[]{4,3,2,1,0});
			//获取数据
			byte[] dataByteArr = new byte[data.length - 2];
			// The payload is everything between the mark byte at index 0 and the trailing check
			// byte.
			System.arraycopy(data, 1, dataByteArr, 0, dataByteArr.length);

			//数据解码安全处理
			dataByteArr = dataDecodeSecure(secureMark, dataByteArr);

			AssertUtil.notNull(dataByteArr, "数据解码安全处理后为空");
			//反序列化对象
			ProtostuffPacket packet = null;
			// Types 1 and 2 are Protostuff and types 3 and 4 are UTF-8 JSON text; any other type
			// code fails.
			if(packetType == 1){
				//解码
				packet = ProtostuffUtil.decode(ProtostuffRequest.class, dataByteArr);
			}else if(packetType == 2){
				packet = ProtostuffUtil.decode(ProtostuffResponse.class, dataByteArr);
			}else if(packetType == 3){
				packet = ProtostuffRequest.fromJson(new String(dataByteArr, CharsetUtil.UTF_8));
			}else if(packetType == 4){
				packet = ProtostuffResponse.fromJson(new String(dataByteArr, CharsetUtil.UTF_8));
			}else{
				MsgException.throwException("不支持的数据包类型：" + packetMark);
			}

			// A decoder that returns null is turned into an error instead of being passed on.
			if(packet == null){
				MsgException.throwException("无法按照Protostuff解析对象");
			}

			// This is recorded before wrapping, because after wrapping the packet is no longer a
			// ProtostuffRequest.
			boolean isRequestPacket = packet instanceof ProtostuffRequest;
			boolean isJsonRequest = packetType == 3 || packetType == 4;

			if(packet instanceof ProtostuffRequest){
				// The wrapper keeps the frame's secure mark and JSON flag, which onReceived copies
				// into the reply.
				packet = new ProtostuffRequestTransfer(secureMark, isJsonRequest, (ProtostuffRequest)packet);
			}else if(packet instanceof ProtostuffResponse){
				packet = new ProtostuffResponseTransfer(secureMark, isJsonRequest, (ProtostuffResponse)packet);
			}

			if(isRequestPacket){
				String channelId = getChannelId(channel);
				//设置json请求标识及安全处理标识
				setCacheValue(channelId, "isJsonRequest", isJsonRequest);
				setCacheValue(channelId, "requestSecureMark", secureMark);
			}

			onObjectDecode(getChannelId(channel), packet);
			return packet;
		}

		// Dispatches a decoded object. Responses go to the notifier under their channel and serial
		// number, waking a sendMessageForResult caller if one is recorded. Requests with a serial
		// number are answered. Requests without one only call onReceivedRequest, and any exception
		// it throws propagates. onOnline runs last, after either kind of object.
		@Override
		public void onReceived(Channel channel, Object obj) {
			String channelId = getChannelId(channel);
			if(obj instanceof ProtostuffResponse || obj instanceof ProtostuffResponseTransfer){
				ProtostuffResponse response = null;
				if(obj instanceof ProtostuffResponseTransfer){
					//转换
					response = ((ProtostuffResponseTransfer)obj).protostuffResponse;
				}else{
					response = (ProtostuffResponse)obj;
				}

				// Matching uses the channel id plus the serial number, the same pair
				// sendMessageForResult recorded.
				responseTargetSoleInform.response(channelId, response.serialNumber, true, response, null);
			}else if(obj instanceof ProtostuffRequest || obj instanceof ProtostuffRequestTransfer){

				ProtostuffRequestTransfer prt = null;
				ProtostuffRequest request = null;
				if(obj instanceof ProtostuffRequestTransfer){
					//带编码信息
					prt = (ProtostuffRequestTransfer)obj;
					request = prt.protostuffRequest;
				}else{
					request = (ProtostuffRequest)obj;
				}

				// A non-null serial number means the peer waits for a reply, the same rule
				// sendMessage and sendMessageForResult follow when they clear or set it.
				if(request.serialNumber != null){
					ProtostuffResponse response = null;
					//序号不为null，有返回数据
					int outCode = 0;
					String outMessage = null;
					// Success gives code 1. A MsgException gives its own code (0 if default) and
					// its message. Any other Throwable is reported through onExceptionCaught and
					// gives 0 with a fixed message. A null return from the handler is thrown as a
					// MsgException and so ends in that branch.
					try {
						//获取返回值
						response = onReceivedRequest(channelId, request);
						if(response == null){
							MsgException.throwException("请求未应答");
						}
						outCode = 1;
					} catch(MsgException e){
						outCode = e.isDefaultCode() ? 0 : e.code();
						outMessage = e.question();
					} catch(Throwable e) {
						onExceptionCaught(channel, e);
						outCode = 0;
						outMessage = "执行失败";
					}
					// When the handler failed, an empty response is still sent back, so the
					// waiting peer is not left hanging until its timeout.
					response = response != null ? response : new ProtostuffResponse();
					// The serial number is copied so the peer can match the reply; any serial
					// number, code or message the handler set is overwritten.
					response.serialNumber = request.serialNumber;
					response.outCode = outCode;
					response.outMessage = outMessage;

					try {
						//传输的时候封装类
						if(prt != null){
							// Replying inside a wrapper makes dataEncode use the request's own
							// secure mark and JSON flag instead of the channel cache.
							channel.writeAndFlush(new ProtostuffResponseTransfer(prt.secureMark, prt.isJsonRequest, response));
						}else{
							channel.writeAndFlush(response);
						}
					} catch(Exception e) {
						// Write errors are only reported, because request handling has already
						// finished.
						onExceptionCaught(channel, e);
					}
				}else{
					onReceivedRequest(channelId, request);
				}
			}

			// Runs after every received object, which lets a subclass track activity per message.
			onOnline(channelId);
		}

		@Override
		public void onServerStartInit(ServerBootstrap b) {
			NettyProtostuffSpeedyServer.this.onServerStartInit(b);
		}

		@Override
		public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {
			NettyProtostuffSpeedyServer.this.onInitChannel(ch, pipeline);
		}

		// Drops every pending wait and the serial counter of the closed channel; a counter created
		// again for the same id starts at 1.
		@Override
		public void onChannelInactive(Channel channel) {
			String channelId = getChannelId(channel);
			//移除
			responseTargetSoleInform.remove(channelId);
			//移除计数器
			atomicSerialNumberMap.remove(channelId);
			// The subclass sees the disconnect only after the per-channel state is gone.
			NettyProtostuffSpeedyServer.this.onOffline(channelId);
		}

		@Override
		public void onChannelActive(Channel channel) {
			NettyProtostuffSpeedyServer.this.onUpline(getChannelId(channel));
		}

		@Override
		public void onMonitorStarted(int port) {
			NettyProtostuffSpeedyServer.this.onMonitorStarted(port);
		}

		@Override
		public void onMonitorClosed() {
			NettyProtostuffSpeedyServer.this.onMonitorClosed();
		}

		@Override
		public void onReaderIdleEvent(Channel channel) {
			NettyProtostuffSpeedyServer.this.onReaderIdleEvent(getChannelId(channel));
		}

		@Override
		public void onWriterIdleEvent(Channel channel) {
			NettyProtostuffSpeedyServer.this.onWriterIdleEvent(getChannelId(channel));
		}

		@Override
		public byte[] writeEncodeBefore(Channel channel, byte[] dataArr) {
			// Both byte hooks receive the channel id rather than the Channel; the defaults below
			// return the array unchanged.
			return NettyProtostuffSpeedyServer.this.writeEncodeBefore(getChannelId(channel), dataArr);
		}


		@Override
		public byte[] readDecodeBefore(Channel channel, byte[] dataArr) {
			return NettyProtostuffSpeedyServer.this.readDecodeBefore(getChannelId(channel), dataArr);
		}

		@Override
		public void onAllIdleEvent(Channel channel) {
			NettyProtostuffSpeedyServer.this.onAllIdleEvent(getChannelId(channel));
		}

		@Override
		public void onExceptionCaught(Channel channel, Throwable cause) {
			NettyProtostuffSpeedyServer.this.onExceptionCaught(getChannelId(channel), cause);
		}


		@Override
		public void onMessageDisposeFinish() {
			NettyProtostuffSpeedyServer.this.onMessageDisposeFinish();
		}

	};


	//###############abstract function #####################

	/**
	 * 请求处理
	 * @param channelId
	 * @param request
	 * @return
	 */
	public abstract ProtostuffResponse onReceivedRequest(String channelId, ProtostuffRequest request);

	/**
	 * 数据编码安全处理
	 * @param secureMark
	 * @param byteArr
	 * @return
	 */
	public byte[] dataEncodeSecure(int secureMark, byte[] byteArr) {
		//判断安全标识
		if(secureMark == 1){
			// Mark 1 XORs every byte in place with the configured byte, and any other mark passes
			// the bytes through unchanged. Because XOR undoes itself, dataDecodeSecure runs the
			// same loop to restore the payload; with the default 0x8b, a byte 0x00 becomes 0x8b
			// and then 0x00 again.
			for (int i = 0; i < byteArr.length; i++) {
				byteArr[i] ^= getSecureXorStandard();
			}

			return byteArr;
		}
		return byteArr;
	}

	/**
	 * 数据解码安全处理
	 * @param secureMark
	 * @param byteArr
	 * @return
	 */
	public byte[] dataDecodeSecure(int secureMark, byte[] byteArr) {
		//判断安全标识
		if(secureMark == 1){
			//xor异或处理数据
			for (int i = 0; i < byteArr.length; i++) {
				// This must stay the inverse of dataEncodeSecure; changing one without the other
				// breaks every masked frame.
				byteArr[i] ^= getSecureXorStandard();
			}

			return byteArr;
		}
		return byteArr;
	}

	/**
	 * <p>构造函数：默认构造</p>
	 */
	public NettyProtostuffSpeedyServer() {}

	/**
	 * <p>构造函数：通过端口创建</p>
	 * @param port
	 */
	public NettyProtostuffSpeedyServer(int port) {
		// Only stores the port on the delegate; nothing listens until start or asynStart is
		// called.
		this.setPort(port);
	}

	public void onMonitorStarted(int port) {
		System.out.println("netty protostuff object server started，start port : " + port);
	}

	public void onMonitorClosed() {
		System.out.println("netty protostuff object server closed ");
	}

	/**
	 * 服务启动配置初始化
	 * @param b
	 */
	public void onServerStartInit(ServerBootstrap b) {

	}

	/**
	 * 每建立一次连接，初始化
	 * @param ch
	 * @param pipeline
	 */
	public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {

	}

	/**
	 * 空闲读时间事件
	 */
	public void onReaderIdleEvent(String channelId) {

	}

	/**
	 * 空闲写时间事件
	 */
	public void onWriterIdleEvent(String channelId) {

	}

	/**
	 * 空闲读写时间事件
	 */
	public void onAllIdleEvent(String channelId) {

	}

	/**
	 * 输出之前数据转换
	 * @param channelId
	 * @param dataArr
	 */
	public byte[] writeEncodeBefore(String channelId, byte[] dataArr) {
		// Returning the array unchanged leaves frames exactly as dataEncode built them.
		return dataArr;
	}

	/**
	 * 输入之后数据解码之前转换
	 * @param channelId
	 * @param dataArr
	 */
	public byte[] readDecodeBefore(String channelId, byte[] dataArr) {
		return dataArr;
	}

	/**
	 * 对象编码钩子
	 * @param channelId
	 * @param obj
	 */
	public void onObjectEncode(String channelId, Object obj) {

	}

	/**
	 * 对象解码后钩子
	 * @param channelId
	 * @param obj
	 */
	public void onObjectDecode(String channelId, Object obj) {

	}

	/**
	 * 消息处理完成钩子
	 */
	protected void onMessageDisposeFinish() {

	}

	/**
	 * 异常捕获
	 * @param channelId
	 * @param cause
	 */
	public void onExceptionCaught(String channelId, Throwable cause) {

	}

	/**
	 * 上线
	 * @param channelId
	 */
	public void onUpline(String channelId) {

	}

	/**
	 * 每次收到客户端消息后调用
	 * @param channelId
	 */
	public void onOnline(String channelId) {

	}

	/**
	 * 下线
	 * @param channelId
	 */
	public void onOffline(String channelId) {

	}

	/**
	 * The lifecycle, cache and timing methods below forward to the current delegate server, so
	 * they follow any replacement set through setNettyProtostuffServer.
	 */
	public void setPort(int port) {
		nettyDataPacketServer.setPort(port);
	}

	public int getPort() {
		return nettyDataPacketServer.getPort();
	}

	public LAUNCH_RESULT start() {
		return nettyDataPacketServer.start();
	}

	public void asynStart() {
		nettyDataPacketServer.asynStart();
	}

	public boolean isLaunched() {
		return nettyDataPacketServer.isLaunched();
	}

	public void stop() {
		nettyDataPacketServer.stop();
	}

	public LAUNCH_RESULT restart() {
		return nettyDataPacketServer.restart();
	}

	public void asynRestart() {
		nettyDataPacketServer.asynRestart();
	}

	public HashSet<String> getCurrentClientChannelIdSet() {
		return nettyDataPacketServer.getCurrentClientChannelIdSet();
	}

	public boolean closeChannel(String channelId) {
		return nettyDataPacketServer.closeChannel(channelId);
	}

	/**
	 * 设置服务者
	 */
	public boolean setNettyProtostuffServer(NettyDataPacketServer server) {
		// A null server is refused with false. Otherwise every delegating method uses the given
		// server instead of the built-in anonymous one, along with its encoding and dispatch.
		if(server == null) {
			return false;
		}

		this.nettyDataPacketServer = server;
		return true;
	}

	/**
	 * 返回当前服务者
	 */
	public NettyDataPacketServer getNettyProtostuffServer() {
		return nettyDataPacketServer;
	}

	/**
	 * 获取某个通道的某个缓存值
	 * @param channelId
	 * @param cacheKey
	 * @return
	 */
	public <M> M getCacheValue(String channelId, String cacheKey, Class<M> clazz, M defaultValue) {
		// This cache holds the per-channel encoding flags written by dataDecode; clearing it makes
		// encoding fall back to the class defaults.
		return nettyDataPacketServer.getCacheValue(channelId, cacheKey, clazz, defaultValue);
	}

	/**
	 * 设置某个通道的某个缓存值
	 * @param channelId
	 * @param cacheKey
	 * @param value
	 * @return
	 */
	public boolean setCacheValue(String channelId, String cacheKey, Object value) {
		return nettyDataPacketServer.setCacheValue(channelId, cacheKey, value);
	}

	/**
	 * 移除一个缓存值
	 * @param channelId
	 * @param cacheKey
	 * @return
	 */
	public boolean removeCacheValue(String channelId, String cacheKey) {
		return nettyDataPacketServer.removeCacheValue(channelId, cacheKey);
	}

	/**
	 * 清理某个通道的缓存数据
	 * @param channelId
	 * @return
	 */
	public boolean clearCache(String channelId) {
		return nettyDataPacketServer.clearCache(channelId);
	}

	/**
	 * 清理所有服务者缓存
	 * @return
	 */
	public boolean clearAllCache() {
		return nettyDataPacketServer.clearAllCache();
	}

	/**
	 * 获取某个通道的缓存数据Map
	 * @param channelId
	 * @return
	 */
	public Map<String, Object> getCacheMap(String channelId) {
		return nettyDataPacketServer.getCacheMap(channelId);
	}

	public SocketAddress getRemoteAddress(String channelId){
		return nettyDataPacketServer.getRemoteAddress(channelId);
	}

	public long getReaderIdleTime() {
		return nettyDataPacketServer.getReaderIdleTime();
	}

	public void setReaderIdleTime(long readerIdleTime) {
		nettyDataPacketServer.setReaderIdleTime(readerIdleTime);
	}

	public long getWriterIdleTime() {
		return nettyDataPacketServer.getWriterIdleTime();
	}

	public void setWriterIdleTime(long writerIdleTime) {
		nettyDataPacketServer.setWriterIdleTime(writerIdleTime);
	}

	/**
	 * <p>方法说明：获取是否使用同步消息处理</p>
	 * @return
	 */
	public boolean getIsUseSyncDispose(){
		return nettyDataPacketServer.getIsUseSyncDispose();
	}

	/**
	 * <p>方法说明：设置是否使用同步消息处理</p>
	 * @param useSyncDispose
	 */
	public void setIsUseSyncDispose(boolean useSyncDispose){
		nettyDataPacketServer.setIsUseSyncDispose(useSyncDispose);
	}

	/**
	 * 获取原子整形
	 * @param channelId
	 * @return
	 */
	private AtomicInteger getAtomicInteger(String channelId) {
		// Empty ids get no counter. The first lookup avoids the lock when the counter already
		// exists. Under the lock the map is checked again, so two threads asking for the same new
		// channel share one counter.
		if(SmallTool.isEmpty(channelId)) {
			return null;
		}
		AtomicInteger atomicInteger = atomicSerialNumberMap.get(channelId);
		if(atomicInteger != null) {
			return atomicInteger;
		}
		atomicSerialNumberMapLock.lock();
		try {
			//double check
			atomicInteger = atomicSerialNumberMap.get(channelId);
			if(atomicInteger != null){
				return atomicInteger;
			}
			atomicInteger = new AtomicInteger();
			atomicSerialNumberMap.put(channelId, atomicInteger);
			return atomicInteger;
		}finally {
			atomicSerialNumberMapLock.unlock();
		}
	}
	private int getNextSerialNumber(String channelId) {
		AtomicInteger atomicInteger = getAtomicInteger(channelId);
		// Without a counter the serial number is 0; otherwise incrementAndGet makes the first
		// number 1, then 2, 3 and so on.
		if(atomicInteger == null) {
			return 0;
		}
		return atomicInteger.incrementAndGet();
	}

	/**
	 * 获取等待响应超时间
	 * @return
	 */
	public long getResponseTimeOut() {
		// Defaults to 30 * 1000 = 30000; the shorter sendMessageForResult overload passes it to
		// waitResult.
		return responseTimeOut;
	}

	/**
	 * 设置等待响应超时间
	 * @param responseTimeOut
	 */
	public void setResponseTimeOut(long responseTimeOut) {
		this.responseTimeOut = responseTimeOut;
	}

	/**
	 * The defaults apply only while the channel cache has no value, that is, before the channel's
	 * first decoded request.
	 */
	public boolean getDefaultIsJsonEncode() {
		return defaultIsJsonEncode;
	}

	public void setDefaultIsJsonEncode(boolean defaultIsJsonEncode) {
		this.defaultIsJsonEncode = defaultIsJsonEncode;
	}

	public int getDefaultSecureEncodeMark() {
		return defaultSecureEncodeMark;
	}

	public void setDefaultSecureEncodeMark(int defaultSecureEncodeMark) {
		this.defaultSecureEncodeMark = defaultSecureEncodeMark;
	}

	/**
	 * A masked payload decodes correctly only with the same XOR byte it was encoded with, so
	 * changing this affects every frame processed afterwards.
	 */
	public byte getSecureXorStandard() {
		return secureXorStandard;
	}

	public void setSecureXorStandard(byte secureXorStandard) {
		this.secureXorStandard = secureXorStandard;
	}

	public Timepiece getMessageDisposeQuenceTimepiece() {
		return nettyDataPacketServer.getMessageDisposeQuenceTimepiece();
	}

	/**
	 * Returns -1 for a null request, otherwise the number of channels for which sendMessage
	 * returned true. Each send is an asynchronous write, so a counted send may still fail later.
	 * Exceptions are reported with a null channel id, and the loop continues.
	 */
	public int broadcastMessage(ProtostuffRequest request) {
		if(request == null){
			return -1;
		}

		int broadcastCount = 0;
		Iterator<String> iter = getCurrentClientChannelIdSet().iterator();
		while(iter.hasNext()){
			try{
				if(sendMessage(iter.next(), request)){
					broadcastCount ++;
				}
			}catch(Exception e){
				onExceptionCaught(null, e);
			}
		}

		return broadcastCount;
	}

	/**
	 * 发送消息给指定客户端
	 */
	public boolean sendMessage(String channelId, ProtostuffRequest request) {
		return sendMessage(channelId, request, false);
	}

	/**
	 * <p>方法说明：发送参数</p>
	 * @param channelId
	 * @param request
	 * @param isSyncWrite 是否同步写
	 * @return
	 */
	public boolean sendMessage(String channelId, ProtostuffRequest request, boolean isSyncWrite) {
		// Returns false for a null request, an unknown channel, or a channel that is closed or
		// inactive.
		if(request == null) {
			return false;
		}
		Channel channel = nettyDataPacketServer.getChannel(channelId);
		if(channel == null) {
			return false;
		}
		//无需应答，清空序号
		request.serialNumber = null;

		// The cleared serial number marks a request that needs no reply, matching how onReceived
		// treats incoming ones. It changes the caller's object even if this check then fails.
		if(!(channel.isOpen() && channel.isActive())) {
			return false;
		}
		try {
			if(isSyncWrite){
				// Blocks until the write completes; Netty's sync rethrows a write failure, which
				// the catch reports and turns into false.
				return channel.writeAndFlush(request).sync().isSuccess();
			}else{
				// Returns before the write completes, so true only means the write was queued.
				channel.writeAndFlush(request);
				//异步写返回true
				return true;
			}
		}catch(Exception e) {
			onExceptionCaught(channelId, e);
		}

		return false;
	}

	/**
	 * 给某个客户端发送消息，并且等待对应客户端返回数据
	 * @return
	 */
	public ProtostuffResponse sendMessageForResult(String channelId, ProtostuffRequest request) {
		return sendMessageForResult(channelId, request, getResponseTimeOut());
	}

	/**
	 * 给某个客户端发送消息，并且等待对应客户端返回数据
	 * @return
	 */
	public ProtostuffResponse sendMessageForResult(String channelId, ProtostuffRequest request, long responseTimeOut) {
		// Throws MsgException on every failure: a missing request or channel, an offline peer, a
		// failed write, an error code in the reply, or a timeout. The waiter is recorded in the
		// notifier before writing, so a fast reply cannot arrive unmatched. The finally block
		// removes it, so a late reply finds nothing.
		if(request == null) {
			MsgException.throwException("发送参数不能为空");
		}
		Channel channel = nettyDataPacketServer.getChannel(channelId);
		if(channel == null) {
			MsgException.throwException("指定通道不存在");
		}

		//设置序号
		int serialNumber  = getNextSerialNumber(channelId);
		// Overwrites any serial number on the caller's request; the peer echoes it back in its
		// response.
		request.serialNumber = serialNumber;

		RequestResponseLinkUp<ProtostuffRequest, ProtostuffResponse> requestResponseLinkUp = new RequestResponseLinkUp<>();
		requestResponseLinkUp.nettyRequest = request;

		//记录到通知器
		responseTargetSoleInform.record(channelId, serialNumber, requestResponseLinkUp);
		try {
			if(!(channel.isOpen() && channel.isActive())) {
				MsgException.throwException("终端不在线");
			}
			//发送数据，同步阻塞
			ChannelFuture channelFuture = channel.writeAndFlush(request).sync();
			if(!channelFuture.isSuccess()) {
				MsgException.throwException("发送失败");
			}
			//等待结果
			requestResponseLinkUp.waitResult(responseTimeOut);
			// A null response after waitResult means the wait ended without onReceived delivering
			// one.
			if(requestResponseLinkUp.nettyResponse != null) {
				//有应答
				if(requestResponseLinkUp.nettyResponse.outCode != 1) {
					// Any code other than 1 is an error. The peer's message and code are rethrown,
					// with a fixed message when the peer's message is empty.
					MsgException.throwException(SmallTool.isEmpty(requestResponseLinkUp.nettyResponse.outMessage) ? "执行错误" : requestResponseLinkUp.nettyResponse.outMessage, requestResponseLinkUp.nettyResponse.outCode);
				}
				return requestResponseLinkUp.nettyResponse;
			}else {
				// The online check separates a lost client from a slow one in the error message.
				if(!nettyDataPacketServer.isOnline(channelId)) {
					MsgException.throwException("客户端离线");
				}else {
					MsgException.throwException("等待应答超时");
				}
			}
		}catch(MsgException e) {
			// A MsgException is already a domain error, so it is rethrown as is and the finally
			// block still cleans up.
			throw e;
		}catch(Exception e) {
			// Other exceptions, such as an interrupted sync, are reported and then wrapped with
			// the original as the cause.
			onExceptionCaught(channelId, e);
			MsgException.throwException("执行失败", e);
		}finally {
			//移除数据
			requestResponseLinkUp.cancelWait();
			// Removal runs on success and failure alike, so the notifier keeps no entry for a
			// finished call.
			responseTargetSoleInform.remove(channelId, serialNumber);
		}
		return null;
	}
}
