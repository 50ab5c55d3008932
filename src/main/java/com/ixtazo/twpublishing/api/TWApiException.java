package com.ixtazo.twpublishing.api;

import android.content.Context;

/**
 * Class for handling exceptions that occur in the Minolix API
 *
 */
public class TWApiException extends Exception
{
    private static final long serialVersionUID = 303720087447526869L;

    /**
     * Declared but not used by this class.
     */
    int TIMEOUT_MILLISEC = 10000;  // = 10 seconds

    private int statusCode = -1;

    private String customStatusMessage;
 
    /**
	 * Constructor of the exception
	 * @param detailMessage The detailed message of the exception
	 */
	public TWApiException(String detailMessage)
    {
		super(detailMessage);		
	}

    /**
     * Constructor of the exception
     * @param statusCode The statuscode of the exception
     * @param detailMessage The detailed message of the exception
     * @param context
     */
    public TWApiException(int statusCode, String detailMessage, Context context)
    {
        super(statusCode + " " + detailMessage);
        this.statusCode = statusCode;
    }

    public TWApiException(String detailMessage, String responseMessage)
    {
        super(detailMessage);
        customStatusMessage = responseMessage;
    }

    /**
     * The isTimeout flag is not stored.
     */
    public TWApiException(String detailMessage, boolean isTimeout )
    {
        super(detailMessage);
    }

    public int getStatusCode(){
        return statusCode;
    }

    /**
     * Returns null for an unset or empty message and for the literal text "null", so callers never
     * receive a placeholder value.
     */
    public String getCustomStatusMessage(){

        if( customStatusMessage != null && customStatusMessage.length() > 0 ){

            if( !"null".equals(customStatusMessage) ) return customStatusMessage;
        }

        return null;
    }
}
