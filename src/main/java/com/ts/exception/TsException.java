package com.ts.exception;

/**
 * 异常
 */
public class TsException extends RuntimeException {

    /**
     * Code and message live in these fields; the message is also passed to RuntimeException, so
     * getMessage() returns it. The constructor taking only a cause gives cause.toString().
     */
    private String exceptionCode;
    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    private String exceptionMsg;
    public String getExceptionMsg() {
        return exceptionMsg;
    }


    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    /**
     * 构造
     */
    public TsException(){
    }

    public TsException(Throwable cause) {
        super(cause);
    }

    public TsException(String exceptionMsg) {
        super(exceptionMsg);
        setExceptionMsg(exceptionMsg);
    }

    public TsException(String exceptionCode, String exceptionMsg) {
        super(exceptionMsg);
        setExceptionCode(exceptionCode);
        setExceptionMsg(exceptionMsg);
    }

    public TsException(String exceptionCode, String exceptionMsg, Throwable cause) {
        super(exceptionMsg, cause);
        setExceptionCode(exceptionCode);
        setExceptionMsg(exceptionMsg);
    }

}
