/*
 * Extends Spring MVC's exception-handler resolver so that a handler exception still gets an error
 * result when no @ExceptionHandler supplies one. doResolveHandlerMethodException first lets the
 * superclass try; if it returns null, a model holding the map from resultError is built. Handler
 * methods carrying @ResponseBody, and requests that handleErrorRequest treats as AJAX, have that
 * model written straight to the response by the inherited message converters in
 * handleResponseBody. Other requests get a ModelAndView that falls back to defaultErrorView. Both
 * defaults are set through setters, and the message falls back to DEFAULT_RESULT_ERROR_MSG.
 */
package com.net.comn.exception;

import com.java.comn.util.SmallTool;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.ui.ModelMap;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;

/**
 * 注解全局异常处理器
 */
public class AnnotationHandlerMethodExceptionResolver extends ExceptionHandlerExceptionResolver {

    protected static final Logger logger = LogManager.getLogger(AnnotationHandlerMethodExceptionResolver.class);

    /**
     * Text used by getDefaultErrorOutMsg while no message has been configured.
     */
    protected static final String DEFAULT_RESULT_ERROR_MSG = "操作失败";

    /**
     * Applied only to non-AJAX results that have no view name; a null value leaves the name unset.
     */
    private String defaultErrorView;

    private String defaultErrorOutMsg;


    public String getDefaultErrorView() {
        return defaultErrorView;
    }

    public void setDefaultErrorView(String defaultErrorView) {
        this.defaultErrorView = defaultErrorView;
    }

    public String getDefaultErrorOutMsg() {
        return defaultErrorOutMsg!=null? defaultErrorOutMsg : DEFAULT_RESULT_ERROR_MSG;
    }

    public void setDefaultErrorOutMsg(String defaultErrorOutMsg) {
        this.defaultErrorOutMsg = defaultErrorOutMsg;
    }

    @Override
    protected ModelAndView doResolveHandlerMethodException(HttpServletRequest request,HttpServletResponse response,
                                                           HandlerMethod handlerMethod, Exception exception) {

        // The superclass returns null when no @ExceptionHandler method applied or invoking it
        // failed.
        ModelAndView returnValue = super.doResolveHandlerMethodException(request,response,handlerMethod,exception);

        if(returnValue==null){
            // The view name is null and the model is the error map, for example {outOk=-1,
            // outCode=0, outMsg=操作失败} when no message is configured. A non-null result from an
            // @ExceptionHandler keeps its own model and does not get this map.
            returnValue = new ModelAndView((String) null,resultError(getDefaultErrorOutMsg()));
        }else if(returnValue.isEmpty() && response.isCommitted()){
            // The @ExceptionHandler has already written the response; nothing more is written.
            return returnValue;
        }

        // Without a handler method there is no annotation to inspect, so only the AJAX-or-view
        // choice applies.
        if(handlerMethod==null){
            return handleErrorRequest(returnValue,request,response,exception);
        }

        //获得执行方法
        Method method = handlerMethod.getMethod();

        if(method==null){return handleErrorRequest(returnValue,request,response,exception);}

        //判断方法是否配置了@ResponseBody取代原handleErrorRequest的渲染
        ResponseBody responseBodyAnn = AnnotationUtils.findAnnotation(method,ResponseBody.class);
        // AnnotationUtils searches the method and the methods it overrides, not the controller
        // class. A @ResponseBody declared only at class level therefore goes to
        // handleErrorRequest.
        if(responseBodyAnn != null){
            try{
                ResponseStatus responseStatusAnn = AnnotationUtils.findAnnotation(method,ResponseStatus.class);
                // With a reason, sendError is used; without one, only the status code is set
                // before the body is written.
                if(responseStatusAnn != null){
                    HttpStatus responseStatus = responseStatusAnn.value();
                    String reason = responseStatusAnn.reason();
                    if(!StringUtils.hasText(reason)){
                        //只设置状态
                        response.setStatus(responseStatus.value());
                    }
                    else{
                        //发送错误信息
                        try{
                            response.sendError(responseStatus.value(),reason);
                        }catch (Exception e2){
                            logger.error("返回数据写错误消息失败",e2);
                        }
                    }
                }
                return handleResponseBody(returnValue,request,response);
            }catch (Exception e){
                logger.error("返回数据失败",e);
            }
            // Reached when an exception escaped the block above. Returning null leaves the
            // exception unresolved by this resolver.
            return null;
        }else {
            return handleErrorRequest(returnValue,request,response,exception);
        }

    }

    /**
     * 发生异常时的错误请求处理
     * @param returnValue 原返回视图或者数据
     * @param request 请求
     * @param response 响应
     * @param exception 发生异常
     * @return
     */
    protected ModelAndView handleErrorRequest(ModelAndView returnValue, HttpServletRequest request, HttpServletResponse response,Exception exception){
        // A request counts as AJAX when X-Requested-With equals XMLHttpRequest exactly, or when
        // the ajax parameter equals true in any letter case, for example ?ajax=TRUE.
        boolean ajax = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));//ajax请求判断
        String ajaxFlag = request.getParameter("ajax")==null? "false": request.getParameter("ajax");//ajax请求参数判断例如：?id=1&ajax=true
        boolean isAjax = ajax || ajaxFlag.equalsIgnoreCase("true");
        if(isAjax){
            //ajax请求使用ResponseBody返回
            return handleResponseBody(returnValue,request,response);
        }
        // A view already chosen by an @ExceptionHandler is kept; only a missing name is replaced.
        if(returnValue.getViewName()==null){
            returnValue.setViewName(this.defaultErrorView);
        }
        return returnValue;
    }

    /**
     * 将返回结果配置结果写入响应中
     * @param returnValue
     * @param request
     * @param response
     */
    private ModelAndView handleResponseBody(ModelAndView returnValue,HttpServletRequest request, HttpServletResponse response) {
        ModelMap modelMap = returnValue.getModelMap();
        HttpInputMessage inputMessage = new ServletServerHttpRequest(request);
        List<MediaType> acceptedMediaTypes = inputMessage.getHeaders().getAccept();
        if(acceptedMediaTypes.isEmpty()){
            acceptedMediaTypes = Collections.singletonList((MediaType.ALL));
        }
        // Sorting by quality puts preferred types first: for example, application/json beats
        // text/html;q=0.5.
        MediaType.sortByQualityValue(acceptedMediaTypes);
        HttpOutputMessage outputMessage = new ServletServerHttpResponse(response);
        // Converters are matched on the ModelMap class, since the model map is the object written,
        // not the handler's declared return type.
        Class<?> returnValueType = modelMap.getClass();
        List<HttpMessageConverter<?>> messageConverters = super.getMessageConverters();
        if(messageConverters!=null){
            for(MediaType acceptedMediaType:acceptedMediaTypes){
                // Media types are tried in order, and for each one every converter is tried. The
                // first converter that can write the model for that type wins.
                for(HttpMessageConverter messageConverter :messageConverters){
                    if(messageConverter.canWrite(returnValueType,acceptedMediaType)){
                        try {
                            messageConverter.write(modelMap,acceptedMediaType,outputMessage);
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                        // An empty ModelAndView tells Spring the response is already handled. It
                        // is returned even when write threw, so no other type or converter is
                        // tried after a failure.
                        return new ModelAndView();
                    }
                }
            }
        }

        if(logger.isWarnEnabled()){
            logger.warn("Could not find HttpMessageConverter that supports return type [" + returnValueType + "] and " + acceptedMediaTypes);
        }
        // Null means no converter matched any accepted type, and this null is passed back to the
        // caller.
        return null;
    }

    /**
     * 生成返回参数
     * @param msg
     * @return
     */
    protected Map<String,Object> resultError(String msg){
        // outOk -1 and outCode 0 are fixed for every error. outMsg is stored in both branches, so
        // a null msg still produces an outMsg key with a null value.
        Map<String,Object> result = new HashMap<>();
        result.put("outOk",-1);
        result.put("outCode",0);
        if(!SmallTool.isEmpty(msg)){
            result.put("outMsg",msg);
        }
        else{
            result.put("outMsg",msg);
        }
        return result;
    }
}
