/*
 * Handles requests forwarded to /error by turning the error attributes gathered by Spring Boot
 * into one text of the form status:error(detail). The request's exception, unwrapped from
 * ServletException layers by getCause, supplies that detail when present, and the attribute
 * message is used otherwise. The response status is set first. isJsonRequest then chooses between
 * rendering the "error" view and writing a JSON map through writeJson with the injected
 * ObjectMapper. Both branches carry the same url, msgCode, msg and detailMsg keys.
 */
package com.ts.exception;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ts.comm.SysString;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.servlet.error.AbstractErrorController;
import org.springframework.boot.web.servlet.error.DefaultErrorAttributes;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 错误页面处理（404、5xx 等）
 */
@Controller
public class TsErrorController extends AbstractErrorController {

    private static final String ERROR_PATH = "/error";
    private Logger log = LoggerFactory.getLogger(TsErrorController.class);

    @Autowired
    ObjectMapper objectMapper;

    public TsErrorController() {
        // Built here rather than injected; it supplies the status, error, message and path
        // attributes read below.
        super(new DefaultErrorAttributes());
    }

    @RequestMapping(value = ERROR_PATH)
    public ModelAndView handleError(HttpServletRequest request, HttpServletResponse response) {
        // Passing false leaves the stack trace out of the attributes; the wrapped map is only read
        // from afterwards.
        Map<String, Object> model = Collections.unmodifiableMap(getErrorAttributes(
                request, false));
        Throwable cause = getCause(request);
        int status = (int) model.get("status");
        String errorInfo = (String) model.get("error");
        String message = (String)model.get("message");
        String errorMessage = "";

        if(cause == null) {
            errorMessage = status+":"+errorInfo+"("+message+")";
        }else{
            // For example, status 500, error "Internal Server Error" and a cause whose message is
            // "x" give "500:Internal Server Error(x)".
            errorMessage = status+":"+errorInfo+"("+getErrorMessage(cause)+")";
        }

        String requestPath = (String) model.get("path");

        // Set before the branch so that the JSON reply also carries the real status and not the
        // default one.
        response.setStatus(status);

        if (!isJsonRequest(request,model)) {
            ModelAndView view = new ModelAndView("error");
            view.addAllObjects(model);
            view.addObject("url", request.getRequestURI());
            view.addObject("msgCode", status);
            view.addObject("msg", errorMessage);
            view.addObject("detailMsg", errorMessage + "\n" + requestPath);
            return view;
        }

        Map<String, Object> error = new HashMap<>();
        error.put("url", request.getRequestURI());
        error.put("msgCode", status);
        error.put("detailMsg", errorMessage + "\n" + requestPath);
        error.put("msg", errorMessage);
        writeJson(response, error);
        // Returning a null ModelAndView after writing the body tells Spring MVC that the response
        // is already complete, so no view is rendered.
        return null;
    }

    /**
     * A path ending in .json means JSON. Otherwise either header is enough: Accept holding
     * application/json, or X-Requested-With holding XMLHttpRequest.
     */
    private boolean isJsonRequest(HttpServletRequest request, Map<String, Object> model) {
        String requestPath = (String)model.get("path");
        //判断是否是json请求（直接请求错误页时没有path）
        if(requestPath != null && requestPath.endsWith(".json")){
            return true;
        }else{
            String accept = request.getHeader("accept");
            String requested = request.getHeader("X-Requested-With");
            // When neither header is present, the answer is false without checking for substrings.
            if(SysString.isEmpty(accept) && SysString.isEmpty(requested)){
                return false;
            }
            // A substring test, so Accept "text/html,application/json" counts as JSON.
            return (accept != null && accept.contains("application/json")) || (requested != null && requested.contains("XMLHttpRequest"));
        }
    }

    //ajax请求的异常返回json
    private void writeJson(HttpServletResponse response, Map<?, ?> error) {
        response.setContentType("application/json;charset=utf-8");
        try {
            // An IOException is dropped; the status set earlier stays, but the body may be empty.
            response.getWriter().write(this.objectMapper.writeValueAsString(error));
        } catch (IOException ex) {
            // ignore
        }
    }
    private String getErrorMessage(Throwable ex) {
        String msg = ex.getLocalizedMessage();
        if(SysString.isEmpty(msg)){
            // Used whenever the cause has a null or empty localized message, not only for null
            // pointers.
            msg = "空指针异常！";
        }
        return msg;
    }

    private Throwable getCause(HttpServletRequest request) {
        Throwable error = (Throwable) request
                .getAttribute(RequestDispatcher.ERROR_EXCEPTION);
        if (error != null) {
            // Unwraps nested ServletExceptions. It stops at the first throwable that is not a
            // ServletException, or at one that has no cause, which is then returned as it is.
            while (error instanceof ServletException && error.getCause() != null) {
                error = ((ServletException) error).getCause();
            }
        }
        return error;
    }


    @Override
    public  String getErrorPath(){
        // Must match the path in the @RequestMapping above, so both use the same constant.
        return ERROR_PATH;
    }
}
