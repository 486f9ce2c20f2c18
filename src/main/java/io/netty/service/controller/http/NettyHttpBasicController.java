/*
 * Base for path-bound HTTP handlers: the dispatcher hands each request to request(...) and its
 * boolean decides whether the connection stays open. Subclasses read typed values from the
 * parameter map through the getParameter family, which URL-decodes string values and falls back to
 * a default on empty or unconvertible input. getSureParameter instead throws a MsgException
 * carrying the given message. Replies are built as insertion-ordered maps whose key names, codes
 * and messages all come from the overridable getDefault* methods, so one subclass override renames
 * a field in every reply. The owning dispatcher is injected when the handler is registered.
 */
package io.netty.service.controller.http;

import com.java.comn.assist.Paginate;
import com.java.comn.exception.MsgException;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.multipart.FileUpload;

import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class NettyHttpBasicController{
    /**
     * Set by NettyHttpController.addController and null until the handler is registered, so an
     * unregistered handler's isEnableKeepAlive reports false.
     */
    private NettyHttpController nettyHttpController;

    /**
     * @param method 请求方法
     * @param param 请求的所有参数
     * @return 返回true,则继续保持长连接,如果返回false,则服务器主动断开
     */
    public abstract boolean request(ChannelHandlerContext ctx,FullHttpRequest request,URI uri,HttpMethod method,Map<String,Object> param);

    /**
     * These defaults feed every result builder and getSureParameter; for example, overriding
     * getDefaultCodeKey to return "status" renames the code field in all replies of that subclass.
     */
    public String getDefaultSucceedMsg(){return "操作成功";}
    public String getDefaultErrorMsg(){return "操作失败";}
    public int getDefaultSucceedCode(){return 1;}
    public int getDefaultErrorCode(){return 0;}
    public String getDefaultCodeKey(){return "code";}
    public String getDefaultMsgKey(){return "msg";}
    public String getDefaultDataKey(){return "data";}
    public String getDefaultTotalKey(){return "total";}
    public String getDefaultListKey(){return "rows";}
    public String getDefaultPageNumKey(){return "pageNum";}
    public String getDefaultPageSizeKey(){return "pageSize";}

    public NettyHttpController getNettyHttpController() {
        return nettyHttpController;
    }

    protected void setNettyHttpController(NettyHttpController nettyHttpController) {
        this.nettyHttpController = nettyHttpController;
    }

    /**
     * Keep-alive needs a registered owner with the flag switched on; the response-type subclasses
     * additionally require the request itself to ask for keep-alive.
     */
    public boolean isEnableKeepAlive() {
        final NettyHttpController nettyHttpController = getNettyHttpController();
        if(nettyHttpController != null && nettyHttpController.isEnableKeepAlive()){
            return true;
        }
        return false;
    }

    /**
     * A null map or empty key gives null rather than an exception; a key present with a null value
     * also gives null, so use hasParameter to tell the two apart.
     */
    protected Object getParameter(Map<String,Object> param,String key){
        if(param == null || SmallTool.isEmpty(key)){
            return null;
        }
        return param.get(key);
    }

    /**
     * Any value SmallTool.isEmpty treats as empty is replaced by defaultValue, not only a missing
     * key.
     */
    protected Object getParameter(Map<String,Object> param,String key,Object defaultValue){
        Object value = getParameter(param,key);
        value = SmallTool.isEmpty(value) ? defaultValue : value;
        return value;
    }

    protected <T> T getParameter(Map<String,Object> param,String key,Class<T> valueClazz){
        return getParameter(param,key,valueClazz,null);
    }

    /**
     * An upload part counts only when it has a non-empty file name; a form field with no file
     * chosen yields null.
     */
    protected FileUpload getFileParameter(Map<String,Object> param,String key){
        final FileUpload fileUpload = getParameter(param, key, FileUpload.class, null);
        return fileUpload != null && !SmallTool.isEmpty(fileUpload.getFilename()) ? fileUpload : null;
    }

    /**
     * For String targets the raw value is trimmed and URL-decoded as UTF-8 before conversion, so "
     * a%20b " becomes "a b", and an empty value returns defaultValue without conversion. Other
     * targets go straight to ObjUtil.valueConvert. Any failure, including malformed percent
     * escapes, is swallowed and answered with ObjUtil.defaultValueConvert of the default.
     */
    protected <T> T getParameter(Map<String,Object> param, String key, Class<T> valueClazz, T defaultValue){
        try {
            Object value = getParameter(param,key);
            if(ClassUtil.isInheritType(String.class,valueClazz)){
                if(SmallTool.isEmpty(value)){
                    return defaultValue;
                }
                value = URLDecoder.decode(value.toString().trim(),"UTF-8");
            }
            return ObjUtil.valueConvert(value,valueClazz,defaultValue);
        } catch (MsgException e) {
            return ObjUtil.defaultValueConvert(valueClazz,defaultValue);
        } catch (Exception e){
            e.printStackTrace();
            return ObjUtil.defaultValueConvert(valueClazz,defaultValue);
        }
    }

    /**
     * Throws when the part is missing, but a part present with an empty file name comes back as
     * null, so callers still need a null check.
     */
    protected FileUpload getFileSureParameter(Map<String,Object> param,String key,String errorDataOutMsg){
        final FileUpload fileUpload = getSureParameter(param, key, FileUpload.class, errorDataOutMsg);
        return fileUpload != null && !SmallTool.isEmpty(fileUpload.getFilename()) ? fileUpload : null;
    }

    /**
     * An empty message falls back to getDefaultErrorMsg. The lenient getParameter result must be
     * non-empty, is converted once more and checked again. MsgExceptions from the asserts pass
     * through unchanged, and any other exception is rewrapped with the same message, so callers
     * always see a MsgException with that text.
     */
    protected <T> T getSureParameter(Map<String,Object> param,String key,Class<T> valueClazz,String errorDataOutMsg){
        errorDataOutMsg = SmallTool.isEmpty(errorDataOutMsg) ? getDefaultErrorMsg() : errorDataOutMsg;
        try {
            T value = getParameter(param, key, valueClazz);
            AssertUtil.notEmpty(value,errorDataOutMsg);

            T tValue = ObjUtil.valueConvert(value, valueClazz, null);
            AssertUtil.notEmpty(tValue,errorDataOutMsg);

            return tValue;
        } catch (MsgException e){
            throw e;
        } catch (Exception e){
            throw new MsgException(errorDataOutMsg);
        }
    }

    /**
     * Missing or bad paging fields default to page 1 and size 10; Paginate takes size before
     * number, so pageNum=3&pageSize=20 gives new Paginate(20, 3).
     */
    protected Paginate getPaginate(Map<String,Object> param){
        int pageNum = getParameter(param,getDefaultPageNumKey(),Integer.class,1);
        int pageSize = getParameter(param,getDefaultPageSizeKey(),Integer.class,10);
        return new Paginate(pageSize,pageNum);
    }

    /**
     * Reports key presence even when the mapped value is null or empty, unlike getParameter.
     */
    protected boolean hasParameter(Map<String,Object> param,String key){
        if(param == null || SmallTool.isEmpty(key)){
            return false;
        }
        return param.containsKey(key);
    }

    protected Map<String,Object> resultSucceedObj(Object obj){
        return resultSucceedObj(getDefaultSucceedMsg(),obj);
    }

    protected Map<String,Object> buildResultMap(String key,Object obj){
        return buildResultMap(null, key, obj);
    }

    /**
     * Adds into the given map or a new insertion-ordered one; an empty key leaves the map
     * unchanged but still returns it, so calls can be chained to assemble a data object.
     */
    protected Map<String,Object> buildResultMap(Map<String,Object> result,String key,Object obj){
        result = result == null ? new LinkedHashMap<>() : result;
        if(SmallTool.isEmpty(key)){
            return result;
        }
        result.put(key,obj);
        return result;
    }

    protected Map<String,Object> resultSucceed(){
        return resultSucceedObj(getDefaultSucceedMsg(),null);
    }

    protected Map<String,Object> resultSucceedMsg(String msg){
        return resultSucceedObj(msg,null);
    }

    protected Map<String,Object> resultSucceedList(List<?> list){
        return resultSucceedList(getDefaultSucceedMsg(),list,null);
    }

    protected Map<String,Object> resultSucceedList(List<?> list,long total){
        return resultSucceedList(getDefaultSucceedMsg(),list,total);
    }

    /**
     * The code is always written first; msg and data are added only when non-empty, so a null obj
     * produces a reply with no data key at all.
     */
    protected Map<String,Object> resultSucceedObj(String msg,Object obj){
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put(getDefaultCodeKey(),getDefaultSucceedCode());
        if(!SmallTool.isEmpty(msg)) {
            result.put(getDefaultMsgKey(),msg);
        }
        if(!SmallTool.isEmpty(obj)) {
            result.put(getDefaultDataKey(),obj);
        }
        return result;
    }

    /**
     * Unlike resultSucceedObj, the list key is always written, even for a null list, while total
     * appears only when given; the key order is code, msg, total, list.
     */
    protected Map<String,Object> resultSucceedList(String msg,List<?> list,Long total){
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put(getDefaultCodeKey(),getDefaultSucceedCode());
        if(!SmallTool.isEmpty(msg)) {
            result.put(getDefaultMsgKey(),msg);
        }
        if(total != null) {
            result.put(getDefaultTotalKey(),total);
        }
        result.put(getDefaultListKey(),list);
        return result;
    }

    protected Map<String,Object> resultErrorMsg(String errorMsg){
        return resultErrorMsg(getDefaultErrorCode(),errorMsg);
    }

    /**
     * An empty message is replaced by getDefaultErrorMsg, so every reply built here carries both
     * code and msg.
     */
    protected Map<String,Object> resultErrorMsg(int code,String errorMsg){
        Map<String,Object> result = new LinkedHashMap<>();
        result.put(getDefaultCodeKey(),code);
        result.put(getDefaultMsgKey(),SmallTool.isEmpty(errorMsg) ? getDefaultErrorMsg() : errorMsg);
        return result;
    }

    /**
     * Uses the exception's own code unless it reports the default one, and shows its question text
     * only when isKnow is true and the text is non-empty; otherwise the generic error message
     * hides the detail.
     */
    protected Map<String,Object> resultErrorMsg(MsgException msgException){
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put(getDefaultCodeKey(),msgException.isDefaultCode() ? getDefaultErrorCode() : msgException.code());
        final String msg = !SmallTool.isEmpty(msgException.question()) && msgException.isKnow() ? msgException.question() : getDefaultErrorMsg();
        result.put(getDefaultMsgKey(), msg);
        return result;
    }
}
