/*
 * Abstract serial-port client built on RXTX. It opens a named port with the configured line
 * settings, writes bytes to it, and turns incoming bytes into typed messages. start opens the port
 * on a worker thread while the caller holds _connectLock and waits on a WaitResult. On success the
 * worker stores the port, buffered streams, a fresh receive buffer and the settings it used.
 * Incoming data goes through _serialPortEventListener, which fills _buffer, runs the subclass
 * decoder under _readLock and passes each decoded message to _messageDisposeQuence, which calls
 * onReceived; write calls start when the port is not writable.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 串口RXTX实现;依赖【RXTXcomm.jar】
 */
public abstract class RXTXByteClient<T extends ByteDataPacket> {

	/**
	 * Guards start and stop; because it is reentrant, start can call stop while already holding
	 * it.
	 */
	private final ReentrantLock _connectLock = new ReentrantLock();
	/**
	 * Serializes writes so the spacing check against _lastWriteTime, the stream write and the new
	 * timestamp happen together.
	 */
	private final ReentrantLock _writeLock = new ReentrantLock();
	/**
	 * Serializes decoding so the shared _out list and _buffer are used by one data event at a
	 * time.
	 */
	private final ReentrantLock _readLock = new ReentrantLock();
	private long _lastWriteTime;
	/**
	 * Milliseconds that write sleeps when it is called in the same millisecond as the last write,
	 * or earlier; zero or less turns the pause off.
	 */
	private long _writeIntervalTime = 1L;

	public void onChannelConnected() {}

	public void onChannelDisconnect() {}

	public void onMessageDisposeFinish() {}

	public void onExceptionCaught(Throwable cause) {
		cause.printStackTrace();
	}

	// 输出结果.
	private final List<T> _out = new ArrayList<T>();

	/**
	 * Receives _buffer already flipped for reading and should add complete messages to out;
	 * compact keeps any bytes it leaves unread for the next data event.
	 */
	public abstract void decoder(ByteBuffer buffer, List<T> out);

	/**
	 * Called from _messageDisposeQuence.doDispose, not directly from the serial event callback.
	 */
	public abstract void onReceived(T message);

	public void onSendMessage(T t) {}

	public void onSendBytes(byte[] data) {}

	/**
	 * The port and its two streams are set by the connect worker and cleared by stop; isWritable
	 * needs all three to be non-null.
	 */
	private volatile SerialPort _serialPort;
	private volatile BufferedInputStream _inputStream;
	private volatile BufferedOutputStream _outputStream;
	/**
	 * Allocated again with _bufferCapacity on each successful open, so bytes still pending from an
	 * earlier connection are dropped.
	 */
	private ByteBuffer _buffer;
	/**
	 * True while the connect worker runs; its finally block clears it whether or not the open
	 * succeeded.
	 */
	private volatile boolean _isLaunchIng;

	// 串口名称.
	private String _serialport;
	// 波特率.
	private int _baudrate = 115200;
	// 数据位.
	private int _databits = SerialPort.DATABITS_8;
	// 停止位.
	private int _stopbits = SerialPort.STOPBITS_1;
	// 效验位.
	private int _parity = SerialPort.PARITY_NONE;
	// 缓冲区大小(默认1024*1024).
	private int _bufferCapacity = 1024 * 1024;
	// 是否自动重连，默认：true
	private boolean _isAutoReconnection = true;
	// 连接超时时间.
	private int _connectTimeout = 3000;

	// 当前连接参数.
	private String _currentSerialport;
	/**
	 * Settings of the open connection, written only after a successful open; start compares them
	 * with the configured settings to decide whether to reopen.
	 */
	private int _currentBaudrate;
	private int _currentDatabits;
	private int _currentStopbits;
	private int _currentParity;
	private int _currentConnectTimeout;

	/**
	 * 消息处理系统.
	 */
	private MessageDisposeQuence<T> _messageDisposeQuence = new MessageDisposeQuence<T>() {

		// Forwards each queued message to onReceived.
		@Override
		public void doDispose(T message) {
			RXTXByteClient.this.onReceived(message);
		}

		@Override
		public void onDisposeFinish() {
			RXTXByteClient.this.onMessageDisposeFinish();
		}

		@Override
		public void onExceptionCaught(Throwable cause) {
			RXTXByteClient.this.onExceptionCaught(cause);
		}
	};

	public RXTXByteClient() {}

	public RXTXByteClient(String serialport, int baudrate) {
		this._serialport = serialport;
		this._baudrate = baudrate;
	}

	/**
	 * 以线程的形式启动连接服务.
	 */
	public void asynStart() {
		// Runs start on another thread so the caller does not wait for the port; the connect
		// result is discarded.
		ThreadUtil.doThread(new Runnable() {
			public void run() {
				start();
			}
		});
	}

	/**
	 * 连接服务端.
	 * 
	 * @return state CONNECT_RESULT具体查看枚举.<br>
	 *         PARAM_ERROR：参数错误<br>
	 *         CONNECTED：已连接<br>
	 *         CONNECT_FAILURE：连接失败
	 */
	public CONNECT_RESULT start() {
		// A null or empty port name or a negative baud rate is rejected before any locking.
		if (SmallTool.isEmpty(this._serialport) || this._baudrate < 0) {
			return CONNECT_RESULT.PARAM_ERROR;
		}
		// Lock-free shortcut when the port is open with exactly the configured settings. Example:
		// connected at 115200, then setBaudrate(9600), so this check fails and the port is closed
		// and reopened at 9600.
		if (isWritable() && SmallTool.isEqualNotNull(_currentSerialport, this._serialport)
				&& _currentBaudrate == this._baudrate && _currentDatabits == this._databits
				&& _currentStopbits == this._stopbits && _currentParity == this._parity
				&& _currentConnectTimeout == this._connectTimeout) {
			return CONNECT_RESULT.CONNECTED;
		}
		this._connectLock.lock();
		try {
			// 1.已经在连接.
			if (isWritable() && SmallTool.isEqualNotNull(_currentSerialport, this._serialport)
					&& _currentBaudrate == this._baudrate && _currentDatabits == this._databits
					&& _currentStopbits == this._stopbits && _currentParity == this._parity
					&& _currentConnectTimeout == this._connectTimeout) {
				// Checked again under the lock because another thread may have finished connecting
				// while this one waited.
				return CONNECT_RESULT.CONNECTED;
			}
			// 2.清理注册信息.
			stop();
			// 3.设置状态.
			this._isLaunchIng = true;
			// 4.独开一个线程进行初始化操作.
			final WaitResult waitResult = new WaitResult();
			// The open runs on a separate thread while this thread holds the lock, then waits on
			// waitResult; the worker signals it in finally whether or not opening threw.
			ThreadUtil.doThread(new Runnable() {

				@Override
				public void run() {
					try {
						// 1.设置参数.
						String serialport = RXTXByteClient.this._serialport;
						// Settings are copied once, so the values opened and the values recorded
						// in the current fields match even if setters run meanwhile.
						int connectTimeout = RXTXByteClient.this._connectTimeout;
						int baudrate = RXTXByteClient.this._baudrate;
						int databits = RXTXByteClient.this._databits;
						int stopbits = RXTXByteClient.this._stopbits;
						int parity = RXTXByteClient.this._parity;
						// 2.初始化参数.
						CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(serialport);
						// connectTimeout is passed to RXTX as the open timeout in milliseconds.
						CommPort commPort = portIdentifier.open(serialport, connectTimeout);
						SerialPort serialPort = (SerialPort) commPort;
						try {
							// If the line settings are refused, the newly opened port is closed
							// before rethrowing so it is not left held.
							serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
						} catch (Throwable t) {
							serialPort.close();
							throw t;
						}
						// 3.赋予全局量.
						RXTXByteClient.this._serialPort = serialPort;
						RXTXByteClient.this._inputStream =
								new BufferedInputStream(RXTXByteClient.this._serialPort.getInputStream());
						RXTXByteClient.this._outputStream =
								new BufferedOutputStream(RXTXByteClient.this._serialPort.getOutputStream());
						RXTXByteClient.this._buffer =
								ByteBuffer.allocate(RXTXByteClient.this._bufferCapacity);
						// 4.注册监听事件.
						RXTXByteClient.this._serialPort.addEventListener(_serialPortEventListener);
						RXTXByteClient.this._serialPort.notifyOnDataAvailable(true);
						// 5.执行连接成功回调.
						RXTXByteClient.this.onChannelConnected();
						// 6.记录当前状态.
						_currentSerialport = serialport;
						// Recorded last; the connected shortcut in start relies on these values.
						_currentConnectTimeout = connectTimeout;
						_currentBaudrate = baudrate;
						_currentDatabits = databits;
						_currentStopbits = stopbits;
						_currentParity = parity;
					} catch (Throwable e) {
						RXTXByteClient.this.onExceptionCaught(e);
					} finally {
						RXTXByteClient.this._isLaunchIng = false;
						// 释放连接信息.
						waitResult.informResult();
					}
				}
			});
			// 5.等待连接结果.
			waitResult.start();
			// 6.返回结果.
			if (isWritable()) {
				// Success depends only on whether the worker left the port and both streams set.
				return CONNECT_RESULT.CONNECTED;
			} else {
				return CONNECT_RESULT.CONNECT_FAILURE;
			}
		} finally {
			this._connectLock.unlock();
		}
	}

	/**
	 * 停止服务.
	 */
	public void stop() {
		// Taken here even when start calls stop, because start already holds this reentrant lock.
		this._connectLock.lock();
		boolean isClose = false;
		try {
			BufferedInputStream inputStream = this._inputStream;
			if (inputStream != null) {
				inputStream.close();
			}
			BufferedOutputStream outputStream = this._outputStream;
			if (outputStream != null) {
				outputStream.close();
			}
			SerialPort serialPort = this._serialPort;
			if (serialPort != null) {
				serialPort.close();
				// Disconnect is reported only when a port existed and its close returned normally.
				isClose = true;
			}
		} catch (Throwable e) {
			// Ignore.
		} finally {
			// The handles are cleared even if a close threw, so isWritable reports false
			// afterward; the callback runs after the lock is released.
			this._inputStream = null;
			this._outputStream = null;
			this._serialPort = null;
			this._connectLock.unlock();
			if (isClose) {
				this.onChannelDisconnect();
			}
		}
	}

	/**
	 * 以线程的形式开启重连.
	 */
	public void asynReconnect() {
		ThreadUtil.doThread(new Runnable() {
			public void run() {
				reconnect();
			}
		});
	}

	/**
	 * 重连.
	 */
	public CONNECT_RESULT reconnect() {
		// Closing first means start cannot use its connected shortcut, so it reopens with the
		// current settings.
		this.stop();
		return this.start();
	}

	public boolean isWritable() {
		if (this._serialPort != null && this._inputStream != null && this._outputStream != null) {
			return true;
		}
		return false;
	}

	public boolean write(T dataPacket) {
		// onSendMessage runs only after the bytes have been written and flushed.
		if (this.write(dataPacket.toByte())) {
			this.onSendMessage(dataPacket);
			return true;
		}
		return false;
	}

	public boolean write(byte[] data) {
		// Null or empty data returns false without touching the port.
		if (data == null || data.length == 0) {
			return false;
		}
		this._writeLock.lock();
		try {
			// 1.写入频繁处理.
			if (System.currentTimeMillis() <= this._lastWriteTime && this._writeIntervalTime > 0) {
				ThreadUtil.sleep(this._writeIntervalTime);
			}
			// 2.获取可写状态.
			if (this.isWritable() == false) {
				// A write on a closed port first tries to connect, while still holding _writeLock.
				if (start() != CONNECT_RESULT.CONNECTED) {
					return false;
				}
				if (this.isWritable() == false) {
					return false;
				}
			}
			// 3.写入命令.
			BufferedOutputStream outputStream = this._outputStream;
			outputStream.write(data);
			outputStream.flush();
			// The timestamp is taken after flush, so the spacing check measures from the end of
			// the last write.
			this._lastWriteTime = System.currentTimeMillis();
			this.onSendBytes(data);
		} catch (Throwable e) {
			// Any stream error is reported and the method returns false; the port is not closed
			// here.
			this.onExceptionCaught(e);
			return false;
		} finally {
			this._writeLock.unlock();
		}
		return true;
	}

	/**
	 * 获取电脑上可用串口.
	 * 
	 * @return List<String> 串口集合.
	 */
	public static List<String> getSerialPortList() {
		List<String> systemPorts = new ArrayList<String>();
		// Collects the name of every port identifier RXTX enumerates, of any port type.
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			CommPortIdentifier commPortIdentifier = (CommPortIdentifier) portList.nextElement();
			String portName = commPortIdentifier.getName();
			systemPorts.add(portName);
		}
		return systemPorts;
	}

	/**
	 * get:最后写入时间.
	 */
	public long getLastWriteTime() {
		return this._lastWriteTime;
	}

	/**
	 * get:写操作间隔.
	 */
	public long getWriteIntervalTime() {
		return this._writeIntervalTime;
	}

	/**
	 * set:发送操作间隔(默认：1毫秒).
	 */
	public void setWriteIntervalTime(long writeIntervalTime) {
		this._writeIntervalTime = writeIntervalTime;
	}

	/**
	 * get:当前消息队列.
	 */
	public int getCurrentMessageCount() {
		return this._messageDisposeQuence.getCurrentMessageCount();
	}

	/**
	 * get:消息总数量.
	 */
	public long getTotalMessageCount() {
		return this._messageDisposeQuence.getTotalMessageCount();
	}

	/**
	 * get:消息处理线程数.
	 */
	public int getDisposeThreadCount() {
		return this._messageDisposeQuence.getDisposeThreadCount();
	}

	/**
	 * 清理消息总数.
	 */
	public void clearTotalMessageCount() {
		this._messageDisposeQuence.clearTotalMessageCount();
	}

	/**
	 * 是否正在启动.
	 * 
	 * @return the _isLaunchIng
	 */
	public boolean isLaunchIng() {
		return _isLaunchIng;
	}

	/**
	 * get:单个线程处理消息数量.
	 */
	public int getSingleThreadDisposeNumber() {
		return this._messageDisposeQuence.getSingleThreadDisposeNumber();
	}

	/**
	 * set:单个线程处理消息数量.
	 */
	public void setSingleThreadDisposeNumber(int singleThreadDisposeNumber) {
		this._messageDisposeQuence.setSingleThreadDisposeNumber(singleThreadDisposeNumber);
	}

	/**
	 * get:新消息提交到线程池最大线程数量.
	 */
	public int getNewMessageMaxThreadNumber() {
		return this._messageDisposeQuence.getNewMessageMaxThreadNumber();
	}

	/**
	 * set:新消息提交到线程池最大线程数量.
	 */
	public void setNewMessageMaxThreadNumber(int newMessageMaxThreadNumber) {
		this._messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);
	}

	/**
	 * get:快速线程处理时间(毫秒).
	 */
	public int getCelerityDisposeThreadTime() {
		return this._messageDisposeQuence.getCelerityDisposeThreadTime();
	}

	/**
	 * set:快速线程处理时间(毫秒).
	 */
	public void setCelerityDisposeThreadTime(int celerityDisposeThreadTime) {
		this._messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
	}

	/**
	 * get:获取<消息处理系统>健康信息.
	 */
	public Timepiece getMessageDisposeQuenceTimepiece() {
		return this._messageDisposeQuence.getTimepiece();
	}

	private SerialPortEventListener _serialPortEventListener = new SerialPortEventListener() {

		public void serialEvent(SerialPortEvent event) {
			switch (event.getEventType()) {
				// 1.串口存在有效数据.
				case SerialPortEvent.DATA_AVAILABLE:
					try {
						// 1.判断是否已经初始化缓冲区.
						if (RXTXByteClient.this._buffer == null) {
							return;
						}
						// 2.获取可能存在的数据量.
						int available = RXTXByteClient.this._inputStream.available();
						if (available == 0) {
							return;
						}
						// 3.获取数据.
						byte[] byteArr = new byte[RXTXByteClient.this._inputStream.available()];
						RXTXByteClient.this._inputStream.read(byteArr);
						RXTXByteClient.this._buffer.put(byteArr);
						// 4.加锁顺序解码.
						RXTXByteClient.this._readLock.lock();
						try {
							// 1.清理数据.
							RXTXByteClient.this._out.clear();
							// 2.读取数据.
							RXTXByteClient.this._buffer.flip();
							RXTXByteClient.this.decoder(RXTXByteClient.this._buffer, RXTXByteClient.this._out);
							RXTXByteClient.this._buffer.compact();
							// 3.处理解析结果.
							if (RXTXByteClient.this._out.size() > 0) {
								for (int i = 0; i < RXTXByteClient.this._out.size(); i++) {
									RXTXByteClient.this._messageDisposeQuence
											.addNewMessage(RXTXByteClient.this._out.get(i));
								}
							}
						} catch (Throwable e) {
							// A decoder failure discards everything buffered, so decoding resumes
							// with the next bytes received.
							RXTXByteClient.this._buffer.clear();
							RXTXByteClient.this.onExceptionCaught(e);
						} finally {
							RXTXByteClient.this._readLock.unlock();
						}
					} catch (Throwable e) {
						RXTXByteClient.this.onExceptionCaught(e);
					}
					break;
				default:
					break;
			}
		}
	};

	// get and set --------------------
	/**
	 * 获取：波特率.
	 */
	public int getBaudrate() {
		return _baudrate;
	}

	/**
	 * 设置：波特率.
	 */
	public void setBaudrate(int baudrate) {
		this._baudrate = baudrate;
	}

	/**
	 * 获取：串口名称.
	 */
	public String getSerialport() {
		return _serialport;
	}

	/**
	 * 设置：串口名称.
	 */
	public void setSerialport(String serialport) {
		this._serialport = serialport;
	}

	/**
	 * 获取：是否自动重连.
	 */
	public boolean getIsAutoReconnection() {
		return this._isAutoReconnection;
	}

	/**
	 * 设置：是否自动重连.
	 */
	public void setIsAutoReconnection(boolean isAutoReconnection) {
		this._isAutoReconnection = isAutoReconnection;
	}

	/**
	 * get:连接超时时间，单位毫秒(默认：3000).
	 */
	public int getConnectTimeout() {
		return _connectTimeout;
	}

	/**
	 * set:连接超时时间，单位毫秒(默认：3000).
	 */
	public void setConnectTimeout(int connectTimeout) {
		// Negative timeouts are stored as 0.
		if (connectTimeout < 0) {
			connectTimeout = 0;
		}
		this._connectTimeout = connectTimeout;
	}

	/**
	 * get:数据位(默认：SerialPort.DATABITS_8)
	 */
	public int getDatabits() {
		return _databits;
	}

	/**
	 * set:数据位(默认：SerialPort.DATABITS_8)
	 */
	public void setDatabits(int databits) {
		this._databits = databits;
	}

	/**
	 * get:停止位(默认：SerialPort.STOPBITS_1)
	 */
	public int getStopbits() {
		return _stopbits;
	}

	/**
	 * set:停止位(默认：SerialPort.STOPBITS_1)
	 */
	public void setStopbits(int stopbits) {
		this._stopbits = stopbits;
	}

	/**
	 * get:效验位(默认：SerialPort.PARITY_NONE)
	 */
	public int getParity() {
		return _parity;
	}

	/**
	 * set:效验位(默认：SerialPort.PARITY_NONE)
	 */
	public void setParity(int parity) {
		this._parity = parity;
	}

	/**
	 * get:缓冲区大小(默认：1024*1024)
	 */
	public int getBufferCapacity() {
		return _bufferCapacity;
	}

	/**
	 * set:缓冲区大小(默认：1024*1024)
	 */
	public void setBufferCapacity(int bufferCapacity) {
		// Takes effect only at the next successful open, when _buffer is allocated.
		this._bufferCapacity = bufferCapacity;
	}
}
