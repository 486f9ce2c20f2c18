/*
 * Exposes a service interface S as a dynamic proxy whose calls travel as NettyMethodRequest
 * objects over a NettyTcpObjClient connection, and answers requests coming the other way by
 * reflectively invoking methods on a local callback object of type I. Each outgoing call gets a
 * serial number from atomicSerialNumber and is recorded in responseSoleInform before it is
 * written. The incoming-message handler hands each NettyMethodResponse to responseSoleInform under
 * that same number, and the calling thread blocks until the response arrives or the timeout
 * passes. Connection, idle and error events from the inner client are forwarded to overridable
 * hooks on this class.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.dynamic.InterfaceProxy;
import com.java.comn.event.ResponseSoleInform;
import com.java.comn.exception.MsgException;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.service.model.NettyMethodRequest;
import io.netty.service.model.NettyMethodResponse;
import io.netty.service.model.RequestResponseLinkUp;
import io.netty.service.serialize.SERIALIZE_PROTOCOL;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class NettyTcpMethodClient<S, I> { //param S 接口定义， I 回调接口实现定义

    /**
     * Inner transport whose onReceived sorts decoded objects by type: responses complete pending
     * outgoing calls, and requests are served by the callback object.
     */
    private NettyTcpObjClient nettyTcpObjClient = new NettyTcpObjClient() {

        public void onReceived(Object obj){
            if(obj instanceof NettyMethodResponse){ //远程方法 调用结果通知
                NettyMethodResponse nettyMethodResponse = (NettyMethodResponse)obj;
                // The serial number links this response to the RequestResponseLinkUp that
                // invokeMethod recorded before sending.
                responseSoleInform.response(nettyMethodResponse.serialNumber, true, nettyMethodResponse, null);
            }else if(obj instanceof NettyMethodRequest){ //服务端通过客户端代理接口方法调用客户端回调接口方法
                NettyMethodRequest nettyMethodRequest = (NettyMethodRequest)obj;
                // With no callback object set, incoming requests are ignored and no reply of any
                // kind is written.
                if(informObj != null){
                    NettyMethodResponse nettyMethodResponse = new NettyMethodResponse();
                    nettyMethodResponse.serialNumber = nettyMethodRequest.serialNumber;
                    // Starts as true so that failures before the method is found, such as an empty
                    // name or no matching method, still send a reply carrying the error.
                    boolean isNeedReturn = true;
                    try{
                        AssertUtil.notEmpty(nettyMethodRequest.method, "调用方法不能为空");
                        // The lookup needs the exact name and parameter types sent in the request,
                        // and getDeclaredMethod searches only the runtime class of informObj.
                        Method method = informObj.getClass().getDeclaredMethod(nettyMethodRequest.method, nettyMethodRequest.paramTypes);
                        // Void callbacks get no reply at all, even when their invocation throws.
                        isNeedReturn = !(void.class == method.getReturnType());
                        nettyMethodResponse.returnValue = invokeLocalMethod(informObj, method, nettyMethodRequest.params);
                    }catch (MsgException e){
                        // MsgException is sent back unchanged, so the caller's proxy rethrows the
                        // same exception.
                        nettyMethodResponse.returnValue = e;
                    }catch (Throwable e) {
                        e = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e; //反射调用异常取其目标异常
                        // Any other failure is reduced to a new RuntimeException built from its
                        // message, so the original type and stack trace are not sent.
                        nettyMethodResponse.returnValue = new RuntimeException(SmallTool.toString(e.getMessage(), "操作失败"));
                    }
                    // A reply is written only while the channel is active; a failed write is only
                    // logged.
                    if(isNeedReturn && nettyTcpObjClient.isActive()){
                        if(!nettyTcpObjClient.writeAndFlush(nettyMethodResponse)){
                            System.err.println("回复失败  -> " + nettyMethodRequest.method);
                        }
                    }
                }
            }
        }

        public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline){
            NettyTcpMethodClient.this.onInitChannel(ch, pipeline);
        }

        public void onReaderIdleEvent(){
            NettyTcpMethodClient.this.onReaderIdleEvent();
        }

        public void onWriterIdleEvent(){
            NettyTcpMethodClient.this.onWriterIdleEvent();
        }

        public void onAllIdleEvent(){
            NettyTcpMethodClient.this.onAllIdleEvent();
        }

        public void onConnected(String hostname, int port){ //客户端连接上服务端后响应
            // The hostname and port arguments are ignored; the values configured on the inner
            // client are reported instead.
            NettyTcpMethodClient.this.onConnected(getHostname(), getPort());
        }

        public void onDisconnected(){
            // Resetting here means numbering restarts at 1 on the next connection, because
            // getNextSerialNumber uses incrementAndGet.
            atomicSerialNumber.set(0);
            NettyTcpMethodClient.this.onDisconnected();
        }

        public void onServerStateValueChange(long value){
            NettyTcpMethodClient.this.onServerStateValueChange(value);
        }

        public void onExceptionCaught(Throwable cause){
            NettyTcpMethodClient.this.onExceptionCaught(cause);
        }

        public void onMessageDisposeFinish(){
            NettyTcpMethodClient.this.onMessageDisposeFinish();
        }
    };

    private AtomicInteger atomicSerialNumber = new AtomicInteger(); //序号，每次断开连接后 都重置为0
    private InterfaceProxy<S> serviceInterfaceProxy; //服务端接口代理
    private I informObj; //回调对象 用于服务端回调客户端
    /**
     * Passed to waitResult on every non-void call; it is read per call, so a change applies to
     * later calls.
     */
    private long responseTimeOut = 10000; //同步调用服务超时时间
    /**
     * Holds the pending calls keyed by serial number between record and remove.
     */
    private ResponseSoleInform<Integer, RequestResponseLinkUp<NettyMethodRequest, NettyMethodResponse>, NettyMethodResponse, Object> responseSoleInform =
            new ResponseSoleInform<Integer, RequestResponseLinkUp<NettyMethodRequest, NettyMethodResponse>, NettyMethodResponse, Object>();
    /**
     * Handler for every method called on the proxy; it turns the call into a request and, for
     * non-void methods, blocks for the response.
     */
    private InterfaceProxy.InterfaceInvoke serviceInterfaceInvoke = new InterfaceProxy.InterfaceInvoke() {
        public Object invokeMethod(InterfaceProxy<?> interfaceProxy, Method method, Object[] args) throws Throwable{
            if(nettyTcpObjClient.isActive()){
                // When the hook declines the call, nothing is sent and the caller gets ObjUtil's
                // default value for the return type.
                if(!invokeRemoteMethod(method, args)){
                    return ObjUtil.defaultValueConvert(method.getReturnType(), null);
                }
                NettyMethodRequest nettyMethodRequest = new NettyMethodRequest();
                nettyMethodRequest.serialNumber = getNextSerialNumber();
                nettyMethodRequest.method = method.getName();
                nettyMethodRequest.paramTypes = method.getParameterTypes();
                nettyMethodRequest.params = args;
                RequestResponseLinkUp<NettyMethodRequest, NettyMethodResponse> requestResponseLinkUp = new RequestResponseLinkUp<NettyMethodRequest, NettyMethodResponse>();
                requestResponseLinkUp.nettyRequest = nettyMethodRequest;
                // Recorded before the write so that a response arriving quickly can still find its
                // pending entry.
                responseSoleInform.record(nettyMethodRequest.serialNumber, requestResponseLinkUp);
                try{
                    if(nettyTcpObjClient.writeAndFlush(nettyMethodRequest)){
                        // Void methods return right after a successful write without waiting; the
                        // finally block still removes the entry.
                        if("void".equals(method.getReturnType().getName())){
                            return null;
                        }
                        // Blocks the calling thread until the response is attached or the timeout
                        // passes.
                        requestResponseLinkUp.waitResult(getResponseTimeOut());
                        if(requestResponseLinkUp.nettyResponse != null){
                            Object returnValue = requestResponseLinkUp.nettyResponse.returnValue;
                            // Exceptions carried in the response are rethrown in the caller's
                            // thread, with InvocationTargetException unwrapped to its target.
                            if(returnValue instanceof InvocationTargetException){
                                throw ((InvocationTargetException) returnValue).getTargetException();
                            }else if(returnValue instanceof Throwable){
                                throw (Throwable)returnValue;
                            }
                            return requestResponseLinkUp.nettyResponse.returnValue;
                        }else{
                            // A missing response is reported as a lost connection if the channel
                            // has gone inactive, otherwise as a timeout.
                            if(!nettyTcpObjClient.isActive()){
                                MsgException.throwException("未连接服务", 0);
                            }
                            MsgException.throwException("请求超时", 0);
                        }
                    }else{
                        MsgException.throwException("通信失败", 0);
                    }
                }finally{
                    // Runs on every path, including timeouts and thrown exceptions, so each serial
                    // number's entry is removed once its call ends.
                    requestResponseLinkUp.cancelWait();
                    responseSoleInform.remove(nettyMethodRequest.serialNumber);
                }
            }else{
                MsgException.throwException("未连接服务", 0);
            }
            return ObjUtil.defaultValueConvert(method.getReturnType(), null);
        }

        // The first number after construction or a disconnect is 1, since the counter starts at 0
        // and is incremented before use.
        private int getNextSerialNumber(){
            return atomicSerialNumber.incrementAndGet();
        }
    };

    /**
     * The proxy is built once here; the inner client defaults to KRYO serialization, which
     * setSerializeProtocol can replace before starting.
     */
    public NettyTcpMethodClient(Class<S> serviceInterface, I informObj) {
        serviceInterfaceProxy = InterfaceProxy.getInterfaceProxy(serviceInterface, serviceInterfaceInvoke);
        this.informObj = informObj;
        nettyTcpObjClient.setSerializeProtocol(SERIALIZE_PROTOCOL.KRYO);
    }

    /**
     * Overridable point for serving a callback request; the default invokes the method
     * reflectively, and any exception is turned into the reply by onReceived.
     */
    protected Object invokeLocalMethod(Object informObj, Method method, Object[] params) throws Throwable{ //调用本地回调接口实现方法
        return method.invoke(informObj, params);
    }

    /**
     * Returning false from an override skips the remote call, and the proxy returns a default
     * value instead; the default allows every call.
     */
    protected boolean invokeRemoteMethod(Method method, Object[] params){ //调用远程方法
        return true;
    }

    protected void onMessageDisposeFinish(){}

    public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline){}

    public void onConnected(String hostname, int port){ //客户端连接上服务端后响应
        System.out.println("netty tcp method client connected，ip : " + hostname + "，port : " + port);
    }

    public void onDisconnected(){
        System.out.println("netty tcp method client disconnect");
    }

    public void onServerStateValueChange(long value){}

    public void onReaderIdleEvent(){}

    public void onWriterIdleEvent(){}

    public void onAllIdleEvent(){}

    public void onExceptionCaught(Throwable cause){
        cause.printStackTrace();
    }

    public void setHostname(String hostname) {
        nettyTcpObjClient.setHostname(hostname);
    }

    public void setPort(int port) {
        nettyTcpObjClient.setPort(port);
    }

    public CONNECT_RESULT start(){
        return nettyTcpObjClient.start();
    }

    public void asynStart(){
        nettyTcpObjClient.asynStart();
    }

    public boolean isLaunched(){
        return nettyTcpObjClient.isLaunched();
    }

    public boolean isActive(){
        return nettyTcpObjClient.isActive();
    }

    public long getReaderIdleTime(){
        return nettyTcpObjClient.getReaderIdleTime();
    }

    public void setReaderIdleTime(long readerIdleTime){
        nettyTcpObjClient.setReaderIdleTime(readerIdleTime);
    }

    public long getWriterIdleTime(){
        return nettyTcpObjClient.getWriterIdleTime();
    }

    public void setWriterIdleTime(long writerIdleTime){
        nettyTcpObjClient.setWriterIdleTime(writerIdleTime);
    }

    public void stop(){
        nettyTcpObjClient.stop();
    }

    public CONNECT_RESULT reconnect(){
        return nettyTcpObjClient.reconnect();
    }

    public void asynReconnect(){
        nettyTcpObjClient.asynReconnect();
    }

    /**
     * The result of start is ignored, so the proxy is returned even if the connection failed;
     * calls made on it then throw "未连接服务".
     */
    public S getServiceInterface(){ //如果未启动会自动启动
        if(!isActive()){
            start();
        }
        return serviceInterfaceProxy != null ? serviceInterfaceProxy.getProxyObj() : null;
    }

    public boolean updateStateValue(long stateValue){
        return nettyTcpObjClient.updateStateValue(stateValue);
    }

    /**
     * Returns the last serial number issued on the current connection, or 0 if none has been
     * issued since the last disconnect.
     */
    public int getCurrentSerialNumber(){
        return atomicSerialNumber.get();
    }

    public I getInformObj() {
        return informObj;
    }

    /**
     * Read by onReceived for each incoming request, so a replacement takes effect for the next
     * request; null makes requests go unanswered.
     */
    public void setInformObj(I informObj) {
        this.informObj = informObj;
    }

    public long getResponseTimeOut() {
        return responseTimeOut;
    }

    public void setResponseTimeOut(long responseTimeOut) {
        this.responseTimeOut = responseTimeOut;
    }

    public int getMaxObjSize(){
        return nettyTcpObjClient.getMaxObjSize();
    }

    public void setMaxObjSize(int maxObjSize) {
        nettyTcpObjClient.setMaxObjSize(maxObjSize);
    }

    public SERIALIZE_PROTOCOL getSerializeProtocol(){
        return nettyTcpObjClient.getSerializeProtocol();
    }

    /**
     * A null protocol is ignored and the current protocol is kept.
     */
    public void setSerializeProtocol(SERIALIZE_PROTOCOL serializeProtocol){
        if(serializeProtocol == null){
            return;
        }
        nettyTcpObjClient.setSerializeProtocol(serializeProtocol);
    }

    public Long getCurrentStateValue(){
        return nettyTcpObjClient.getCurrentStateValue();
    }

    public Long getCurrentServerStateValue(){
        return nettyTcpObjClient.getCurrentServerStateValue();
    }

    public boolean getIsUseSyncDispose() {
        return nettyTcpObjClient.getIsUseSyncDispose();
    }

    public void setIsUseSyncDispose(boolean isUseSyncDispose){
        nettyTcpObjClient.setIsUseSyncDispose(isUseSyncDispose);
    }

    public Timepiece getMessageDisposeQuenceTimepiece() {
        return nettyTcpObjClient.getMessageDisposeQuenceTimepiece();
    }
}
