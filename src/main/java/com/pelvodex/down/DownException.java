package com.pelvodex.down;

/**
 * 下载异常，type 为异常类型号码
 * 
 */
public class DownException extends Exception
{
    private static final long serialVersionUID = 1L;

    public int type;

    public DownException( int type,String msg )
    {
        super(msg);
        this.type = type;
    }

    public DownException( int type,Throwable cause )
    {
        super(String.valueOf(cause),cause);
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
