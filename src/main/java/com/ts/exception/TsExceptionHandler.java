/*
 * Catches any Exception that escapes handlers in packages under com.ts and returns a map as the
 * response body. The map holds msg, detailMsg, url and msgCode. Up to four stack frames are
 * logged, and they are reused as detailMsg when the exception has a message. msgCode is "404" only
 * for NoHandlerFoundException and "500" for every other exception. This code sets no HTTP status
 * itself.
 */
package com.ts.exception;

import com.ts.comm.SysString;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 全局异常处理
 */
@ControllerAdvice(basePackages = "com.ts")
public class TsExceptionHandler {

    Logger log = LoggerFactory.getLogger(TsExceptionHandler.class);

    @ResponseBody
    @ExceptionHandler(value = Exception.class)
    public Object exceptionHandler(HttpServletRequest request, Exception e) throws TsException {

        // The frame text is built once and used both for the log line and for detailMsg.
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] ste = e.getStackTrace();
        if(ste!=null && ste.length > 0){
            // Takes at most the first four frames (i = 0..3), two lines each.
            for(int i = 0; i < ste.length && i <=3; i++){
                sb.append("行号:[" + ste[i].getLineNumber() + "] 类名：" + ste[i].getClassName() + "\n");
                sb.append("文件:" + ste[i].getFileName() + " 方法：" + ste[i].getMethodName() + "\n");
            }
         }

        log.error("出错信息:{}", sb.toString());

        HashMap<String, String> r = new HashMap<>();
        // An exception without a message, such as a NullPointerException, lands in this branch.
        if(SysString.isEmpty(e.getMessage())){
            r.put("msg", "空指针异常！");
            r.put("detailMsg","未知异常！");
        }else{
            // The localized message is returned, although the branch test uses getMessage.
            r.put("msg", e.getLocalizedMessage());
            r.put("detailMsg", sb.toString());
        }

        r.put("url", request.getRequestURI());
        if(e instanceof NoHandlerFoundException){
            r.put("msgCode", "404");
        }else{
            r.put("msgCode", "500");
        }
        return r;
    }

}
