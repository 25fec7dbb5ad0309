package wt.clients.dndMicroApplet;

//===========================================================================

/**
 * Names of the applet parameters, as the page's APPLET or OBJECT tag gives them. URLs may be
 * relative to the page.
 */
interface HTTPParameterConstants
{
    String ID_STRING		= "idString";
    String IMAGE		= "image";
    String DBL_CLICK_URL	= "dblClickURL";

    String FILE_DROP_JS_FUNC	= "fileDropJSFunc";
    String JS_FILE_DELIM	= "jsFileDelim";
    String FILE_DROP_URL	= "fileDropURL";
    String ACCEPT_DIR_DROPS	= "acceptDirDrops";
    String STRING_DROP_JS_FUNC	= "stringDropJSFunc";
    String STRING_DROP_URL	= "stringDropURL";
    String DROP_POST_URL	= "dropPostURL";
    String RETURN_URL		= "returnURL";

    String URL_DRAG_SOURCE	= "urlDragSource";
    String DRAG_FILE_NAME	= "dragFileName";
    String STRING_DRAG_SOURCE	= "stringDragSource";
    String DOWNLOAD_ON_DRAG	= "downloadOnDrag";
    String HAS_STRING_DATA_FUNC	= "hasStringDataFunc";
    String GET_STRING_DATA_FUNC	= "getStringDataFunc";
}

//===========================================================================
