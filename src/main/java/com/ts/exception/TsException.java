package com.ts.exception;

/**
 * 异常
 */
public class TsException extends RuntimeException {

    /**
     * Code and message live in these fields and are never passed to RuntimeException. getMessage()
     * is therefore null except after the constructors taking a cause, where it becomes
     * cause.toString().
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
        this.exceptionMsg = exceptionMsg;
        setExceptionMsg(exceptionMsg);
    }

    public TsException(String exceptionCode, String exceptionMsg) {
        this.exceptionCode = exceptionCode;
        setExceptionCode(exceptionCode);
        this.exceptionMsg = exceptionMsg;
        setExceptionMsg(exceptionMsg);
    }

    public TsException(String exceptionCode, String exceptionMsg, Throwable cause) {
        super(cause);
        this.exceptionCode = exceptionCode;
        setExceptionCode(exceptionCode);
        this.exceptionMsg = exceptionMsg;
        setExceptionMsg(exceptionMsg);
    }

}
