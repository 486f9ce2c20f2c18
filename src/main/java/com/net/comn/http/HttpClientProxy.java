package com.net.comn.http;

import com.java.comn.assist.GenericClazz;
import com.java.comn.assist.Timepiece;
import com.java.comn.thread.CustomThreadFactory;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * @说明 Http客户端
 * @apiNote 
 * doGetForResult方法用于请求网站的数据如查询天气,查询班次余票,查询航班等需要的是文本值无法解析成dom元素
 *          doGetHtmlDocumentForResult方法用于请求网站的dom元素如读取百度页面的所有A标签,然后模拟点击等
 */
public class HttpClientProxy {
	
	/**
	 * These are created together in checkInit and cleared together by closeConnectionPool.
	 */
	private PoolingHttpClientConnectionManager poolConnManager; 
	private RequestConfig requestConfig; 
	private CloseableHttpClient httpClient; 
	private ScheduledExecutorService clearConnectionExecutor;
	
	//用于记录初始化成功时的连接池配置信息
	private int _maxTotal; 
	private int _maxPerRoute; 
	private int _socketTimeout; 
	private int _connectTimeout;
	
	/**
	 * Live settings. Any difference from the recorded copies above makes the next request rebuild
	 * the pool.
	 */
	private int maxTotal; //连接池最大连接数 
    private int maxPerRoute; //每个路由的最大连接数 
    private int socketTimeout; //socket读取时的超时时间
    private int connectTimeout; //connect建立连接时的超时时间
    
    /**
     * Both counters restart on overflow. See cumsumRequestCount and cumsumRequestSucceedCount.
     */
    private final java.util.concurrent.atomic.AtomicLong requestCount = new java.util.concurrent.atomic.AtomicLong(); //发送请求的计数
    private final java.util.concurrent.atomic.AtomicLong requestSucceedCount = new java.util.concurrent.atomic.AtomicLong(); //发送成功的计数
    private final Timepiece timepiece = new Timepiece();    //计时器
    
    /**
     * 用于创建SSLContext时可以做一些其它处理
     * @param sslContextBuilder
     */
    protected void onBuildSSLContext(SSLContextBuilder sslContextBuilder) {}
    
    /**
     * 用于创建RegistryBuilder时可以做一些其它处理
     * @param registryBuilder
     */
    protected void onBuildRegistry(RegistryBuilder<ConnectionSocketFactory> registryBuilder) {}
    
    /**
     * 用于创建poolConnManager时可以做一些其它处理
     * @param poolConnManager
     */
    protected void onCreatePoolHttpClientConnectionManager(PoolingHttpClientConnectionManager poolConnManager) {}
    
    /**
     * 用于创建requestConfig时可以做一些其它处理
     * @param requestConfigBuilder
     */
    protected void onBuildRequestConfig(RequestConfig.Builder requestConfigBuilder) {}
    
    /**
     * 用于创建httpClient时可以做一些其它处理
     * @param httpClientBuilder
     */
    protected void onBuildHttpClient(HttpClientBuilder httpClientBuilder) {}
    
    /**
     * 当异常发生时触发该方法
     * <br>默认方法是打印异常信息也可以把异常信息入库
     * @param throwable
     */
    public void onExceptionCaught(Throwable throwable) {
    	// Overrides receive failures from pool building, from the cleanup task and from every Try
    	// method.
    	throwable.printStackTrace();
    }
    
    /**
	 * 构造器
	 */
    public HttpClientProxy() {
    	// Arguments in order: maxTotal 500, maxPerRoute 300, connectTimeout 5000 ms, socketTimeout
    	// 30000 ms.
    	this(500, 300, 5000, 30000);
    }
	
    /**
	 * 构造器
	 * @param maxTotal 连接池最大连接数
	 * @param connectTimeout connect建立连接时的超时时间(毫秒)
	 * @param socketTimeout socket读取时的超时时间(毫秒) 设置超时时间 超时则SocketTimeoutException异常
	 */
    public HttpClientProxy(int maxTotal, int connectTimeout, int socketTimeout) {
    	// The per-route limit equals the total here, so a single host may take every pooled
    	// connection.
    	this.maxPerRoute = maxTotal;
    	this.maxTotal = maxTotal;
    	this.connectTimeout = connectTimeout;
    	this.socketTimeout = socketTimeout;
    }
    
	/**
	 * 构造器
	 * @param maxTotal 连接池最大连接数
	 * @param maxPerRoute 每个路由的最大连接数
	 * @param connectTimeout connect建立连接时的超时时间(毫秒)
	 * @param socketTimeout socket读取时的超时时间(毫秒) 设置超时时间 超时则SocketTimeoutException异常
	 */
    public HttpClientProxy(int maxTotal, int maxPerRoute, int connectTimeout, int socketTimeout) {
    	this(maxTotal, connectTimeout, socketTimeout);
    	// Overrides the per-route limit that the three-argument constructor set equal to maxTotal.
    	this.maxPerRoute = maxPerRoute;
    }
    
	/**
	 * 初始化检查
	 */
    @SuppressWarnings("deprecation")
	private boolean checkInit() { 
        if(isInitialized()) { //检查不用加锁，如果没有初始化则执行初始化，检查是否有改变配置
        	return true;
        }
        
        // Checked before locking, so an invalid configuration returns false without waiting on the
        // monitor.
        if(!isConfigValid()) { //连接池配置必须有效
			return false;
		}
        
        // Only one thread builds the pool. Threads that waited here find it already built at the
        // re-check below.
        synchronized (this) {
            if(isInitialized()) { //上一个线程初始化好了则直接返回
            	return true;
            }
            try {
            	closeConnectionPool(); //如果之前初始化过则先关闭连接池
				
            	// Read once into locals so the whole build uses one consistent set of values, even
            	// if setters run concurrently.
            	final int maxTotal = this.getMaxTotal(); //连接池最大连接数
				final int maxPerRoute = this.getMaxPerRoute(); //每个路由的最大连接数
				final int socketTimeout = this.getSocketTimeout(); //socket读取时的超时时间
				final int connectTimeout = this.getConnectTimeout(); //connect建立连接时的超时时间
				// Checked again inside the lock because setters may have changed the values since
				// isConfigValid ran outside it.
				if(maxTotal <= 0 || maxPerRoute <= 0 || socketTimeout <= 0 || connectTimeout <= 0) { //连接池配置无效
					return false;
				}
				
				//使用PoolingHttpClientConnectionManager管理连接池 
	            // http与https创建线程安全的socket连接之套接字连接工厂注册表(Registry)
	            
	            SSLContextBuilder sslContextBuilder = new SSLContextBuilder(); //从trustStore加载密钥
	            // A null key store makes JSSE use its default trust store. The hook below can add
	            // more material before build().
	            sslContextBuilder.loadTrustMaterial((java.security.KeyStore) null, null);
	            this.onBuildSSLContext(sslContextBuilder);
	            
	            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContextBuilder.build());
	            
	            RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.<ConnectionSocketFactory>create();
	            registryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory()); //socket工厂
	            registryBuilder.register("https", sslConnectionSocketFactory);
	            this.onBuildRegistry(registryBuilder);
	            final Registry<ConnectionSocketFactory> socketFactoryRegistry = registryBuilder.build();
	            
	            final PoolingHttpClientConnectionManager poolConnManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
	            poolConnManager.setMaxTotal(maxTotal);
	            poolConnManager.setDefaultMaxPerRoute(maxPerRoute);
	            // Assigned before the hook runs, so the hook and getPoolConnManager already see
	            // the new manager.
	            this.poolConnManager = poolConnManager;
	            this.onCreatePoolHttpClientConnectionManager(poolConnManager);
	            
	            RequestConfig requestConfig = this.requestConfig; //可复用Config
	            if(requestConfig == null || (requestConfig.getConnectionRequestTimeout() != connectTimeout || 
	            		requestConfig.getConnectTimeout() != connectTimeout || requestConfig.getSocketTimeout() != socketTimeout)) {
	            	// The wait for a free pooled connection is twice the connect timeout, e.g.
	            	// 5000 ms connect gives a 10000 ms pool wait.
	            	final RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
	            			.setConnectionRequestTimeout(connectTimeout * 2)  //从connect Manager获取Connection 超时时间
	                        .setConnectTimeout(connectTimeout)  //设置连接超时时间
	                        .setSocketTimeout(socketTimeout);  //设置读取超时时间
		            this.onBuildRequestConfig(requestConfigBuilder);
	            	requestConfig = requestConfigBuilder.build();
		            this.requestConfig = requestConfig;
	            }
	            
	            // The manager is marked shared, so closing httpClient does not close the pool.
	            // closeConnectionPool therefore closes the manager itself.
	            final HttpClientBuilder requestBuilder = HttpClients.custom()
	            		.setConnectionManagerShared(true) //设置连接池连接共享
	                    .setConnectionManager(poolConnManager)
	                    .setDefaultRequestConfig(requestConfig)
	                    .setRedirectStrategy(DefaultRedirectStrategy.INSTANCE)
	                    .setKeepAliveStrategy(DefaultConnectionKeepAliveStrategy.INSTANCE) //连接存活策略
	                    .setRetryHandler(DefaultHttpRequestRetryHandler.INSTANCE); //末端重试
	            // Called last, so an override can replace any default set above.
	            this.onBuildHttpClient(requestBuilder);
	            final CloseableHttpClient httpClient = requestBuilder.build();
	            this.httpClient = httpClient;
	            
	            final ScheduledExecutorService clearConnectionExecutor = this.clearConnectionExecutor = 
            			Executors.newScheduledThreadPool(1, new CustomThreadFactory("HttpClientClear"));
	            // Runs every connectTimeout milliseconds, first after one period. With the
	            // defaults that is every 5000 ms, closing expired connections and connections idle
	            // for more than 30 s.
	            clearConnectionExecutor.scheduleAtFixedRate(new TimerTask() { //定时任务处理无效连接与空闲连接
	            	@Override
            		public void run() { 
	            		try {
	            			if(HttpClientProxy.this.poolConnManager != null) {
	            				clearInvalidConnection();
	            			} else {
	            				// Once the pool field has been cleared, the task stops its own
	            				// executor.
	            				clearConnectionExecutor.shutdown();
	            			}
	            		} catch (Exception e) {
	            			onExceptionCaught(e);
	            		}
	            	} 
            	}, connectTimeout, connectTimeout, TimeUnit.MILLISECONDS); 
	            
	            // The snapshot comes from the locals read at the start, not the fields. If a
	            // setter runs while the pool is being built, the live values no longer match,
	            // isInitialized stays false, and the next request rebuilds the pool.
	            this._maxTotal = maxTotal; //记录初始化后连接池配置
	            this._maxPerRoute = maxPerRoute;
	            this._socketTimeout = socketTimeout;
	            this._connectTimeout = connectTimeout;
	            return true;
            } catch (Exception e) {
            	// Undoes whatever was partly built and zeroes the snapshot, so the next request
            	// tries a full build again.
            	closeConnectionPool();
            	onExceptionCaught(e);
            	return false;
			}
        }
    }

	/**
	 * 清除无效的连接(过期的&&空闲的)
	 * @return 是否处理成功
	 */
    public boolean clearInvalidConnection() {
    	// Connections idle for more than 30000 ms are closed.
    	return this.clearInvalidConnection(30 * 1000);
    }

	/**
	 * 清除无效的连接(过期的&&空闲的)
	 * @param idleTimeMillis 超时时间(连接池中的连接不释放在此时间后则断开连接)
	 * @return 是否处理成功
	 */
    public boolean clearInvalidConnection(long idleTimeMillis) {
    	// The field is read once so the calls below use one manager even if closeConnectionPool
    	// clears the field meanwhile.
    	final PoolingHttpClientConnectionManager poolConnManager = this.poolConnManager;
		if(poolConnManager == null) {
		    return false;
		}
		try {
				poolConnManager.closeExpiredConnections(); //关闭已过期的连接
				poolConnManager.closeIdleConnections(idleTimeMillis, TimeUnit.MILLISECONDS); //关闭空闲超过指定时间的连接
				return true;
		} catch (Exception e) {
			onExceptionCaught(e);
			return false;
		}
    }
	
    /**
     * 关闭连接池
     */
    public void closeConnectionPool() { 
    	// Each resource is closed in its own try, so a failure on one still lets the others close.
    	// The manager is closed first, then the cleanup executor, then the client.
    	try {
			final PoolingHttpClientConnectionManager poolConnManager = this.poolConnManager;
			if(poolConnManager != null) { 
				poolConnManager.close();
				this.poolConnManager = null;
			}
		} catch (Exception e) {
			onExceptionCaught(e);
		} 
		try {
			final java.util.concurrent.ScheduledExecutorService clearConnectionExecutor = this.clearConnectionExecutor;
			if(clearConnectionExecutor != null) {
				clearConnectionExecutor.shutdown();
				this.clearConnectionExecutor = null;
			} 
		} catch (Exception e) {
			onExceptionCaught(e);
		}
		try {
			final CloseableHttpClient httpClient = this.httpClient;
			if(httpClient != null) {
				httpClient.close();
				this.httpClient = null;
			}
		} catch (Exception e) {
			onExceptionCaught(e);
		}
		// With the snapshot at zero, isInitialized is false for any valid configuration, so the
		// next request rebuilds the pool. requestConfig is kept and may be reused.
		_maxTotal = 0;
		_maxPerRoute = 0;
		_socketTimeout = 0;
		_connectTimeout = 0;
    }
    
	/**
	 * doGetForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @return String 响应内容
	 */
    public String doGetTryForResult(String path) {
    	return doGetTryForResult(path, null);
    }
    
	/**
	 * doGetForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @return String 响应内容
	 */
    public String doGetTryForResult(String path, Map<String, Object> headerMap) {
    	return doGetTryForResult(path, headerMap, null);
    }
    
	/**
	 * doGetForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return String 响应内容
	 */
    public String doGetTryForResult(String path, Map<String, Object> headerMap, HttpClientContext httpClientContext) {
    	return doGetTryForResult(path, headerMap, httpClientContext, CharsetUtil.UTF_8);
    }
    
	/**
	 * doGetForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @param responseCharset 响应编码
	 * @return String 响应内容
	 */
    public String doGetTryForResult(String path, Map<String, Object> headerMap, HttpClientContext httpClientContext
    		, Charset responseCharset) {
    	// Any exception goes to onExceptionCaught and null is returned. A null result can also
    	// mean the response had no body.
    	try {
    		return doGetForResult(path, headerMap, httpClientContext, responseCharset);
		} catch (Exception e) {
			onExceptionCaught(e);
			return null;
		}
    }
    
	/**
	 * 发送GET请求<br>
	 * @param path 访问路径
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doGetForResult(String path) throws Exception {
    	return doGetForResult(path, null);
    }
    
	/**
	 * 发送GET请求<br>
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @return String 响应对象
	 * @throws Exception
	 */
    public String doGetForResult(String path, Map<String, Object> headerMap) throws Exception {
    	return doGetForResult(path, headerMap, null);
    }
    
	/**
	 * 发送GET请求<br>
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return String 响应对象
	 * @throws Exception
	 */
    public String doGetForResult(String path, Map<String, Object> headerMap, HttpClientContext httpClientContext) throws Exception {
    	return doGetForResult(path, headerMap, httpClientContext, CharsetUtil.UTF_8);
    }
    
	/**
	 * 发送GET请求<br>
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @param responseCharset 响应编码
	 * @return String 响应对象
	 * @throws Exception
	 */
    public String doGetForResult(String path, Map<String, Object> headerMap,
    		HttpClientContext httpClientContext, Charset responseCharset) throws Exception {
    	return doHttpGet(path, (httpClient, httpGet) -> {
    		CloseableHttpResponse response = null;
	    	try {
	    		// Headers with empty names are skipped. addHeader appends rather than replaces,
	    		// and values become text through ObjUtil.toString.
	    		if(headerMap != null && headerMap.size() > 0) {
	    			for(Map.Entry<String, Object> each: headerMap.entrySet()) {
	    				if(SmallTool.isEmpty(each.getKey())) {
	    					continue;
	    				}
	    				httpGet.addHeader(each.getKey(), ObjUtil.toString(each.getValue()));
	    			} 
	    		}
	    		// A null context is allowed. Passing the same context to several requests carries
	    		// its state, such as cookies, between them.
	    		response = httpClient.execute(httpGet, httpClientContext);
	    		// Decodes with the given charset whatever the response's Content-Type declares. A
	    		// null charset falls back to UTF-8.
	    		return getHttpEntityString(response, responseCharset);
	    	} finally {
	    		// Drains and closes the entity stream so the connection can go back to the pool.
	    		// It does nothing when execute threw before a response existed.
	    		consume(response);
	    	}
    	});
    }
    
	/**
	 * doGetHtmlDocumentForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * @param path 访问路径
	 * @return Document 响应网页的DOM元素
	 */
    public Document doGetHtmlDocumentTryForResult(String path) {
    	return doGetHtmlDocumentTryForResult(path, null);
    }
    
	/**
	 * doGetHtmlDocumentForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @return Document 响应网页的DOM元素
	 */
    public Document doGetHtmlDocumentTryForResult(String path, Map<String, Object> headerMap) {
    	return doGetHtmlDocumentTryForResult(path, headerMap, null);
    }
    
	/**
	 * doGetHtmlDocumentForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return Document 响应网页的DOM元素
	 */
    public Document doGetHtmlDocumentTryForResult(String path, Map<String, Object> headerMap, 
    		HttpClientContext httpClientContext) {
    	try {
    		return doGetHtmlDocumentForResult(path, headerMap, httpClientContext);
		} catch (Exception e) {
			onExceptionCaught(e);
			return null;
		}
    }
	
	/**
	 * 发送GET请求<br>
	 * 从返回的网页中获取DOM元素
	 * @param path 访问路径
	 * @return Document 响应网页的DOM元素
	 * @throws Exception
	 */
    public Document doGetHtmlDocumentForResult(String path) throws Exception {
        return doGetHtmlDocumentForResult(path, null); 
    }
    
	/**
	 * 发送GET请求<br>
	 * 从返回的网页中获取DOM元素
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @return Document 响应网页的DOM元素
	 * @throws Exception
	 */
    public Document doGetHtmlDocumentForResult(String path, Map<String, Object> headerMap) throws Exception {
        return doGetHtmlDocumentForResult(path, headerMap, null); 
    }
    
	/**
	 * 发送GET请求<br>
	 * 从返回的网页中获取DOM元素
	 * @param path 访问路径
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return Document 响应网页的DOM元素
	 * @throws Exception
	 */
    public Document doGetHtmlDocumentForResult(String path, Map<String, Object> headerMap, 
    		HttpClientContext httpClientContext) throws Exception {
    	return doHttpGet(path, (httpClient, httpGet) -> {
    		CloseableHttpResponse response = null;
	    	try {
	    		if(headerMap != null && headerMap.size() > 0) {
	    			for(Map.Entry<String, Object> each: headerMap.entrySet()) {
	    				if(SmallTool.isEmpty(each.getKey())) {
	    					continue;
	    				}
	    				httpGet.addHeader(each.getKey(), ObjUtil.toString(each.getValue()));
	    			} 
	    		}
				response = httpClient.execute(httpGet, httpClientContext);
				// Always decodes the page as UTF-8, because this calls the one-argument
				// getHttpEntityAsHtmlDocument.
				return getHttpEntityAsHtmlDocument(response);
	    	} finally {
	    		consume(response);
	    	}
    	});
    }
    
	/**
	 * doPostJsonForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @return String 响应内容
	 */
    public String doPostJsonTryForResult(String path) {
    	return doPostJsonTryForResult(path, null);
    }
    
	/**
	 * doPostJsonForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @return String 响应内容
	 */
    public String doPostJsonTryForResult(String path, Object data) {
    	return doPostJsonTryForResult(path, data, null);
    }
    
	/**
	 * doPostJsonForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @param headerMap 请求头
	 * @return String 响应内容
	 */
    public String doPostJsonTryForResult(String path, Object data, Map<String, Object> headerMap) {
    	return doPostJsonTryForResult(path, data, headerMap, null);
    }
    
	/**
	 * doPostJsonForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return String 响应内容
	 */
    public String doPostJsonTryForResult(String path, Object data, Map<String, Object> headerMap
    		, HttpClientContext httpClientContext) {
    	return doPostJsonTryForResult(path, data, headerMap, httpClientContext, CharsetUtil.UTF_8, CharsetUtil.UTF_8);
    }
    
	/**
	 * doPostJsonForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @param requestCharset 请求编码
	 * @param responseCharset 响应编码
	 * @return String 响应内容
	 */
    public String doPostJsonTryForResult(String path, Object data, Map<String, Object> headerMap
    		, HttpClientContext httpClientContext, Charset requestCharset, Charset responseCharset) {
    	try {
    		return doPostJsonForResult(path, data, headerMap, httpClientContext, requestCharset, responseCharset);
		} catch (Exception e) {
			onExceptionCaught(e);
			return null;
		}
    }
	
	/**
	 * 发送POST请求<br>
	 * @param path 访问路径
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostJsonForResult(String path) throws Exception {
    	return doPostJsonForResult(path, null);
    }
    
	/**
	 * 发送POST请求<br>
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostJsonForResult(String path, Object data) throws Exception {
    	return doPostJsonForResult(path, data, null);
    }
    
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @param headerMap 请求头
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostJsonForResult(String path, Object data, Map<String, Object> headerMap) throws Exception {
    	return doPostJsonForResult(path, data, headerMap, null);
    } 
    
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostJsonForResult(String path, Object data, 
    		Map<String, Object> headerMap, HttpClientContext httpClientContext) throws Exception {
    	return doPostJsonForResult(path, data, headerMap, httpClientContext, CharsetUtil.UTF_8, CharsetUtil.UTF_8);
    }
    
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @param data json数据(参数对象或Json字符串)
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @param requestCharset 请求编码
	 * @param responseCharset 响应编码
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostJsonForResult(String path, Object data, Map<String, Object> headerMap
    		, HttpClientContext httpClientContext, Charset requestCharset, Charset responseCharset) throws Exception {
    	return doHttpPost(path, (httpClient, httpPost) -> {
    		CloseableHttpResponse response = null;
	    	try {
	    		if(headerMap != null && headerMap.size() > 0) {
	    			for(Map.Entry<String, Object> each: headerMap.entrySet()) {
	    				if(SmallTool.isEmpty(each.getKey())) {
	    					continue;
	    				}
	    				httpPost.addHeader(each.getKey(), ObjUtil.toString(each.getValue()));
	    			} 
	    		}
	    		// A String is sent as it stands. Any other object is serialized by JacksonUtil.
	    		String jsonString = data instanceof String ? data.toString() : JacksonUtil.toJson(data, true);
	    		// When the resulting text is empty, the POST is sent with no body.
	    		if(!SmallTool.isEmpty(jsonString)) {
	    			Charset tempRequestCharset = requestCharset;
	    			// A null request charset falls back to UTF-8 for the entity.
	    			if(tempRequestCharset == null) {
	    				tempRequestCharset = CharsetUtil.UTF_8;
	    			}
	    			StringEntity jsonEntity = new StringEntity(jsonString, tempRequestCharset);
	    			jsonEntity.setContentType("application/json");
	    			httpPost.setEntity(jsonEntity); //放在输入流中
	    		}
				response = httpClient.execute(httpPost, httpClientContext);
				return getHttpEntityString(response, responseCharset);
	    	} finally {
	    		consume(response);
	    	}
    	});
    }
    
	/**
	 * doPostParamForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @return String 响应内容
	 */
    public String doPostParamTryForResult(String path) {
    	return doPostParamTryForResult(path, null);
    }
    
	/**
	 * doPostParamForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @return String 响应内容
	 */
    public String doPostParamTryForResult(String path, Map<String, Object> paramMap) {
    	return doPostParamTryForResult(path, paramMap, null);
    }
    
	/**
	 * doPostParamForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @param headerMap 请求头
	 * @return String 响应内容
	 */
    public String doPostParamTryForResult(String path, Map<String, Object> paramMap, Map<String, Object> headerMap) {
    	return doPostParamTryForResult(path, paramMap, headerMap, null);
    }
    
	/**
	 * doPostParamForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return String 响应内容
	 */
    public String doPostParamTryForResult(String path, Map<String, Object> paramMap, Map<String, Object> headerMap
    		, HttpClientContext httpClientContext) {
    	return doPostParamTryForResult(path, paramMap, headerMap, httpClientContext, CharsetUtil.UTF_8, CharsetUtil.UTF_8);
    } 
    
	/**
	 * doPostParamForResult的简单封装，有异常内部会捕获并触发异常处理方法不会向外抛
	 * <hr/>
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @param requestCharset 请求编码
	 * @param responseCharset 响应编码
	 * @return String 响应内容
	 */
    public String doPostParamTryForResult(String path, Map<String, Object> paramMap, Map<String, Object> headerMap
    		, HttpClientContext httpClientContext, Charset requestCharset, Charset responseCharset) {
    	try {
    		return doPostParamForResult(path, paramMap, headerMap, httpClientContext, requestCharset, responseCharset);
		} catch (Exception e) {
			onExceptionCaught(e);
			return null;
		}
    }
	
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostParamForResult(String path) throws Exception {
    	return doPostParamForResult(path, null);
    }
    
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostParamForResult(String path, Map<String, Object> paramMap) throws Exception {
    	return doPostParamForResult(path, paramMap, null);
    }
    
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @param headerMap 请求头
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostParamForResult(String path, Map<String, Object> paramMap, Map<String, Object> headerMap) throws Exception {
    	return doPostParamForResult(path, paramMap, headerMap, null);
    }
	
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostParamForResult(String path, Map<String, Object> paramMap, 
    		Map<String, Object> headerMap, HttpClientContext httpClientContext) throws Exception {
    	return doPostParamForResult(path, paramMap, headerMap, httpClientContext, CharsetUtil.UTF_8, CharsetUtil.UTF_8);
    }
	
	/**
	 * 发送POST请求
	 * @param path 访问路径
	 * @param paramMap 参数对象
	 * @param headerMap 请求头
	 * @param httpClientContext 客户端上下文
	 * @param requestCharset 请求编码
	 * @param responseCharset 响应编码
	 * @return String 响应内容
	 * @throws Exception
	 */
    public String doPostParamForResult(String path, Map<String, Object> paramMap, Map<String, Object> headerMap
    		, HttpClientContext httpClientContext, Charset requestCharset, Charset responseCharset) throws Exception {
    	return doHttpPost(path, (httpClient, httpPost) -> {
    		CloseableHttpResponse response = null;
	    	try {
	    		if(headerMap != null && headerMap.size() > 0) {
	    			for(Map.Entry<String, Object> each: headerMap.entrySet()) {
	    				if(SmallTool.isEmpty(each.getKey())) {
	    					continue;
	    				} 
	    				httpPost.addHeader(each.getKey(), ObjUtil.toString(each.getValue()));
	    			} 
	    		}
	    		// A form body is attached only when paramMap has entries. Entries with empty keys
	    		// are dropped, and values become text through ObjUtil.toString.
	    		if(paramMap != null && paramMap.size() > 0) { 
	    	        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
	    			for(Map.Entry<String, Object> each: paramMap.entrySet()) {
	    				if(SmallTool.isEmpty(each.getKey())) {
	    					continue;
	    				}
	    				paramList.add(new BasicNameValuePair(each.getKey(), ObjUtil.toString(each.getValue())));
	    			} 
	    			httpPost.setEntity(new UrlEncodedFormEntity(paramList, requestCharset));
	    		}
				response = httpClient.execute(httpPost, httpClientContext);
				return getHttpEntityString(response, responseCharset);
	    	} finally {
	    		consume(response);
	    	}
    	});
    }
    
	/**
	 * 获取连接
	 * @return
	 */
    private CloseableHttpClient getHttpClient() {
    	// Holds the same lock as checkInit, so a rebuild cannot close or clear the client between
    	// the check and the read. checkInit handles both the first build and a rebuild after a
    	// setting changed.
    	synchronized (this) {
	    	if(isInitialized()) {
	    		return this.httpClient;
	    	}
	    	// A false result from checkInit, e.g. for a non-positive setting, goes to
	    	// AssertUtil.isTrue with the failure message.
	    	AssertUtil.isTrue(checkInit(), "初始化Http客户端失败"); 
	    	CloseableHttpClient httpClient = this.httpClient;
			AssertUtil.notNull(httpClient, "Http连接没有初始化");
	    	return httpClient;
    	}
    }
    
    /**
     * 连接池是否初始化过关键配置(不保证连接一定有效)
     * @return
     */
    public boolean isInitialized() {
    	// True only while all three objects exist and every live setting equals the value recorded
    	// at build time. Any setter that changes a value makes this false, and the next request
    	// closes the pool and builds a new one.
    	if(poolConnManager != null && requestConfig != null && httpClient != null && 
    			(maxTotal == _maxTotal && 
    			maxPerRoute == _maxPerRoute && 
    			socketTimeout == _socketTimeout && 
    			connectTimeout == _connectTimeout)) {
			return true;
		} else {
			return false;
		}
    }
    
    /**
     * 连接池配置是否合法
     * @return
     */
    public boolean isConfigValid() {
    	// All four settings must be positive. Zero or a negative value blocks pool building.
    	if(maxTotal > 0 && maxPerRoute > 0 && socketTimeout > 0 && connectTimeout > 0) {
			return true;
    	} else {
			return false;
    	}
    }
    
    /**
     * 发送请求的计数做累计(负责[计数]与[重置])
     */
    private void cumsumRequestCount() {
    	// Once incrementAndGet overflows past Long.MAX_VALUE, both counters restart: one request,
    	// zero successes.
    	if(requestCount.incrementAndGet() < 0) {
        	requestCount.set(1);
        	requestSucceedCount.set(0);
        }
    }
    
    /**
     * 发送成功的计数做累计(负责[计数]与[重置])
     */
    private void cumsumRequestSucceedCount() {
    	// When the success counter overflows, both restart at one, which keeps successes no
    	// greater than requests.
    	if(requestSucceedCount.incrementAndGet() < 0) {
    		requestCount.set(1);
        	requestSucceedCount.set(1);
        }
    }
    
    /**
     * 获取发送请求的计数
     * @return long
     */
    public long getRequestCount() {
    	return requestCount.get();
    }
    
    /**
     * 获取发送成功的计数
     * @return long
     */
    public long getRequestSucceedCount() {
    	return requestSucceedCount.get();
    }
    
    /**
     * 重置发送请求与发送成功的计数
     */
    public void resetRequestRecord() {
    	requestCount.set(0);
    	requestSucceedCount.set(0);
    	timepiece.clear();
    }
    
    /**
     * 获取计时器
     * @return
     */
    public Timepiece getTimepiece() {
    	return this.timepiece;
    }
    
    /**
	 * 获取实例后调用GET请求
	 * <hr/>
	 * @param httpGetPath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpGet(String httpGetPath, HttpDoRequest<HttpGet, R> function) throws Exception {
    	// An empty path fails here, before the pool is built.
    	AssertUtil.notEmpty(httpGetPath, "请求路径不能为空"); 
		CloseableHttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(httpGetPath);
		try {
			// Counted before the callback runs, so requests that throw are still counted.
			cumsumRequestCount(); //请求发送次数
			timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpGet);
			// Counted only when the callback returns normally. The HTTP status code plays no part.
			cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			// In finally so the connection is released even when the callback throws or never
			// reads the entity.
			httpGet.releaseConnection(); //释放连接
			timepiece.end(); //关闭计时器
		}
    }
    
    /**
	 * 获取实例后调用POST请求
	 * <hr/>
	 * @param httpPostPath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpPost(String httpPostPath, HttpDoRequest<HttpPost, R> function) throws Exception {
    	AssertUtil.notEmpty(httpPostPath, "请求路径不能为空"); 
		CloseableHttpClient httpClient = getHttpClient();
		// Same flow as doHttpGet: count, time, call, then release the connection in finally.
		AssertUtil.notNull(httpClient, "连接没有初始化");
		HttpPost httpPost = new HttpPost(httpPostPath);
		try {
			cumsumRequestCount(); //请求发送次数
			timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpPost);
			cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			httpPost.releaseConnection(); //释放连接
			timepiece.end(); //关闭计时器
		}
    }
    
    /**
	 * 获取实例后调用DELETE请求(删除)
	 * <hr/>
	 * @param httpDeletePath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpDelete(String httpDeletePath, HttpDoRequest<HttpDelete, R> function) throws Exception {
    	AssertUtil.notEmpty(httpDeletePath, "请求路径不能为空");  
		CloseableHttpClient httpClient = getHttpClient();
		// Same flow as doHttpGet. Successes are counted only when the callback returns.
		AssertUtil.notNull(httpClient, "连接没有初始化");
		HttpDelete httpDelete = new HttpDelete(httpDeletePath);
		try {
			cumsumRequestCount(); //请求发送次数
			timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpDelete);
			cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			httpDelete.releaseConnection(); //释放连接
			timepiece.end(); //关闭计时器
		}
    }
    
    /**
	 * 获取实例后调用HEAD请求
	 * <hr/>
	 * @param httpHeadPath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpHead(String httpHeadPath, HttpDoRequest<HttpHead, R> function) throws Exception {
    	AssertUtil.notEmpty(httpHeadPath, "请求路径不能为空");  
		CloseableHttpClient httpClient = getHttpClient();
		// Same flow as doHttpGet, with the connection released in finally.
		AssertUtil.notNull(httpClient, "连接没有初始化");
		HttpHead httpHead = new HttpHead(httpHeadPath);
    	try {
    		cumsumRequestCount(); //请求发送次数
    		timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpHead);
			cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			httpHead.releaseConnection(); //释放连接
			timepiece.end(); //关闭计时器
		}
    }
    
    /**
	 * 获取实例后调用OPTIONS请求
	 * <hr/>
	 * @param httpOptionsPath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpOptions(String httpOptionsPath, HttpDoRequest<HttpOptions, R> function) throws Exception {
    	AssertUtil.notEmpty(httpOptionsPath, "请求路径不能为空");  
		CloseableHttpClient httpClient = getHttpClient();
		// Same flow as doHttpGet, with the connection released in finally.
		AssertUtil.notNull(httpClient, "连接没有初始化");
		HttpOptions httpOptions = new HttpOptions(httpOptionsPath);
    	try {
    		cumsumRequestCount(); //请求发送次数
    		timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpOptions);
    		cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			httpOptions.releaseConnection(); //释放连接
			timepiece.end(); //关闭计时器
		}
    }
    
    /**
	 * 获取实例后调用PATCH请求
	 * <hr/>
	 * @param httpPatchPath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpPatch(String httpPatchPath, HttpDoRequest<HttpPatch, R> function) throws Exception {
    	AssertUtil.notEmpty(httpPatchPath, "请求路径不能为空");  
		CloseableHttpClient httpClient = getHttpClient();
		// Same flow as doHttpGet, with the connection released in finally.
		AssertUtil.notNull(httpClient, "连接没有初始化");
		HttpPatch httpPatch = new HttpPatch(httpPatchPath);
    	try {
    		cumsumRequestCount(); //请求发送次数
    		timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpPatch);
    		cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			httpPatch.releaseConnection(); //释放连接
			timepiece.end(); //关闭计时器
		}
    }
    
    /**
	 * 获取实例后调用PUT请求(修改)
	 * <hr/>
	 * @param httpPutPath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpPut(String httpPutPath, HttpDoRequest<HttpPut, R> function) throws Exception {
    	AssertUtil.notEmpty(httpPutPath, "请求路径不能为空");  
		CloseableHttpClient httpClient = getHttpClient();
		// Same flow as doHttpGet, with the connection released in finally.
		AssertUtil.notNull(httpClient, "连接没有初始化");
		HttpPut httpPut = new HttpPut(httpPutPath);
    	try {
    		cumsumRequestCount(); //请求发送次数
    		timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpPut);
    		cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			httpPut.releaseConnection(); //释放连接 
			timepiece.end(); //关闭计时器
		}
    }
    
    /**
	 * 获取实例后调用TRACE请求
	 * <hr/>
	 * @param httpTracePath 访问路径
	 * @param function 请求回调
	 * @return R 请求回调返回值(Entity可能为空)
	 * @throws Exception
	 */
    public <R> R doHttpTrace(String httpTracePath, HttpDoRequest<HttpTrace, R> function) throws Exception {
    	AssertUtil.notEmpty(httpTracePath, "请求路径不能为空");  
		CloseableHttpClient httpClient = getHttpClient();
		// Same flow as doHttpGet, with the connection released in finally.
		AssertUtil.notNull(httpClient, "连接没有初始化");
		HttpTrace httpTrace = new HttpTrace(httpTracePath);
    	try {
    		cumsumRequestCount(); //请求发送次数
    		timepiece.start(); //开启计时器
			R r = function.apply(httpClient, httpTrace);
    		cumsumRequestSucceedCount(); //请求成功次数
			return r;
		} finally {
			httpTrace.releaseConnection(); //释放连接
			timepiece.end(); //关闭计时器
		}
    }
    
	/**
	 * 创建HTTP请求上下文(建议一个请求设置一个上下文)
	 * <hr/>
	 * @return HttpClientContext HTTP请求上下文
	 */
    public static HttpClientContext createHttpClientContext() {
    	// Each call returns a new, empty context.
    	return HttpClientContext.create();
    }
    
	/**
	 * 安全关闭连接
	 * <hr/>
	 * @param httpResponse 响应对象
	 */
    public static boolean consume(HttpResponse httpResponse) {
    	if(httpResponse == null) {
			return false;
		}
    	// Returns false for a null response or a response without an entity.
    	return consume(httpResponse.getEntity()); 
    }
    
	/**
	 * 安全关闭连接
	 * <hr/>
	 * @param httpEntity 响应实体对象
	 */
    public static boolean consume(HttpEntity httpEntity) {
		if(httpEntity == null) {
			return false;
		}
    	try {
			EntityUtils.consume(httpEntity); //关闭连接
			return true;
    	} catch (Exception e) {
			// This method is static, so failures are printed here and never reach
			// onExceptionCaught.
			e.printStackTrace();
			return false;
    	}
    }
    
	/**
	 * 从响应对象中获取DOM元素。
	 * <hr/>
	 * @param response 响应对象
	 * @return Document
	 * @throws Exception
	 */
    public static Document getHttpEntityAsHtmlDocument(CloseableHttpResponse response) throws Exception {
    	return getHttpEntityAsHtmlDocument(response, CharsetUtil.UTF_8);
    }
    
	/**
	 * 从响应对象中获取DOM元素。
	 * <hr/>
	 * @param response 响应对象
	 * @param charset 文件编码格式
	 * @return Document
	 * @throws Exception
	 */
    public static Document getHttpEntityAsHtmlDocument(CloseableHttpResponse response, Charset charset) throws Exception {
    	String htmlContent = getHttpEntityString(response, charset);
		// A null or empty body yields null rather than an empty document.
		if(SmallTool.isEmpty(htmlContent)) {
			return null;
		}
		return Jsoup.parse(htmlContent);
    }
    
	/**
	 * 从响应对象中获取主要数据<br>
	 * UTF-8格式
	 * <hr/>
	 * @param response 响应对象
	 * @return Map<String,Object> Json
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getHttpEntityAsJsonMap(CloseableHttpResponse response) throws Exception { 
		// The charset comes from the response's Content-Type, with UTF-8 when none is declared.
		return JacksonUtil.fromJson(getHttpEntityString(response), GenericClazz.<String,Object>getMapClazz());
	}
	
	/**
	 * 从响应对象中获取主要数据<br>
	 * 特殊编码格式
	 * <hr/>
	 * @param response 响应对象
	 * @param charset 字符编码
	 * @return Map<String,Object> Json
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getHttpEntityAsJsonMap(CloseableHttpResponse response, Charset charset) throws Exception { 
		return getHttpEntityAsJson(response, GenericClazz.<String,Object>getMapClazz(), charset);
	}
	
	/**
	 * 从响应对象中获取主要数据<br>
	 * UTF-8格式
	 * <hr/>
	 * @param response 响应对象
	 * @param clazz 类型
	 * @return R Json
	 * @throws Exception
	 */
	public static <R> R getHttpEntityAsJson(CloseableHttpResponse response, Class<R> clazz) throws Exception { 
		return JacksonUtil.fromJson(getHttpEntityString(response), clazz);
	}
	
	/**
	 * 从响应对象中获取主要数据<br>
	 * 特殊编码格式
	 * <hr/>
	 * @param response 响应对象
	 * @param clazz 类型
	 * @param charset 字符编码
	 * @return R Json
	 * @throws Exception
	 */
	public static <R> R getHttpEntityAsJson(CloseableHttpResponse response, Class<R> clazz, Charset charset) throws Exception { 
		return JacksonUtil.fromJson(getHttpEntityString(response, charset), clazz);
	}
	
	/**
	 * 从响应对象中直接拿去key-value的@org.apache.http.HttpEntity的数据 特殊编码格式
	 * <hr/>
	 * @param response 响应对象
	 * @param charset 字符编码
	 * @return String
	 * @throws Exception
	 */
	public static String getHttpEntityString(CloseableHttpResponse response, Charset charset) throws Exception { 
		return getHttpEntityString(response.getEntity(), charset);
	}
	
	/**
	 * 从响应对象中直接拿去key-value的@org.apache.http.HttpEntity的数据
	 * <hr/>
	 * @param response 响应对象
	 * @return String
	 * @throws Exception
	 */
	public static String getHttpEntityString(CloseableHttpResponse response) throws Exception { 
		return getHttpEntityString(response.getEntity());
	}
	
	/**
	 * 从响应对象中直接拿去key-value的@org.apache.http.HttpEntity的数据
	 * <hr/>
	 * @param httpEntity HTTP响应对象实体
	 * @return String
	 * @throws Exception
	 */
	public static String getHttpEntityString(HttpEntity httpEntity) throws Exception { 
		return getHttpEntityString(httpEntity, ContentType.get(httpEntity));
	}
	
	/**
     * 从响应对象中直接拿去key-value的@org.apache.http.HttpEntity的数据
     * @see org.apache.http.util.EntityUtils
     * @param entity httpEntity
	 * @param contentType 内容类型
     * @return
     * @throws IOException
     */
    public static String getHttpEntityString(final HttpEntity entity, ContentType contentType) throws IOException {
        Charset charset = null;
        // A missing Content-Type leaves charset null, and the next overload turns null into UTF-8.
        // So a response with no charset is always decoded as UTF-8.
        if(contentType != null) {
        	charset = contentType.getCharset();
        	if(charset == null) {
        		charset = CharsetUtil.UTF_8; 
        	}
        }
    	return getHttpEntityString(entity, charset);
    } 
	
	/**
	 * 从响应对象中直接拿去key-value的@org.apache.http.HttpEntity的数据
	 * @see org.apache.http.util.EntityUtils
	 * @param entity httpEntity
	 * @param charset 字符编码
	 * @return String
	 * @throws IOException
	 */
	public static String getHttpEntityString(final HttpEntity entity, Charset charset) throws IOException {
	    if (entity == null) { 
	        return null;
	    }
	    // Once the stream is obtained, it is closed in finally whatever happens while reading.
	    InputStream instream = entity.getContent();
	    if(instream == null) {
	        return null;
	    }
	    try {
	        // Rejects lengths above Integer.MAX_VALUE before the int cast, which would otherwise
	        // wrap to a wrong size.
	        org.apache.http.util.Args.check(entity.getContentLength() <= java.lang.Integer.MAX_VALUE, "HTTP entity too large to be buffered in memory");
	        int bufferSize = (int)entity.getContentLength();
	        // Content length is negative when the server sends none, e.g. a chunked body. The
	        // buffer then starts at 4096 chars and grows as needed. A declared length of 2048
	        // gives an initial 2048.
	        if(bufferSize < 0) {
	        	bufferSize = 4096;
	        }
	        if(charset == null) {
	        	 charset = CharsetUtil.UTF_8; 
	        } 
	        java.io.Reader reader = new java.io.InputStreamReader(instream, charset);
	        org.apache.http.util.CharArrayBuffer buffer = new org.apache.http.util.CharArrayBuffer(bufferSize);
	        char[] tmp = new char[1024];
	        int l;
	        // Reads in 1024-char chunks until end of stream. The finally block closes the stream
	        // even when decoding fails.
	        while((l = reader.read(tmp)) != -1) {
	            buffer.append(tmp, 0, l);
	        }
	        return buffer.toString();
	    } finally {
	        instream.close();
	    }
	}
    
	/**
	 * 判断该响应头状态码是否为200<br>
	 * 说明请求与响应都为操作完成
	 * <hr/>
	 * @param response 响应对象
	 * @return boolean
	 */
	public static boolean isResponseOk(CloseableHttpResponse response) {
		// Only exactly 200 counts. Other 2xx codes such as 204 return false.
		if(getResponseStatusCode(response) == 200) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取响应头状态码
	 * <hr/>
	 * @param response 响应对象
	 * @return int
	 */
	public static int getResponseStatusCode(CloseableHttpResponse response) {
		// The response must not be null.
		return response.getStatusLine().getStatusCode();
	}

	/****************************************************************
	 * Getter Setter
	 ***************************************************************/
	
	public PoolingHttpClientConnectionManager getPoolConnManager() {
		return poolConnManager;
	}

	public RequestConfig getRequestConfig() {
		return requestConfig;
	}

	public int getMaxTotal() {
		return maxTotal;
	}

	public int getMaxPerRoute() {
		return maxPerRoute;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * Changing a setting after the pool is built makes the next request close the pool and build a
	 * new one.
	 */
	public void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}

	public void setMaxPerRoute(int maxPerRoute) {
		this.maxPerRoute = maxPerRoute;
	}

	public void setSocketTimeout(int socketTimeout) { 
		this.socketTimeout = socketTimeout;
	}
}
