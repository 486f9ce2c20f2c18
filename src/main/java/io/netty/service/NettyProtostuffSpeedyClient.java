/*
 * Frames ProtostuffRequest and ProtostuffResponse objects as byte packets over an inner
 * NettyDataPacketClient, which is an anonymous subclass defined here. Each packet is a flag byte
 * (secure mark and packet type), a protostuff or JSON body that may be XOR-masked, and a trailing
 * XOR check byte. sendMessage sends one-way requests. sendMessageForResult takes a serial number
 * from atomicSerialNumber, records a waiter in responseSoleInform, writes the request and blocks
 * until onReceived routes the matching response by serial number or the timeout ends. Incoming
 * requests go to the abstract onReceivedRequest, and numbered ones are answered in the same mark
 * and encoding they arrived with. The inner client's cache remembers the last received request's
 * encoding choices, and later encodes use them as defaults.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.event.ResponseSoleInform;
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

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.service.model.ProtostuffRequestTransfer;
import io.netty.service.model.ProtostuffResponseTransfer;
import io.netty.service.model.RequestResponseLinkUp;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简要说明:
 * 
 *    netty protostuff极速客户端，极速调用，提高性能
 * 
 */
public abstract class NettyProtostuffSpeedyClient {
	
	/**
	 * Serial source for sendMessageForResult only; incrementAndGet makes the first number 1, and
	 * onDisconnected resets it to 0 so numbering restarts after each disconnect.
	 */
	private AtomicInteger atomicSerialNumber = new AtomicInteger();

	
	/** 同步通知消息收信箱 */
	private ResponseSoleInform<Integer,RequestResponseLinkUp<ProtostuffRequest,ProtostuffResponse>,ProtostuffResponse,Object> responseSoleInform = new ResponseSoleInform<>();
	
	/** 收应答超时,默认30秒 */
	private long responseTimeOut = 30000L;
	
	/**是否默认发送消息进行json编码，默认fasle 否 */
	private boolean defaultIsJsonEncode = false;
	
	/** 是否默认的发送消息进行安全编码，默认 0 否*/
	private int defaultSecureEncodeMark = 0;
	
	/** 安全标准码异或，默认 -117 */
	private byte secureXorStandard = -117;
	
	/** 基本netty 客户端 */
	private NettyDataPacketClient nettyDataPacketClient = new NettyDataPacketClient() {
		
		/**
		 * 简要说明:编码，对象到数据，方法内部已经做了安全编码处理
		 * 
		 * 方法逻辑说明:
		 *
		 * Scenario:第一个字节为标识字节，高三位为安全标识，低五位为数据类型（1请求，2应答，3json请求，4json应答）；最后一个字节为异或校验字节，修改请慎重
		 * 
		 * 参数说明:
		 * 		objParam	对象类型数据
		 */
		@Override
		public byte[] dataEncode(Channel channel,Object objParam) {
			
			// Rejects a null argument before any unwrapping, with a MsgException-style assertion
			// rather than a NullPointerException later.
			AssertUtil.notNull(objParam, "数据为空");
			
			byte[] byteArr = null;
			
			// Defaults come from the channel cache first, which dataDecode fills from the last
			// request received, and only then from the instance-wide defaults.
			int requestSecureMark = getCacheValue("requestSecureMark",Integer.class,getDefaultSecureEncodeMark());
			boolean isJsonRequest = getCacheValue("isJsonRequest",Boolean.class,getDefaultIsJsonEncode());
			// Transfer wrappers carry per-message overrides: a non-null secureMark or
			// isJsonRequest wins over the cached or default value, and the wrapper is then
			// replaced by the bare packet it holds.
			if(objParam instanceof ProtostuffRequestTransfer) {
				ProtostuffRequestTransfer prt = (ProtostuffRequestTransfer)objParam;
				requestSecureMark = prt.secureMark != null ? prt.secureMark : requestSecureMark;
				isJsonRequest = prt.isJsonRequest != null ? prt.isJsonRequest : isJsonRequest;
				objParam = prt.protostuffRequest;
			} else if(objParam instanceof ProtostuffResponseTransfer) {
				ProtostuffResponseTransfer prt = (ProtostuffResponseTransfer)objParam;
				requestSecureMark = prt.secureMark != null ? prt.secureMark : requestSecureMark;
				isJsonRequest = prt.isJsonRequest != null ? prt.isJsonRequest : isJsonRequest;
				objParam = prt.protostuffResponse;
			}
			
			// Checked again because a wrapper may hold a null packet.
			AssertUtil.notNull(objParam, "数据为空");
			
			byte packetType = 0;
			
			/** 第一个字节为标识字节,前三位为加密标识 */
			if(objParam instanceof ProtostuffRequest){
				// Type codes 1 and 2 are protostuff request and response, 3 and 4 are their JSON
				// forms; dataDecode maps these same four numbers back, so both sides must change
				// together.
				packetType = (byte)(isJsonRequest ? 3 : 1);
			} else if(objParam instanceof ProtostuffResponse){
				packetType = (byte)(isJsonRequest ? 4 : 2);
			} else {
				MsgException.throwException("不支持的数据对象："+objParam);
			}
			
			// JSON bodies are Jackson text in UTF-8; otherwise ProtostuffUtil produces the binary
			// body.
			byteArr = isJsonRequest ? JacksonUtil.toJson(objParam).getBytes(CharsetUtil.UTF_8) : ProtostuffUtil.encode(objParam);
			
			AssertUtil.notNull(byteArr, objParam + "编码失败");
			
			// Masks the body when the mark is 1, in place. The packet built next is flag byte,
			// body, check byte: mark 1 with type 1 gives (1 << 5) | 1 = 0x21. Only the low three
			// bits of the mark survive the shift and byte cast, and the type is cut to five bits
			// by & 31. The check byte is verify_xor over the flag byte and body, with the same
			// arguments dataDecode uses to recompute it.
			byteArr = NettyProtostuffSpeedyClient.this.dataEncodeSecure(requestSecureMark,byteArr);
			
			AssertUtil.notNull(byteArr, "数据编码安全处理后为空");
			
			/** 在最后多一个字节作为异或校验字节 */
			byte[] newByteArr = new byte[byteArr.length + 2];
			
			/** 第一个字节作为标识字节 */
			newByteArr[0] = (byte) (requestSecureMark << 5 | packetType & 31);

			/** 中间部分，数据部分 */
			System.arraycopy(byteArr, 0, newByteArr, 1, byteArr.length);
			
			/** 最后一个字节作为0到n字节异或校验字节 */
			newByteArr[newByteArr.length - 1] = ByteConverter.verify_xor(newByteArr, 0, newByteArr.length-2);
			
			// Hook for subclasses, called only after the full packet has been built without error.
			NettyProtostuffSpeedyClient.this.onObjectEncode(objParam);
			
			return newByteArr;
		}
		
		/*
		 * 简要说明:解码，数据到对象，方法内部已经做了安全解码处理
		 */
		@Override
		public Object dataDecode(Channel channel,byte[] byteArr) {
			
			/** 最后一个字节作为0到n字节异或校验字节 */
			byte verify = byteArr[byteArr.length-1];
			
			// Recomputes the check over everything but the last byte; a mismatch throws before any
			// body decoding is attempted.
			if(verify != ByteConverter.verify_xor(byteArr, 0, byteArr.length-2)) {
				MsgException.throwException("数据校验不正确"+verify);
			}
			
			// The flag byte is split back into the three-bit secure mark and five-bit type that
			// dataEncode packed.
			byte packetMark = byteArr[0];
			
			/** 第一个字节 前三位为加密标识，取出 */
			int secureMark = ByteConverter.getBitGroup(packetMark, 7,6,5);
			
			/** 第一个字节 剩下的五位，为数据类型标识 */
			int packetType = ByteConverter.getBitGroup(packetMark, 4,3,2,1,0);
			
			/** 去掉第一个字节和最后一个字节，剩下的数据部分 */
			byte[] dataByteArr = new byte[byteArr.length-2];
			// The body excludes the flag byte and the check byte, so a packet of n bytes yields n
			// - 2 body bytes.
			System.arraycopy(byteArr, 1, dataByteArr, 0, dataByteArr.length);
			
			// Unmasking must happen before protostuff or JSON parsing, since a masked body is not
			// valid in either format.
			dataByteArr = NettyProtostuffSpeedyClient.this.dataDecodeSecure(secureMark, dataByteArr);
			
			AssertUtil.notNull(dataByteArr, "数据解码安全处理后为空");
			
			ProtostuffPacket packet = null;
			
			// Any type outside 1 to 4 throws; the message shows the whole flag byte, not just the
			// type bits.
			if(packetType == 1) {
				packet = ProtostuffUtil.decode(ProtostuffRequest.class, dataByteArr);
			} else if(packetType == 2) {
				packet = ProtostuffUtil.decode(ProtostuffResponse.class, dataByteArr);
			} else if(packetType == 3) {
				packet = ProtostuffRequest.fromJson(new String(dataByteArr,CharsetUtil.UTF_8));
			} else if(packetType == 4) {
				packet = ProtostuffResponse.fromJson(new String(dataByteArr,CharsetUtil.UTF_8));
			} else {
				MsgException.throwException("不支持的数据包类型："+packetMark);
			}
			
			// A decoder returning null is turned into a MsgException so callers never get a null
			// packet.
			if(packet == null) {
				MsgException.throwException("无法按照Protostuff解析对象");
			}
			
			// Taken before packet is replaced by its wrapper below, so the test sees the decoded
			// request type itself.
			boolean isRequestPacket = packet instanceof ProtostuffRequest;
			
			// Types 3 and 4 are the JSON forms, so the flag is recorded for replies in the same
			// encoding.
			boolean isJsonRequest = packetType == 3 || packetType == 4;
			
			/** 保存参数值 */
			if(packet instanceof ProtostuffRequest) {
				// The wrapper keeps the secure mark and encoding the peer used; onReceived reads
				// them to answer in the same form.
				packet = new ProtostuffRequestTransfer(secureMark,isJsonRequest,(ProtostuffRequest)packet);
			} else if(packet instanceof ProtostuffResponse) {
				packet = new ProtostuffResponseTransfer(secureMark,isJsonRequest,(ProtostuffResponse)packet);
			}
			
			/** 收到请求后，缓存到本次连接通道中，发送时使用 */
			if(isRequestPacket) {
				// Only requests update the cache, so later dataEncode calls without explicit
				// overrides follow the form of the last request received, while responses leave it
				// untouched.
				setCacheValue("isJsonRequest",isJsonRequest);
				setCacheValue("requestSecureMark",secureMark);
			}
			
			// Hook receives the wrapper object, not the bare packet.
			NettyProtostuffSpeedyClient.this.onObjectDecode(packet);

			return packet;
		}

		
		/*
		 * 简要说明:收到消息
		 */
		@Override
		public void onReceived(Object obj) {
			
			/** 应答 */
			if(obj instanceof ProtostuffResponse || obj instanceof ProtostuffResponseTransfer) {
				
				// Unwraps so the lookup uses the response's own serialNumber whether or not a
				// wrapper arrived.
				ProtostuffResponse response = null;
				if(obj instanceof ProtostuffResponseTransfer) {
					response = ((ProtostuffResponseTransfer)obj).protostuffResponse;
				} else {
					response = (ProtostuffResponse)obj;
				}

				// Hands the response to the sendMessageForResult call waiting on this serial
				// number through responseSoleInform.
				responseSoleInform.response(response.serialNumber,true,response,null);
				
			} 

			/** 请求，有流水号时需要应答 */
			else if (obj instanceof ProtostuffRequest || obj instanceof ProtostuffRequestTransfer) {
				
				// prt stays null for bare requests; it decides below whether the reply repeats
				// explicit mark and encoding settings.
				ProtostuffRequestTransfer prt = null;
				ProtostuffRequest request = null;
				if(obj instanceof ProtostuffRequestTransfer) {
					prt = (ProtostuffRequestTransfer)obj;
					request = prt.protostuffRequest;
				} else {
					request = (ProtostuffRequest)obj;
				}
				
				// A serial number means the peer expects a reply; sendMessage clears it for
				// one-way sends.
				if(request.serialNumber != null) {
					
					ProtostuffResponse response = null;
					
					int outCode = 0;
					String outMessage = null;
					
					// outCode 1 marks success and is set only after the handler returned a
					// non-null response.
					try {
						
						response = NettyProtostuffSpeedyClient.this.onReceivedRequest(request);
						
						if(response == null) {
							MsgException.throwException("请求未应答");
						}

						outCode = 1;
						
					} catch (MsgException e) {
						// A MsgException with its default code is reported as 0; otherwise its own
						// code and question text go back to the peer.
						outCode = e.isDefaultCode() ? 0 : e.code();
						outMessage = e.question();
					} catch (Throwable e) {
						// Any other failure is passed to onExceptionCaught and reported with code
						// 0 and a generic message, so the peer still gets an answer instead of
						// waiting for its timeout.
						onExceptionCaught(e);
						outCode = 0;
						outMessage = "执行失败";
					}
					
					// An empty response is made when the handler threw or returned null;
					// serialNumber, outCode and outMessage are always overwritten, so values the
					// handler set there do not reach the peer.
					response = response != null ? response : new ProtostuffResponse();
					response.serialNumber = request.serialNumber;
					response.outCode = outCode;
					response.outMessage = outMessage;
					
					// Replying through a wrapper with the request's own mark and encoding makes
					// the answer match the request, even if the cache was changed meanwhile by
					// another request.
					if(prt != null) {
						NettyProtostuffSpeedyClient.this.nettyDataPacketClient.writeAndFlush(new ProtostuffResponseTransfer(prt.secureMark,prt.isJsonRequest,response));
					} else {
						NettyProtostuffSpeedyClient.this.nettyDataPacketClient.writeAndFlush(response);
					}
					
				} else {
					// Without a serial number the handler's result is discarded, and its
					// exceptions are not caught here.
					NettyProtostuffSpeedyClient.this.onReceivedRequest(request);
				}
			}
		}

		// These overrides forward the inner client's lifecycle and pipeline callbacks to the
		// overridable methods of the outer class.
		@Override
		public void onConnectStartInit(Bootstrap bootstrap) {
			NettyProtostuffSpeedyClient.this.onConnectStartInit(bootstrap);
		}

		@Override
		public void onInitChannel(SocketChannel ch,ChannelPipeline pipeline) {
			NettyProtostuffSpeedyClient.this.onInitChannel(ch,pipeline);
		}

		@Override
		public void onReaderIdleEvent() {
			NettyProtostuffSpeedyClient.this.onReaderIdleEvent();
		}

		@Override
		public void onWriterIdleEvent() {
			NettyProtostuffSpeedyClient.this.onWriterIdleEvent();
		}

		@Override
		public byte[] writeEncodeBefore(Channel channel,byte[] dataArr) {
			// The channel argument is dropped; the outer hooks see only the raw bytes.
			return NettyProtostuffSpeedyClient.this.writeEncodeBefore(dataArr);
		}

		@Override
		public byte[] readDecodeBefore(Channel channel,byte[] dataArr) {
			return NettyProtostuffSpeedyClient.this.readDecodeBefore(dataArr);
		}

		@Override
		public void onAllIdleEvent() {
			NettyProtostuffSpeedyClient.this.onAllIdleEvent();
		}
		
		@Override
		public void onConnected(String hostname,int port) {
			// Passes the inner client's stored host and port instead of the callback arguments.
			NettyProtostuffSpeedyClient.this.onConnected(getHostname(),getPort());
		}

		@Override
		public void onDisconnected() {
			
			// Resetting the serial counter restarts numbering at 1 after a reconnect.
			NettyProtostuffSpeedyClient.this.atomicSerialNumber.set(0);
			
			NettyProtostuffSpeedyClient.this.onDisconnected();
		}

		@Override
		public void onExceptionCaught(Throwable cause) {
			NettyProtostuffSpeedyClient.this.onExceptionCaught(cause);
		}

		@Override
		public void onMessageDisposeFinish() {
			NettyProtostuffSpeedyClient.this.onMessageDisposeFinish();
		}
		
	};
	
	/**
	 * 简要说明:收到请求
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request	请求
	 *
	 * 返回结构说明:
	 * 		ProtostuffResponse 应答
	 */
	public abstract ProtostuffResponse onReceivedRequest(ProtostuffRequest request);
	
	/**
	 * 简要说明:保密标识处理，编码。加解密数据，数据前后可附加计算校验或辨识字节进行分类编解码调用
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		secureMark		安全标记，1为异或处理，其余不处理
	 * 		byteArr			需要安全处理的数据
	 *
	 * 返回结构说明:
	 * 		byte[] 安全处理后的数据
	 * 
	 */
	public byte[] dataEncodeSecure(int secureMark,byte[] byteArr) {

		// Only mark 1 changes the data; every other mark, including 0, returns the bytes
		// unchanged. With the default key -117 (0x8B), a body byte 0x00 becomes 0x8B.
		switch (secureMark) {
			
			/** 采用异或算法进行字节数据加密 */
			case 0x01:
				// Works in place, so the caller's array is modified and the same array is
				// returned.
				for (int i = 0; i < byteArr.length; i++) {
					byteArr[i] = (byte) (byteArr[i] ^ getSecureXorStandard());
				}
				break;
			
			default:
				break;
		}

		return byteArr;
	}
	
	/**
	 * 简要说明:保密标识处理，解码。加解密数据，数据前后可附加计算校验或辨识字节进行分类编解码调用
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		secureMark		安全标记，1为异或处理，其余不处理
	 * 		byteArr			需要安全处理的数据
	 *
	 * 返回结构说明:
	 * 		byte[] 安全处理后的数据
	 * 
	 */
	public byte[] dataDecodeSecure(int secureMark,byte[] byteArr) {
		
		// XOR with the same byte reverses itself: 0x8B ^ 0x8B gives 0x00 again. Both sides must
		// therefore use the same secureXorStandard.
		switch (secureMark) {
			
			/** 采用异或算法进行字节数据解密 */
			case 0x01:
				for (int i = 0; i < byteArr.length; i++) {
					byteArr[i] ^= getSecureXorStandard();
				}
				break;
			
			default:
				break;
		}

		return byteArr;
	}
	
	/**
	 * Host and port must then be set with setHostname and setPort before start.
	 */
	public NettyProtostuffSpeedyClient() {
	}
	
	
	/**
	 * Host and port are stored on the inner client, not on this object.
	 */
	public NettyProtostuffSpeedyClient(String hostname,int port) {
		this.setHostname(hostname);
		this.setPort(port);
	}


	/**
	 * 简要说明:消息处理完成后调用，方便子类重写
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 *  
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	protected void onMessageDisposeFinish() {}
	
	/**
	 * 简要说明:客户端连接成功
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		hostname		服务器域名或者IP
	 * 		port			服务器端口
	 *
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void onConnected(String hostname,int port) {
		// Default only prints; subclasses may override, and the inner client's onConnected
		// supplies its stored host and port.
		System.out.println("netty protostuff object client connected，ip : " + hostname + "，port : " + port);
	}
	
	/**
	 * 简要说明:客户端断开连接时调用此方法
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void onDisconnected() {
		System.out.println("netty protostuff object client disconnect");
	}
	
	
	/**
	 * 简要说明:发送编码前执行，用于字节加密，所有字节
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		dataArr			发送数据，包括补位字节
	 *
	 * 返回结构说明:
	 * 		byte[] dataArr 编码前的数据
	 *
	 */
	public byte[] writeEncodeBefore(byte[] dataArr) {
		// Identity by default; a subclass may transform the whole framed packet, and
		// readDecodeBefore must then reverse it.
		return dataArr;
	}
	
	/**
	 * 简要说明:读取解码前执行，用于字节解密，所有字节
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		dataArr			全部接收的字节，包括补位字节
	 *
	 * 返回结构说明:
	 * 		byte[] dataArr 解码前的数据
	 *
	 */
	public byte[] readDecodeBefore(byte[] dataArr) {
		// Identity by default; must undo whatever writeEncodeBefore does on the sending side.
		return dataArr;
	}
	
	/**
	 * 简要说明:对象编码为数据后
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		objParam			对象
	 *
	 * 返回结构说明:
	 * 		void
	 *
	 */
	public void onObjectEncode(Object objParam) {}
	
	
	/**
	 * 简要说明:转为对象后
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		objParam			对象
	 *
	 * 返回结构说明:
	 * 		void
	 *
	 */
	public void onObjectDecode(Object objParam) {}

	/**
	 * 简要说明:初始化之前客户端参数获取
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:在reconnect和start方法之前设定
	 * 
	 * 参数说明:
	 * 		bootstrap			启动适配器
	 * 		
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void onConnectStartInit(Bootstrap bootstrap) {}

	/**
	 * 简要说明:直接获取channel且在调用约定结构之前执行，在添加约定结构之前，待添加的约定结构权重，pipeline.addLast 默认是0
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 *		channel				channel
	 * 		pipeline			结构链条
	 *
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void onInitChannel(SocketChannel channel,ChannelPipeline pipeline) {}
	
	/**
	 * 简要说明:读取空闲
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void onReaderIdleEvent() {}
	
	/**
	 * 简要说明:写入空闲
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void onWriterIdleEvent() {}
	
	/**
	 * 简要说明:读写空闲
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void onAllIdleEvent() {}
	
	/** 将异常扩散至抽象类或子类，由子类处理 */
	public void onExceptionCaught(Throwable cause) {}
	
	/**
	 * Host and port live only in the inner client, so after setNettyProtostuffClient these
	 * accessors read and write the replacement's values.
	 */
	public void setHostname(String hostname) {
		nettyDataPacketClient.setHostname(hostname);
	}
	
	public String getHostname() {
		return nettyDataPacketClient.getHostname();
	}
	
	public void setPort(int port) {
		nettyDataPacketClient.setPort(port);
	}
	
	public int getPort() {
		return nettyDataPacketClient.getPort();
	}

	
	/**
	 * 简要说明:同步启动
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		CONNECT_RESULT	连接结果
	 * 
	 */
	public CONNECT_RESULT start() {
		// Returns the inner client's CONNECT_RESULT unchanged.
		return nettyDataPacketClient.start();
	}
	
	/**
	 * 简要说明:异步启动
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		void
	 * 
	 */
	public void asynStart() {
		nettyDataPacketClient.asynStart();
	}
	
	/**
	 * 简要说明:是否已经开始过启动网络模块
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		boolean
	 * 
	 */
	public boolean isLaunched() {
		return nettyDataPacketClient.isLaunched();
	}
	
	
	/**
	 * 简要说明:与服务端是否连通
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 
	 * 返回结构说明:
	 * 		boolean
	 * 
	 */
	public boolean isActive() {
		return nettyDataPacketClient.isActive();
	}
	
	/**
	 * Stops the inner client; the serial counter is reset only through its onDisconnected
	 * callback.
	 */
	public void stop() {
		nettyDataPacketClient.stop();
	}
	
	public CONNECT_RESULT reconnect() {
		return nettyDataPacketClient.reconnect();
	}
	
	/**
	 * The replacement is used for all later delegation and writes, but the framing, response
	 * routing and hook forwarding written above belong to the anonymous client and are not carried
	 * over. Null is refused and reported with false.
	 */
	public boolean setNettyProtostuffClient(NettyDataPacketClient nettyDataPacketClient) {
		
		if(nettyDataPacketClient == null) {
			return false;
		}
		
		this.nettyDataPacketClient = nettyDataPacketClient;
		
		return true;
	}
	
	public NettyDataPacketClient getNettyProtostuffClient() {
		return this.nettyDataPacketClient;
	}
	
	public void asynReconnect() {
		nettyDataPacketClient.asynReconnect();
	}
	
	public int getCurrentSerialNumber() {
		return atomicSerialNumber.get();
	}
	
	/**
	 * Private so that serial numbers come only from sendMessageForResult, which pairs each number
	 * with a recorded waiter.
	 */
	private int getNextSerialNumber() {
		return atomicSerialNumber.incrementAndGet();
	}
	
	/**
	 * Timeout used by every sendMessageForResult overload without an explicit one; the default is
	 * 30000 and is passed to waitResult.
	 */
	public long getResponseTimeOut() {
		return responseTimeOut;
	}

	public void setResponseTimeOut(long responseTimeOut) {
		this.responseTimeOut = responseTimeOut;
	}
	

	/**
	 * Used only when neither a Transfer wrapper nor the channel cache supplies isJsonRequest.
	 */
	public boolean getDefaultIsJsonEncode() {
		return defaultIsJsonEncode;
	}

	public void setDefaultIsJsonEncode(boolean defaultIsJsonEncode) {
		this.defaultIsJsonEncode = defaultIsJsonEncode;
	}

	/**
	 * Used only when neither a wrapper nor the channel cache supplies requestSecureMark.
	 */
	public int getDefaultSecureEncodeMark() {
		return defaultSecureEncodeMark;
	}

	public void setDefaultSecureEncodeMark(int defaultSecureEncodeMark) {
		this.defaultSecureEncodeMark = defaultSecureEncodeMark;
	}

	/**
	 * The cache belongs to the inner client; dataEncode and dataDecode use the keys
	 * "isJsonRequest" and "requestSecureMark", so removing or clearing them brings back the
	 * instance defaults.
	 */
	public <M> M getCacheValue(String cacheKey,Class<M> clazz,M defaultValue) {
		return nettyDataPacketClient.getCacheValue(cacheKey, clazz, defaultValue) ;
	}
	
	public boolean setCacheValue(String cacheKey,Object value) {
		return nettyDataPacketClient.setCacheValue(cacheKey, value);
	}
	
	public boolean removeCacheValue(String cacheKey) {
		return nettyDataPacketClient.removeCacheValue(cacheKey);
	}
	
	public boolean clearAllCache() {
		return nettyDataPacketClient.clearAllCache();
	}
	
	public Map<String,Object> getCacheMap() {
		return nettyDataPacketClient.getCacheMap();
	}
	
	public long getReaderIdleTime() {
		return nettyDataPacketClient.getReaderIdleTime();
	}

	public void setReaderIdleTime(long readerIdleTime) {
		nettyDataPacketClient.setReaderIdleTime(readerIdleTime);
	}

	public long getWriterIdleTime() {
		return nettyDataPacketClient.getWriterIdleTime();
	}

	public void setWriterIdleTime(long writerIdleTime) {
		nettyDataPacketClient.setWriterIdleTime(writerIdleTime);
	}

	/**
	 * Read for every byte during masking and unmasking; both peers must use the same value for
	 * mark 1 bodies to decode.
	 */
	public byte getSecureXorStandard() {
		return secureXorStandard;
	}

	public void setSecureXorStandard(byte secureXorStandard) {
		this.secureXorStandard = secureXorStandard;
	}

	public boolean getIsUseSyncDispose() {
		return nettyDataPacketClient.getIsUseSyncDispose();
	}

	public void setIsUseSyncDispose(boolean isUseSyncDispose) {
		nettyDataPacketClient.setIsUseSyncDispose(isUseSyncDispose);
	}
	
	public Timepiece getMessageDisposeQuenceTimepiece() {
		return nettyDataPacketClient.getMessageDisposeQuenceTimepiece();
	}

	/**
	 * 
	 * 简要说明:发送消息
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 
	 * 返回结构说明:
	 * 		boolean			是否发送成功
	 * 
	 */
	public boolean sendMessage(ProtostuffRequest request) {
		return this.sendMessage(request,null,null);
	}
	
	/**
	 * 
	 * 简要说明:发送消息
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		secureMark		安全标识
	 * 
	 * 返回结构说明:
	 * 		boolean			是否发送成功
	 * 
	 */
	public boolean sendMessage(ProtostuffRequest request,Integer secureMark) {
		return this.sendMessage(request,secureMark,null);
	}
	
	/**
	 * 
	 * 简要说明:发送消息
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		isJsonRequest	是否json请求(发送数据是否对象转json字符串，并且增加标识位进行类型标记。)
	 * 
	 * 返回结构说明:
	 * 		boolean			是否发送成功
	 * 
	 */
	public boolean sendMessage(ProtostuffRequest request,Boolean isJsonRequest) {
		return this.sendMessage(request,null,isJsonRequest);
	}
	
	
	/**
	 * 
	 * 简要说明:发送消息
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		secureMark		安全标识
	 * 		isJsonRequest	是否json请求(发送数据是否对象转json字符串，并且增加标识位进行类型标记。)
	 * 
	 * 返回结构说明:
	 * 		boolean			是否发送成功
	 * 
	 */
	public boolean sendMessage(ProtostuffRequest request,Integer secureMark,Boolean isJsonRequest) {
		
		if(request == null) {
			return false;
		}

		// Clearing the number makes the receiving side treat the request as one-way, in the way
		// onReceived here does, and stops a reused request object from carrying a stale number.
		request.serialNumber = null;
		
		// With no overrides the bare request is written, and dataEncode then uses the cached or
		// default settings.
		if(secureMark == null && isJsonRequest == null) {
			return nettyDataPacketClient.writeAndFlush(request);
		}
		
		return nettyDataPacketClient.writeAndFlush(new ProtostuffRequestTransfer(secureMark,isJsonRequest,request));
	}



	/**
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request) {
		return this.sendMessageForResult(request,this.getResponseTimeOut());
	}
	
	/**
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		secureMark		安全标识
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request,Integer secureMark) {
		return this.sendMessageForResult(request,this.getResponseTimeOut(),secureMark,null);
	}
	
	/**
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		isJsonRequest	是否json请求(发送数据是否对象转json字符串，并且增加标识位进行类型标记。)
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request,Boolean isJsonRequest) {
		return this.sendMessageForResult(request,this.getResponseTimeOut(),null,isJsonRequest);
	}
	
	/**
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		secureMark		安全标识
	 * 		isJsonRequest	是否json请求(发送数据是否对象转json字符串，并且增加标识位进行类型标记。)
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request,Integer secureMark,Boolean isJsonRequest) {
		return this.sendMessageForResult(request,this.getResponseTimeOut(),secureMark,isJsonRequest);
	}
	
	/**
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		responseTimeOut	超时时间
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request,long responseTimeOut) {
		return this.sendMessageForResult(request,responseTimeOut,null,null);
	}
	
	/**
	 * 
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		responseTimeOut	超时时间
	 * 		secureMark		安全标识
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request,long responseTimeOut,Integer secureMark) {
		return this.sendMessageForResult(request,responseTimeOut,secureMark,null);
	}
	
	/**
	 * 
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		responseTimeOut	超时时间
	 * 		isJsonRequest	是否json请求(发送数据是否对象转json字符串，并且增加标识位进行类型标记。)
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request,long responseTimeOut,Boolean isJsonRequest) {
		return this.sendMessageForResult(request,responseTimeOut,null,isJsonRequest);
	}
	
	/**
	 * 
	 * 简要说明:发送请求，并获取服务端返回，超时异常
	 * 
	 * 方法逻辑说明:
	 *
	 * Scenario:
	 * 
	 * 参数说明:
	 * 		request			请求
	 * 		responseTimeOut	超时时间
	 * 		secureMark		安全标识
	 * 		isJsonRequest	是否json请求(发送数据是否对象转json字符串，并且增加标识位进行类型标记。)
	 * 
	 * 返回结构说明:
	 * 		ProtostuffResponse 服务端应答
	 * 
	 */
	public ProtostuffResponse sendMessageForResult(ProtostuffRequest request,long responseTimeOut,Integer secureMark,Boolean isJsonRequest) {
		
		// Unlike sendMessage, which returns false on null, this path throws.
		if(request == null) {
			MsgException.throwException("发送参数不能为空");
		}

		// The number is written into the caller's request object and recorded before sending, so a
		// fast reply already finds its waiter.
		int serialNumber = getNextSerialNumber();
		request.serialNumber = serialNumber;

		RequestResponseLinkUp<ProtostuffRequest,ProtostuffResponse> requestResponseLinkUp = new RequestResponseLinkUp<ProtostuffRequest,ProtostuffResponse>();
		requestResponseLinkUp.nettyRequest = request;
		responseSoleInform.record(serialNumber,requestResponseLinkUp);
		
		try {
			boolean isWrited = false;
			if(secureMark == null && isJsonRequest == null) {
				isWrited = nettyDataPacketClient.writeAndFlush(request);
			} else {
				isWrited = nettyDataPacketClient.writeAndFlush(new ProtostuffRequestTransfer(secureMark,isJsonRequest,request));
			}
			
			// A failed write is reported as not connected when the channel is inactive, or as a
			// send failure otherwise.
			if(!isWrited) {
				if(!nettyDataPacketClient.isActive()) {
					MsgException.throwException("未连接服务");
				} else {
					MsgException.throwException("发送失败");
				}
			}
			
			// Blocks for up to responseTimeOut; a non-null nettyResponse afterwards means a
			// matching answer arrived.
			requestResponseLinkUp.waitResult(responseTimeOut);
			
			if(requestResponseLinkUp.nettyResponse != null ) {
				
				// Any outCode other than 1 becomes a MsgException carrying the peer's code, with a
				// generic message when the peer sent none.
				if(requestResponseLinkUp.nettyResponse.outCode != 1) {
					MsgException.throwException(SmallTool.isEmpty(requestResponseLinkUp.nettyResponse.outMessage) ? "执行错误" : requestResponseLinkUp.nettyResponse.outMessage,requestResponseLinkUp.nettyResponse.outCode);
				}

				return requestResponseLinkUp.nettyResponse;
			}
			
			// With no answer, an inactive channel is reported as not connected before the plain
			// timeout error.
			if(!nettyDataPacketClient.isActive()) {
				MsgException.throwException("未连接服务");
			}

			MsgException.throwException("等待应答超时");
			
		} catch (MsgException e) {
			throw e;
		} catch (Exception e) {
			onExceptionCaught(e);
			MsgException.throwException("执行失败",e);
		} finally {
			// Runs on every exit, so each recorded serial number is removed and a late answer for
			// it no longer matches a waiter.
			requestResponseLinkUp.cancelWait();

			responseSoleInform.remove(serialNumber);
		}
		
		return null;
	}
}
